package de.solsarel.svagautomobil.utils;

import android.content.Context;

import de.solsarel.svagautomobil.context.InternetConnectionResolver;

/**
 * Network helpers for the agency screens.
 */
public class NetUtils {
	/**
	 * Returns if there is a valid Internet connection; a network that is still connecting counts
	 * as online.
	 */
	public static boolean isOnline(Context context) {
		return InternetConnectionResolver.isInternetConnectionEnabled(context);
	}
}
