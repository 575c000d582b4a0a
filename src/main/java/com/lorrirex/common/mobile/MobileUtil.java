/*
 * Reads ANDROID_ID from the secure settings through the context's content resolver.
 */
package com.lorrirex.common.mobile;

import android.content.Context;
import android.provider.Settings;

public class MobileUtil {
	/**
	 * The device's ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
