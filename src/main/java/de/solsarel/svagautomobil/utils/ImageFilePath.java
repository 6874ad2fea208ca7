package de.solsarel.svagautomobil.utils;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of an image picked from the album into a file path the app can read.
 */
public class ImageFilePath {
	/**
	 * A file Uri gives its own path. Any other Uri, such as a content Uri, is copied into a new
	 * file in the cache folder, whose path is returned. Returns null if the image cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			file = File.createTempFile("album_", ".jpg", context.getCacheDir());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written copy is removed, so no broken image stays in the cache.
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
