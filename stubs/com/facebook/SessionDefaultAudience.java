/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: who may see what the app
 * posts.
 */
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * The SDK also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
