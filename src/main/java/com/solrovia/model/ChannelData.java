/*
 * Result holder for a channel fetch; only the error has a setter, so channels stays null unless
 * filled reflectively.
 */
package com.solrovia.model;

import com.solrovia.api.Error;

import java.util.Set;

/**
 * The channels that getChannels answers, or the {@link Error} that kept them from being fetched
 *
 */
public class ChannelData {

	private Set<Channel> channels;
	private Error error;

	public Set<Channel> getChannels() {
		return channels;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
