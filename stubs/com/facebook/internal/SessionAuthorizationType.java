/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the kind of permissions asked
 * for.
 */
package com.facebook.internal;

public enum SessionAuthorizationType {
	READ, PUBLISH
}
