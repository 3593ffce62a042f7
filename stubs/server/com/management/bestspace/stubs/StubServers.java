package com.management.bestspace.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-ins of stubs/server on 127.0.0.1 (the web API of ApiServer, the S3 of S3Server, one data
 * directory) and gives the settings that point the app at them:
 * -Dbestspace.api.url=http://127.0.0.1:API/spacemanager/Apis/ (Global.SERVER_PATH) and
 * -Dbestspace.s3.endpoint=http://127.0.0.1:S3 (MainS3's endpoint, path style, and Constants.AMAZON_SERVER_PATH).
 * From a shell: stubs/start-stubs.sh [DATA_DIR [API_PORT [S3_PORT]]]. In tests: start() once per JVM (it sets those
 * settings as system properties; later calls, from any class loader, return at once).
 */
public final class StubServers {
    public static final String API_URL = "bestspace.api.url";
    public static final String S3_ENDPOINT = "bestspace.s3.endpoint";
    public static final String DATA_DIR = "bestspace.stubs.data";

    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs-data").toAbsolutePath();
        start(data, args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("stand-ins running, data in " + data + "; point the app at them with:");
        System.out.println("-D" + API_URL + "=" + System.getProperty(API_URL) + " -D" + S3_ENDPOINT + "="
                + System.getProperty(S3_ENDPOINT));
        System.out.println("billing pages (pref endp): " + endp() + "; SMS codes: " + data.resolve("api/sms.log"));
        Thread.currentThread().join();
    }

    /** Starts both servers on fresh data in a temporary directory (deleted at exit), once per JVM, and sets the settings. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(API_URL) == null) {
                try {
                    Path data = Files.createTempDirectory("bestspace-stubs");
                    start(data, 0, 0);
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                        try (var files = Files.walk(data)) {
                            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                        } catch (IOException ignored) {
                            // left for the system's temporary-file cleaning
                        }
                    }));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void start(Path data, int apiPort, int s3Port) throws IOException {
        Path s3Data = data.resolve("s3");
        Files.createDirectories(s3Data.resolve("spacemanager"));
        S3Server s3 = new S3Server(s3Data, s3Port);
        s3.start();
        String s3Endpoint = "http://127.0.0.1:" + s3.port();
        ApiServer api = new ApiServer(data.resolve("api"), s3Data, s3Endpoint + "/spacemanager/", apiPort);
        api.start();
        System.setProperty(DATA_DIR, data.toString());
        System.setProperty(S3_ENDPOINT, s3Endpoint);
        System.setProperty(API_URL, "http://127.0.0.1:" + api.port() + "/spacemanager/Apis/");
    }

    /** The billing back-end's base (the app's pref "endp"): its pages are endp + /API/InAppWAP/Uns/ and /MAD/. */
    public static String endp() {
        String api = System.getProperty(API_URL);
        return api.substring(0, api.indexOf("/spacemanager/"));
    }

    /** The last code (verification code or PIN) the web API "sent" by SMS to phone, read from its log; null if none. */
    public static String lastCode(String phone) throws IOException {
        Path log = Path.of(System.getProperty(DATA_DIR), "api", "sms.log");
        String code = null;
        Pattern line = Pattern.compile(" SMS to " + phone.replaceAll("\\D", "") + ": .* is (\\S+)$");
        for (String text : Files.exists(log) ? Files.readAllLines(log) : List.<String>of()) {
            Matcher m = line.matcher(text);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
