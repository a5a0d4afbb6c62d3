package com.solrovia.api;

import com.solrovia.logging.Logger;
import com.solrovia.model.ChannelData;
import com.solrovia.model.EntryClientSingle;
import com.solrovia.model.ResponseVideo;
import com.solrovia.model.VideoEntity;
import com.solrovia.model.YTData;
import com.solrovia.util.Base64;
import com.solrovia.util.ParseUtil;
import com.solrovia.util.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;

/**
 * Common class performing API net call functions 
 */
public class MeFeediaAPIManager {

	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static MeFeediaAPIManager _instance = new MeFeediaAPIManager(); 
	
	private MeFeediaAPIManager(){}
	
	public static MeFeediaAPIManager getInstance(){
		return _instance;
	}

	/**
	 * gets response string from url using add timestamp and access key
	 * @param url
	 * @return Returns Response (String format) of fetch data from url
	 * @throws BFMNetworkException if fetching the response fails
	 */
	private String fetchFromUrl(String url, String accessKey) throws BFMNetworkException{
		String contentValue = null;
		HttpURLConnection urlConnection = null;
		try {
			// Decoding happens before signing, so the signature covers the decoded query text.
			url = Utils.decodeCustom(url);
			Logger.logError("VideoSDK-BFM",url);
			url = addSecurityModel(url, accessKey);
			URL uri = new URL(url); 
			urlConnection = (HttpURLConnection) uri.openConnection();
			contentValue = convertStreamToString(urlConnection.getInputStream());
					
		} catch (Exception ex) {
			throw new BFMNetworkException();
		}
		
		return contentValue;
	}

	
	/**
	* sends data to url and gets back the response in String format
	* @param url
	* @param data
	* @param accessKey
	* @return String
	*/	
	private String postURL(String url,String data, String accessKey) throws BFMNetworkException{

		String content = null;
		HttpURLConnection urlConnection = null;
		OutputStream os = null;
		try {

			url = Utils.decodeCustom(url);
			url = addSecurityModel(url, accessKey);
			
			URL uri = new URL(url); 
			urlConnection = (HttpURLConnection) uri.openConnection();
			// Needed so the request carries a body; the data bytes are written before the response
			// is read.
			urlConnection.setDoOutput(true);
			os = urlConnection.getOutputStream();
			os.write(data.getBytes());
			content = convertStreamToString(urlConnection.getInputStream());
			
		} catch (Exception ex) {
			throw new BFMNetworkException();
		}
		finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}

