package com.solrovia.listeners;

import com.solrovia.api.Error;
import com.solrovia.model.VideoEntity;

import java.util.List;

/**
 * Called when the get videos fetch call finishes
 *
 */
public interface OnVideosFetch {

	/**
	 * Called when the get videos fetch finishes
	 * @param error {@link Error} in case of errors or {@link Error.ErrorType#INFO_NOT_RECEIVED}
	 * 			in case of no videos found
	 * @param videos Fetched list of videos (can be null on failure)
	 * 
	 */
	public void onVideosFetch(Error error, List<VideoEntity> videos);
}
