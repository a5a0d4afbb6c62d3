/*
 * Thin wrapper over java.util.Base64's basic encoder, which pads and adds no line breaks.
 */
package com.solrovia.util;

/**
 * Standard Base64, as the access key signature is sent
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
