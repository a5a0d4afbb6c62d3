/*
 * A singleton client that builds request URLs for a video feed service and a metrics endpoint,
 * fetches channels and videos, resolves playable stream URLs and reports usage events. The
 * constructor works out a platform and device tag, appends app id, device, version and platform to
 * every URL template once, then registers the install or an app update. Each public call hands a
 * prebuilt URL to an AsyncTask started through Utils.execute. The background step calls
 * MeFeediaAPIManager, and the result reaches a listener or a VideoView on completion. Two
 * SharedPreferences files hold state across calls and restarts: the device id with the last
 * registered version, and the current session with the playing video's details that the tracker
 * events read.
 */
package com.solrovia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.VideoView;

import com.solrovia.api.BFMAccessKeyException;
import com.solrovia.api.BFMNetworkException;
import com.solrovia.api.BFMParseException;
import com.solrovia.api.Error;
import com.solrovia.api.Error.ErrorType;
import com.solrovia.api.MeFeediaAPIManager;
import com.solrovia.listeners.BFMResponse;
import com.solrovia.listeners.OnChannelsFetch;
import com.solrovia.listeners.OnVideosFetch;
import com.solrovia.logging.Logger;
import com.solrovia.model.ChannelData;
import com.solrovia.model.ResponseVideo;
import com.solrovia.model.SocialType;
import com.solrovia.model.VideoEntity;
import com.solrovia.model.YTData;
import com.solrovia.model.enums.SourceType;
import com.solrovia.util.Utils;

/**
 * BFM VideoSDK instance through which all communications with the Feedia APIs are
 * made. 
 */
public class VideoSDK {
	public static final String						TAG = "VideoSDK-BFM";
	private String									key;
	private String									uuid;
	private String									app_id;
	private String									api_version;
	/**
	 * Set in the constructor from Build.MODEL and Build.VERSION.SDK joined by an underscore and
	 * passed through Utils.encodeCustom; for example model X1 on SDK 30 gives X1_30 before
	 * encoding. createUrl and createAnalyticsUrl send it as the d parameter.
	 */
	private String									device_model = null;
	private String									platform;
	private Context									context;
	/**
	 * True only when no "version" entry was stored at construction, meaning no registration has
	 * succeeded yet. Every session start and end URL sends it as is_new.
	 */
	private boolean									isNew;

	/**
	 * Set only for SCREENLAYOUT_SIZE_XLARGE screens; large screens are also reported as tablets
	 * but leave this false.
	 */
	public boolean									isXtraLarge = false;						

	/**
	 * These URL fields are built once by loadFeedUrls with the common query suffix already
	 * appended. They still hold the template's format specifiers, which each request fills with
	 * String.format.
	 */
	private String									channel_video_fetch_url  = null;
	private String									video_search_url = null;


	private String									entry_url_redirect =null;			
	private String									entry_url_fetch = null;

	private String									channel_fetch_url = null;
	private String									single_video_source_url = null;
	private String									failed_video_report = null;

	/**
	 * Holds the device id under "id" and the last successfully registered versionCode under
	 * "version".
	 */
	private static String	 						PREF_SDK = "BFM_PREFS_ID_V_1";								// SharedPreference local file
	/**
	 * Holds per-session tracking state: "session", "lastAccessTime", and for the current video
	 * "videoId", "video_play_id", "video_duraction" and "videoStartTime". Ending a session clears
	 * the whole file.
	 */
	private static String							PREF_SESSION_SDK = "BFM_PREFS_SESSION_ID_V_1";								// SharedPreference local file

	private static String							channel_video_fetch_url_template = "http://client.videoservice.example/vsdk/client/api/get_channelvideos?&u=%s&p=%d&rpp=%d&channel_id=%s";			// request url template. username,page no, rpp, channelid
																				 														// Channel Video Fetch URL. Page no, rpp and channelId

	private static String         					video_fetch_url_template = "http://client.videoservice.example/vsdk/client/api/get_videos?&u=%s&p=%d&rpp=%d";
																				 								//  Video Fetch URL. Page no and rpp

	private static String         					video_search_url_template = "http://client.videoservice.example/vsdk/client/api/search?query=%s&p=%d&rpp=%d&orderBy=%s";						// query, page no, rpp and orderby
																																			// OrderBy relevance or published

