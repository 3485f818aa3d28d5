package com.renrerex.lawyerestation.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 简单的 JSON 磁盘缓存：每个键一个文件，放在应用缓存目录的 "cache_manager" 下。
 */
public class CacheManager {

    private static final String DIR_NAME = "cache_manager";

    private static CacheManager instance;

    private final Context appContext;

    private CacheManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 进程内单例；应用上下文变化时重新绑定。
     */
    public static synchronized CacheManager get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new CacheManager(app);
        }
        return instance;
    }

    /** 缓存的数组；没有或无法解析时为 null */
    public JSONArray getAsJSONArray(String key) {
        String text = read(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    public void put(String key, JSONArray value) {
        write(key, value == null ? null : value.toString());
    }

    /** 缓存的对象；没有或无法解析时为 null */
    public JSONObject getJsonObject(String key) {
        String text = read(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public void putJsonObject(String key, JSONObject value) {
        write(key, value == null ? null : value.toString());
    }

    private File fileFor(String key) {
        File dir = new File(appContext.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, String.valueOf(key).replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
    }

    private synchronized String read(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(FileUtils.readAllBytes(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 值为 null 时删除该键 */
    private synchronized void write(String key, String text) {
        File file = fileFor(key);
        if (text == null) {
            file.delete();
            return;
        }
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        }
    }
}
