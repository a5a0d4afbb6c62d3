/*
 * App-facing copy of one parsed EntryClientSingle, with only getters after construction. The
 * constructor renames the snake_case wire fields to camelCase and copies each value. Later
 * reassignment of the entry's fields therefore does not change this object.
 */
package com.solrovia.model;

import com.solrovia.model.enums.SourceType;

/**
 * A video as the SDK hands it to the app, to show, play and track
 *
 */
public class VideoEntity {

	private String globalId;
	private String remoteId;
	private SourceType sourceType;
	private String url;
	private int lengthInSeconds;
	private String title;

	/**
	 * The entry must not be null, or the first field read throws NullPointerException; length is
	 * stored unchanged as lengthInSeconds, for example 600.
	 */
	public VideoEntity(EntryClientSingle entry) {
		this.globalId = entry.global_id;
		this.remoteId = entry.remote_id;
		this.sourceType = entry.source_type;
		this.url = entry.url;
		this.lengthInSeconds = entry.length;
		this.title = entry.title;
	}

	/**
	 * @return the video's id at the content API, sent to the analytics server
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * @return the video's id at its host (YouTube, Vimeo, Dailymotion)
	 */
	public String getRemoteId() {
		return remoteId;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	/**
	 * @return the stream that MRSS and OOYALA videos play
	 */
	public String getUrl() {
		return url;
	}

	public int getLengthInSeconds() {
		return lengthInSeconds;
	}

	public String getTitle() {
		return title;
	}
}
