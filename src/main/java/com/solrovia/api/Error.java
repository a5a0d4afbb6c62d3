/*
 * Carries one ErrorType, set by the constructor, naming which kind of failure occurred.
 */
package com.solrovia.api;

public class Error {

	public static enum ErrorType {NETWORK_FAIL, SERVER_FAIL, PARSING_FAIL, INFO_NOT_RECEIVED ,ACCESS_KEY_INCORRECT};

	
	ErrorType errorType;
	
	public Error(ErrorType errorType) {
			this.errorType = errorType;
	}
	
	public ErrorType getErrorType() {
		return errorType;
	}
}
