/*
 * Differs from S3 in what it keeps and what it checks. An object keeps only its bytes and its
 * file's time and size. The checks S3 makes on digests, part numbers and part lists are not made,
 * so requests that S3 would reject succeed here.
 */
package com.management.bestspace.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Amazon S3, for the calls the app makes through aws-android-sdk-s3 2.2.22 in path style
 * (/bucket/key): createBucket, put / get / head / delete object, ListObjects v1 and TransferManager's
 * multipart upload. A raw-socket HTTP/1.1 server on 127.0.0.1 (the SDK compares header names
 * case-sensitively, which com.sun.net.httpserver breaks); it decodes aws-chunked bodies, answers
 * 100-continue and gives ETag = MD5. One file per object: DATA/bucket/URL-encoded key; temporary and
 * multipart files in DATA/.tmp. No signature is checked. Facts it honours: ../shared/S3-NOTES.md.
 */
public final class S3Server {
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern BUCKET_NAME = Pattern.compile("[a-z0-9][a-z0-9.-]{1,61}[a-z0-9]");

    private final Path root;
    private final Path tmp;
    private final ServerSocket server;
    private final Map<Path, String> md5Cache = new ConcurrentHashMap<>();

    public S3Server(Path root, int port) throws IOException {
        this.root = root;
        this.tmp = root.resolve(".tmp");
        Files.createDirectories(tmp);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The file that holds key in bucket (also read by the web API stand-in for gets3files). */
    public static Path objectFile(Path root, String bucket, String key) {
        return root.resolve(bucket).resolve(URLEncoder.encode(key, StandardCharsets.UTF_8));
    }

    public static String keyOf(Path objectFile) {
        return URLDecoder.decode(objectFile.getFileName().toString(), StandardCharsets.UTF_8);
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "s3-stub-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "s3-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private record Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                           byte[] body) {
        String header(String name) {
            return headers.get(name);
        }
    }

    private record Response(int status, Map<String, String> headers, byte[] body) {
        Response(int status) {
            this(status, new LinkedHashMap<>(), new byte[0]);
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                String target = parts[1];
                int q = target.indexOf('?');
                Request request = new Request(parts[0], decode(q < 0 ? target : target.substring(0, q)),
                        parseQuery(q < 0 ? "" : target.substring(q + 1)), headers, body);
                Response response;
                try {
                    response = handle(request);
                } catch (Exception e) {
                    response = error(500, "InternalError", String.valueOf(e));
                }
                write(out, request.method(), response);
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away or sent no HTTP
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                if (line.size() == 0) {
                    return null;
                }
                throw new EOFException();
            }
            line.write(c);
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        byte[] body;
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            body = readChunks(in);
        } else {
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            body = in.readNBytes(length);
            if (body.length < length) {
                throw new EOFException();
            }
        }
        String sha = headers.getOrDefault("x-amz-content-sha256", "");
        return sha.startsWith("STREAMING-") ? readChunks(new java.io.ByteArrayInputStream(body)) : body;
    }

