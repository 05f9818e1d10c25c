/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the friend picker, a Done
 * button (its title bar) above a list of the friends' names, loaded from the Graph.
 */
package com.facebook.widget;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	private static final String USER_ID = "com.facebook.widget.FriendPickerFragment.UserId";
	private static final String MULTI_SELECT = "com.facebook.widget.FriendPickerFragment.MultiSelect";

	private final List<GraphUser> m_friends = new ArrayList<GraphUser>();
	private ArrayAdapter<String> m_names;
	private ListView m_list;

	public FriendPickerFragment(Bundle args) {
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean multiSelect = getArguments().getBoolean(MULTI_SELECT, true);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		if (getArguments().getBoolean(SHOW_TITLE_BAR, true)) {
			Button done = new Button(getActivity());
			done.setId(android.R.id.button1);
			done.setText("Done");
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_onDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
				}
			});
			layout.addView(done);
		}
		// Rows hold only each friend's name, while the SDK's rows also show a profile picture
		// unless pictures are turned off.
		m_names = new ArrayAdapter<String>(getActivity(), multiSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice);
		m_list = new ListView(getActivity());
		m_list.setId(android.R.id.list);
		m_list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		m_list.setAdapter(m_names);
		layout.addView(m_list);
		return layout;
	}

	/** Fetches the friends of the user in the arguments, or of the signed-in user. */
	@Override
	public void loadData(boolean forceReload) {
		// forceReload is ignored here: each call sends a new request and replaces the list when it
		// answers, whereas in the SDK false skips the load when data is already shown or loading.
		String userId = getArguments().getString(USER_ID);
		new Request(Session.getActiveSession(), (userId == null ? "me" : userId) + "/friends", null, HttpMethod.GET,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							m_onErrorListener.onError(FriendPickerFragment.this,
									new FacebookException(response.getError().getErrorMessage()));
							return;
						}
						JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
						m_friends.clear();
						m_names.clear();
						for (int i = 0; i < data.length(); i++) {
							m_friends.add(new GraphUser(data.optJSONObject(i)));
							m_names.add(data.optJSONObject(i).optString("name"));
						}
					}
				}).executeAsync();
	}

	@Override
	public List<GraphUser> getSelection() {
		List<GraphUser> selection = new ArrayList<GraphUser>();
		SparseBooleanArray checked = m_list.getCheckedItemPositions();
		for (int i = 0; i < m_friends.size(); i++) {
			if (checked.get(i)) {
				selection.add(m_friends.get(i));
			}
		}
		return selection;
	}
}
