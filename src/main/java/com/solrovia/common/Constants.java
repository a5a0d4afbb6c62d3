/*
 * Holds project-wide constants: analytics and content host names, integer event codes, URL key
 * strings and a publish-date pattern.
 */
package com.solrovia.common;

/**
 * Provides global Constants for the complete project
 *
 */
public class Constants {
	public static final String ANALYITCS_HOST="log.analytics-api.example";

	public static final String CONTENT_HOST="client.content-api.example";

	/**
	 * Event codes run 1 to 9 with no repeats; SESSION_START is 8, numbered after SESSION_END.
	 */
	public static final int SESSION_END=1;
	public static final int VIDEO_START=2;
	public static final int VIDEO_STOP=3;
	public static final int SHARE_URL=4;
	public static final int SHARE=5;

	public static final int NOTIFICATION_REGISTOR=6;
	public static final int NOTIFICATION_SUCCESS=7;
	public static final int SESSION_START=8;
	public static final int VIDEO_FAILED=9;
	
	
	public static final String REGISTER="register";
	public static final String UPDATE="updated";

	public static final String SESSION_START_URL_KEY="start";
	public static final String VIDEO_PLAY="play";
	public static final String VIDEO_STOP_URL_KEY="end";
	
	/**
	 * Same string as VIDEO_STOP_URL_KEY, so the value alone cannot tell them apart.
	 */
	public static final String SESSION_END_URL_KEY="end";
	
	public static String publish_date_format="dd-MMM-yy zzz";
	public static final String percentage = "#mef#ee#dia#";
}