		return content;
	}
	
	/**
	 * gets response string from url using add timestamp and access key
	 * @param url
	 * @return Returns Response (String format) of fetch data from url
	 */
	public String fetchFromUrlNoException(String url, String accessKey){
		String contentValue = null;
		HttpURLConnection urlConnection = null;
		// Same steps as fetchFromUrl, but any failure returns null instead of throwing.
		try {

			url = Utils.decodeCustom(url);
			Logger.logError("VideoSDK-BFM",url);
			url = addSecurityModel(url, accessKey);
			URL uri = new URL(url); 
			urlConnection = (HttpURLConnection) uri.openConnection();
			contentValue = convertStreamToString(urlConnection.getInputStream());
		
		} catch (Exception ex) {
		}
		
		return contentValue;
	}
	
	/**
	 * gets response string from url as given, without timestamp or access key
	 * @param url
	 * @return Returns Response (String format) of fetch data from url
	 */
	public String fetchFromUrlNoExceptionDirect(String url){
		String content = null;
		Logger.logDebug("MeFeediaAPIManager",url);
		HttpURLConnection urlConnection = null;
		// The URL is used as given, with no decoding, timestamp or access key.
		try {
			
				URL uri = new URL(url); 
				urlConnection = (HttpURLConnection) uri.openConnection();
				urlConnection.connect();
				content = convertStreamToString(urlConnection.getInputStream());

		} catch (Exception ex) {
		}
		return content;
	}
	
	/**
	 * adds timestamp and access key to url
	 * @param url
	 * @return url with timestamp and signed access key
	 */
	private synchronized String addSecurityModel(String url, String accessKey) {
		String secureUrl = null;
		if(accessKey!=null){
			try {
				url = url + "&timestamp=" + System.currentTimeMillis();
				String urlRequest = url.substring(url.indexOf("?") + 1);
				String input = accessKey + urlRequest;
				MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
				shaDigest.reset();
				byte[] digest = shaDigest.digest(input.getBytes());
				String shaStr = Base64.encodeBytes(digest);
				// The Base64 text is URL-encoded so that '+', '/' and '=' survive in the query
				// string.
				shaStr = URLEncoder.encode(shaStr, "US-ASCII");
				secureUrl = url + "&access_key=" + shaStr;
			} catch (Exception err) {
				secureUrl = url;
			}
			}else{
			secureUrl = url;
		}
		
		return secureUrl;
	}

	/*
	 * Converts the InputStream data to string
	 */
	private String convertStreamToString(InputStream is)
			throws IOException {

		// A null stream gives null, not an empty string.
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Gets a single video from the specified url
	 * @param url Url to fetch from
	 * @return Resulted {@link VideoEntity} or null on failure
	 */
	public VideoEntity getVideoSingle(String url,String accessKey){
		EntryClientSingle entryClientSingle=null;
		String json =fetchFromUrlNoException(url, accessKey);
		VideoEntity videoEntity =null;
				// A failed fetch gives null, but a Gson parse error here is not caught and reaches
				// the caller.
				if (json != null) {
				entryClientSingle = new Gson().fromJson(json, EntryClientSingle.class);
				videoEntity= new VideoEntity(entryClientSingle);
		}
		return videoEntity;
	}
	
	/**
	 * Gets channel data from the specified url
	 * @param url Url to fetch from
	 * @param accessKey Key to Verify the Token
	 * @return Resulted {@link ChannelData}
	 * @throws BFMNetworkException In case of failures in API Call :network error,server error
	 * @throws BFMParseException In case of failure in parsing response
	 * @throws BFMAccessKeyException In case of problem with access key
	 */
	public ChannelData getChannels(String url, String accessKey) throws BFMNetworkException, BFMParseException, BFMAccessKeyException{
		ChannelData channel  = new ChannelData();

		String json = fetchFromUrl(url, accessKey);
		// The server reports a bad key as this plain-text body, so it is checked before JSON
		// parsing.
		if (json.equalsIgnoreCase("Access Key is not correct")) {
			throw new BFMAccessKeyException();
		}else{
			try{
				channel = new Gson().fromJson(json, ChannelData.class);
			}catch(Exception e){
				throw new BFMParseException();
			}
		}
		return channel;
	}
	
	
	
	/**
	 * Gets YouTube Video URL
	 * @param urlStart To fetch the json from the content server
	 * @param urlEnd To post the data and fetch the Video URL
	 * @return Resulted {@link YTData}
	 * @throws Exception 
	 */
	public YTData getURL(String urlStart, String urlEnd,String accessKey) throws Exception{
		String json=null;
		YTData data =  null;

		// This takes two requests: the JSON fetched from urlStart is posted as is to urlEnd. The
		// method returns null only when the first fetch fails.
		json = fetchFromUrlNoException(urlStart, accessKey);
		if (json != null) {
			json = postURL(urlEnd, json, accessKey);
			data = new Gson().fromJson(json, YTData.class);
		}
		return data;
	}
	
	/**
	 * Gets videos for particular channel
	 * @param url Url to fetch from
	 * @param pageNumber Page start for the call
	 * @param accessKey Key to Verify the Token
	 * @return Resulted {@link ResponseVideo}
	 * @throws BFMNetworkException in case of failures in API Call :network,server error respectively
	 * @throws {@link BFMParseException} In case of failure in parsing response
	 * @throws BFMAccessKeyException In case of problem with access key
	 * 
	 */
	public ResponseVideo getVideos(String url, int pageNumber, String accessKey)throws BFMNetworkException, BFMParseException, BFMAccessKeyException{
		ResponseVideo response = new ResponseVideo();
	
	
		String json = fetchFromUrl(url, accessKey);
		 // The key check must come before parsing, because this body is not JSON.
		 if(json.equalsIgnoreCase("Access Key is not correct")){
			 throw new BFMAccessKeyException();
		 }

		
		 List<VideoEntity> videos = null;
			try {
				videos = ParseUtil.parseResponseAPIVersion_2(json, pageNumber);
			} catch (JSONException e) {
				throw new BFMParseException();
			}
			
		 
			response.setVideoEntities(videos);
		return response;
	}

}
