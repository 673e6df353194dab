/*
 * Builds themed UI drawables from PNGs that are read from a zip file or, when no zip is open, from
 * the app's assets. Each public getter asks for a fixed path and a size in unscaled units. The
 * PixelConverter turns that size into pixels, and the decoded bitmap is stretched to exactly that
 * size. When loading throws, the getter returns a platform drawable or a dark-gray color instead.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeDrawableLoader {

    private Activity activity;

    /**
     * Null when no zip path was given or the zip failed to open; loadBitmap then reads from assets
     * instead.
     */
    ZipFile zipFile = null;

    /**
     * Turns the getters' size units into pixels; only the float overload of loadBitmap uses it.
     */
    private PixelConverter converter;

    private Resources resources;

    /**
     * A zip path that cannot be opened is ignored, and every later load then reads from assets.
     */
    public ThemeDrawableLoader(Activity activity, String zipPath,
            PixelConverter converter) {
        this.activity = activity;
        if (zipPath != null) {
            try {
                this.zipFile = new ZipFile(zipPath);
            } catch (IOException ignored) {
            }
        }

        this.converter = converter;

        resources = this.activity.getResources();
    }

    private BitmapDrawable loadBitmap(String path, float width, float height)
            throws IOException {

        return loadBitmap(path, converter.toPixels(width),
                converter.toPixels(height));
    }

    private BitmapDrawable loadBitmap(String path, int width, int height)
            throws IOException {
        InputStream stream = null;
        try {
            if (zipFile == null) {
                stream = activity.getAssets().open(path);
            } else {
                ZipEntry entry = zipFile.getEntry(path);

                stream = zipFile.getInputStream(entry);
            }

            // If the data cannot be decoded, decodeStream returns null and the scaling call
            // throws, which the getter's catch turns into its fallback.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);

            // Stretches to the exact width and height, ignoring aspect ratio; filter=false skips
            // bilinear filtering.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                    false);

            return new BitmapDrawable(scaledBitmap);
        } finally {
            // Closes the asset or zip stream on success and failure alike; closeQuietly also
            // accepts the null left when opening throws.
            FileUtils.closeQuietly(stream);
        }
    }

    /**
     * Left button, normal state, at 140 x 40 units; falls back to the platform default button.
     */
    public Drawable leftButtonUp() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/left_btn_up.png", 140.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.btn_default);
        }
        return drawable;
    }

    /**
     * Pressed state of the left button, with the same size and fallback.
     */
    public Drawable leftButtonDown() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/left_btn_down.png", 140.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.btn_default);
        }
        return drawable;
    }

    /**
     * Right button, normal state, at 140 x 40 units with the default-button fallback.
     */
    public Drawable rightButtonUp() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/right_btn_up.png", 140.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.btn_default);
        }
        return drawable;
    }

    /**
     * Pressed state of the right button, with the same size and fallback.
     */
    public Drawable rightButtonDown() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/right_btn_down.png", 140.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.btn_default);
        }
        return drawable;
    }

    /**
     * Back icon at 60 x 40 units; falls back to the platform up-arrow drawable.
     */
    public Drawable backIcon() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/back.png", 60.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources
                    .getDrawable(android.R.drawable.arrow_up_float);
        }
        return drawable;
    }

    /**
     * Title bar at 320 x 40 units; any load failure gives a plain dark-gray color instead.
     */
    public Drawable titleBar() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/title_bar2.png", 320.0F, 40.0F);
        } catch (Exception e) {
            drawable = new ColorDrawable(Color.DKGRAY);
        }
        return drawable;
    }

    /**
     * Tab background at 320 x 40 units, with the same dark-gray fallback.
     */
    public Drawable tabBackground() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/tab_bg.png", 320.0F, 40.0F);
        } catch (Exception e) {
            drawable = new ColorDrawable(Color.DKGRAY);
        }
        return drawable;
    }

    /**
     * Footer bar at 320 x 48 units, slightly taller than the other bars, with a dark-gray
     * fallback.
     */
    public Drawable footBar() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/foot_bar.png", 320.0F, 48.0F);
        } catch (Exception e) {
            drawable = new ColorDrawable(Color.DKGRAY);
        }
        return drawable;
    }

    /**
     * Previous-chapter icon at 60 x 40 units; falls back to the platform media-previous icon.
     */
    public Drawable chapterPrev() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/chap_prev.png", 60.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.ic_media_previous);
        }
        return drawable;
    }

    /**
     * Next-chapter icon at 60 x 40 units; falls back to the platform media-next icon.
     */
    public Drawable chapterNext() {
        Drawable drawable = null;
        try {
            drawable = loadBitmap("ui/chap_next.png", 60.0F, 40.0F);
        } catch (Exception e) {
            drawable = resources.getDrawable(android.R.drawable.ic_media_next);
        }
        return drawable;
    }
}
