package com.calletec.android;

import android.graphics.Bitmap;

/**
 * Blurs background images with a box blur.
 */
public class BlurBuilder {
	/**
	 * Half width of the box in pixels; each output pixel is the mean of a (2 * radius + 1) square.
	 */
	private static final int BLUR_RADIUS = 10;

	/**
	 * Returns a blurred ARGB_8888 copy of the bitmap; the source is left unchanged. A horizontal
	 * pass and a vertical pass each average a running window of 2 * BLUR_RADIUS + 1 pixels, per
	 * channel, with the edge pixels repeated beyond the borders.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// With zero width or height, clamp returns -1 and boxBlur would index outside the empty
		// arrays, so the copy is returned unblurred.
		if (w == 0 || h == 0) {
			return bitmap;
		}
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] buffer = new int[w * h];
		// Rows: pixels -> buffer. Columns: buffer -> pixels.
		boxBlur(pixels, buffer, w, h, 1, w);
		// Same routine over columns: each line is a column of h pixels, stepping w to reach the
		// next row.
		boxBlur(buffer, pixels, h, w, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs "lines" lines of "length" pixels each from src into dst. Pixel i of a line lies at
	 * line start + i * step, and line j starts at j * lineStep.
	 */
	private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep) {
		// Radius 10 gives a 21-pixel window, and a channel sum is at most 21 * 255 = 5355, so int
		// never overflows.
		int window = 2 * BLUR_RADIUS + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the sums for pixel 0. Indices below 0 repeat pixel 0, and a line shorter than
			// the window repeats its last pixel.
			for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
				int p = src[start + clamp(i, length) * step];
				// Alpha uses an unsigned shift so that a set top bit does not sign-extend; the
				// other channels are masked instead.
				sa += (p >>> 24);
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division truncates, e.g. a sum of 1000 over 21 pixels gives 47.
				dst[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
				// Slide the window one pixel on: drop the leftmost, add the next.
				int out = src[start + clamp(i - BLUR_RADIUS, length) * step];
				// After the last pixel the slide still runs; the clamped reads stay in range and
				// their sums are not used.
				int in = src[start + clamp(i + BLUR_RADIUS + 1, length) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	/**
	 * Repeats the edge pixel, e.g. -3 gives 0 and length + 2 gives length - 1.
	 */
	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
