/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: the sign-in session. It has no
 * sign-in screen of its own: it starts one for a result, which the host answers, and keeps the
 * token of an accepted sign-in in the app's SharedPreferences.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** The request code of the sign-in screen; FacebookItem's picker uses another. */
	private static final int SIGN_IN_REQUEST_CODE = 4711;
	private static final String SIGN_IN_ACTION = "com.facebook.SIGN_IN";
	private static final String CACHE = "com.facebook.TokenCache.";

	private static Session s_activeSession;

	/** The token and permissions of the app's last accepted sign-in. */
	private final SharedPreferences m_cache;
	private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
	private SessionState m_state = SessionState.CREATED;
	private String m_accessToken;
	private List<String> m_permissions = new ArrayList<String>();
	/** The permissions that the sign-in screen now shown asks for; null while none is shown. */
	private List<String> m_pendingPermissions;

	public static class Builder {
		private final Context m_context;
		private String m_applicationId;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setApplicationId(String applicationId) {
			m_applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(m_context, m_applicationId);
		}
	}

	/** A request for the sign-in screen: the activity that shows it and the permissions asked. */
	public static class NewPermissionsRequest {
		final Activity m_activity;
		List<String> m_permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			m_activity = activity;
			m_permissions = permissions;
		}
	}

	public static class OpenRequest extends NewPermissionsRequest {
		private StatusCallback m_callback;

		public OpenRequest(Activity activity) {
			super(activity, new ArrayList<String>());
		}

		public OpenRequest setCallback(StatusCallback callback) {
			m_callback = callback;
			return this;
		}

		/**
		 * Audience and login behaviour are ignored in this stub, unlike the SDK, which applies
		 * them to the sign-in.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			m_permissions = permissions;
			return this;
		}
	}

	private Session(Context context, String applicationId) {
		m_cache = context.getSharedPreferences(CACHE + applicationId, Context.MODE_PRIVATE);
		if (m_cache.contains("token")) {
			m_accessToken = m_cache.getString("token", null);
			m_permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(m_cache.getString("permissions", ""), ",")));
			m_state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static Session getActiveSession() {
		return s_activeSession;
	}

	public static void setActiveSession(Session session) {
		s_activeSession = session;
	}

	/**
	 * Saves only the token string in this stub, unlike the SDK, which saves the whole session.
	 */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(CACHE, session.m_accessToken);
		}
	}

	public SessionState getState() {
		return m_state;
	}

	public boolean isOpened() {
		return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return m_accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(m_permissions);
	}

	public void addCallback(StatusCallback callback) {
		m_callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		m_callbacks.remove(callback);
	}

	/** Opens at once from a cached token; otherwise shows the sign-in screen. */
	public void openForRead(OpenRequest request) {
		if (request != null && request.m_callback != null) {
			addCallback(request.m_callback);
		}
		if (m_state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			showSignIn(request);
		}
	}

	/**
	 * No check that the session is open in this stub, unlike the SDK, which throws for a session
	 * that is not.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		showSignIn(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		showSignIn(request);
	}

	private void showSignIn(NewPermissionsRequest request) {
		m_pendingPermissions = request.m_permissions;
		request.m_activity.startActivityForResult(new Intent(SIGN_IN_ACTION), SIGN_IN_REQUEST_CODE);
	}

	/** Takes the sign-in screen's answer; returns false for any other request code. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != SIGN_IN_REQUEST_CODE || m_pendingPermissions == null) {
			return false;
		}
		List<String> permissions = m_pendingPermissions;
		m_pendingPermissions = null;
		boolean opening = m_state == SessionState.OPENING;
		if (resultCode != Activity.RESULT_OK) {
			FacebookOperationCanceledException cancelled = new FacebookOperationCanceledException("The user cancelled the sign-in");
			setState(opening ? SessionState.CLOSED_LOGIN_FAILED : m_state, cancelled);
			return true;
		}
		for (String permission : permissions) {
			if (!m_permissions.contains(permission)) {
				m_permissions.add(permission);
			}
		}
		m_accessToken = UUID.randomUUID().toString();
		m_cache.edit().putString("token", m_accessToken).putString("permissions", TextUtils.join(",", m_permissions)).commit();
		setState(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
		return true;
	}

	public void closeAndClearTokenInformation() {
		m_cache.edit().clear().commit();
		setState(SessionState.CLOSED, null);
	}

	/** Calls a copy of the callbacks, because a callback may remove itself while called. */
	private void setState(SessionState state, Exception exception) {
		m_state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks)) {
			callback.call(this, state, exception);
		}
	}
}
