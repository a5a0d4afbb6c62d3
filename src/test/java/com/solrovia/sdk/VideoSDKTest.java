/*
 * Drives VideoSDK end to end under Robolectric against the local server. Each test resets the
 * singleton and makes calls. It then waits on the main looper for a listener or a
 * SharedPreferences change, and checks what reached the listener and which parameters the server
 * received. Listener results land in shared fields that awaitCall resets, so one test can make
 * several calls in sequence.
 */
package com.solrovia.sdk;

import static com.solrovia.StubProxy.await;
import static com.solrovia.StubProxy.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.VideoView;

import com.solrovia.StubProxy;
import com.solrovia.api.Error;
import com.solrovia.api.Error.ErrorType;
import com.solrovia.api.MeFeediaAPIManager;
import com.solrovia.listeners.OnChannelsFetch;
import com.solrovia.listeners.OnVideosFetch;
import com.solrovia.model.Channel;
import com.solrovia.model.SocialType;
import com.solrovia.model.VideoEntity;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoSDKTest {

	@Rule
	public StubProxy server = new StubProxy();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The two preference files the SDK writes: this one holds the install id and version, the next
	 * the session, play id and start time; the names must match the SDK's.
	 */
	private final SharedPreferences sdkPrefs = context.getSharedPreferences("BFM_PREFS_ID_V_1", Context.MODE_PRIVATE);
	private final SharedPreferences sessionPrefs = context.getSharedPreferences("BFM_PREFS_SESSION_ID_V_1", Context.MODE_PRIVATE);

	/**
	 * Set by either listener below and cleared by awaitCall, so each call must be awaited before
	 * the next one is made.
	 */
	private boolean called;
	private Error error;
	private Set<Channel> channels;
	private List<VideoEntity> videos;
	private final OnChannelsFetch onChannels = (error, channels) -> { this.error = error; this.channels = channels; called = true; };
	private final OnVideosFetch onVideos = (error, videos) -> { this.error = error; this.videos = videos; called = true; };

	/** Each test starts the SDK anew, as an app's first call does. */
	@Before
	public void forgetInstance() throws Exception {
		// The singleton lives in a private static field named instance; clearing it makes the next
		// getInstance start over as on a first launch.
		Field instance = VideoSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void awaitCall() {
		await(() -> called);
		// Reset after waiting, so that the next awaitCall waits for a new callback and not the one
		// already seen.
		called = false;
	}

	private static VideoEntity video(String id) {
		// Signed with the test key and synchronous, so tests get a parsed VideoEntity without
		// going through a listener.
		return MeFeediaAPIManager.getInstance().getVideoSingle(
				"http://client.videoservice.example/vsdk/client/api/get_video?u=app&i=" + id, StubProxy.KEY);
	}

	private List<String> videoIds() {
		List<String> ids = new ArrayList<>();
		for (VideoEntity video : videos)
			ids.add(video.getGlobalId());
		return ids;
	}

	@Test
	public void startRegistersTheInstallThenItsUpdate() throws Exception {
		// The first start on an install sends register; the test then waits for the saved version
		// to become 1 and checks that u matches the saved install id.
		VideoSDK.getInstance(context);
		URI register = server.request("/analytics/metric/log/register");
		assertEquals("demo-app", param(register, "app_build_id"));
		assertEquals("1_1.0", param(register, "v"));
		await(() -> "1".equals(sdkPrefs.getString("version", null)));
		assertEquals(sdkPrefs.getString("id", null), param(register, "u"));

		// Rewinding the saved version to 0 makes the next start look like an upgrade, so it sends
		// updated and saves 1 again.
		sdkPrefs.edit().putString("version", "0").commit();
		forgetInstance();
		VideoSDK.getInstance(context);
		server.request("/analytics/metric/log/updated");
		await(() -> "1".equals(sdkPrefs.getString("version", null)));

		forgetInstance();
		// A context that reports its package as android; getInstance is expected to throw
		// IllegalArgumentException for it.
		Context appWithoutStrings = new ContextWrapper(context) {
			@Override
			public ApplicationInfo getApplicationInfo() {
				ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
				info.packageName = "android";
				return info;
			}
		};
		assertThrows(IllegalArgumentException.class, () -> VideoSDK.getInstance(appWithoutStrings));
	}

	@Test
	public void channelsReachTheListener() {
		VideoSDK.getInstance(context).getChannels(onChannels);
		awaitCall();
		assertNull(error);
		Set<String> names = new HashSet<>();
		for (Channel channel : channels)
			names.add(channel.getName());
		// Compared as a set of names because channels arrive as a Set, with no order.
		assertEquals(Set.of("Nature", "City and music", "Sport"), names);
		// The channels request must carry v=2.
		assertEquals("2", param(server.request("/vsdk/client/api/getChannels"), "v"));
	}

	@Test
	public void channelErrorsReachTheListener() {
		// An explicit key that the server rejects gives ACCESS_KEY_INCORRECT through the listener,
		// with null channels.
		VideoSDK sdk = VideoSDK.getInstance(context, "wrong-key", "demo-app", "2");
		sdk.getChannels(onChannels);
		awaitCall();
		assertEquals(ErrorType.ACCESS_KEY_INCORRECT, error.getErrorType());
		assertNull(channels);

		// Closing the server turns the same call into a connection failure, reported as
		// NETWORK_FAIL through the listener rather than thrown.
		server.unreachable();
		sdk.getChannels(onChannels);
		awaitCall();
		assertEquals(ErrorType.NETWORK_FAIL, error.getErrorType());
	}

	@Test
	public void channelVideosComePagedAndOnlyOfThoseChannels() {
		// With both paging numbers 2, the result is the second page of two videos among those of
		// channels 3 and 4, passed as one comma-separated string.
		VideoSDK.getInstance(context).getChannelVideos(onVideos, 2, 2, "3,4");
		awaitCall();
		assertNull(error);
		assertEquals(List.of("104", "105"), videoIds());
	}

	@Test
	public void searchOrdersByRelevanceOrDate() {
		VideoSDK sdk = VideoSDK.getInstance(context);
		// true asks for relevance order and false for date order; the surrounding spaces must not
		// change which videos match.
		sdk.searchVideos(onVideos, 1, 10, " river birds ", true);
		awaitCall();
		assertEquals(List.of("104", "101", "102"), videoIds());

		sdk.searchVideos(onVideos, 1, 10, "river birds", false);
		awaitCall();
		assertEquals(List.of("101", "102", "104"), videoIds());

		// A query with no match is reported as INFO_NOT_RECEIVED rather than as an empty list.
		sdk.searchVideos(onVideos, 1, 10, "volcano", true);
		awaitCall();
		assertEquals(ErrorType.INFO_NOT_RECEIVED, error.getErrorType());
	}

	private String play(VideoSDK sdk, String id) {
		// Uses a fresh view on each call; playVideo resolves the stream asynchronously, so the
		// helper waits until the shadow reports START and returns the URI set on it.
		VideoView view = new VideoView(context);
		sdk.playVideo(video(id), view);
		ShadowVideoView shadow = shadowOf(view);
		await(() -> shadow.getCurrentVideoState() == ShadowVideoView.START);
		return shadow.getVideoURIString();
	}

	@Test
	public void playVideoStartsTheStreamOfItsSource() {
		VideoSDK sdk = VideoSDK.getInstance(context);
		assertEquals("http://media.videoservice.example/yt-forest01/720.mp4", play(sdk, "101"));
		assertEquals("http://media.videoservice.example/vm-448812/1080.mp4", play(sdk, "102"));
		// For a hosted video such as 102 on VIMEO, the stream comes from the url api, whose
		// fetchURL request carries the source type and the remote id.
		URI fetch = server.request("/vsdk/client/urlapi/fetchURL");
		assertEquals("VIMEO", param(fetch, "type"));
		assertEquals("448812", param(fetch, "key"));
		assertEquals("http://media.videoservice.example/mrss/delta.mp4", play(sdk, "104"));

		// No stream when the server can't be reached: the view is left as it was.
		VideoEntity youtube = video("101");
		// Fetched before the server stops, because video() itself needs the server.
		server.unreachable();
		// Runs AsyncTasks inline on the calling thread, so a single idle delivers the result and
		// there is nothing to poll for.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		VideoView view = new VideoView(context);
		sdk.playVideo(youtube, view);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(view).getVideoURIString());
	}

	@Test
	public void sessionIdIsStoredThenSentAndCleared() {
		VideoSDK sdk = VideoSDK.getInstance(context);
		// The session id that the server returns is stored under session, then sent as session_id
		// by the end call and removed.
		sdk.sessionStartTracker();
		await(() -> sessionPrefs.contains("session"));
		String session = sessionPrefs.getString("session", null);

		sdk.sessionEndTracker();
		assertEquals(session, param(server.request("/analytics/metric/session/end"), "session_id"));
		await(() -> !sessionPrefs.contains("session"));
	}

	@Test
	public void playIsTrackedWithItsDurationAtMostTheVideos() {
		VideoSDK sdk = VideoSDK.getInstance(context);
		// A play request carries the video id and the current session id; the id the server
		// answers is kept as video_play_id.
		sdk.videoStartTracker(video("101"));
		URI play = server.request("/analytics/metric/video/play/");
		assertEquals("101", param(play, "i"));
		await(() -> sessionPrefs.contains("video_play_id"));
		assertEquals(sessionPrefs.getString("session", null), param(play, "session_id"));
		String playId = sessionPrefs.getString("video_play_id", null);

		// Started 30 seconds ago, then an hour ago: longer than the video's 240 seconds.
		sessionPrefs.edit().putLong("videoStartTime", System.currentTimeMillis() - 30_000).commit();
		// The duration sent is the time since videoStartTime: 30000 ms back gives 30, and the
		// saved play id goes as play_id.
		sdk.videoEndTracker();
		URI end = server.request("/analytics/metric/video/end/");
		assertEquals(playId, param(end, "play_id"));
		assertEquals("30", param(end, "duration"));

		// Measured 3600 s, but the video lasts 240 s, so the duration must come out as 240.
		sessionPrefs.edit().putLong("videoStartTime", System.currentTimeMillis() - 3_600_000).commit();
		sdk.videoEndTracker();
		// Waits for the second end request, since request() alone would return the first one,
		// which is already there.
		await(() -> server.requests("/analytics/metric/video/end/").size() == 2);
		assertEquals("240", param(server.request("/analytics/metric/video/end/"), "duration"));
	}

	@Test
	public void shareIsTrackedWithItsTarget() {
		// The share request names the target by the enum constant's text and the video by its
		// global id.
		VideoSDK.getInstance(context).videoSharedTracker(video("105"), SocialType.TWITTER);
		URI share = server.request("/analytics/metric/share");
		assertEquals("TWITTER", param(share, "share_to"));
		assertEquals("105", param(share, "i"));
	}
}
