/*
 * Drives FacebookItem under Robolectric against the in-memory Facebook stubs and checks the
 * callbacks it sends to native code, as ShadowFacebookItem records them. Each test starts a fresh
 * activity and item, usually signs in through the User helper, runs one job and then reads the
 * recorded calls, whose element 0 is the callback name and element 1 the native reference.
 * Background Graph work runs at once on the test thread, but its result is posted to the main
 * looper, so tests idle that looper before looking.
 */
package net.brineza.plugins;

import static net.brineza.plugins.ShadowFacebookItem.calls;
import static net.brineza.plugins.ShadowFacebookItem.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

import net.brineza.plugins.facebook.FacebookItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FacebookItemTest {

	/** FacebookItem's status codes and session states, as native code numbers them. */
	private static final int OK = 0, ERROR = 1, NOSESSION = 2, PERMISSIONDENIED = 3;
	private static final int OPENED = 1, CLOSED = 2, FAILED = 3, OPENING = 4;

	private ActivityController<PluginActivity> m_controller;
	private FacebookItem m_item;
	private final HashMap<String, String> m_params = new HashMap<String, String>();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process starts with no active session.
		Session.setActiveSession(null);
		// The record is static and shared by every test, so it must be emptied before each one.
		calls.clear();
		// setup() runs onCreate, which stores the activity in Utils, so the item made next
		// registers with this activity.
		m_controller = Robolectric.buildActivity(PluginActivity.class).setup();
		// 1 is the native reference, which comes back as element 1 of each recorded call.
		m_item = new FacebookItem(1);
		m_params.put("message", "Hi");
	}

	private void signIn() {
		m_item.openSession(true);
		User.answerSignIn(m_controller.get(), Activity.RESULT_OK);
		// Drops the OPENING and OPENED reports, so each test sees only the callbacks of its own
		// job.
		calls.clear();
	}

	/**
	 * Checks that every recorded call is a state change and that their states, element 2, match
	 * the given ones in order; any other callback makes it fail.
	 */
	private void assertStates(int... states) {
		int[] reported = new int[calls.size()];
		for (int i = 0; i < reported.length; i++) {
			assertEquals("onSessionStateChanged", calls.get(i)[0]);
			reported[i] = (Integer) calls.get(i)[2];
		}
		assertArrayEquals(states, reported);
	}

	@Test
	public void signInWithScreen() {
		m_item.openSession(true);
		assertStates(OPENING);
		User.answerSignIn(m_controller.get(), Activity.RESULT_OK);
		assertStates(OPENING, OPENED);
		assertTrue(m_item.getAccessToken().length() > 0);
		assertArrayEquals(new String[] { "public_profile", "user_friends" }, m_item.getGrantedPermissions());
	}

	@Test
	public void signInSilentlyAfterRestart() {
		signIn();
		String token = m_item.getAccessToken();
		// Destroying the activity and running setUp again gives a new activity and item and no
		// active session, while the token stays in SharedPreferences, so opening without a screen
		// must succeed with the same token and start no activity.
		m_controller.pause().stop().destroy();
		setUp();
		m_item.openSession(false);
		assertNull(shadowOf(m_controller.get()).getNextStartedActivityForResult());
		assertStates(OPENING, OPENED);
		assertEquals(token, m_item.getAccessToken());
	}

	@Test
	public void signOut() {
		signIn();
		m_item.closeSession();
		assertStates(CLOSED);
		assertNull(m_item.getAccessToken());
		assertNull(m_item.getGrantedPermissions());
	}

	@Test
	public void graphRead() throws Exception {
		signIn();
		m_item.getGraphRequest("me/friends", m_params);
		ShadowLooper.idleMainLooper();
		Object[] call = last("onGetGraphRequestFinished");
		assertEquals(OK, call[3]);
		// Bea is the first friend of the signed-in user in the Request stub's data.
		assertEquals("Bea", new JSONObject((String) call[4]).getJSONArray("data").getJSONObject(0).get("first_name"));
	}

	@Test
	public void graphPostAsksForPublishPermission() throws Exception {
		signIn();
		m_item.postGraphRequest("me/feed", m_params);
		// The post first asks for the publish permission through the sign-in screen; accepting it
		// lets the post run and report the new object's id.
		User.answerSignIn(m_controller.get(), Activity.RESULT_OK);
		Object[] call = last("onPostGraphRequestFinished");
		assertEquals(OK, call[3]);
		String id = new JSONObject((String) call[4]).getString("id");
		m_item.getGraphRequest(id, new HashMap<String, String>());
		ShadowLooper.idleMainLooper();
		assertEquals("Hi", new JSONObject((String) last("onGetGraphRequestFinished")[4]).get("message"));
		// The two read permissions plus publish_actions.
		assertTrue(m_item.getGrantedPermissions().length == 3);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void userDetails() {
		signIn();
		m_item.fetchUserDetails();
		ShadowLooper.idleMainLooper();
		Map<String, Object> user = (Map<String, Object>) last("onUserDetailsReceived")[2];
		// All of these come from the first person in the Request stub; the username is the first
		// and last name joined by a dot and lowercased.
		assertEquals("100001 Alex Meyer alex.meyer Alex Meyer", user.get("id") + " " + user.get("first_name") + " "
				+ user.get("last_name") + " " + user.get("username") + " " + user.get("name"));
	}

	@Test
	public void wallDialogShare() {
		signIn();
		m_item.openWallDialog(m_params);
		User.answerDialog(AlertDialog.BUTTON_POSITIVE);
		Object[] call = last("onOpenWallDialogFinished");
		assertEquals(OK, call[2]);
		// The stub gives each new object its owner's id, an underscore and a counter, so a post by
		// the user begins with 100001_.
		assertTrue(((String) call[3]).startsWith("100001_"));
	}

	@Test
	public void friendPicker() throws Exception {
		signIn();
		m_item.openFriendPickerDialog(true, false, false);
		// Ticks positions 0 and 2 of Bea, Chen and Dana, then presses Done, so the second friend
		// picked is Dana.
		User.pickFriends(m_controller.get(), true, 0, 2);
		JSONArray friends = new JSONArray((String) last("onFriendPickerDialogFinished")[2]);
		assertEquals(2, friends.length());
		assertEquals("Dana Novak", friends.getJSONObject(1).get("name"));
	}

	@Test
	public void signInCancelled() {
		m_item.openSession(true);
		User.answerSignIn(m_controller.get(), Activity.RESULT_CANCELED);
		// signIn is not used here, so calls holds OPENING, then FAILED, then onLoginFailed.
		assertEquals(FAILED, calls.get(1)[2]);
		assertEquals("onLoginFailed", calls.get(2)[0]);
		assertNull(m_item.getAccessToken());
	}

	@Test
	public void jobsWithoutSession() {
		m_item.openSession(false);
		m_item.closeSession();
		m_item.fetchUserDetails();
		m_item.getGraphRequest("me", m_params);
		m_item.postGraphRequest("me/feed", m_params);
		m_item.openWallDialog(m_params);
		m_item.openFriendPickerDialog(true, false, false);
		ShadowLooper.idleMainLooper();
		// Four calls, one for each callback asserted below: opening without a screen, closing, and
		// fetching details with no session report nothing.
		assertEquals(4, calls.size());
		assertEquals(NOSESSION, last("onGetGraphRequestFinished")[3]);
		assertEquals(NOSESSION, last("onPostGraphRequestFinished")[3]);
		assertEquals(NOSESSION, last("onOpenWallDialogFinished")[2]);
		assertEquals("[]", last("onFriendPickerDialogFinished")[2]);
		assertNull(shadowOf(m_controller.get()).getNextStartedActivityForResult());
	}

	@Test
	public void graphReadOfUnknownObject() {
		signIn();
		m_item.getGraphRequest("nobody/friends", m_params);
		ShadowLooper.idleMainLooper();
		Object[] call = last("onGetGraphRequestFinished");
		assertEquals(ERROR, call[3]);
		// The text of the Request stub's error for an id it does not hold.
		assertEquals("Unknown object: nobody", call[4]);
	}

	@Test
	public void publishPermissionRefused() {
		signIn();
		m_item.postGraphRequest("me/feed", m_params);
		User.answerSignIn(m_controller.get(), Activity.RESULT_CANCELED);
		// Cancelling the publish permission screen makes the post report PERMISSIONDENIED.
		assertEquals(PERMISSIONDENIED, last("onPostGraphRequestFinished")[3]);
	}

	@Test
	public void wallDialogCancelledOrClosed() {
		signIn();
		m_item.openWallDialog(m_params);
		User.answerDialog(AlertDialog.BUTTON_NEGATIVE);
		m_item.openWallDialog(m_params);
		// 0 makes User cancel the dialog instead of pressing a button.
		User.answerDialog(0);
		// Both a Cancel press and a closed dialog report ERROR with no post id.
		assertEquals(2, calls.size());
		for (Object[] call : calls) {
			assertEquals(ERROR, call[2]);
			assertNull(call[3]);
		}
	}

	@Test
	public void friendPickerCancelled() {
		signIn();
		m_item.openFriendPickerDialog(true, false, false);
		// Pressing Back after ticking position 1 still reports an empty list.
		User.pickFriends(m_controller.get(), false, 1);
		assertEquals("[]", last("onFriendPickerDialogFinished")[2]);
	}
}
