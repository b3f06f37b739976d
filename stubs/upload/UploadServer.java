// Stand-in for the app's upload server (not to be had here). It takes the multipart POST with its
// "file" part and "accesstoken" header, stores the file and answers as SelectVideoActivity reads.
// Run: java -cp target/classes upload.UploadServer [port] [folder]
package upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadServer {
    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("accesstoken");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (token == null || token.isEmpty()) {
                reply(exchange, 401, "{\"status\":401,\"message\":\"accesstoken is missing\"}");
                return;
            }
            String stored = store(exchange.getRequestHeaders().getFirst("Content-Type"), body, folder);
            if (stored == null) {
                reply(exchange, 400, "{\"code\":400,\"msg\":\"no file part\",\"data\":null,\"success\":false}");
            } else {
                reply(exchange, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":\"" + stored + "\",\"success\":true}");
            }
        });
        server.start();
        return server;
    }

    // Writes the part named "file" into the folder and returns the stored file's name, or null.
    private static String store(String contentType, byte[] body, File folder) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            if (!headers.contains("name=\"file\"")) {
                continue;
            }
            int nameStart = headers.indexOf("filename=\"");
            String fileName = nameStart < 0 ? "file" : headers.substring(nameStart + 10, headers.indexOf('"', nameStart + 10));
            String stored = System.currentTimeMillis() + "_" + new File(fileName).getName();
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(new File(folder, stored).toPath(), content);
            return stored;
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        start(port, folder);
        System.out.println("Upload server on http://127.0.0.1:" + port + "/ygl-z7z8/file/upload, storing in " + folder.getAbsolutePath());
    }
}