	private static String 							entry_url_redirect_template = "http://client.videoservice.example/vsdk/client/urlapi/generate?key=%s&type=%s";    							// key and type {Youtube, vimeo, dailymotion}
	private static String 							entry_url_fetch_template = "http://client.videoservice.example/vsdk/client/urlapi/fetchURL?type=%s";    									// type {Youtube, vimeo, dailymotion}

	private static String 							channel_fetch_url_template = "http://client.videoservice.example/vsdk/client/api/getChannels?a=b";
	private static String 							single_video_source_url_template = "http://client.videoservice.example/vsdk/client/api/get_video?u=%s&i=%s";        	//  { u & i}
	private String 									failed_video_report_template = "http://videoservice.example/apipublic/api/reportVideo?u=%s&video_id=%s&reason=%s"; 						// u= global user id,  video_id , reason



	/**
	 * Metrics URLs built by createAnalyticsUrl, which reports the host app's
	 * versionCode_versionName as v instead of api_version.
	 */
	private String 									registration_url = null;
	private String 									share_url = null;
	private String 									session_start_end_url = null;
	private String 									video_start_end_url = null;
	
	

	private String 									registration_url_template = "http://log.metrics.example/analytics/metric/log/%s?u=%s";			//	{ register Or updated & u }
	private String 									share_url_template = "http://log.metrics.example/analytics/metric/share?u=%s&share_to=%s&i=%s";										// { u, share_to, video_id}
	private String 									session_start_end_url_template = "http://log.metrics.example/analytics/metric/session/%s?u=%s&is_new=%s";	// { start & u & is_new } Or {end &u }


	private String 									video_start_end_url_template = "http://log.metrics.example/analytics/metric/video/%s/?u=%s&session_id=%s";




	public static Boolean							LOGGING_DEBUG = true;

	// Tracker activity types
	private static final int						ACTIVITY_TRACKER_SESSION_END = 1;
	private static final int						ACTIVITY_TRACKER_VIDEO_START = 2;
	private static final int						ACTIVITY_TRACKER_VIDEO_END = 3;
	private static final int						ACTIVITY_TRACKER_VIDEO_SHARE = 5;
	private static final int						ACTIVITY_TRACKER_SESSION_START = 8;

