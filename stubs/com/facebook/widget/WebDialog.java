/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the feed dialog, a plain
 * dialog showing the post. Share posts it to the user's feed in the Graph.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context) {
		super(context);
	}

	public static class FeedDialogBuilder {
		private final Context m_context;
		private final Session m_session;
		private final Bundle m_parameters;
		private OnCompleteListener m_listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			m_context = context;
			m_session = session;
			m_parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			m_listener = listener;
			return this;
		}

		/**
		 * Unlike the SDK, whose feed dialog loads Facebook's web page in a WebView where the user
		 * edits and posts, this stub lists the parameters as text and, on Share, posts them to
		 * me/feed itself.
		 */
		public WebDialog build() {
			WebDialog dialog = new WebDialog(m_context);
			StringBuilder post = new StringBuilder();
			for (String key : m_parameters.keySet()) {
				post.append(key).append(": ").append(m_parameters.get(key)).append('\n');
			}
			dialog.setTitle("Post to your wall");
			dialog.setMessage(post);
			dialog.setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Request(m_session, "me/feed", m_parameters, HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() != null) {
								m_listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
							} else {
								Bundle values = new Bundle();
								values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id"));
								m_listener.onComplete(values, null);
							}
						}
					}).executeAsync();
				}
			});
			dialog.setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_listener.onComplete(new Bundle(), null);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					m_listener.onComplete(null, new FacebookOperationCanceledException("The dialog was closed"));
				}
			});
			return dialog;
		}
	}
}
