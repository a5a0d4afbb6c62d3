/*
 * Static helpers with no state of their own. One pair lets URL-encoded text pass through
 * String.format templates and back. The others start AsyncTasks in parallel and create an install
 * id in SharedPreferences.
 */
package com.solrovia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solrovia.common.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Helpers shared by the SDK's calls
 */
public class Utils {

	/**
	 * URL-encodes text, then stands {@link Constants#percentage} for each '%', so that the text
	 * survives String.format on the URL templates
	 * @param text Text to put in a URL
	 * @return The encoded text
	 */
	public static String encodeCustom(String text) {
		try {
			// UTF-8 encoding turns a space into + and a percent sign into %25; the replace then
			// hides every % from String.format, which would otherwise treat the encoded sequences
			// as format specifiers.
			return URLEncoder.encode(text, "UTF-8").replace("%", Constants.percentage);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Turns each {@link Constants#percentage} of a URL back into '%', before the request is sent
	 * @param url URL built from encodeCustom text
	 * @return The URL to send
	 */
	public static String decodeCustom(String url) {
		// Must run only after String.format, because a % restored earlier would be read by format;
		// UtilsTest's "Pixel 9% Pro" comes out as Pixel+9%25+Pro.
		return url.replace(Constants.percentage, "%");
	}

	/**
	 * Starts a task on the thread pool, so that the SDK's calls run side by side
	 */
	@SafeVarargs
	public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
		// THREAD_POOL_EXECUTOR lets several tasks run at once instead of queuing on AsyncTask's
		// default serial executor; onPostExecute still runs on the main thread.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Makes a new id for this install and saves it under "id"
	 * @return The new id
	 */
	public static String getAndSaveUUID(Context context, SharedPreferences prefs, String appId) {
		// Every call makes a new random id, so a second call replaces whatever was stored under
		// "id" before.
		String uuid = UUID.randomUUID().toString();
		// commit writes synchronously before returning, so a read right after this call sees the
		// new id.
		prefs.edit().putString("id", uuid).commit();
		return uuid;
	}
}