	/**
	 * Private constructor since this class is singleton
	 * @param key - Api key
	 * @param id - App Id
	 * @param context - Calling activity context.
	 * @param api_version - api feed version
	 */
	private VideoSDK(String key, String id, Context context, String api_version) {
		this.key = key;
		this.app_id = id;
		this.api_version = api_version;
		this.context = context;

		// Shared preferences
		sdkPref = context.getSharedPreferences(PREF_SDK, Context.MODE_PRIVATE);
		sessionPref = context.getSharedPreferences(PREF_SESSION_SDK, Context.MODE_PRIVATE);

		// Platform
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// Screen size comes from the masked screenLayout bits. XLARGE and LARGE both yield
			// Android+Tablet, and any other size yields Android+Phone.
			this.platform = "Android+Tablet";
			isXtraLarge = true;
		} else  if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE) {
			this.platform = "Android+Tablet";
		} else
			this.platform = "Android+Phone";

		// Device model + sdk version
		device_model = Utils.encodeCustom(Build.MODEL+"_"+Build.VERSION.SDK);

		// Load feed URLs
		loadFeedUrls();
		// Runs after loadFeedUrls because RegisterUpdateTask formats registration_url, which must
		// already be built. The URL builders in turn need app_id, api_version, platform and
		// device_model, so those are assigned first.
		registerUpdate();
	}

	private SharedPreferences						sdkPref,sessionPref;

	private static VideoSDK 						instance;			// Singleton instance

	/**
	 * Returns an instance of the BFM VideoSDK.
	 * @param context - Calling activity context.
	 */
	public static VideoSDK getInstance(Context context, String key, String id, String api_version) {
		// Returns the existing instance whenever it has a non-null key and app_id, ignoring the
		// new context, key, id and version arguments. A new instance is built only on the first
		// call or when the stored key or app id is null.
		if (instance != null && (instance.key != null && instance.app_id != null))
			return instance;
		else
			instance = new VideoSDK(key, id, context, api_version);
		return instance;
	}

	/**
	 * Return an instance of the BFM VideoSDK, reading key, id and version from string resources.
	 * @param context - Calling activity context.
	 */
	public static VideoSDK getInstance(Context context) {
		// The three resource lookups run before the existing-instance check, so each call needs
		// bfm_key, bfm_id and bfm_version to be defined, even when a cached instance is returned.
		String key = getResourceString("bfm_key", context);
		String id = getResourceString("bfm_id", context);
		String api_version = getResourceString("bfm_version", context);
		
		if (instance != null && (instance.key != null && instance.app_id != null)) {
			return instance;
		}
		else{
			instance = new VideoSDK(key, id, context, api_version);
		}
		return instance;
	}


	/**
	 * Looks the name up as a string resource in the app's own package. getIdentifier returns 0
	 * when no such resource exists, which is turned into an IllegalArgumentException.
	 */
	private static String getResourceString(String name, Context context) {
		int nameResourceID = context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName);
		if (nameResourceID == 0) {
			throw new IllegalArgumentException
			("No resource string found with name " + name);
		}
		else {
			return context.getString(nameResourceID);
		}
	}

	/**
	 * Builds every endpoint URL once from its template. Since the suffix is concatenated before
	 * String.format runs later, the appended values become part of each format string.
	 */
	private void loadFeedUrls() 
	{
		channel_fetch_url = createUrl(channel_fetch_url_template);
		video_search_url = createUrlFetch(video_search_url_template);
		channel_video_fetch_url  = createUrlFetch(channel_video_fetch_url_template);

		entry_url_fetch   =createUrl(entry_url_fetch_template);
		entry_url_redirect   =createUrl(entry_url_redirect_template);

		single_video_source_url = createUrl(single_video_source_url_template);
		failed_video_report = createUrl(failed_video_report_template);

		session_start_end_url = createAnalyticsUrl(session_start_end_url_template);
		registration_url = createAnalyticsUrl(registration_url_template);
		share_url = createAnalyticsUrl(share_url_template);	
		video_start_end_url = createAnalyticsUrl(video_start_end_url_template);
	}

	/**
	 * Every template already contains a '?', so the suffix starts with '&'. For example, the
	 * single-video template becomes
	 * get_video?u=%s&i=%s&app_build_id=<id>&d=<model>&v=<api_version>&p=Android+Phone, and its two
	 * %s are filled per request.
	 */
	private String createUrl(String url) {
		return url + "&app_build_id=" + app_id + "&d=" + device_model + "&v=" + api_version + "&p=" + platform;
	}
	/**
	 * Reads versionCode and versionName from the host package for the v parameter. Any exception
	 * is swallowed, leaving the defaults 0 and null.
	 */
	private String createAnalyticsUrl(String url) {
		int versionCode=0;
		String versionName = null;
		try{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
		}
		catch(Exception e)
		{}
		// Example: versionCode 12 and versionName 1.4 give &v=12_1.4. If the package lookup
		// failed, the value becomes 0_null.
		return url + "&app_build_id=" + app_id + "&d=" + device_model + "&v=" + versionCode +"_"+versionName+ "&p=" + platform;
	}

	/**
	 * Used for the search and channel-video templates. It appends app id, API version, the
	 * platform string as d, and the uuid field as it stood when loadFeedUrls ran.
	 */
	private String createUrlFetch(String url) {
		return url + "&app_build_id=" + app_id  + "&v=" + api_version + "&d=" + platform+ "&u"+uuid;
	}

	/**
	 * <i>Asynchronous call</i>. Will return to the listener a list of channels to display to the user.
	 * @param listener A OnChannelFetch listener for asynchronous callback
	 */
	public void getChannels(OnChannelsFetch listener) {
		// Returns at once; the channel list or an error is delivered later through the listener
		// from ChannelFetchTask.onPostExecute.
		Utils.execute(new ChannelFetchTask(listener));
	}

	/**
	 * <i>Asynchronous call</i>. Return Channel Videos.
	 * @param listener A OnVideosFetch listener for asynchronous callback
	 * @param pn page no
	 * @param rpp Results per page.
	 * @param channelIds Id of the channels from which to get Videos. Example: 3,4  (String separated by Comma)
	 */
	public void getChannelVideos(OnVideosFetch listener, Integer pn, Integer rpp, String channelIds) {
		// The four arguments fill u, p, rpp and channel_id in template order. For example, page 2
		// with 20 results for channels "3,4" gives p=2&rpp=20&channel_id=3,4.
		String buildUrl = String.format(channel_video_fetch_url,uuid,pn,rpp,channelIds);
		Utils.execute(new ChannelVideosFetchTask(listener,buildUrl,pn));
	}
	
	/**
	 * <i>Asynchronous call</i>. Return Videos matching Search String.
	 * @param listener A OnVideosFetch listener 
	 * @param pn page no
	 * @param rpp Results per page.
	 * @param search Search String
	 * @param byRelevance orderBy relevance true;  orderBy published false
	 */
	public void searchVideos(OnVideosFetch listener, int pn, int rpp,
			String search,boolean byRelevance) {
		// Search shares ChannelVideosFetchTask with channel videos; only the URL differs. The
		// search string must be non-null because buildUrlSearch trims it on the calling thread.
		String buildUrl = buildUrlSearch(pn,byRelevance,rpp,search);
		Utils.execute(new ChannelVideosFetchTask(listener,buildUrl,pn));
	}
	
	/**
	 * Currently does nothing.
	 * @param listener listener 
	 * @param video_id video id
	 */
	public void getVideoDetail(BFMResponse listener,int video_id){
		
	}

	/**
	 * <i>Asynchronous Video on VideoView playback call</i>. Will start to play the video on the given 
	 * VideoView in the manager as YouTube and vimeo requires different url for streaming
	 * @param videoEntity - For video id to be played
	 * @param videoView - To play the video
	 */
	public void playVideo(VideoEntity videoEntity, VideoView videoView) {
		// Resolution of the stream URL runs in the background, and playback starts later on
		// completion.
		Utils.execute(new VideoPlayTask(videoEntity, videoView));
	}

	private class VideoPlayTask extends AsyncTask<String, String, String> {
		VideoEntity veEntity;
		VideoView videoView;
		public VideoPlayTask(VideoEntity veEntity, VideoView videoView) {
			this.veEntity = veEntity;
			this.videoView = videoView;
		}
		@Override
		protected String doInBackground(String... params) {
			// May make network requests through getVideoURL, so it runs on the background thread.
			return getVideoURL(veEntity);
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result, from any resolution failure or an unhandled source type, leaves the
			// VideoView untouched with no error reported.
			if (result != null) {
				videoView.setVideoURI(Uri.parse(result));
				videoView.start();
			}
			super.onPostExecute(result);
		}

	}


	//======================================================================================================
	// Asynchronous network calls
	//======================================================================================================
	public class ChannelFetchTask extends AsyncTask<String, Void, ChannelData> 
	{
		OnChannelsFetch onChannelFetch ;

		public ChannelFetchTask(OnChannelsFetch oChannelsFetch)
		{
			onChannelFetch = oChannelsFetch;
		}

		@Override
		protected ChannelData doInBackground(String... params) {
			// The empty ChannelData gives the catch blocks an object to attach the error to. A
			// successful call replaces it with the manager's result.
			ChannelData channelData = new ChannelData();

			try {
				// Only the three SDK exception types are caught here. Each one maps to an
				// ErrorType that the listener receives in place of a channel list.
				channelData = MeFeediaAPIManager.getInstance().
						getChannels(channel_fetch_url , key);
			}
			catch (BFMNetworkException e) {
				channelData.setError(new Error(ErrorType.NETWORK_FAIL));
			}
			catch (BFMParseException e) {
				channelData.setError(new Error(ErrorType.INFO_NOT_RECEIVED));
			}
			catch (BFMAccessKeyException e) {
				channelData.setError(new Error(ErrorType.ACCESS_KEY_INCORRECT));
			}

			return channelData;
		}
		
		@Override
		protected void onPostExecute(ChannelData result) {
			// Runs after doInBackground and passes both the error and the channel list, so the
			// listener must check the error to tell success from failure.
			onChannelFetch.onChannelFetch(result.getError(), result.getChannels());
			super.onPostExecute(result);
		}
		
	}

	public class ChannelVideosFetchTask extends AsyncTask<String, Void, ResponseVideo> 
	{
		OnVideosFetch onVideoFetched ;
		String url;
		Integer pn;
		public ChannelVideosFetchTask(OnVideosFetch onVideoFetched, String url, Integer pn) {
			this.onVideoFetched = onVideoFetched;
			this.url = url;
			this.pn =pn;
		}

		@Override
		protected ResponseVideo doInBackground(String... params) {
			// As in the channel task, this placeholder carries the error when getVideos throws,
			// since the assignment then never happens.
			ResponseVideo rv =  new ResponseVideo() ;
			try {
				rv = MeFeediaAPIManager.getInstance().getVideos(url,pn,key);
			}
			catch (BFMNetworkException e) {
				rv.setError(new Error(ErrorType.NETWORK_FAIL));
			}
			catch (BFMParseException e) {
				rv.setError(new Error(ErrorType.INFO_NOT_RECEIVED));
			}
			catch (BFMAccessKeyException e) {
				rv.setError(new Error(ErrorType.ACCESS_KEY_INCORRECT));
			}
			catch(Exception e){
				rv.setError(new Error(ErrorType.SERVER_FAIL));
			}
			return rv;
		}

		@Override
		protected void onPostExecute(ResponseVideo result) {
			onVideoFetched.onVideosFetch(result.getError(), result.getVideoEntities());
		}

	}

	private String getVideoURL(VideoEntity veEntity) {

		String url = null;
		// Called on the VideoPlayTask background thread. Returns null for a failed lookup or a
		// source type not listed.
		switch (veEntity.getSourceType()) {
		case YOUTUBE:
			// Hosted sources need two URLs: a redirect URL carrying the remote id and type name,
			// and a fetch URL carrying the type. MeFeediaAPIManager.getURL uses both, and the URL
			// of the selected entry in the returned YTData is played.
			String redirect_url_youtube = String.format(entry_url_redirect,veEntity.getRemoteId(),SourceType.YOUTUBE.toString());
			String fetch_url_youtube   =String.format(entry_url_fetch,SourceType.YOUTUBE.toString());

			try {
				YTData data = MeFeediaAPIManager.getInstance().getURL(redirect_url_youtube, fetch_url_youtube, key);
				url = data.getSelected().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case VIMEO:
			String redirect_url_vimeo = String.format(entry_url_redirect,veEntity.getRemoteId(),SourceType.VIMEO.toString());
			String fetch_url_vimeo   =String.format(entry_url_fetch,SourceType.VIMEO.toString());
			// Unlike YouTube, the Vimeo and Dailymotion fetch URLs also carry the remote id as
			// &key=.
			fetch_url_vimeo   =fetch_url_vimeo+"&key="+veEntity.getRemoteId();

			try {
				YTData data = MeFeediaAPIManager.getInstance().getURL(redirect_url_vimeo, fetch_url_vimeo, key);
				url = data.getSelected().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}


			break;
		case DAILYMOTION:
			String redirect_url_dailymotion = String.format(entry_url_redirect,veEntity.getRemoteId(),SourceType.DAILYMOTION.toString());
			String fetch_url_dailymotion   =String.format(entry_url_fetch,SourceType.DAILYMOTION.toString());
			fetch_url_dailymotion   =fetch_url_dailymotion+"&key="+veEntity.getRemoteId();

			try {
				YTData data = MeFeediaAPIManager.getInstance().getURL(redirect_url_dailymotion, fetch_url_dailymotion, key);
				url = data.getSelected().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case MRSS:
			try {
				// MRSS and Ooyala entities already hold a direct URL, so no request is made.
				url = veEntity.getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case OOYALA:
			try {			
				url = veEntity.getUrl();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
			return url;
	}
	
	private void registerUpdate() {
		try {
			// The device id is reused from preferences when present. Otherwise it comes from
			// Utils.getAndSaveUUID, which receives sdkPref and the app id.
			uuid = sdkPref.getString("id", null);
			if (sdkPref.getString("id", null) == null ) {
				uuid = Utils.getAndSaveUUID(context,sdkPref, app_id);
			}
			
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = pinfo.versionCode;

			String lastRegistered = sdkPref.getString("version", null);
			// No stored version means no registration has ever succeeded, so this counts as a new
			// install and sends "register". The version is stored only after a successful request,
			// so a failed attempt repeats on the next construction.
			if (lastRegistered == null) {
				isNew  = true;
				Utils.execute(new RegisterUpdateTask(false,Integer.valueOf(versionCode).toString()));
			}
			else {
				// A stored version that differs from the current versionCode sends "updated"; for
				// example, stored 11 with current 12. An equal version sends nothing.
				if(!lastRegistered.equalsIgnoreCase(Integer.valueOf(versionCode).toString()))
					Utils.execute(new RegisterUpdateTask(true,Integer.valueOf(versionCode).toString()));
			}
		} catch (Exception e) {
			// Any failure here, including the package lookup, is only logged. Construction still
			// completes, and isNew stays at its current value.
			Logger.logInfo(TAG, "Register/Update  failed in main ");
		}
	}

	private class RegisterUpdateTask extends AsyncTask<Void, Void, String> {
		boolean update;
		String currentVersion;
		public RegisterUpdateTask(boolean update,String currentVersion){
			this.update=update;
			this.currentVersion = currentVersion;
		}
		@Override
		protected String doInBackground(Void... params) {
			String res = null;
			try {
				// The first placeholder selects the path segment "updated" or "register" and the
				// second is the device id. The response body is returned so onPostExecute can tell
				// success from failure.
				String baseurlString = String.format(registration_url, update?"updated":"register",uuid);
				res = MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);

			} catch (Exception e) {
				e.printStackTrace();
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(String value) {
			// Only a non-null response records currentVersion, so the same register or update is
			// attempted again after a failure.
			if (value != null) {
				// Edit and commit
				SharedPreferences.Editor editor = sdkPref.edit();
				editor.putString("version", currentVersion);
				editor.commit();
			} else {
				Logger.logInfo(TAG, "Register/Update  failed");
			}
		}
	}

	private String buildUrlSearch(int pn, boolean order, int rpp, String search) {

		String search_url = null;

		// byRelevance true orders by "relevance", otherwise by "published". For example, "  cats "
		// on page 1 with 10 results becomes query=<encoded cats>&p=1&rpp=10&orderBy=relevance.
		if (order) {
			search_url = String.format(video_search_url,Utils.encodeCustom(search.trim()),pn,rpp,"relevance");
		} else {
			search_url = String.format(video_search_url,Utils.encodeCustom(search.trim()),pn,rpp,"published");
		}
		return search_url;
	}

	//======================================================================================================
	// Tracker Activity
	//======================================================================================================
	
	public void sessionStartTracker()
	{
		Utils.execute(new TrackerActivity(ACTIVITY_TRACKER_SESSION_START, null, null));
	}
	
	public void sessionEndTracker()
	{
		Utils.execute(new TrackerActivity(ACTIVITY_TRACKER_SESSION_END, null, null));
	}
	
	public void videoStartTracker(VideoEntity videoEntity)
	{
		Utils.execute(new TrackerActivity(ACTIVITY_TRACKER_VIDEO_START, videoEntity, null));
	}
	
	public void videoEndTracker()
	{
		Utils.execute(new TrackerActivity(ACTIVITY_TRACKER_VIDEO_END, null, null));
	}
	
	public void videoSharedTracker(VideoEntity videoEntity,SocialType socialType)
	{
		// socialType is converted with toString on the calling thread, so it must be non-null; its
		// text becomes share_to.
		Utils.execute(new TrackerActivity(ACTIVITY_TRACKER_VIDEO_SHARE, videoEntity, socialType.toString()));
	}
	
	/**
	 * Handles every tracker event in the background, choosing the request by activityType. It
	 * shares state with other calls only through sessionPref. Every failure is printed and
	 * swallowed, so callers never see errors.
	 */
	private class TrackerActivity extends AsyncTask<Object, Void, String> {
		int activityType;
		VideoEntity videoEntity;
		String shareTo;
		public TrackerActivity(int activityType, VideoEntity videoEntity,String share_to){
			this.activityType=activityType;
			this.videoEntity = videoEntity;
			this.shareTo=share_to;
		}
		@Override
		protected String doInBackground(Object... params) {
			String res = null;
			try {
				String baseurlString = null;

				switch(activityType)
				{
				case ACTIVITY_TRACKER_SESSION_START :				
					// The response body of the start request is stored as the session id, which
					// later end, play and stop requests send back.
					baseurlString = String.format(session_start_end_url, "start",uuid, isNew);
					res = MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
					if(res!=null)
					{
						// Edit and commit for session
						SharedPreferences.Editor editor = sessionPref.edit();
						editor.putString("session", res);
						editor.putLong("lastAccessTime", System.currentTimeMillis());
						editor.commit();
					}
					else
					{
						Logger.logInfo(TAG, "Session Start failed");
					}

					break;

				case ACTIVITY_TRACKER_SESSION_END :
					// Ending is skipped when no session is stored. The end URL still fills is_new
					// because it reuses the start/end template.
					String sessionIdStored = sessionPref.getString("session", null);
					if (sessionIdStored!=null) {
						baseurlString = String.format(session_start_end_url, "end",uuid, isNew);
						baseurlString = baseurlString + "&session_id=" + sessionIdStored;
						MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
						
						SharedPreferences.Editor editor = sessionPref.edit();
						// Clearing the whole session file also removes the current video's stored
						// play data, so a later video end event finds no videoId and sends
						// nothing.
						editor.clear();
						editor.commit();
					}
					break;

				case ACTIVITY_TRACKER_VIDEO_SHARE : 
					// Sends device id, target network and the video's global id, then refreshes
					// lastAccessTime. The response is not read.
					baseurlString = String.format(share_url,uuid,shareTo,videoEntity.getGlobalId());
					MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
					SharedPreferences.Editor editor = sessionPref.edit();
					editor.putLong("lastAccessTime", System.currentTimeMillis());
					editor.commit();
					break;
					
					
				case ACTIVITY_TRACKER_VIDEO_START : 
					String session_Id_store = sessionPref.getString("session", null);
					// A video start with no stored session first starts one, saving the returned
					// id when the request succeeds.
					if (session_Id_store == null) {
						baseurlString = String.format(session_start_end_url, "start",uuid, isNew);
						session_Id_store = MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
						
						if (session_Id_store!=null) {
							// editor was declared in the share case. Cases of a switch share one
							// scope, so later cases reuse the name but must assign it before use.
							editor = sessionPref.edit();
							editor.putString("session", session_Id_store);
							editor.putLong("lastAccessTime", System.currentTimeMillis());
							editor.commit();
						}
					}
					// The "play" request's response is kept as video_play_id, and the video end
					// event sends it back as play_id.
					baseurlString = String.format(video_start_end_url, "play",uuid,session_Id_store);
					baseurlString = baseurlString + "&i=" + videoEntity.getGlobalId();
					String video_play_id = MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
					// The stored start time, length and ids let a later video end event compute
					// watched time, even from a new task instance.
					editor = sessionPref.edit();
					editor.putString("videoId", videoEntity.getGlobalId());
					editor.putString("video_play_id", video_play_id);
					editor.putInt("video_duraction", videoEntity.getLengthInSeconds());
					editor.putLong("videoStartTime", System.currentTimeMillis());
					editor.putLong("lastAccessTime", System.currentTimeMillis());
					editor.commit();
					
					break;
					
					
				case ACTIVITY_TRACKER_VIDEO_END : 
					String videoId_store =sessionPref.getString("videoId", null); 
					
					if(videoId_store!=null)
					{
						long videoStartTime =sessionPref.getLong("videoStartTime", 0);
						int duration =sessionPref.getInt("video_duraction", 0);
						String videoPlayId =sessionPref.getString("video_play_id", null);
						session_Id_store =sessionPref.getString("session", null);
						// Whole seconds since the stored start time. For example, 95,400 ms
						// elapsed gives 95.
						long secondsElapsed = (System.currentTimeMillis()- videoStartTime)/1000;
						// A stored length of 0 means unknown and leaves the elapsed time uncapped.
						// Otherwise it is clamped; for example, 95 elapsed on a 90-second video
						// reports 90.
						if(duration != 0) {
							if(secondsElapsed > duration)
								secondsElapsed=duration;
						}
						// As with video start, a missing session is started on demand so the end
						// event can carry a session id.
						if (session_Id_store == null) {
							baseurlString = String.format(session_start_end_url, "start",uuid, isNew);
							session_Id_store = MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
							
							if (session_Id_store!=null) {
								editor = sessionPref.edit();
								editor.putString("session", session_Id_store);
								editor.putLong("lastAccessTime", System.currentTimeMillis());
								editor.commit();
							}
						}
						baseurlString = String.format(video_start_end_url, "end",uuid,session_Id_store);
						baseurlString = baseurlString + "&play_id=" + videoPlayId;
						baseurlString = baseurlString + "&duration=" + String.valueOf(secondsElapsed);
						MeFeediaAPIManager.getInstance().fetchFromUrlNoException(baseurlString, key);
						
						editor = sessionPref.edit();
						editor.putLong("lastAccessTime", System.currentTimeMillis());
						editor.commit();
					}
					break;
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				res = null;
			}
			// Only the session start case assigns res; every other event returns null, and
			// onPostExecute ignores the value.
			return res;
		}

		@Override
		protected void onPostExecute(String value) {
			
		}
	}
	
	
}
