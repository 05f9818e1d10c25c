/*
 * Full-screen activity that hosts the SDK's friend picker fragment and returns the chosen friends
 * as one JSON array string. The caller fills the intent through populateParameters, and onCreate
 * hands those extras to the fragment as its arguments. Data loads in onStart. The Done button sets
 * RESULT_OK with a friends extra and finishes the activity.
 */
package net.brineza.plugins.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import java.util.List;

public class FriendPickerActivity extends FragmentActivity {

    private FriendPickerFragment friendPickerFragment;

    /**
     * Writes the three extras under the fragment's own argument keys, so the intent extras can be
     * passed unchanged as the fragment's arguments.
     */
    public static void populateParameters(Intent intent, String userId,
            boolean multiSelect, boolean showTitleBar) {
        intent.putExtra(
                "com.facebook.widget.FriendPickerFragment.UserId",
                userId);
        intent.putExtra(
                "com.facebook.widget.FriendPickerFragment.MultiSelect",
                multiSelect);
        intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar", showTitleBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Make the activity fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window features above are requested before setContentView, as Android requires. The
        // fragment itself is placed in android.R.id.content.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);
        setContentView(layout);

        FragmentManager fm = getSupportFragmentManager();

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // instead of adding a second copy. The listeners are set afterwards in both cases because
        // a restored instance carries none.
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();
            friendPickerFragment = new FriendPickerFragment(args);
            fm.beginTransaction()
                    .add(android.R.id.content, friendPickerFragment)
                    .commit();
        } else {
            friendPickerFragment = (FriendPickerFragment) fm
                    .findFragmentById(android.R.id.content);
        }

        friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
                FriendPickerActivity.this.onError(error);
            }
        });
        
        friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) {
              // Joins each selected user's raw JSON with ", " inside brackets. Two picks give
              // [{...}, {...}] and no pick gives [].
              List<GraphUser> users = friendPickerFragment.getSelection();
              
              String friendsJSONString = "[";
              boolean isFirst = true;
              for (GraphUser u : users) {
            	  if (!isFirst) {
        			  friendsJSONString += ", ";
            	  }
            	  friendsJSONString += u.getInnerJSONObject().toString();
            	  isFirst = false;
              }
              friendsJSONString += "]";
              
              Intent output = new Intent();
              
              // FacebookItem reads the result under this same "friends" key.
              output.putExtra("friends", friendsJSONString);
              setResult(RESULT_OK, output);
              
              finish();
            }
        });
    }

    /**
     * Errors only show a short toast, and the activity stays open.
     */
    private void onError(Exception error) {
        String errorMessage = "Could not open friendpicker: " + error.getMessage();
    	Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading failures are caught here and shown through onError instead of propagating.
        try {
            friendPickerFragment.loadData(false);
        } catch (Exception ex) {
            onError(ex);
        }
    }
}
