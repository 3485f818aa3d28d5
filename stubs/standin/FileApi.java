/*
 * The stand-in server's file upload (file/upload), see StandInServer: it keeps the uploaded bytes in
 * memory and answers {domain, url}, the address the app shows the file at (domain + url; url alone is
 * relative, which the app prefixes with the debug server's host). GET <domain><url> serves the bytes,
 * and GET /files/<key> those of DocumentApi's stored files.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

final class FileApi {

    private static final String PATH = "/files/";
    /** Uploads larger than this are refused. */
    private static final int MAX_BYTES = 100 * 1024 * 1024;

    private FileApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        Map<String, byte[]> files = new HashMap<>();
        server.register("file/upload", true, call -> {
            if (call.file == null || call.file.length == 0) {
                throw new StandInServer.Refusal("请选择要上传的文件");
            }
            if (call.file.length > MAX_BYTES) {
                throw new StandInServer.Refusal("文件不能超过100M");
            }
            int dot = call.fileName.lastIndexOf('.');
            String ext = dot < 0 ? "" : call.fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
            String name = store.newId() + ext;
            files.put(name, call.file);
            JsonObject data = new JsonObject();
            data.addProperty("domain", "http://127.0.0.1:" + server.http.getAddress().getPort());
            data.addProperty("url", PATH + name);
            return data;
        });
        server.http.createContext(PATH, exchange -> {
            byte[] body;
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            synchronized (store) {
                body = files.containsKey(name) ? files.get(name) : DocumentApi.stored(store, name);
            }
            serve(exchange, name, body);
        });
    }

    private static void serve(HttpExchange exchange, String name, byte[] body) throws IOException {
        if (body == null || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
