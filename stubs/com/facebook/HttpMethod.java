/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the method of a Graph request.
 */
package com.facebook;

/**
 * Lacks DELETE, which the SDK's HttpMethod has.
 */
public enum HttpMethod {
	GET, POST
}
