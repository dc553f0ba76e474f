/*
 * Argument checks for WeChat messages (the SDK's WXMediaMessage.checkArgs is not public, so its
 * limits are checked here) and image bytes built from GAShareParams within a byte limit.
 */
package com.evvenia.gup.sharesdk.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import java.io.ByteArrayOutputStream;

class WXUtils {
    // 缩略图边长
    private static final int THUMB_SIZE = 150;

    /**
     * Checks run in a fixed order (thumbnail, title, description, media object), and the first
     * failure returns false after logging its reason.
     */
    static boolean checkMsgArgs(WXMediaMessage msg) {
        // Mini-program media gets its own thumbnail limit; a null media object fails instanceof,
        // takes the general limit and is rejected further down.
        int thumbLimit = msg.mediaObject instanceof WXMiniProgramObject
                ? WXMediaMessage.MINI_PROGRAM__THUMB_LENGHT : WXMediaMessage.THUMB_LENGTH_LIMIT;
        if (msg.thumbData != null && msg.thumbData.length > thumbLimit) {
            Log.e("giant", "checkMsgArgs fail, thumbData is too large");
            return false;
        }
        if (msg.title != null && msg.title.length() > WXMediaMessage.TITLE_LENGTH_LIMIT) {
            Log.e("giant", "checkMsgArgs fail, title is too long");
            return false;
        }
        if (msg.description != null && msg.description.length() > WXMediaMessage.DESCRIPTION_LENGTH_LIMIT) {
            Log.e("giant", "checkMsgArgs fail, description is too long");
            return false;
        }
        // Must be non-null before its own checkArgs runs on the last line.
        if (msg.mediaObject == null) {
            Log.e("giant", "checkMsgArgs fail, mediaObject is null");
            return false;
        }
        return msg.mediaObject.checkArgs();
    }

    /**
     * A null image object returns false instead of throwing.
     */
    static boolean checkImageArgs(WXImageObject imgObj) {
        return imgObj != null && imgObj.checkArgs();
    }

    /**
     * 缩略图：不超过微信的 64KB 限制
     */
    static byte[] buildThumbData(GAShareParams shareParams) {
        // Bounds the thumbnail to 150x150 within the general thumb byte limit and leaves a
        // game-supplied bitmap unrecycled.
        return buildThumbData(shareParams, WXMediaMessage.THUMB_LENGTH_LIMIT, THUMB_SIZE, THUMB_SIZE, false);
    }

    /**
     * 把分享图片缩到 width x height 以内，压成 JPEG，质量逐步降低直到不超过 maxBytes；
     * 压不下来或没有图片时返回 null。needRecycle 为 true 时回收游戏传入的位图。
     */
    static byte[] buildThumbData(GAShareParams shareParams, int maxBytes, int width, int height, boolean needRecycle) {
        Bitmap src = null;
        // Only file and bitmap media yield an image; any other media type, or a file that fails to
        // decode, returns null.
        if (shareParams.getObjMediaType() == GAShareParams.MEDIA_FILE) {
            src = BitmapFactory.decodeFile(shareParams.getFile().getPath());
        } else if (shareParams.getObjMediaType() == GAShareParams.MEDIA_BITMAP) {
            src = shareParams.getBitmap();
        }
        if (src == null) {
            return null;
        }
        // Keeps the aspect ratio and never enlarges: 600x300 within 150x150 gives min(0.25, 0.5) =
        // 0.25, so 150x75, while a 100x80 image keeps scale 1.
        float scale = Math.min(1f, Math.min((float) width / src.getWidth(), (float) height / src.getHeight()));
        // Math.max(1, ...) stops a very thin image from getting a zero-length side, which
        // createScaledBitmap rejects.
        Bitmap bmp = scale < 1f ? Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
                Math.max(1, (int) (src.getHeight() * scale)), true) : src;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps from 100 down through 90 to 10, at most ten compressions in all; the loop
        // can stop at 10 with the output still above maxBytes.
        while (out.size() > maxBytes && quality > 10) {
            out.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // A scaled copy is always freed here; an unscaled bmp is src itself and is handled below.
        if (bmp != src) {
            bmp.recycle();
        }
        // 从文件解码的位图由这里回收
        if (needRecycle || shareParams.getObjMediaType() == GAShareParams.MEDIA_FILE) {
            // After this a game-supplied bitmap is unusable, so needRecycle suits only a caller
            // that is done with it.
            src.recycle();
        }
        return out.size() <= maxBytes ? out.toByteArray() : null;
    }
}
