/*
 * Checks the synchronous fetch methods of MeFeediaAPIManager against the local server that
 * StubProxy installs. A signed single-video request parses into a VideoEntity. The unsigned direct
 * fetch returns the raw body, or null when nothing answers.
 */
package com.solrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrovia.StubProxy;
import com.solrovia.model.VideoEntity;
import com.solrovia.model.enums.SourceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFeediaAPIManagerTest {

	/**
	 * Ends at i= so that each call appends a video id.
	 */
	private static final String GET_VIDEO = "http://client.videoservice.example/vsdk/client/api/get_video?u=app&i=";

	@Rule
	public StubProxy server = new StubProxy();

	@Test
	public void singleVideoIsTheAskedOneOrNull() {
		VideoEntity video = MeFeediaAPIManager.getInstance().getVideoSingle(GET_VIDEO + "102", StubProxy.KEY);
		assertEquals("102", video.getGlobalId());
		assertEquals("River rafting", video.getTitle());
		assertEquals(SourceType.VIMEO, video.getSourceType());
		assertEquals("448812", video.getRemoteId());
		assertEquals(600, video.getLengthInSeconds());

		// An id with no video yields null rather than an exception.
		assertNull(MeFeediaAPIManager.getInstance().getVideoSingle(GET_VIDEO + "999", StubProxy.KEY));
	}

	@Test
	public void directFetchGivesTheBodyOrNull() {
		// Unsigned, so the server answers that the key is not correct.
		assertEquals("Access Key is not correct", MeFeediaAPIManager.getInstance().fetchFromUrlNoExceptionDirect(GET_VIDEO + "102"));

		server.unreachable();
		// With the port closed the connection fails, and this method returns null instead of
		// throwing.
		assertNull(MeFeediaAPIManager.getInstance().fetchFromUrlNoExceptionDirect(GET_VIDEO + "102"));
	}
}
