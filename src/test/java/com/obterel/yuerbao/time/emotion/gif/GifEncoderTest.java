/*
 * Encodes Android bitmaps with GifEncoder into a byte buffer, then decodes the bytes with the
 * JDK's ImageIO GIF reader. start must come before the frames, and finish ends the stream. Three
 * solid 64x64 frames are checked for their exact colour at one pixel. The last frame, a gradient,
 * is checked for its colour within a quantisation step.
 */
package com.obterel.yuerbao.time.emotion.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Emotion frames are written as a looping GIF that a standard decoder reads back frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    /**
     * Makes a size × size ARGB bitmap filled with a single colour.
     */
    private static Bitmap solid(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void framesDecodeBackWithTheirColours() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        assertTrue(encoder.start(out));
        encoder.setRepeat(0);
        // 64x64 frames with a gradient give the LZW coder more than 4096 codes, so the table
        // resets at least once.
        Bitmap gradient = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Worked value: at x 40, y 20 the pixel is rgb(160, 80, 120), the colour the
                // last-frame check compares against.
                gradient.setPixel(x, y, Color.rgb(x * 4, y * 4, (x + y) * 2));
            }
        }
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            encoder.addFrame(solid(color, 64));
            encoder.setDelay(100);
        }
        encoder.addFrame(gradient);
        assertTrue(encoder.finish());

        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        ImageReader reader = readers.next();
        reader.setInput(in);
        // getNumImages(true) scans the whole stream, so 4 means all frames were written: the three
        // solids and the gradient.
        assertEquals(4, reader.getNumImages(true));
        for (int i = 0; i < colors.length; i++) {
            BufferedImage frame = reader.read(i);
            assertEquals(64, frame.getWidth());
            // Both sides are masked to 24 bits so that only red, green and blue are compared, not
            // alpha.
            assertEquals(colors[i] & 0xffffff, frame.getRGB(10, 10) & 0xffffff);
        }
        BufferedImage last = reader.read(3);
        // Quantised to 3-3-2 bits per channel: within one step of the source colour.
        int rgb = last.getRGB(40, 20);
        // 37 is a little over one 3-bit step (255 / 7 ≈ 36.4). It is used for red and green; blue,
        // which has only 2 bits, is not checked.
        assertTrue(Math.abs(((rgb >> 16) & 0xff) - 160) <= 37);
        assertTrue(Math.abs(((rgb >> 8) & 0xff) - 80) <= 37);
    }
}
