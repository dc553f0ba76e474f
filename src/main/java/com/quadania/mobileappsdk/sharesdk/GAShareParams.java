/*
 * Holds what the game wants to share: title, text, link, an optional image given as a bitmap or a
 * file, and extra key/value entries. The media type is not set on its own; setBitmap and setFile
 * derive it from the value they are given.
 */
package com.quadania.mobileappsdk.sharesdk;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享参数：标题、文本、网址，以及图片（位图或文件）。
 * 媒体类型：-1 无图片，1 位图，2 文件。
 */
public class GAShareParams {
    public static final int MEDIA_NONE = -1;
    public static final int MEDIA_BITMAP = 1;
    public static final int MEDIA_FILE = 2;

    private String title;
    private String text;
    private String targetUrl;
    /**
     * Starts as no image and changes only through setBitmap or setFile.
     */
    private int objMediaType = MEDIA_NONE;
    private Bitmap bitmap;
    private File file;
    // 小程序分享参数：wx_mini_app_id、wx_mini_app_path、wx_mini_app_webpage
    private final Map<String, Object> extraMap = new HashMap<String, Object>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getObjMediaType() {
        return objMediaType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The last image setter called decides the type. After setBitmap(b) then setFile(f) the
        // type is FILE while the bitmap stays set, and setBitmap(null) gives NONE even if a file
        // is still set.
        this.objMediaType = bitmap == null ? MEDIA_NONE : MEDIA_BITMAP;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        // Follows the same rule as setBitmap: a null file resets the type to NONE whatever else is
        // set.
        this.objMediaType = file == null ? MEDIA_NONE : MEDIA_FILE;
    }

    /**
     * Returns the live map, not a copy, so callers add their entries to it directly.
     */
    public Map<String, Object> getExtraMap() {
        return extraMap;
    }
}
