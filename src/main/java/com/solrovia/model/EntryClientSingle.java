/*
 * Package-private snake_case fields match the JSON keys that Gson binds by name; VideoEntity's
 * constructor copies them one by one.
 */
package com.solrovia.model;

import com.solrovia.model.enums.SourceType;

/**
 * One video as the content API sends it: the answer of get_video, and each entry of a page of videos
 *
 */
public class EntryClientSingle {

	String global_id;
	String remote_id;
	SourceType source_type;
	String url;
	int length;
	String title;
}
