/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: how the sign-in screen is
 * chosen.
 */
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
