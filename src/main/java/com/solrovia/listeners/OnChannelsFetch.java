package com.solrovia.listeners;

import com.solrovia.api.Error;
import com.solrovia.model.Channel;

import java.util.Set;

/**
 * Called when the get channels fetch finishes
 *
 */
public interface OnChannelsFetch extends BFMResponse {

	/**
	 * Called when channels are fetched
	 * @param error In case of failure or {@link Error.ErrorType#INFO_NOT_RECEIVED}
	 * 			in case of no channels found
	 * @param channels Fetched channels or null in case of failure 
	 * 
	 */
	public void onChannelFetch(Error error, Set<Channel> channels );
}
