package de.solsarel.svagautomobil.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole stream, such as a raw JSON resource or an HTTP response body, into a String.
 */
public class StringUtils {
	/**
	 * The stream is read to its end in the given charset and closed afterwards. Any error gives an
	 * empty String, never null, so callers parsing it get a JSONException instead of a crash.
	 */
	public static String convertStreamToString(InputStream is, String charsetName) {
		StringBuilder sb = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(is, charsetName);
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
