/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.solrovia.api;

/**
 * Thrown by {@link MeFeediaAPIManager} when the server can't be reached or its answer can't be read.
 */
public class BFMNetworkException extends Exception {

	private static final long serialVersionUID = 1L;
}
