/*
 * The three entry points differ only in how chroma lies in memory, and all feed one per-pixel
 * loop. I420 passes separate U and V planes with step 1. NV21 and NV12 pass their single
 * interleaved plane twice with step 2, offsetting whichever of V or U comes second by 1. The loop
 * writes each pixel straight to its rotated place in dst.
 */
package cn.calvitec.editor.transcode;

import java.nio.ByteBuffer;

/**
 * YUV 4:2:0 frames to RGBA bytes (libyuv's "ABGR" order, as ARGB_8888 bitmaps hold them), taking
 * every scale-th pixel and turning the picture by rotation degrees clockwise. BT.601 video range.
 */
public class YuvUtils {
    public static void yuvI420ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer u, int uStride,
            ByteBuffer v, int vStride, int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, u, uStride, 0, v, vStride, 0, 1, width, height, scale, rotation);
    }

    /** Interleaved chroma, V first. */
    public static void yuvNV21ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer vu, int vuStride,
            int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, vu, vuStride, 1, vu, vuStride, 0, 2, width, height, scale, rotation);
    }

    /** Interleaved chroma, U first. */
    public static void yuvNV12ToABGRWithScale(byte[] dst, ByteBuffer y, int yStride, ByteBuffer uv, int uvStride,
            int width, int height, int scale, int rotation) {
        convert(dst, y, yStride, uv, uvStride, 0, uv, uvStride, 1, 2, width, height, scale, rotation);
    }

    private static void convert(byte[] dst, ByteBuffer y, int yStride, ByteBuffer u, int uStride, int uOffset,
            ByteBuffer v, int vStride, int vOffset, int chromaStep, int width, int height, int scale, int rotation) {
        // The output size is taken before rotation, and remainders are dropped: width 1921 at
        // scale 2 gives 960 columns.
        int outW = width / scale;
        int outH = height / scale;
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                int sx = ox * scale;
                int sy = oy * scale;
                int luma = (y.get(sy * yStride + sx) & 0xff) - 16;
                // Chroma is halved both ways, so one U/V pair serves a 2x2 block: pixel (5,3)
                // reads chroma cell column 2, row 1.
                int cu = (u.get((sy / 2) * uStride + (sx / 2) * chromaStep + uOffset) & 0xff) - 128;
                int cv = (v.get((sy / 2) * vStride + (sx / 2) * chromaStep + vOffset) & 0xff) - 128;
                // The coefficients are the BT.601 factors times 256 (1.164 gives 298), and the
                // +128 rounds before the >>8.
                int c = 298 * luma;
                int dx = ox, dy = oy, rowWidth = outW;
                if (rotation == 90) {
                    // For 90 and 270, output rows are outH wide. At 90 the top-left source pixel
                    // lands at the top-right.
                    dx = outH - 1 - oy; dy = ox; rowWidth = outH;
                } else if (rotation == 180) {
                    dx = outW - 1 - ox; dy = outH - 1 - oy;
                } else if (rotation == 270) {
                    dx = oy; dy = outW - 1 - ox; rowWidth = outH;
                }
                // dst must hold at least outW*outH*4 bytes. Any rotation other than 90, 180 or 270
                // writes the picture unturned.
                int i = (dy * rowWidth + dx) * 4;
                dst[i] = clamp((c + 409 * cv + 128) >> 8);
                dst[i + 1] = clamp((c - 100 * cu - 208 * cv + 128) >> 8);
                dst[i + 2] = clamp((c + 516 * cu + 128) >> 8);
                dst[i + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
