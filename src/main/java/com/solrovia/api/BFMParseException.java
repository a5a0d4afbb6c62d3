/*
 * Checked exception with no message or fields of its own.
 */
package com.solrovia.api;

/**
 * Thrown by {@link MeFeediaAPIManager} when the server's answer can't be parsed.
 */
public class BFMParseException extends Exception {

	private static final long serialVersionUID = 1L;
}