    /** Chunked framing, plain or aws-chunked: "hex[;chunk-signature=...]\r\n data \r\n" ending in size 0. */
    private static byte[] readChunks(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            int semicolon = size.indexOf(';');
            int n = Integer.parseInt((semicolon < 0 ? size : size.substring(0, semicolon)).trim(), 16);
            if (n == 0) {
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
                return data.toByteArray();
            }
            data.write(in.readNBytes(n));
            readLine(in);
        }
    }

    /** Percent-decoding with '+' kept literal, as the SDK sends '+' as %2B. */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private Response handle(Request r) throws Exception {
        String path = r.path().startsWith("/") ? r.path().substring(1) : r.path();
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        if (!BUCKET_NAME.matcher(bucket).matches()) {
            return error(400, "InvalidBucketName", "The specified bucket is not valid.");
        }
        Path bucketDir = root.resolve(bucket);
        if (key.isEmpty() && r.method().equals("PUT")) {
            Files.createDirectories(bucketDir);
            Response ok = new Response(200);
            ok.headers().put("Location", "/" + bucket);
            return ok;
        }
        if (!Files.isDirectory(bucketDir)) {
            return error(404, "NoSuchBucket", "The specified bucket does not exist");
        }
        if (key.isEmpty()) {
            // A DELETE on the bucket itself gets 405 here, while S3 deletes an empty bucket. A GET
            // with list-type=2 still gets the version-1 listing, because list-type is never read.
            return switch (r.method()) {
                case "HEAD" -> new Response(200);
                case "GET" -> list(bucket, bucketDir, r.query());
                default -> error(405, "MethodNotAllowed", "The specified method is not allowed.");
            };
        }
        String uploadId = r.query().get("uploadId");
        if (uploadId != null) {
            return multipart(r, bucket, key, uploadId);
        }
        Path file = objectFile(root, bucket, key);
        return switch (r.method()) {
            case "PUT" -> put(r, file);
            case "GET", "HEAD" -> get(r, file);
            case "DELETE" -> {
                Files.deleteIfExists(file);
                yield new Response(204);
            }
            case "POST" -> r.query().containsKey("uploads") ? initiate(bucket, key) : error(405, "MethodNotAllowed", "");
            default -> error(405, "MethodNotAllowed", "The specified method is not allowed.");
        };
    }

    /**
     * Unlike S3, a Content-MD5 header is not compared with the body; S3 answers BadDigest on a
     * mismatch. Content-Type and x-amz-meta-* headers are dropped, so a later GET or HEAD cannot
     * return them. A copy request, which S3 serves, gets 501.
     */
    private Response put(Request r, Path file) throws IOException {
        if (r.header("x-amz-copy-source") != null) {
            return error(501, "NotImplemented", "Copy is not supported here.");
        }
        Path temp = Files.createTempFile(tmp, "put", ".part");
        Files.write(temp, r.body());
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Response ok = new Response(200);
        ok.headers().put("ETag", quote(md5(r.body())));
        return ok;
    }

    private Response get(Request r, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return error(404, "NoSuchKey", "The specified key does not exist.");
        }
        long size = Files.size(file);
        Response response = new Response(200);
        Map<String, String> h = response.headers();
        // S3 returns the Content-Type stored at upload; here it is guessed from the key's name.
        // For example, a key ending .jpg gives image/jpeg, and an unrecognised ending falls back
        // to binary/octet-stream.
        String type = URLConnection.guessContentTypeFromName(keyOf(file));
        h.put("Content-Type", type == null ? "binary/octet-stream" : type);
        h.put("ETag", quote(md5(file)));
        h.put("Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(file).toInstant()));
        h.put("Accept-Ranges", "bytes");
        r.query().forEach((name, value) -> {
            if (name.startsWith("response-")) {
                h.put(headerName(name.substring("response-".length())), value);
            }
        });
        long from = 0;
        long to = size - 1;
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.headers().getOrDefault("range", ""));
        if (range.matches() && size > 0) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(range.group(2)));
            } else {
                from = Long.parseLong(range.group(1));
                to = range.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(range.group(2)));
            }
            if (from > to) {
                return error(416, "InvalidRange", "The requested range is not satisfiable");
            }
            response = new Response(206, h, new byte[0]);
            h.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        if (r.method().equals("HEAD")) {
            h.put("Content-Length", String.valueOf(to - from + 1));
            return response;
        }
        byte[] all = Files.readAllBytes(file);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        return new Response(response.status(), h, part);
    }

    private static String headerName(String lower) {
        StringBuilder name = new StringBuilder();
        for (String word : lower.split("-")) {
            name.append(name.length() == 0 ? "" : "-").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private Response list(String bucket, Path bucketDir, Map<String, String> q) throws IOException {
        String prefix = q.getOrDefault("prefix", "");
        String delimiter = q.getOrDefault("delimiter", "");
        String marker = q.getOrDefault("marker", "");
        int maxKeys = Integer.parseInt(q.getOrDefault("max-keys", "1000"));
        boolean urlEncoded = "url".equals(q.get("encoding-type"));
        TreeSet<String> keys = new TreeSet<>();
        try (var files = Files.list(bucketDir)) {
            files.filter(Files::isRegularFile).map(S3Server::keyOf).filter(k -> k.startsWith(prefix)).forEach(keys::add);
        }
        StringBuilder contents = new StringBuilder();
        StringBuilder prefixes = new StringBuilder();
        TreeSet<String> seenPrefixes = new TreeSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (String key : keys.tailSet(marker, false)) {
            int d = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = d < 0 ? null : key.substring(0, d + delimiter.length());
            if (common != null && (seenPrefixes.contains(common) || common.compareTo(marker) <= 0)) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            if (common != null) {
                seenPrefixes.add(common);
                prefixes.append("<CommonPrefixes><Prefix>").append(xmlKey(common, urlEncoded)).append("</Prefix></CommonPrefixes>");
                last = common;
            } else {
                Path file = objectFile(root, bucket, key);
                contents.append("<Contents><Key>").append(xmlKey(key, urlEncoded)).append("</Key><LastModified>")
                        .append(ISO_DATE.format(Files.getLastModifiedTime(file).toInstant()))
                        .append("</LastModified><ETag>").append(xml(quote(md5(file)))).append("</ETag><Size>")
                        .append(Files.size(file)).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
                last = key;
            }
        }
        // NextMarker is written whenever the listing is truncated, where S3 writes it only when a
        // delimiter was given. The Owner element that S3 includes in each version-1 Contents entry
        // is never written.
        String xml = "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + bucket
                + "</Name><Prefix>" + xmlKey(prefix, urlEncoded) + "</Prefix><Marker>" + xmlKey(marker, urlEncoded)
                + "</Marker>" + (truncated && last != null ? "<NextMarker>" + xmlKey(last, urlEncoded) + "</NextMarker>" : "")
                + "<MaxKeys>" + maxKeys + "</MaxKeys>"
                + (delimiter.isEmpty() ? "" : "<Delimiter>" + xml(delimiter) + "</Delimiter>")
                + (urlEncoded ? "<EncodingType>url</EncodingType>" : "")
                + "<IsTruncated>" + truncated + "</IsTruncated>" + contents + prefixes + "</ListBucketResult>";
        return xmlResponse(200, xml);
    }

    private Response initiate(String bucket, String key) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        Files.createDirectories(tmp.resolve("upload-" + id));
        return xmlResponse(200, "<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                + bucket + "</Bucket><Key>" + xml(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
    }

    private Response multipart(Request r, String bucket, String key, String uploadId) throws IOException {
        Path dir = tmp.resolve("upload-" + uploadId.replaceAll("[^A-Za-z0-9]", ""));
        if (!Files.isDirectory(dir)) {
            return error(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        switch (r.method()) {
            case "PUT": {
                // Any integer is taken as a part number, 0 and negatives included, where S3
                // accepts only 1 to 10,000. Writing a number twice replaces the earlier part, as
                // in S3.
                int number = Integer.parseInt(r.query().get("partNumber"));
                Files.write(dir.resolve(String.valueOf(number)), r.body());
                Response ok = new Response(200);
                ok.headers().put("ETag", quote(md5(r.body())));
                return ok;
            }
            case "GET": {
                StringBuilder parts = new StringBuilder();
                TreeSet<Integer> numbers = new TreeSet<>();
                try (var files = Files.list(dir)) {
                    files.forEach(f -> numbers.add(Integer.parseInt(f.getFileName().toString())));
                }
                int marker = Integer.parseInt(r.query().getOrDefault("part-number-marker", "0"));
                for (int n : numbers.tailSet(marker, false)) {
                    Path part = dir.resolve(String.valueOf(n));
                    // Each part's LastModified is the time of this listing, not of its upload.
                    // max-parts is ignored: every part after the marker comes back in one page
                    // with IsTruncated false.
                    parts.append("<Part><PartNumber>").append(n).append("</PartNumber><LastModified>")
                            .append(ISO_DATE.format(Instant.now())).append("</LastModified><ETag>")
                            .append(xml(quote(md5(part)))).append("</ETag><Size>").append(Files.size(part))
                            .append("</Size></Part>");
                }
                return xmlResponse(200, "<ListPartsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                        + bucket + "</Bucket><Key>" + xml(key) + "</Key><UploadId>" + uploadId + "</UploadId>"
                        + "<PartNumberMarker>" + marker + "</PartNumberMarker><MaxParts>1000</MaxParts>"
                        + "<IsTruncated>false</IsTruncated>" + parts + "</ListPartsResult>");
            }
            // Part numbers are read from the body in the order given and copied without comparing
            // ETags or sizes. S3 rejects parts out of ascending order, wrong ETags, and any part
            // but the last under 5 MB. A number with no stored part makes Files.copy throw, which
            // serve answers as 500 InternalError rather than S3's 400 InvalidPart.
            case "POST": {
                Path temp = Files.createTempFile(tmp, "complete", ".part");
                try (OutputStream out = Files.newOutputStream(temp)) {
                    Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>")
                            .matcher(new String(r.body(), StandardCharsets.UTF_8));
                    while (m.find()) {
                        Files.copy(dir.resolve(m.group(1)), out);
                    }
                }
                // The upload directory records no bucket or key, so an upload completed under a
                // different key than the one it was initiated for succeeds here, where S3 refuses
                // it.
                Path file = objectFile(root, bucket, key);
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                deleteUpload(dir);
                // The ETag is the MD5 of the whole object. S3 gives a multipart object the MD5 of
                // its parts' binary MD5s joined, followed by a dash and the part count.
                return xmlResponse(200, "<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                        + "<Location>/" + bucket + "/" + xml(key) + "</Location><Bucket>" + bucket + "</Bucket><Key>"
                        + xml(key) + "</Key><ETag>" + xml(quote(md5(file))) + "</ETag></CompleteMultipartUploadResult>");
            }
            case "DELETE":
                deleteUpload(dir);
                return new Response(204);
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private static void deleteUpload(Path dir) throws IOException {
        try (var files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.delete(f);
            }
        }
        Files.delete(dir);
    }

    private String md5(Path file) throws IOException {
        String stamp = Files.size(file) + "@" + Files.getLastModifiedTime(file).toMillis() + "=";
        String cached = md5Cache.get(file);
        if (cached != null && cached.startsWith(stamp)) {
            return cached.substring(stamp.length());
        }
        String md5 = md5(Files.readAllBytes(file));
        md5Cache.put(file, stamp + md5);
        return md5;
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String etag) {
        return "\"" + etag + "\"";
    }

    private static String xmlKey(String key, boolean urlEncoded) {
        return xml(urlEncoded ? URLEncoder.encode(key, StandardCharsets.UTF_8) : key);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Response xmlResponse(int status, String xml) {
        Response response = new Response(status, new LinkedHashMap<>(),
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
        response.headers().put("Content-Type", "application/xml");
        return response;
    }

    private static Response error(int status, String code, String message) {
        return xmlResponse(status, "<Error><Code>" + code + "</Code><Message>" + xml(message)
                + "</Message><RequestId>stub</RequestId></Error>");
    }

    private static void write(OutputStream out, String method, Response r) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.status()).append(' ')
                .append(reason(r.status())).append("\r\n");
        Map<String, String> headers = new LinkedHashMap<>(r.headers());
        headers.putIfAbsent("Content-Length", String.valueOf(method.equals("HEAD") ? 0 : r.body().length));
        headers.put("x-amz-request-id", "stub");
        headers.put("Date", HTTP_DATE.format(Instant.now()));
        headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!method.equals("HEAD")) {
            out.write(r.body());
        }
        out.flush();
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 204 -> "No Content";
            case 206 -> "Partial Content";
            case 400 -> "Bad Request";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 416 -> "Requested Range Not Satisfiable";
            case 501 -> "Not Implemented";
            default -> "Error";
        };
    }

    /** Lists the keys under prefix in bucket, sorted (for the web API stand-in's gets3files). */
    public static List<Path> objects(Path root, String bucket, String prefix) throws IOException {
        List<Path> found = new ArrayList<>();
        Path dir = root.resolve(bucket);
        if (Files.isDirectory(dir)) {
            try (var files = Files.list(dir)) {
                files.filter(Files::isRegularFile).filter(f -> keyOf(f).startsWith(prefix)).sorted().forEach(found::add);
            }
        }
        return found;
    }
}
