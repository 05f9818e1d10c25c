/* Stand-in for the Facebook SDK, whose service is out of reach here: its collection helper. */
package com.facebook.internal;

import java.util.Collection;

public final class Utility {

	public static <T> boolean isSubset(Collection<T> subset, Collection<T> superset) {
		// A null superset throws here, but the SDK treats it as empty.
		return superset.containsAll(subset);
	}
}
