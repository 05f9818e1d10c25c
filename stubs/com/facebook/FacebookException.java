/* Stand-in for the Facebook SDK, whose service is out of reach here: the base of its errors. */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
