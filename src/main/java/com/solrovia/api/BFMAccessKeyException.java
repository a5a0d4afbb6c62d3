/*
 * Checked exception with no message or fields of its own.
 */
package com.solrovia.api;

/**
 * Thrown by {@link MeFeediaAPIManager} when the server refuses the access key.
 */
public class BFMAccessKeyException extends Exception {

	private static final long serialVersionUID = 1L;
}
