/*
 * Provides file helpers for the reader: turning URLs into cache file names, setting up the AQuery
 * cache directory and limits, and reading whole files while closing streams quietly.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    public static String toCacheName(String url) {
        return url == null ? null
                : url.replace('/', '-').replace(':', '-') + ".0";
    }

    /**
     * 初始化缓存
     */
    public static void initCache(Activity activity, File cacheRoot) {

        // The AQuery cache lives under cacheRoot/cache/aq and is created if absent.
        File root = new File(cacheRoot, "cache/aq");

        AQUtility.setContext(activity.getApplication());

        root.mkdirs();
        AQUtility.setCacheDir(root);

        // Sets AQuery limits: 8 for network requests, 20 cached icons, 40 cached bitmaps, and
        // pixel caps of 160000 and 1024*1024 = 1048576.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setCacheLimit(40);
        BitmapAjaxCallback.setPixelLimit(160000);
        BitmapAjaxCallback.setMaxPixelLimit(1024 * 1024);
    }

    /**
     * Accepts null, and swallows an IOException thrown on close.
     */
    public static void closeQuietly(Closeable target) {
        try {
            if (target != null) {
                target.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Sizes the buffer from File.length and fills it with one read call; the finally block closes
     * the stream even when reading throws.
     */
    public static byte[] readBytes(File source) throws IOException {
        FileInputStream stream = null;
        byte[] payload;
        try {
            long length = source.length();
            stream = new FileInputStream(source);
            payload = new byte[(int) length];
            stream.read(payload);
        } finally {
            if (stream != null) {
                closeQuietly(stream);
            }
        }
        return payload;
    }
}
