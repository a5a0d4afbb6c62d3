/*
 * The constant's name() text, for example TWITTER, is what the share request carries.
 */
package com.solrovia.model;

/**
 * Where a video is shared to; its name is the share_to sent to the analytics server.
 */
public enum SocialType {
	FACEBOOK, TWITTER, EMAIL
}
