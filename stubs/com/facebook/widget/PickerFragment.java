/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the base of its pickers,
 * holding their listeners.
 */
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

import java.util.List;

public abstract class PickerFragment<T> extends Fragment {

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	static final String SHOW_TITLE_BAR = "com.facebook.widget.PickerFragment.ShowTitleBar";

	OnErrorListener m_onErrorListener;
	OnDoneButtonClickedListener m_onDoneButtonClickedListener;

	public void setOnErrorListener(OnErrorListener listener) {
		m_onErrorListener = listener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		m_onDoneButtonClickedListener = listener;
	}

	public abstract void loadData(boolean forceReload);

	public abstract List<T> getSelection();
}
