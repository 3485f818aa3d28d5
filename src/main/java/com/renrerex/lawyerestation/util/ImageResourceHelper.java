/*
 * Resolves an image resource id from its name at run time, checking mipmap first and drawable
 * second, through a lazily created process-wide instance bound to the application context.
 */
package com.renrerex.lawyerestation.util;

import android.content.Context;

import java.util.Locale;

/**
 * 按名字查图片资源 id（菜单图标、文件类型图标 file_pdf、file_word……）。
 */
public class ImageResourceHelper {

    private static ImageResourceHelper instance;

    private final Context appContext;

    private ImageResourceHelper(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 进程内单例；应用上下文变化时重新绑定。
     */
    public static synchronized ImageResourceHelper instance(Context context) {
        // The application context is preferred so the singleton does not hold on to an Activity;
        // the given context is used when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The contexts are compared by identity, so any different application context replaces the
        // instance.
        if (instance == null || instance.appContext != app) {
            instance = new ImageResourceHelper(app);
        }
        return instance;
    }

    /**
     * 名为 name 的 mipmap 资源 id（没有时再找同名 drawable）；都没有时为 0，由调用方选默认图标。
     * 名字转成小写、"-" 换成 "_"，以符合资源命名。
     */
    public int getMipmapResId(String name) {
        if (StringUtils.isBlank(name)) {
            return 0;
        }
        // For example " File-PDF " becomes "file_pdf".
        String resName = name.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        String pkg = appContext.getPackageName();
        int id = appContext.getResources().getIdentifier(resName, "mipmap", pkg);
        if (id == 0) {
            id = appContext.getResources().getIdentifier(resName, "drawable", pkg);
        }
        return id;
    }
}
