package com.management.bestspace.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's own web API (Global.SERVER_PATH = http://127.0.0.1:PORT/spacemanager/Apis/) and for the
 * billing back-end's pages (endp = http://127.0.0.1:PORT), written from the app's callers: Login (type signin /
 * signup), checkuser, InAppPhoneNumberVerification (Action=OTP makes a code and "sends" it by SMS, that is, writes
 * it to DATA/sms.log and standard output; Action=VCODE checks it), UpdateSignin, UpdatePassword (answers with the
 * lower-case "error" its caller reads), restorepincode ("sends" the account's PIN the same way), gets3files (the
 * user's objects that the S3 stand-in holds, in the JSON FileFromAPI parses) and POST /API/InAppWAP/Uns/ and /MAD/
 * (HTML pages; this stand-in knows no subscription, so every number is unpaid). Answers carry Error (0 = OK) and
 * Result. Accounts, passwords and codes are kept in DATA/accounts.properties, so a later run finds an earlier
 * sign-up. Listens on 127.0.0.1 only.
 */
public final class ApiServer {
    private static final String BUCKET = "spacemanager";
    private static final String[] MEDIA_FOLDERS = {"Images", "Videos", "Audios"};

    private final Path accountsFile;
    private final Path smsLog;
    private final Path s3Root;
    private final String publicBase;
    private final HttpServer server;
    private final Properties accounts = new Properties();
    private final SecureRandom random = new SecureRandom();

    /** s3Root is the S3 stand-in's data directory, publicBase its public object base (http://HOST:PORT/spacemanager/). */
    public ApiServer(Path data, Path s3Root, String publicBase, int port) throws IOException {
        Files.createDirectories(data);
        this.accountsFile = data.resolve("accounts.properties");
        this.smsLog = data.resolve("sms.log");
        this.s3Root = s3Root;
        this.publicBase = publicBase;
        if (Files.exists(accountsFile)) {
            try (Reader in = Files.newBufferedReader(accountsFile)) {
                accounts.load(in);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] answer;
            String type = "application/json; charset=utf-8";
            int status = 200;
            try (InputStream body = ex.getRequestBody()) {
                body.readAllBytes();
            }
            if (path.startsWith("/spacemanager/Apis/")) {
                answer = api(path.substring("/spacemanager/Apis/".length()), q).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/API/InAppWAP/(Uns|MAD)/?") && ex.getRequestMethod().equals("POST")) {
                type = "text/html; charset=utf-8";
                answer = billingPage(path.contains("/Uns"), q.getOrDefault("MSISDN", "")).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = json(result(1, "No such page: " + path)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
    }

    /** Query values decoded as form values ('+' is a space, %2B a plus), as a web server reads a query string. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException keepRaw) {
                    // a lone '%' in an unencoded value
                }
                q.put(pair.substring(0, eq), value);
            }
        }
        return q;
    }

    private synchronized String api(String name, Map<String, String> q) throws IOException {
        switch (name) {
            case "Login":
                return login(q.getOrDefault("type", ""), digits(q.get("email")), q.getOrDefault("passcode", ""));
            case "checkuser": {
                String phone = digits(q.get("username"));
                if (phone.isEmpty()) {
                    return json(result(1, "Please enter your phone number."));
                }
                return json(idOf(phone) != null ? result(1, "This number already has an account. Please sign in.")
                        : result(0, "This number can be registered."));
            }
            case "InAppPhoneNumberVerification":
                return verification(digits(q.get("MSISDN")), q.getOrDefault("Action", ""), q.getOrDefault("pincode", ""));
            case "UpdateSignin":
                return updateSignin(q.getOrDefault("id", ""), digits(q.get("PhoneNumber")));
            case "UpdatePassword": {
                String id = idOf(digits(q.get("phonenumber")));
                Map<String, Object> answer = new LinkedHashMap<>();
                String newPassword = q.getOrDefault("newpassword", "");
                if (id == null || !accounts.getProperty("user." + id + ".password").equals(q.get("oldpassword"))) {
                    answer.put("error", 1);
                    answer.put("errordescription", "The phone number or the old password is wrong.");
                } else if (newPassword.isEmpty()) {
                    answer.put("error", 1);
                    answer.put("errordescription", "Please enter a new password.");
                } else {
                    accounts.setProperty("user." + id + ".password", newPassword);
                    save();
                    answer.put("error", 0);
                    answer.put("errordescription", "Your password has been changed.");
                }
                return json(answer);
            }
            case "restorepincode": {
                String phone = digits(q.get("phonenumber"));
                String id = idOf(phone);
                if (id == null) {
                    return json(result(1, "There is no account for this number."));
                }
                sms(phone, "Your Mega Space PIN is " + accounts.getProperty("user." + id + ".password"));
                return json(result(0, "Your PIN has been sent to you by SMS."));
            }
            case "gets3files":
                return s3Files(q.getOrDefault("userId", ""), q.getOrDefault("bucketname", BUCKET));
            default:
                return json(result(1, "Unknown API: " + name));
        }
    }

    private String login(String type, String phone, String password) throws IOException {
        if (phone.isEmpty() || password.isEmpty()) {
            return json(result(1, "Please enter your phone number and password."));
        }
        String id = idOf(phone);
        if (type.equals("signin")) {
            if (id == null || !accounts.getProperty("user." + id + ".password").equals(password)) {
                return json(result(1, "The phone number or password is wrong."));
            }
            return json(account(id, "You are signed in."));
        }
        if (!type.equals("signup")) {
            return json(result(1, "Unknown login type: " + type));
        }
        if (id != null) {
            // a repeated sign-up with the same password (the subscribers' silent sign-up) finds the account again
            return json(accounts.getProperty("user." + id + ".password").equals(password)
                    ? account(id, "Your account is ready.")
                    : result(1, "This number already has an account. Please sign in."));
        }
        id = accounts.getProperty("nextId", "1");
        accounts.setProperty("nextId", String.valueOf(Integer.parseInt(id) + 1));
        accounts.setProperty("user." + id + ".phone", phone);
        accounts.setProperty("user." + id + ".password", password);
        accounts.setProperty("phone." + phone, id);
        save();
        return json(account(id, "Your account has been created."));
    }

    private String verification(String phone, String action, String pincode) throws IOException {
        if (phone.isEmpty()) {
            return json(result(1, "Please enter your phone number."));
        }
        if (action.equals("OTP")) {
            String code = String.format("%04d", random.nextInt(10000));
            accounts.setProperty("otp." + phone, code);
            save();
            sms(phone, "Your Mega Space verification code is " + code);
            return json(result(0, "A verification code has been sent to you by SMS."));
        }
        if (action.equals("VCODE")) {
            if (pincode.isEmpty() || !pincode.equals(accounts.getProperty("otp." + phone))) {
                return json(result(1, "The verification code is wrong."));
            }
            accounts.remove("otp." + phone);
            save();
            return json(result(0, "Your number has been verified."));
        }
        return json(result(1, "Unknown action: " + action));
    }

    private String updateSignin(String id, String phone) throws IOException {
        String oldPhone = accounts.getProperty("user." + id + ".phone");
        if (oldPhone == null) {
            return json(result(1, "There is no such account."));
        }
        if (phone.isEmpty()) {
            return json(result(1, "Please enter your phone number."));
        }
        String owner = idOf(phone);
        if (owner != null && !owner.equals(id)) {
            return json(result(1, "This number already has an account."));
        }
        accounts.remove("phone." + oldPhone);
        accounts.setProperty("phone." + phone, id);
        accounts.setProperty("user." + id + ".phone", phone);
        save();
        return json(account(id, "Your phone number has been updated."));
    }

    private String s3Files(String id, String bucket) throws IOException {
        if (accounts.getProperty("user." + id + ".phone") == null) {
            return json(result(1, "There is no such account."));
        }
        Map<String, Object> answer = result(0, "OK");
        for (String folder : MEDIA_FOLDERS) {
            String prefix = id + "/" + folder + "/";
            List<Path> files = new ArrayList<>(S3Server.objects(s3Root, bucket, prefix));
            files.sort(Comparator.comparing(f -> f.toFile().lastModified()));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Path file : files) {
                String key = S3Server.keyOf(file);
                String name = key.substring(prefix.length());
                if (name.isEmpty() || name.contains("/")) {
                    continue;
                }
                long size = Files.size(file);
                Map<String, Object> entry = new LinkedHashMap<>();
                // the app uploads under URLEncoder.encode(name), so the key's last part is the URL-encoded name
                entry.put("FileName", name);
                entry.put("FileSize", sizeText(size));
                entry.put("FileSizeInBytes", String.valueOf(size));
                entry.put("FileDate", String.valueOf(Files.getLastModifiedTime(file).toInstant().getEpochSecond()));
                entry.put("S3Link", publicBase + key);
                list.add(entry);
            }
            answer.put(folder, list);
        }
        return json(answer);
    }

    private static String billingPage(boolean howToUnsubscribe, String msisdn) {
        String number = html(msisdn.isEmpty() ? "(no number)" : msisdn);
        return howToUnsubscribe
                ? "<html><body><h3>How to unsubscribe</h3><p>The number " + number
                + " has no active subscription, so there is nothing to unsubscribe.</p></body></html>"
                : "<html><body><h3>My account</h3><p>Number: " + number
                + "</p><p>Subscription: none</p></body></html>";
    }

    private Map<String, Object> account(String id, String message) throws IOException {
        Map<String, Object> answer = result(0, message);
        answer.put("userId", Integer.parseInt(id));
        long folderSize = 0;
        for (Path file : S3Server.objects(s3Root, BUCKET, id + "/")) {
            folderSize += Files.size(file);
        }
        answer.put("foldersize", String.valueOf(folderSize));
        return answer;
    }

    private static Map<String, Object> result(int error, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Error", error);
        answer.put("Result", message);
        return answer;
    }

    private String idOf(String phone) {
        return phone.isEmpty() ? null : accounts.getProperty("phone." + phone);
    }

    /** Phone numbers are kept as their digits: callers send them with or without '+', spaces and dashes. */
    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private void sms(String phone, String text) throws IOException {
        String line = Instant.now() + " SMS to " + phone + ": " + text;
        System.out.println(line);
        Files.writeString(smsLog, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void save() throws IOException {
        try (Writer out = Files.newBufferedWriter(accountsFile)) {
            accounts.store(out, "accounts of the web API stand-in");
        }
    }

    private static String sizeText(long bytes) {
        return bytes > 1048576 ? bytes / 1048576 + " Mb" : bytes > 1024 ? bytes / 1024 + " Kb" : bytes + " B";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            ((Map<String, Object>) value).forEach((k, v) -> out.append(out.length() > 1 ? "," : "")
                    .append(json(k)).append(':').append(json(v)));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<Object>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
