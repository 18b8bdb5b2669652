/*
 * Decodes an image file in two passes: first only its bounds, then its pixels at a reduced
 * sampling.
 */
package com.galroren.spencersproximity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class getBetterImage {

	/**
	 * Decodes the file with the largest power-of-two inSampleSize that keeps it at least the
	 * requested size; null when the file can't be decoded.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Example: a 4000x3000 file with a 1000x1000 request gives 2000x1500 at a size of 2, which
		// qualifies; 4 would give 750 high, so inSampleSize stays 2.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
