/*
 * Stand-in for the app's server (the production endpoint named in BaseRequest can't be had here).
 * A small JDK HTTP server on 127.0.0.1 speaking the app's protocol: one POST endpoint taking the form
 * fields method, privateParam, publicParam, sign and timestamp. It checks the sign as BaseRequest
 * computes it, decodes the params (URL-safe Base64 of JSON, the inverse of ParamEncoder), checks the
 * session token, dispatches on method and answers {status, message, data} as Response reads it.
 * Records live in memory (Store), seeded from seed.json. Only the methods the app's jobs call.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    /** Status codes of the replies; 200 and 401 are the ones Response.Status names. */
    static final int OK = 200;
    static final int REFUSED = 400;
    static final int TOKEN_INVALID = 401;
    static final int UNKNOWN_METHOD = 404;

    /** One server method: answers the call's data, or throws a Refusal. */
    interface Api {
        Object call(Call call) throws Refusal;
    }

    /** A refused call: its status and the message the app shows. */
    static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }

        Refusal(String message) {
            this(REFUSED, message);
        }
    }

    /** One decoded request. */
    static final class Call {
        final JsonObject params;
        final JsonObject user;
        final byte[] file;
        /** The uploaded file's name as sent ("" when none). */
        final String fileName;
        /** The session token the call came with ("" when none). */
        final String token;

        Call(JsonObject params, JsonObject user, byte[] file, String fileName, String token) {
            this.params = params;
            this.user = user;
            this.file = file;
            this.fileName = fileName;
            this.token = token;
        }

        /** A parameter as text; "" when it is absent or null. */
        String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        int num(String key, int fallback) {
            String s = str(key).trim();
            if (s.isEmpty()) {
                return fallback;
            }
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static final class Entry {
        final boolean needsLogin;
        final Api api;

        Entry(boolean needsLogin, Api api) {
            this.needsLogin = needsLogin;
            this.api = api;
        }
    }

    public final Store store;
    final HttpServer http;
    private final Map<String, Entry> methods = new HashMap<>();
    private final Gson gson = new Gson();

    private StandInServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/api", this::handle);
        AuthApi.register(this);
        WorkstationApi.register(this);
        VillageApi.register(this);
        AccountApi.register(this);
        LawOfficeApi.register(this);
        CaseApi.register(this);
        MessageApi.register(this);
        UserCenterApi.register(this);
        ReviewApi.register(this);
        ConsultApi.register(this);
        FileApi.register(this);
        CheckInApi.register(this);
        CaseActionApi.register(this);
        DocumentApi.register(this);
        CustomerApi.register(this);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1, with the records of seed.json. */
    public static StandInServer start() throws IOException {
        return new StandInServer(Store.seeded());
    }

    /** The endpoint address, for the app's debug server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/api";
    }

    public void stop() {
        http.stop(0);
    }

    void register(String method, boolean needsLogin, Api api) {
        methods.put(method, new Entry(needsLogin, api));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Object data = dispatch(exchange);
            reply.addProperty("status", OK);
            reply.addProperty("message", "成功");
            reply.add("data", gson.toJsonTree(data));
        } catch (Refusal r) {
            reply.addProperty("status", r.status);
            reply.addProperty("message", r.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException, Refusal {
        if (!"POST".equals(exchange.getRequestMethod())) {
            throw new Refusal(REFUSED, "只接受 POST 请求");
        }
        Form form = Form.read(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
        String method = form.field("method");
        String pub = form.field("publicParam");
        String priv = form.field("privateParam");
        String time = form.field("timestamp");
        if (!sign(method, pub, priv, time).equals(form.field("sign"))) {
            throw new Refusal(REFUSED, "签名错误");
        }
        Entry entry = methods.get(method);
        if (entry == null) {
            throw new Refusal(UNKNOWN_METHOD, "接口不存在: " + method);
        }
        JsonObject pubParams = decode(pub);
        JsonObject params = decode(priv);
        synchronized (store) {
            String token = text(pubParams.get("lsbjToken"));
            JsonObject user = store.userByToken(token);
            if (entry.needsLogin && user == null) {
                throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return entry.api.call(new Call(params, user, form.file, form.fileName, token));
        }
    }

    /** The sign as BaseRequest computes it: lower-case hex MD5 of the four named fields. */
    static String sign(String method, String pub, String priv, String time) {
        try {
            String text = "method" + method + "publicParam" + pub + "privateParam" + priv + "timestamp" + time;
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The inverse of ParamEncoder: URL-safe Base64 of UTF-8 JSON. */
    static JsonObject decode(String encoded) throws Refusal {
        if (encoded.isEmpty()) {
            return new JsonObject();
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(REFUSED, "参数无法解析");
        }
    }

    static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The posted form: url-encoded fields, or multipart fields plus one file part. */
    private static final class Form {
        final Map<String, String> fields = new HashMap<>();
        byte[] file;
        String fileName = "";

        String field(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        static Form read(String contentType, byte[] body) {
            Form form = new Form();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                form.readMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            return form;
        }

        private void readMultipart(String boundary, byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary.replace("\"", ""))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                int nameAt = headers.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) {
                    file = bytes;
                    int at = headers.indexOf("filename=\"") + 10;
                    fileName = new String(headers.substring(at, headers.indexOf('"', at)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                } else {
                    fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }
}
