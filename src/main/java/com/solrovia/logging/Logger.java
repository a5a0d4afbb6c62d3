/*
 * Three static wrappers, one for each of the error, debug and info levels of android.util.Log.
 * Each checks VideoSDK.LOGGING_DEBUG on every call, so a change to the flag takes effect from the
 * next message.
 */
package com.solrovia.logging;

import android.util.Log;

import com.solrovia.sdk.VideoSDK;

/**
 * Writes the SDK's log messages to android.util.Log while {@link VideoSDK#LOGGING_DEBUG} is set.
 */
public class Logger {

	public static void logError(String tag, String message) {
		if (VideoSDK.LOGGING_DEBUG)
			Log.e(tag, message);
	}

	public static void logDebug(String tag, String message) {
		if (VideoSDK.LOGGING_DEBUG)
			Log.d(tag, message);
	}

	public static void logInfo(String tag, String message) {
		if (VideoSDK.LOGGING_DEBUG)
			Log.i(tag, message);
	}
}
