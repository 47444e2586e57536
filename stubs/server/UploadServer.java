// Stand-in for the report upload server (not part of the app): a small HTTP server on loopback that
// stores each uploaded photo and its fields, gives out increasing report ids and lists the reports
// it holds. Start: java -cp target/classes server.UploadServer PORT [STORAGE_DIR]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UploadServer {
    private static final String[] FIELDS = {"phone_number", "description", "disaster_type", "latitude", "longitude"};

    /** One stored report: its id, its text fields and its photo on disk. */
    public static final class Report {
        public final int id;
        public final Map<String, String> fields;
        public final File photo;

        Report(int id, Map<String, String> fields, File photo) {
            this.id = id;
            this.fields = fields;
            this.photo = photo;
        }
    }

    public final List<Report> reports = new ArrayList<>();
    private final File storage;
    private final HttpServer http;

    public UploadServer(int port, File storage) throws IOException {
        this.storage = storage;
        storage.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/reports", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/api/reports")) {
            upload(exchange);
        } else if (method.equals("GET") && path.equals("/api/reports/confirmed")) {
            StringBuilder ids = new StringBuilder();
            synchronized (reports) {
                for (Report report : reports) ids.append(ids.length() == 0 ? "" : ",").append(report.id);
            }
            answer(exchange, 200, "{\"success\":true,\"report_ids\":[" + ids + "]}");
        } else {
            answer(exchange, 404, error("Not found: " + method + " " + path));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            answer(exchange, 400, error("Expected multipart/form-data"));
            return;
        }
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestBody().readAllBytes(), type.substring(at + 9));
        Map<String, String> fields = new HashMap<>();
        for (String name : FIELDS) {
            if (!parts.containsKey(name)) {
                answer(exchange, 400, error("Missing field " + name));
                return;
            }
            fields.put(name, new String(parts.get(name), StandardCharsets.UTF_8));
        }
        if (!parts.containsKey("photo")) {
            answer(exchange, 400, error("Missing photo"));
            return;
        }
        int id;
        synchronized (reports) {
            id = reports.isEmpty() ? 1 : reports.get(reports.size() - 1).id + 1;
            File photo = new File(storage, "report_" + id + ".jpg");
            Files.write(photo.toPath(), parts.get("photo"));
            reports.add(new Report(id, fields, photo));
        }
        // The photo and fields are stored, so the report is confirmed and the phone may clean up.
        answer(exchange, 200, "{\"success\":true,\"message\":\"Laporan diterima\",\"report_id\":" + id + ",\"cleanup\":true}");
    }

    /** Splits a multipart/form-data body into its parts' contents by field name. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading line break.
        int first = indexOf(body, delimiter, 0, 2);
        int start = first < 0 ? -1 : first + delimiter.length - 2;
        while (start > 0) {
            int end = indexOf(body, delimiter, start, 0);
            if (end < 0) break;
            String part = new String(body, start, end - start, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd > 0 && nameAt > 0 && nameAt < headersEnd) {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                int from = start + headersEnd + 4;
                byte[] content = new byte[end - from];
                System.arraycopy(body, from, content, 0, content.length);
                parts.put(name, content);
            }
            start = end + delimiter.length;
        }
        return parts;
    }

    /** Index of needle (less its first skip bytes) in haystack from the given position, or -1. */
    private static int indexOf(byte[] haystack, byte[] needle, int from, int skip) {
        outer:
        for (int i = from; i <= haystack.length - needle.length + skip; i++) {
            for (int j = skip; j < needle.length; j++) {
                if (haystack[i + j - skip] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String error(String message) {
        return "{\"success\":false,\"message\":\"" + message.replace("\"", "'") + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File storage = new File(args.length > 1 ? args[1] : "target/upload-server");
        UploadServer server = new UploadServer(port, storage);
        System.out.println("Upload server on http://127.0.0.1:" + server.port() + "/ storing in " + storage);
    }
}
