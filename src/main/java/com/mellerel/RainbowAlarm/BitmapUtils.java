/*
 * Shows a background: a built-in drawable by its name, or an image file from the gallery by its
 * path, decoded at a reduced size.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapUtils {

	public static void imageToImageview(Context context, ImageView img, String background, boolean fromLibrary) {
		if (fromLibrary)
			img.setImageBitmap(decodeSampledBitmap(background, 1024, 1024));
		else
			img.setImageResource(context.getResources().getIdentifier(background, "drawable", context.getPackageName()));
	}

	/**
	 * Decodes with the smallest power-of-two inSampleSize that brings both sides within the
	 * requested size.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > reqWidth
				|| options.outHeight / options.inSampleSize > reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
