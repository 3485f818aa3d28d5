package com.renrerex.lawyerestation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载缓存：文件下载到应用缓存目录下的 "download" 目录，同一地址只下载一次。
 * 设置页显示并清空这个目录。
 */
public class FileDownloader {

    /** 下载结果回调，在主线程调用 */
    public interface Callback {
        void onSuccess(File file);

        void onFailure(String message);
    }

    private static final String DIR_NAME = "download";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "FileDownloader");
        t.setDaemon(true);
        return t;
    });

    private static FileDownloader instance;

    private final Context appContext;

    private FileDownloader(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 进程内单例；应用上下文变化时重新绑定。
     */
    public static synchronized FileDownloader init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new FileDownloader(app);
        }
        return instance;
    }

    /** 缓存目录（不存在时创建） */
    public File getCacheDir() {
        File dir = new File(appContext.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 缓存目录的绝对路径 */
    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * 在后台下载 url 到缓存目录（已下载过则直接使用），结果在主线程回调。
     * 缓存文件名为地址的摘要加原扩展名。
     */
    public void download(final String url, final Callback callback) {
        if (StringUtils.isBlank(url)) {
            post(() -> callback.onFailure("文件地址为空"));
            return;
        }
        final File target = new File(getCacheDir(), cacheName(url));
        EXECUTOR.execute(() -> {
            try {
                if (!target.exists() || target.length() == 0) {
                    fetch(url, target);
                }
                post(() -> callback.onSuccess(target));
            } catch (Exception e) {
                e.printStackTrace();
                post(() -> callback.onFailure("文件下载失败"));
            }
        });
    }

    private static void fetch(String url, File target) throws IOException {
        File tmp = new File(target.getParentFile(), target.getName() + "." + Thread.currentThread().getId() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("无法保存文件");
            }
        } finally {
            conn.disconnect();
            tmp.delete();
        }
    }

    private static String cacheName(String url) {
        String ext = FileUtils.getExtensionFromUrl(url);
        String name = md5(url);
        return ext.isEmpty() || ext.length() > 10 ? name : name + "." + ext.toLowerCase(java.util.Locale.ROOT);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
