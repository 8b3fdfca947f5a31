/*
 * Loads a large picture file into a smaller bitmap to save memory.
 */
package com.android.xinghua.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HandlerImage {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/** Decodes the picture file scaled down, keeping its proportions, to about 480 x 800. */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles the sample while halving still leaves a side at or over the limit; a 2000 x 3000
		// file gives 4, decoding at 500 x 750.
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
