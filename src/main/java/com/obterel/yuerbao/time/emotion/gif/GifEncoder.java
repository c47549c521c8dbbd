/*
 * Writes blocks in the order a GIF89a file needs. start writes the header. The first frame adds a
 * logical screen and, if a repeat count is set, a looping extension. Each frame then adds a
 * graphic control block, image descriptor, 256-entry local palette and LZW data, and finish writes
 * the trailer. State carries across these calls, so setRepeat must come before the first addFrame
 * to have any effect, and an IOException makes start, addFrame or finish return false instead of
 * throwing.
 */
package com.obterel.yuerbao.time.emotion.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 把一组 Bitmap 写成动画 GIF（GIF89a）：start 之后逐帧 addFrame，finish 写结尾。
 * 画面大小取第一帧，其余帧缩放到同样大小；颜色量化到固定的 256 色（红绿各 3 位、蓝 2 位），用 LZW 压缩。
 * setDelay / setRepeat 作用于之后加入的帧。
 */
public class GifEncoder {

    private OutputStream out;
    /**
     * True only between a successful start and the following finish; addFrame and finish check it.
     */
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private int repeat = -1;
    private int delay;

    /**
     * 开始写入到 os；os 由调用方关闭。
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /**
     * 循环次数：0 为无限循环，-1（默认）为只播一遍。
     */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /**
     * 之后加入的帧的显示时长，毫秒。
     */
    public void setDelay(int ms) {
        // Converts to the GIF unit of 1/100 s with rounding: 120 ms gives 12, and 45 ms gives 5
        // because 4.5 rounds up.
        delay = Math.round(ms / 10.0f);
    }

    public boolean addFrame(Bitmap image) {
        if (image == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
                writeLogicalScreen();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
                firstFrame = false;
            }
            Bitmap frame = image;
            // Later frames of a different size are scaled to the first frame's size, since the
            // logical screen and every image descriptor use those dimensions.
            if (image.getWidth() != width || image.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(image, width, height, true);
            }
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            writeGraphicControlExt();
            writeImageDescriptor();
            writePalette();
            writePixels(pixels);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 写入 GIF 结尾；之后需要重新 start 才能再写。
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so even a failed trailer write ends the session, and later
        // addFrame calls return false until start is called again.
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global color table: every frame carries its own palette.
        out.write(0);
        // Then background colour index 0 and pixel aspect ratio 0.
        out.write(0);
        out.write(0);
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // Packed field 0 means no transparency and no disposal method. After the delay come the
        // unused transparent index and the block terminator.
        out.write(0);
        writeShort(delay);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Local color table of 2^(7+1) = 256 entries.
        out.write(0x80 | 7);
    }

    private void writePalette() throws IOException {
        for (int i = 0; i < 256; i++) {
            // Entry i spreads its bits back over 0..255: bits 5-7 are red and bits 2-4 green in 7
            // steps, bits 0-1 blue in 3 steps. Index 157 gives 145, 255, 85.
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
    }

    /**
     * Keeps the top 3 bits of red and green and the top 2 of blue, matching the palette layout,
     * and ignores alpha. For example 0xFF80FF40 gives 128 | 28 | 1 = 157.
     */
    private static int colorIndex(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        return ((r >> 5) << 5) | ((g >> 5) << 2) | (b >> 6);
    }

    private void writePixels(int[] pixels) throws IOException {
        // Minimum code size 8, which makes CLEAR 256 and EOF 257 as LzwWriter assumes.
        out.write(8);
        // The whole frame is compressed into memory first because each sub-block's length must be
        // written before its bytes.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        new LzwWriter(data).compress(pixels);
        byte[] bytes = data.toByteArray();
        // Image data goes out in sub-blocks of at most 255 bytes, ended by an empty block.
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int size = Math.min(255, bytes.length - offset);
            out.write(size);
            out.write(bytes, offset, size);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // Little-endian: 300 goes out as 44, then 1.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * GIF 的 LZW：初始码长 9 位，最长 12 位，字典满（4096）时发清除码重来。
     * 码长在码表超出当前码长之后的下一次输出时才增加，与解码端保持一致。
     */
    private static class LzwWriter {
        private static final int MAX_BITS = 12;
        private static final int MAX_CODES = 1 << MAX_BITS;
        private static final int INIT_BITS = 9;
        private static final int CLEAR = 256;
        private static final int EOF = 257;

        private final OutputStream data;
        /**
         * Key is the prefix code shifted left 8 bits and or-ed with the next colour index. Codes
         * stay below 4096, so keys never collide.
         */
        private final Map<Integer, Integer> table = new HashMap<>();
        private int bits = INIT_BITS;
        private int maxCode = (1 << INIT_BITS) - 1;
        private int nextCode = CLEAR + 2;
        private boolean clearFlag;
        private int accumulator;
        private int accumulatedBits;

        LzwWriter(OutputStream data) {
            this.data = data;
        }

        void compress(int[] pixels) throws IOException {
            output(CLEAR);
            int prefix = colorIndex(pixels[0]);
            for (int i = 1; i < pixels.length; i++) {
                int c = colorIndex(pixels[i]);
                int key = (prefix << 8) | c;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                output(prefix);
                prefix = c;
                // Once all 4096 codes are used, the table is dropped and CLEAR is sent so the
                // decoder resets too. clearFlag makes output write that CLEAR at the current width
                // and then return to 9-bit codes.
                if (nextCode < MAX_CODES) {
                    table.put(key, nextCode++);
                } else {
                    table.clear();
                    nextCode = CLEAR + 2;
                    clearFlag = true;
                    output(CLEAR);
                }
            }
            // Sends the pending string, then EOF. A final partial byte is written with its unused
            // high bits zero.
            output(prefix);
            output(EOF);
            if (accumulatedBits > 0) {
                data.write(accumulator & 0xff);
            }
        }

        private void output(int code) throws IOException {
            // Packs codes least significant bit first. With 9-bit codes, code 256 puts 0 in the
            // first byte and leaves one bit, 1, pending.
            accumulator |= code << accumulatedBits;
            accumulatedBits += bits;
            while (accumulatedBits >= 8) {
                data.write(accumulator & 0xff);
                accumulator >>>= 8;
                accumulatedBits -= 8;
            }
            if (clearFlag) {
                bits = INIT_BITS;
                maxCode = (1 << bits) - 1;
                clearFlag = false;
            } else if (nextCode > maxCode) {
                bits++;
                maxCode = bits == MAX_BITS ? MAX_CODES : (1 << bits) - 1;
            }
        }
    }
}
