package com.dorsator.mubbl.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtils {

	/**
	 * Copies an image that is not on the device (a web or cloud gallery picture) into the app's
	 * cache.
	 *
	 * @return the local copy, or null when it could not be fetched
	 */
	public static Uri downloadImage(Context context, Uri remote) {
		try {
			InputStream in = remote.getScheme().startsWith("http")
					? new URL(remote.toString()).openStream()
					: context.getContentResolver().openInputStream(remote);
			File file = File.createTempFile("download", ".jpg", context.getCacheDir());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return Uri.fromFile(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes the image at the uri as a square thumbnail of the size given in its "size" query
	 * parameter (pixels), reading no more of the image than that needs.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
		int size = Integer.parseInt(uri.getQueryParameter("size"));
		Uri image = uri.buildUpon().clearQuery().build();
		ContentResolver resolver = context.getContentResolver();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(image);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(image);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return ThumbnailUtils.extractThumbnail(bitmap, size, size);
	}
}
