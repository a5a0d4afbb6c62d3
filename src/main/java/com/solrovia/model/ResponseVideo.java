/*
 * Mutable result holder for a page fetch. Both fields have setters, so the producer fills the
 * list, the error, or both; nothing here enforces that only one is set.
 */
package com.solrovia.model;

import com.solrovia.api.Error;

import java.util.List;

/**
 * One page of videos, or the {@link Error} that kept it from being fetched
 *
 */
public class ResponseVideo {

	private List<VideoEntity> videoEntities;
	private Error error;

	public List<VideoEntity> getVideoEntities() {
		return videoEntities;
	}

	public void setVideoEntities(List<VideoEntity> videoEntities) {
		this.videoEntities = videoEntities;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
