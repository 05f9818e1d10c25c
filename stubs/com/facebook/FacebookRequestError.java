/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the error that the Graph
 * answers.
 */
package com.facebook;

public class FacebookRequestError {

	private final String m_errorMessage;

	FacebookRequestError(String errorMessage) {
		m_errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}
}
