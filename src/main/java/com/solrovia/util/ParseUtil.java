/*
 * Turns the JSON text of a video page into VideoEntity objects. org.json walks the array, and Gson
 * maps each element onto EntryClientSingle before it is wrapped.
 */
package com.solrovia.util;

import com.solrovia.model.EntryClientSingle;
import com.solrovia.model.VideoEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the content API's answers
 */
public class ParseUtil {

	/**
	 * Parses one page of videos of the API version 2 answer: {"videos":[entry, ...]}
	 * @param json The answer
	 * @param pageNumber The page that was asked for
	 * @return The page's videos
	 * @throws JSONException when the answer holds no list of videos
	 */
	public static List<VideoEntity> parseResponseAPIVersion_2(String json, int pageNumber) throws JSONException {
		// Throws JSONException when the text is not a JSON object or has no videos array; an empty
		// array gives an empty list.
		JSONArray entries = new JSONObject(json).getJSONArray("videos");
		List<VideoEntity> videos = new ArrayList<VideoEntity>();
		Gson gson = new Gson();
		for (int i = 0; i < entries.length(); i++) {
			// Each element is turned back into text so that Gson can bind it; a key that is absent
			// leaves that field null or 0.
			videos.add(new VideoEntity(gson.fromJson(entries.getJSONObject(i).toString(), EntryClientSingle.class)));
		}
		return videos;
	}
}
