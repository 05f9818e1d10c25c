package net.brineza.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import net.brineza.plugins.facebook.FriendPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Plays the user on the screens that the items open, for the example and the tests. */
public class User {

	/** Answers the sign-in screen that the activity was last asked to start. */
	public static void answerSignIn(Activity activity, int resultCode) {
		// Idles first so the screen that the item started is recorded; with none started, screen
		// is null and the next line throws.
		ShadowLooper.idleMainLooper();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// No result data is passed; the answer carries only the request code and the result code.
		shadowOf(activity).receiveResult(screen.intent, resultCode, null);
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of the dialog last shown, or closes it when button is 0. */
	public static void answerDialog(int button) {
		ShadowLooper.idleMainLooper();
		// Fails with ClassCastException unless the latest dialog is an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Ticks the friends at those positions in the picker that was started, then presses Done or Back. */
	public static void pickFriends(Activity activity, boolean done, int... positions) {
		ShadowLooper.idleMainLooper();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The picker runs as an activity of its own, built from the started intent; its result is
		// handed back to the caller below.
		FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class, request.intent).setup().get();
		ShadowLooper.idleMainLooper();
		ListView friends = (ListView) picker.findViewById(android.R.id.list);
		for (int position : positions) {
			friends.setItemChecked(position, true);
		}
		if (done) {
			picker.findViewById(android.R.id.button1).performClick();
		} else {
			picker.onBackPressed();
		}
		shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
