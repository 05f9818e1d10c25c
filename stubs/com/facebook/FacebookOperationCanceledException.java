/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the error of a step that the
 * user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
