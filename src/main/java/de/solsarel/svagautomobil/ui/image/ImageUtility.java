/*
 * Shrinks a photo file in two ways, and both decode it first at one eighth of its width and
 * height. One method rescales to an exact size and writes a PNG to the caller's stream. The other
 * doubles the decoded size, writes a JPEG into a directory and returns its path.
 */
package de.solsarel.svagautomobil.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtility {
	public static void resizeAndSaveImage(String pSrc, int pWidth, int pHeight, FileOutputStream pOutStream) {
		try {
			// Decode with max. 1/8 of size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 8 keeps every eighth pixel per axis, so a 4000x3000 image decodes
			// as 500x375.
			options.inSampleSize = 8;
			  
			FileInputStream inStream = new FileInputStream(pSrc);
			Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, options);
			inStream.close();
						
			if (bitmap != null) {			
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				Matrix matrix = new Matrix();
				// Each axis is scaled on its own, so the aspect ratio is not kept: 500x375 scaled
				// to 100x100 uses factors of 0.2 and about 0.267.
				matrix.postScale((float)pWidth / (float)width, (float)pHeight / (float)height);
				Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	
				// PNG is lossless, so the quality value has no effect.
				resized.compress(Bitmap.CompressFormat.PNG, 100, pOutStream);
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller gets no signal of them.
			e.printStackTrace();
		} finally {
			// The caller's stream is closed also when the source is missing or cannot be decoded.
			try {
				pOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String resizeAndSaveImage(String pSrc, File pImageDir) {
		try {
			String path = null;
			
			// Decode with max. 1/8 of size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			  
			FileInputStream inStream = new FileInputStream(pSrc);
			Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, options);
			inStream.close();
						
			if (bitmap != null) {
				// mkdir creates only the last directory level.
				pImageDir.mkdir();
				File resultImage = new File(pImageDir, generateImageName());
				resultImage.createNewFile();
				
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				Matrix matrix = new Matrix();
				// Doubling the one-eighth decode gives a quarter of the original size per axis, so
				// 4000x3000 becomes 1000x750.
				matrix.postScale(2, 2);
				Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	
				FileOutputStream outStream = new FileOutputStream(resultImage);
				resized.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
				path = resultImage.getPath();
			}
			
			// The path is still null here when the source could not be decoded.
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any exception while reading or writing also yields null.
		return null;
	}
	
	/**
	 * Names use the current time in milliseconds, so they sort in creation order.
	 */
	public static String generateImageName() {		
		return "IMAGE"+System.currentTimeMillis()+".jpg";
	}
	
	public static String generateThumbnailName() {
		return "THUMB"+System.currentTimeMillis()+".png";
	}
}
