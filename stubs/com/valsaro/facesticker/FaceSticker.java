/* Stand-in for the face-sticker native library (com.valsaro.facesticker, not served: the library fitted sticker
 * parts to 70 face landmarks). Replaces com.valsaro.facesticker.FaceSticker with plain android.graphics drawing:
 * a part is drawn at its design size around the face box (or at its own place when the part is not tied to the
 * face), and an emoji frame gets the face cut from the photo under its sticker. The sticker vector is the one
 * StickerHelper.parseStickers fills: 0 height, 1 width, 14..19 positionX (index, x, y) twice, 20..22 rotateCenter,
 * 23 position mode (0: fixed place). A face array is [count, then per face: box left, top, right, bottom, ...];
 * a preset face is three relative points (x, y): both eyes and the mouth. */
package com.valsaro.facesticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class FaceSticker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** Draws src into dst (unless they are the same bitmap), then the part; scale turns 640-based sizes into dst's. */
    public void stickOnImage(Bitmap src, Bitmap dst, Bitmap part, float[] vector, float[] faceInfo, float scale) {
        Canvas canvas = new Canvas(dst);
        if (src != dst) {
            canvas.drawBitmap(src, 0, 0, paint);
        }
        if (part == null) {
            return;
        }
        float width = vector[1] * scale;
        float height = vector[0] * scale;
        float left;
        float top;
        RectF face = faceBox(faceInfo);
        if (vector[23] == 0 || face == null) {
            left = vector[15] * scale;
            top = vector[16] * scale;
        } else {
            left = face.centerX() - width / 2;
            top = face.centerY() - height / 2;
        }
        canvas.drawBitmap(part, null, new RectF(left, top, left + width, top + height), paint);
    }

    /** An emoji frame: the detected face of origin under the part, centred on the part's rotate centre. */
    public void stickOnEmoji(Bitmap origin, Bitmap target, Bitmap part, float[] vector, float[] faceInfo) {
        drawEmoji(origin, target, part, vector, faceBox(faceInfo));
    }

    /** The same with the preset face, whose points are fractions of origin's size. */
    public void stickOnEmojiWithPresetFace(Bitmap origin, Bitmap target, Bitmap part, float[] vector, float[] presetFace) {
        float eyes = Math.abs(presetFace[2] - presetFace[0]) * origin.getWidth();
        float centerX = (presetFace[0] + presetFace[2] + presetFace[4]) / 3 * origin.getWidth();
        float centerY = (presetFace[1] + presetFace[3] + presetFace[5]) / 3 * origin.getHeight();
        drawEmoji(origin, target, part, vector, new RectF(centerX - eyes, centerY - eyes, centerX + eyes, centerY + eyes));
    }

    private void drawEmoji(Bitmap origin, Bitmap target, Bitmap part, float[] vector, RectF face) {
        Canvas canvas = new Canvas(target);
        if (face != null && face.width() > 0 && face.height() > 0) {
            Rect from = new Rect();
            face.round(from);
            from.intersect(0, 0, origin.getWidth(), origin.getHeight());
            float size = target.getWidth() / 2f;
            float height = size * from.height() / Math.max(1, from.width());
            float centerX = vector[21] > 0 ? vector[21] : target.getWidth() / 2f;
            float centerY = vector[22] > 0 ? vector[22] : target.getHeight() / 2f;
            canvas.drawBitmap(origin, from, new RectF(centerX - size / 2, centerY - height / 2,
                    centerX + size / 2, centerY + height / 2), paint);
        }
        canvas.drawBitmap(part, null, new RectF(0, 0, target.getWidth(), target.getHeight()), paint);
    }

    /** The first face's box, or null when no face is given. */
    private static RectF faceBox(float[] faceInfo) {
        if (faceInfo == null || faceInfo.length < 5 || faceInfo[0] < 1) {
            return null;
        }
        return new RectF(faceInfo[1], faceInfo[2], faceInfo[3], faceInfo[4]);
    }
}
