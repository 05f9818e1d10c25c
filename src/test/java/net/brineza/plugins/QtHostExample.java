/*
 * Runs the plug-ins end to end as the Qt host would and prints what comes back; it asserts
 * nothing. The activity is created first and the two items are made as native code would make
 * them. Then one job after another runs, each followed by step, which lets posted work finish and
 * prints the callbacks and Flurry reports added since the previous step.
 */
package net.brineza.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import net.brineza.plugins.facebook.FacebookItem;
import net.brineza.plugins.flurry.FlurryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the Qt host: starts the plug-in activity, creates the items as native code would, answers
 * the native calls through ShadowFacebookItem and runs each job once, playing the user where a
 * screen asks. Prints every callback and each session that the Flurry agent reports.
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {

	/**
	 * How many recorded calls and Flurry reports have already been printed, so each step prints
	 * only the new ones.
	 */
	private int m_callsPrinted;
	private int m_reportsPrinted;

	@Test
	public void run() {
		// Background Graph work runs on the calling thread; its results still wait for the main
		// looper, which step idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class).create();
		// Native code starts from onCreate; automatic sessions begin with the first resume.
		FacebookItem facebook = new FacebookItem(1);
		FlurryItem flurry = new FlurryItem(2, "example-flurry-key", true);
		controller.start().resume().visible();
		PluginActivity activity = controller.get();

		step("Sign in, accepted");
		facebook.openSession(true);
		User.answerSignIn(activity, Activity.RESULT_OK);
		step("Token and permissions");
		System.out.println("  token " + facebook.getAccessToken() + ", permissions " + Arrays.toString(facebook.getGrantedPermissions()));
		step("User details");
		facebook.fetchUserDetails();
		step("Graph read of me/friends");
		facebook.getGraphRequest("me/friends", new HashMap<String, String>());
		step("Graph post to me/feed, publish permission accepted");
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("message", "Hello from the example");
		facebook.postGraphRequest("me/feed", post);
		// Accepts the publish permission screen that the post opens; the read after it lists the
		// new post.
		User.answerSignIn(activity, Activity.RESULT_OK);
		facebook.getGraphRequest("me/feed", new HashMap<String, String>());
		step("Wall dialog, Share pressed");
		post.put("message", "A wall post from the example");
		facebook.openWallDialog(post);
		User.answerDialog(AlertDialog.BUTTON_POSITIVE);
		step("Friend picker, two friends ticked, Done pressed");
		facebook.openFriendPickerDialog(true, false, false);
		// Ticks Bea and Dana, positions 0 and 2 of the stub's friends, then presses Done.
		User.pickFriends(activity, true, 0, 2);

		step("Flurry events, timed events, error, user and app properties");
		flurry.setUserId("user-7");
		flurry.setUserAge(31);
		flurry.setUserGender(true);
		flurry.setAppVersion("1.2.0");
		flurry.logEvent("app_opened");
		flurry.logEvent("level_started", "level", "3");
		HashMap<String, String> purchase = new HashMap<String, String>();
		purchase.put("item", "sword");
		purchase.put("price", "120");
		flurry.logEvent("purchase", purchase);
		flurry.logTimedEvent("video");
		flurry.logTimedEvent("download", "file", "map.zip");
		// Both timed events report 1500 ms on the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		flurry.endTimedEvent("video");
		HashMap<String, String> size = new HashMap<String, String>();
		size.put("bytes", "2048");
		flurry.endTimedEvent("download", size);
		flurry.logError("io", "disk full");
		step("Pause and resume");
		// The pause ends the automatic session, so its report prints at the next step; the resume
		// opens a new one.
		controller.pause();
		controller.resume();
		flurry.logEvent("resumed");
		step("Sign out");
		facebook.closeSession();
		// Destroying ends the last session, which the final step prints.
		controller.pause().stop().destroy();
		step("Done");
	}

	/** Lets the posted work run, then prints what came back from the last step and names the next. */
	private void step(String next) {
		// Runs the posted onPostExecute callbacks first, so their calls are recorded before
		// printing.
		ShadowLooper.idleMainLooper();
		for (; m_callsPrinted < ShadowFacebookItem.calls.size(); m_callsPrinted++) {
			Object[] call = ShadowFacebookItem.calls.get(m_callsPrinted);
			// Prints the callback name, then the rest of the record as its arguments.
			System.out.println("  " + call[0] + Arrays.toString(Arrays.copyOfRange(call, 1, call.length)));
		}
		for (; m_reportsPrinted < ShadowLog.getLogsForTag("FlurryAgent").size(); m_reportsPrinted++) {
			System.out.println("  Flurry report: " + ShadowLog.getLogsForTag("FlurryAgent").get(m_reportsPrinted).msg);
		}
		System.out.println(next);
	}
}
