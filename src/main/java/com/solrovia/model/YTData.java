/*
 * Holds the single selected stream; with only getters at both levels, selected and its url stay
 * null unless set reflectively.
 */
package com.solrovia.model;

/**
 * The answer of the url api's fetchURL: the stream it selected for a YouTube, Vimeo or Dailymotion video
 *
 */
public class YTData {

	private Stream selected;

	public Stream getSelected() {
		return selected;
	}

	public static class Stream {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
