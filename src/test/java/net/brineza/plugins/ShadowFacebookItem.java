/*
 * Stands in for FacebookItem's native methods under Robolectric: the three getters answer fixed
 * settings, and every callback appends one array to the static list calls. Each array holds the
 * callback name, the native reference and the callback's own arguments in declared order, so
 * element 2 is the first argument. FacebookItemTest clears the list before each test, and last
 * finds the newest record of a given name.
 */
package net.brineza.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brineza.plugins.facebook.FacebookItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Qt app's native side of FacebookItem: answers its settings and records every callback in
 * order, each as its name followed by its arguments.
 */
@Implements(FacebookItem.class)
public class ShadowFacebookItem {

	/**
	 * Static, so records from every item and test pile up in one list, in call order, until they
	 * are cleared.
	 */
	public static final List<Object[]> calls = new ArrayList<Object[]>();

	/** The last call of that name, or null. */
	public static Object[] last(String name) {
		// Scans the whole list and keeps the last match, so a later call of the same name wins.
		Object[] found = null;
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				found = call;
			}
		}
		return found;
	}

	@Implementation
	protected static String getAppId(long nativeRef) {
		return "424242";
	}

	@Implementation
	protected static String[] getReadPermissions(long nativeRef) {
		// Asked for at sign-in; these two are what a signed-in session then reports.
		return new String[] { "public_profile", "user_friends" };
	}

	@Implementation
	protected static String[] getPublishPermissions(long nativeRef) {
		// Asked for when a post needs publishing rights, which adds a third granted permission.
		return new String[] { "publish_actions" };
	}

	@Implementation
	protected static void onSessionStateChanged(long nativeRef, int state) {
		calls.add(new Object[] { "onSessionStateChanged", nativeRef, state });
	}

	@Implementation
	protected static void onLoginFailed(long nativeRef, String message) {
		calls.add(new Object[] { "onLoginFailed", nativeRef, message });
	}

	@Implementation
	protected static void onGetGraphRequestFinished(long nativeRef, String graphPath, int status, String result) {
		calls.add(new Object[] { "onGetGraphRequestFinished", nativeRef, graphPath, status, result });
	}

	@Implementation
	protected static void onPostGraphRequestFinished(long nativeRef, String graphPath, int status, String result) {
		calls.add(new Object[] { "onPostGraphRequestFinished", nativeRef, graphPath, status, result });
	}

	@Implementation
	protected static void onOpenWallDialogFinished(long nativeRef, int status, String id) {
		calls.add(new Object[] { "onOpenWallDialogFinished", nativeRef, status, id });
	}

	@Implementation
	protected static void onFriendPickerDialogFinished(long nativeRef, String friendList) {
		calls.add(new Object[] { "onFriendPickerDialogFinished", nativeRef, friendList });
	}

	@Implementation
	protected static void onUserDetailsReceived(long nativeRef, Map<String, Object> userMap) {
		calls.add(new Object[] { "onUserDetailsReceived", nativeRef, userMap });
	}

	@Implementation
	protected static void onUserDetailsError(long nativeRef, String errorMessage) {
		calls.add(new Object[] { "onUserDetailsError", nativeRef, errorMessage });
	}
}
