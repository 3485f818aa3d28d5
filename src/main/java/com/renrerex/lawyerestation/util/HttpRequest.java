/*
 * Runs each execute call as its own task on a shared daemon thread pool and reports the result to
 * a Callback on the main thread. execute sends a URL-encoded form when data is null; otherwise it
 * builds a multipart body in memory. Both routes end in send, which writes the whole body with
 * fixed-length streaming and decodes the response as UTF-8. Non-2xx statuses become
 * HttpStatusException so that execute can report the code, while other exceptions report their
 * message. The callback field is read only when the result is posted, so a callback set after
 * execute but before delivery still receives it.
 */
package com.renrerex.lawyerestation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次异步 POST 请求。表单字段以 application/x-www-form-urlencoded (UTF-8) 发送；带文件数据时改为
 * multipart/form-data，字段之外再加一个名为 "file" 的文件部分。结果在主线程回调。
 */
public class HttpRequest {

    /** 请求结果回调，两个方法都在主线程调用 */
    public interface Callback {
        /** 服务器返回 2xx，body 为原始响应文本 */
        void onSuccess(HttpRequest req, String body);

        /** 网络错误或非 2xx 响应 */
        void onFailure(HttpRequest req, String msg);
    }

    /**
     * Values are in milliseconds: 15 s to connect and 60 s to wait on each read of the response.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * A cached pool creates threads on demand and reuses idle ones; daemon threads do not keep the
     * JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpRequest");
        t.setDaemon(true);
        return t;
    });

    /**
     * Read on the main thread at delivery time, not captured when execute is called.
     */
    private Callback callback;

    /**
     * @param context 发起请求的上下文（传输本身不需要它）
     */
    public HttpRequest(Context context) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 在后台线程发出请求。
     *
     * @param url      接口地址
     * @param params   表单字段（值按字符串发送，null 值发空串）
     * @param data     要上传的文件内容；null 时只发表单
     * @param fileName 上传文件的扩展名（如 "png"），文件部分名为 upload.&lt;扩展名&gt;；含 "." 时按完整文件名使用
     */
    public void execute(final String url, final Map params, final byte[] data, final String fileName) {
        // Every call queues a separate task, so several requests on one instance can run at once
        // and deliver in any order.
        EXECUTOR.execute(() -> {
            try {
                String body = data == null ? postForm(url, params) : postMultipart(url, params, data, fileName);
                deliverSuccess(body);
            } catch (HttpStatusException e) {
                deliverFailure("服务器错误(" + e.code + ")");
            } catch (Exception e) {
                e.printStackTrace();
                // An exception with no message falls back to a generic connection-failure text.
                deliverFailure(e.getMessage() == null ? "网络连接失败" : e.getMessage());
            }
        });
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order; for example {a=1, b="x y"}
     * gives "a=1&b=x+y", because URLEncoder turns a space into '+'.
     */
    private String postForm(String url, Map params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
                sb.append('=');
                // A null value is sent as "a=", not "a=null".
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        return send(url, "application/x-www-form-urlencoded; charset=UTF-8", body);
    }

    private String postMultipart(String url, Map params, byte[] data, String fileName) throws IOException {
        // A random UUID with its hyphens removed makes the boundary unlikely to occur inside the
        // payload.
        String boundary = "----LawyerStation" + UUID.randomUUID().toString().replace("-", "");
        // The initial capacity fits the file plus about 1 KB of headers; the buffer grows if the
        // fields need more.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 1024);
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                writeAscii(out, "--" + boundary + "\r\n");
                // Field names go into the quoted header unescaped, and values are raw UTF-8 rather
                // than URL-encoded.
                writeUtf8(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                writeUtf8(out, entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                writeAscii(out, "\r\n");
            }
        }
        String name = uploadName(fileName);
        // The type is guessed from the extension, for example "upload.png" gives image/png; an
        // unknown extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(name);
        writeAscii(out, "--" + boundary + "\r\n");
        writeUtf8(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n");
        writeAscii(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
        out.write(data);
        // The trailing "--" marks the closing boundary that ends the multipart body.
        writeAscii(out, "\r\n--" + boundary + "--\r\n");
        return send(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    /**
     * Examples: null or blank gives "upload", "png" gives "upload.png", and " report.pdf " gives
     * "report.pdf"; double quotes are stripped so the name cannot end the quoted filename header
     * early.
     */
    private static String uploadName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return "upload";
        }
        String name = fileName.trim().replace("\"", "");
        return name.contains(".") ? name : "upload." + name;
    }

    private String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            // Sends a Content-Length and streams without further buffering; it must be set before
            // getOutputStream, and the number of bytes written must equal body.length exactly.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
                os.flush();
            } finally {
                os.close();
            }
            // Blocks until the status line arrives, which happens only after the whole body has
            // been sent.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // The error body is closed without being read, since the failure message carries
                // only the code.
                InputStream es = conn.getErrorStream();
                if (es != null) {
                    es.close();
                }
                throw new HttpStatusException(code);
            }
            // The body is read in full and decoded as UTF-8, whatever charset the server declares.
            return new String(FileUtils.readAllBytes(conn.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every exception, releasing the connection in each case.
            conn.disconnect();
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        // Used only for boundaries and fixed header text, which are pure ASCII.
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    /**
     * Used for anything that may hold non-ASCII text: field names, values and the file name.
     */
    private static void writeUtf8(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }

    private void deliverSuccess(final String body) {
        // Posts to the main looper, and the null check runs there, at delivery time.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess(HttpRequest.this, body);
            }
        });
    }

    private void deliverFailure(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onFailure(HttpRequest.this, msg);
            }
        });
    }

    /** 非 2xx 响应 */
    private static class HttpStatusException extends IOException {
        /**
         * Kept so that execute can put the numeric status into the failure message.
         */
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
