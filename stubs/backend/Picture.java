/* Part of the stand-in for the app's backend (stubs/backend): the pictures of the seeded content (the frames and
   previews of the emotion templates, the example picture of the experience editor), which nothing in the app makes.
   Plain shapes on an ARGB canvas, written as PNG with the JDK's Deflater (no AWT). */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Picture {

    final int width;
    final int height;
    private final int[] argb;

    Picture(int width, int height, int fill) {
        this.width = width;
        this.height = height;
        this.argb = new int[width * height];
        Arrays.fill(argb, fill);
    }

    private void set(int x, int y, int color) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            argb[y * width + x] = color;
        }
    }

    /** Paints the points whose distance from (cx, cy) lies in [inner, outer]. */
    Picture ring(double cx, double cy, double inner, double outer, int color) {
        for (int y = (int) (cy - outer); y <= cy + outer; y++) {
            for (int x = (int) (cx - outer); x <= cx + outer; x++) {
                double d = Math.hypot(x - cx, y - cy);
                if (d >= inner && d <= outer) {
                    set(x, y, color);
                }
            }
        }
        return this;
    }

    Picture disc(double cx, double cy, double r, int color) {
        return ring(cx, cy, 0, r, color);
    }

    Picture rect(int x0, int y0, int w, int h, int color) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                set(x, y, color);
            }
        }
        return this;
    }

    /** Draws another picture over this one at (x0, y0); its transparent points leave this one's. */
    Picture draw(Picture over, int x0, int y0) {
        for (int y = 0; y < over.height; y++) {
            for (int x = 0; x < over.width; x++) {
                int c = over.argb[y * over.width + x];
                if ((c >>> 24) != 0) {
                    set(x0 + x, y0 + y, c);
                }
            }
        }
        return this;
    }

    byte[] png() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 4];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = argb[y * width + x];
                        row[1 + x * 4] = (byte) (c >> 16);
                        row[2 + x * 4] = (byte) (c >> 8);
                        row[3 + x * 4] = (byte) c;
                        row[4 + x * 4] = (byte) (c >>> 24);
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // 8 bits a channel, colour type 6 (RGBA), no interlace.
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 6).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
