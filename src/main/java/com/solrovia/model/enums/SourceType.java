/*
 * The constant's name() text, for example VIMEO, is what goes into the type parameter.
 */
package com.solrovia.model.enums;

/**
 * Where a video is hosted; its name is the type sent to the url api.
 */
public enum SourceType {
	YOUTUBE, VIMEO, DAILYMOTION, MRSS, OOYALA
}
