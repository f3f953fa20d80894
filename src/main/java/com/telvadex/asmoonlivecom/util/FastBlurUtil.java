/*
 * Blurs a bitmap with a stack blur, a moving average whose weights fall off linearly from the
 * centre pixel, done in two separable passes. The horizontal pass reads ARGB pixels and writes
 * per-channel averages into the r, g and b arrays. The vertical pass reads those arrays and writes
 * the final colours back into pix, keeping each pixel's original alpha. Both passes share one ring
 * buffer (stack), one edge-index table (vmin) and one division table (dv).
 */
package com.telvadex.asmoonlivecom.util;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class FastBlurUtil {
    /**
     * When canReuseInBitmap is true, the caller's bitmap is overwritten, so it must be mutable for
     * setPixels to work. Otherwise a mutable copy is blurred and returned. A radius below 1
     * returns null instead of a bitmap.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int w2 = w - 1;
        int h2 = h - 1;
        // The window spans radius pixels on each side plus the centre, so radius 2 gives 5 slots.
        int stackSize = (radius * 2) + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        // Sized for the longer side because the horizontal pass stores column indices here and the
        // vertical pass later overwrites them with row offsets.
        int[] vmin = new int[Math.max(w, h)];
        // divsum equals radius + 1, and d = (radius+1)^2 is the sum of the triangular weights. dv
        // maps any weighted channel sum straight to its average, so no division is done per pixel.
        // For radius 2 the weights are 1,2,3,2,1 and d is 9; the largest sum, 255*9 = 2295, stays
        // below the table size of 2304.
        int divsum = (stackSize + 1) >> 1;
        int d = divsum * divsum;
        int div = d * 256;
        int[] dv = new int[div];
        for (int i = 0; i < div; i++) {
            dv[i] = i / d;
        }
        // Ring buffer of stackSize entries, each holding three ints (red, green, blue) for the
        // pixels currently inside the window.
        int[][] stack = (int[][]) Array.newInstance(int.class, stackSize, 3);
        int radiusPlusOne = radius + 1;
        int yi = 0;
        int yw = 0;
        // horizontal pass
        for (int y = 0; y < h; y++) {
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int inr = 0;
            int ing = 0;
            int inb = 0;
            int bsum = 0;
            int rsum = 0;
            int gsum = 0;
            // Fills the window for column 0. Offsets left of the image repeat the first pixel
            // because the index is clamped to 0..w-1.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(w2, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p & 16711680) >> 16;
                sir[1] = (p & 65280) >> 8;
                sir[2] = p & 255;
                // The weight falls from radius+1 at the centre to 1 at the window edges.
                int rbs = radiusPlusOne - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The out-sums cover the centre and left half, which leave the window as it slides
                // right. The in-sums cover the right half, which is entering.
                if (i > 0) {
                    inr += sir[0];
                    ing += sir[1];
                    inb += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            int x = 0;
            while (x < w) {
                // Emits the current average, then slides the window one pixel. The left half loses
                // one weight step, the oldest entry is dropped, and its slot is reused for the
                // incoming pixel.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The slot radius positions behind the centre holds the oldest entry, which is
                // about to leave.
                int[] stackstart = stack[((stackpointer - radius) + stackSize) % stackSize];
                routsum -= stackstart[0];
                goutsum -= stackstart[1];
                boutsum -= stackstart[2];
                // Incoming column indices depend only on x, so they are computed on the first row
                // and reused for every row. Near the right edge they clamp to the last column.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, w2);
                }
                int p2 = pix[yw + vmin[x]];
                stackstart[0] = (p2 & 16711680) >> 16;
                stackstart[1] = (p2 & 65280) >> 8;
                stackstart[2] = p2 & 255;
                int inr2 = inr + stackstart[0];
                int ing2 = ing + stackstart[1];
                int inb2 = inb + stackstart[2];
                rsum += inr2;
                gsum += ing2;
                bsum += inb2;
                // Advancing the pointer makes the next pixel the new centre, so its values move
                // from the in-sums to the out-sums.
                stackpointer = (stackpointer + 1) % stackSize;
                int[] nextStack = stack[stackpointer % stackSize];
                routsum += nextStack[0];
                goutsum += nextStack[1];
                boutsum += nextStack[2];
                inr = inr2 - nextStack[0];
                ing = ing2 - nextStack[1];
                inb = inb2 - nextStack[2];
                x++;
                yi++;
            }
            // yw is the start offset of the current row in pix, while yi runs continuously through
            // the row-major arrays.
            yw += w;
        }
        // vertical pass
        for (int x2 = 0; x2 < w; x2++) {
            int rsum2 = 0;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            int inr3 = 0;
            int ing3 = 0;
            int inb3 = 0;
            int bsum2 = 0;
            int gsum2 = 0;
            // yp starts radius rows above the top, and Math.max clamps those reads to row 0. yp
            // stops advancing at the last row, so images shorter than the window repeat that row.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int yi2 = Math.max(0, yp) + x2;
                int[] sir2 = stack[i + radius];
                sir2[0] = r[yi2];
                sir2[1] = g[yi2];
                sir2[2] = b[yi2];
                int rbs2 = radiusPlusOne - Math.abs(i);
                rsum2 += r[yi2] * rbs2;
                gsum2 += g[yi2] * rbs2;
                bsum2 += b[yi2] * rbs2;
                if (i > 0) {
                    inr3 += sir2[0];
                    ing3 += sir2[1];
                    inb3 += sir2[2];
                } else {
                    routsum2 += sir2[0];
                    goutsum2 += sir2[1];
                    boutsum2 += sir2[2];
                }
                if (i < h2) {
                    yp += w;
                }
            }
            int yi3 = x2;
            int stackpointer2 = radius;
            int y2 = 0;
            while (y2 < h) {
                // -16777216 is the mask 0xFF000000, so the original alpha is kept and only red,
                // green and blue are replaced.
                pix[yi3] = (pix[yi3] & -16777216) | (dv[rsum2] << 16) | (dv[gsum2] << 8) | dv[bsum2];
                rsum2 -= routsum2;
                gsum2 -= goutsum2;
                bsum2 -= boutsum2;
                int[] stackstart2 = stack[(stackpointer2 - radius + stackSize) % stackSize];
                routsum2 -= stackstart2[0];
                goutsum2 -= stackstart2[1];
                boutsum2 -= stackstart2[2];
                // On the first column these are recomputed as row offsets (row index times w),
                // overwriting the horizontal indices, and then reused for every later column.
                if (x2 == 0) {
                    vmin[y2] = Math.min(y2 + radiusPlusOne, h2) * w;
                }
                int p3 = vmin[y2] + x2;
                stackstart2[0] = r[p3];
                stackstart2[1] = g[p3];
                stackstart2[2] = b[p3];
                int inr4 = inr3 + stackstart2[0];
                int ing4 = ing3 + stackstart2[1];
                int inb4 = inb3 + stackstart2[2];
                rsum2 += inr4;
                gsum2 += ing4;
                bsum2 += inb4;
                stackpointer2 = (stackpointer2 + 1) % stackSize;
                int[] nextStack2 = stack[stackpointer2];
                routsum2 += nextStack2[0];
                goutsum2 += nextStack2[1];
                boutsum2 += nextStack2[2];
                inr3 = inr4 - nextStack2[0];
                ing3 = ing4 - nextStack2[1];
                inb3 = inb4 - nextStack2[2];
                yi3 += w;
                y2++;
            }
        }
        // Writes the blurred pixels back into the reused or copied bitmap.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
