/*
 * Bridges a native app to the Facebook Android SDK. Each public method is called from the native
 * side, pulls configuration such as the app id and permission lists back through static native
 * getters, and reports outcomes through native callbacks tagged with m_nativeRef. Everything
 * revolves around Session.getActiveSession(): openSession must have opened a session before the
 * other public methods act, and without one they report a no-session status, return null, or do
 * nothing. SDK calls that touch the UI are posted to the Qt activity's UI thread, so their results
 * arrive later and asynchronously. The lifecycle hooks keep the session across resume and
 * recreation and route activity results back to the session or the friend picker.
 */
package net.brineza.plugins.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.internal.SessionAuthorizationType;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FacebookItem extends AbstractPluginItem {
	
	/**
	 * Status codes passed as the int status argument of the graph request and dialog callbacks.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 1;
	private static final int RESULT_NOSESSION = 2;
	private static final int RESULT_PERMISSIONDENIED = 3;
	
	private static final String SESSION_IS_ACTIVE_KEY = "com.facebook.sdk.FacebookActivity.sessionIsActiveKey";
	
	/**
	 * Values passed to onSessionStateChanged; statusCallback maps SDK states onto them.
	 */
	private static final int SESSION_NULL = 0;
	private static final int SESSION_OPENED = 1;
	private static final int SESSION_CLOSED = 2;
	private static final int SESSION_FAILED = 3;
	private static final int SESSION_OPENING = 4;
	
	/**
	 * onPluginActivityResult uses this code to tell friend picker results apart from results that
	 * belong to the session.
	 */
	private static final int PICK_FRIENDS_ACTIVITY_REQUEST_CODE = 1704763;
  
	public FacebookItem(long nativeRef){
		super(nativeRef);
	}

	/**
	 * Makes sure an active session exists, then opens it for reading. Without UI it opens only
	 * when a cached token was loaded, so openSession(false) with no saved token leaves the session
	 * unopened and reports nothing. With UI the SDK may show a login screen.
	 */
	public void openSession(boolean withUI){
		log("openSession(" + withUI + ")");

		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = Utils.getQtActivity();
				Session session = Session.getActiveSession();
				// A closed session is replaced rather than reused. The new one is built with the
				// app id supplied by the native side, and the active session is cleared before the
				// new one is installed.
				if (session == null || session.getState().isClosed()) {
					log("No session available, create new one...");
					String appId = getAppId(m_nativeRef);
					Session.setActiveSession(null);
					session = new Session.Builder(activity).setApplicationId(appId).build();
					Session.setActiveSession(session);
	            }
				if (!session.isOpened()) {
					// if only token was loaded, or if a ui open was
					// requested, do the open!
					if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || withUI) {
						log("Session closed, new open request...");
						
						// OPENING is reported before the open call. The final OPENED, CLOSED or
						// FAILED state arrives later through statusCallback.
						onSessionStateChanged(m_nativeRef, SESSION_OPENING);
						
	                    Session.OpenRequest request = new Session.OpenRequest(activity);
	                    request.setCallback(statusCallback);
	                    request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
	                    // Login tries single sign-on and falls back to a web dialog. The requested
	                    // permissions are the native side's read list.
	                    request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						List<String> permissions = new ArrayList<String>(Arrays.asList(getReadPermissions(m_nativeRef)));
	                    request.setPermissions(permissions);
	                    session.openForRead(request);
					}
				}
			}
		});
	}

	/**
	 * Clears the cached token as well as closing the session, so a later openSession(false) has no
	 * token to load. If the session is not open, nothing changes.
	 */
	public void closeSession(){
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			log("Closing session...");
    		Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
		}else{
			log("No open session.");
		}
	}
	
	/**
	 * Both entry points share graphRequest. The authorization type chooses the permission list,
	 * GET or POST, and which native callback gets the result.
	 */
	public void getGraphRequest(String graphPath, HashMap<String, String> params) {
		graphRequest(SessionAuthorizationType.READ, graphPath, params);
	}
	
	public void postGraphRequest(String graphPath, HashMap<String, String> params) {
		graphRequest(SessionAuthorizationType.PUBLISH, graphPath, params);
	}
	
	/**
	 * Builds a request for the current user's profile here and executes it on the UI thread.
	 * Success delivers a merged field map and failure delivers the SDK error message. With no open
	 * session nothing is requested.
	 */
	public void fetchUserDetails() {
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			log("fetch user details start request, session = " + session);
			final Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
						log("fetch user details request completed, user = " + user + ", response = " + response);
						if (response.getError() == null) {			
							onUserDetailsReceived(m_nativeRef, getUserMap(user, response));
						} else {
							onUserDetailsError(m_nativeRef, response.getError().getErrorMessage());
						}
				}
			});
			Utils.getQtActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RequestAsyncTask requestTask = request.executeAsync();
					log("fetching started, task = " + requestTask);
				}
			});
		}
	}
	
	/**
	 * Starts from every field of the raw graph object, then overwrites four keys with the
	 * GraphUser accessor values. Those keys are therefore present even when the raw object is
	 * null.
	 */
	private Map<String, Object> getUserMap(GraphUser user, Response response) {
		Map<String, Object> userMap = new HashMap<String, Object>();
		if (response.getGraphObject() != null) {
			userMap.putAll(response.getGraphObject().asMap());
		}
	    userMap.put("first_name", user.getFirstName());
	    userMap.put("last_name", user.getLastName());
	    userMap.put("id", user.getId());
	    userMap.put("username", user.getUsername());
	    log("userMap = " + userMap);
	    return userMap;
	}
	
	public String getAccessToken(){
		String accessToken = null;
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			log("Returing access token...");
			accessToken = Session.getActiveSession().getAccessToken();
		}else{
			log("Warning, no open session.");
		}
		return accessToken;
	}

	/**
	 * Returns null when no session is open. Otherwise it returns a new array copied from the
	 * session's permission list.
	 */
	public String[] getGrantedPermissions(){
		String[] permissions = null;
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			log("Returning granted permissions...");
			List<?> permissionList = session.getPermissions();
			permissions = permissionList.toArray(new String[permissionList.size()]);
		}else{
			log("Warning, no open session.");
		}
		return permissions;
	}
	
	/**
	 * Checks the session and permissions before sending. If the native permission list is not a
	 * subset of what the session holds, it first asks for the missing ones and runs the request
	 * only once the session reports OPENED_TOKEN_UPDATED. Example: required [email, user_likes]
	 * against granted [email] triggers reauthorization, while required [email] runs at once.
	 */
	private void graphRequest(final SessionAuthorizationType type, final String path, final HashMap<String, String> params) {
		final Session session = Session.getActiveSession();
		final Activity activity = Utils.getQtActivity();
		
		if (session != null && session.isOpened()) {
			List<String> permissions = new ArrayList<String>(Arrays.asList(type == SessionAuthorizationType.READ ? getReadPermissions(m_nativeRef) : getPublishPermissions(m_nativeRef)));
			log("trying to start graph request " + path + " with permissions " + permissions);
			if (!Utility.isSubset(permissions, session.getPermissions())) {
				log("Reauthorize session with new permissions: " +  permissions.toString());
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
				// One-shot listener: it removes itself on its first state change. It is registered
				// before the permission request so that change is not missed. A cancelled prompt
				// reports PERMISSIONDENIED and any other exception reports ERROR.
				session.addCallback(new Session.StatusCallback() {
				    public void call(Session updatedSession, SessionState state, Exception exception) {
						session.removeCallback(this);
				        if (exception == null && state == SessionState.OPENED_TOKEN_UPDATED) {
				        	log("Got new permissions, perform requested action...");
				        	performGraphRequest(type, path, params);
				        }else if(exception != null){
				        	log("Error while requesting permissions: <" + exception + ">");
				        	if(exception instanceof FacebookOperationCanceledException){
					        	if(type == SessionAuthorizationType.READ){
									onGetGraphRequestFinished(m_nativeRef, path, RESULT_PERMISSIONDENIED, null);
								}else{
									onPostGraphRequestFinished(m_nativeRef, path, RESULT_PERMISSIONDENIED, null);
								}
				        		
				        	}else{
				        		if(type == SessionAuthorizationType.READ){
									onGetGraphRequestFinished(m_nativeRef, path, RESULT_ERROR, null);
								}else{
									onPostGraphRequestFinished(m_nativeRef, path, RESULT_ERROR, null);
								}
				        	}	
				        }
				    }
				});
				// Read and publish permissions go through separate SDK calls.
				if(type == SessionAuthorizationType.READ){
					session.requestNewReadPermissions(newPermissionsRequest);
				}else{
					session.requestNewPublishPermissions(newPermissionsRequest);
				}
			}else{
				log("Valid session with all permissions...");
				performGraphRequest(type, path, params);
			}
		} else {
			log("No active session, open one first.");
			if(type == SessionAuthorizationType.READ){
				onGetGraphRequestFinished(m_nativeRef, path, RESULT_NOSESSION, null);
			}else{
				onPostGraphRequestFinished(m_nativeRef, path, RESULT_NOSESSION, null);
			}
		}
	}
	
	/**
	 * Runs on the UI thread and copies the string map into a Bundle of string parameters. The
	 * active session is read again when the request is built.
	 */
	private void performGraphRequest(final SessionAuthorizationType type, final String graphPath, final HashMap<String, String> params){
		Utils.getQtActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle graphParams = new Bundle();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					graphParams.putString(entry.getKey(), entry.getValue());
				}
				Request.Callback requestCallback = new Request.Callback() {
					@Override
					public void onCompleted(Response response){
						FacebookRequestError error = response.getError();
						if(error == null){
							// On success the whole response object goes to native as JSON text. On
							// failure the SDK error message fills the result slot instead.
							String returnString = response.getGraphObject().getInnerJSONObject().toString();
							if(type == SessionAuthorizationType.READ){
								onGetGraphRequestFinished(m_nativeRef, graphPath, RESULT_OK, returnString);
							}else{
								onPostGraphRequestFinished(m_nativeRef, graphPath, RESULT_OK, returnString);
							}
						}else{
							log("Error while requesting data: " + error.getErrorMessage());
							if(type == SessionAuthorizationType.READ){
								onGetGraphRequestFinished(m_nativeRef, graphPath, RESULT_ERROR, error.getErrorMessage());
							}else{
								onPostGraphRequestFinished(m_nativeRef, graphPath, RESULT_ERROR, error.getErrorMessage());
							}
						}
					}
				};
	
				log("Start request...");
				
				// READ maps to GET and PUBLISH to POST. RequestAsyncTask performs the network call
				// off the UI thread.
				Request request = new Request(Session.getActiveSession(), graphPath, graphParams, type == SessionAuthorizationType.READ ? HttpMethod.GET : HttpMethod.POST, requestCallback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		});
	}
	
	/**
	 * Shows a feed dialog with the given parameters as dialog fields. Only a completed post
	 * reports OK, and it carries the post id. A result without post_id, a cancellation exception
	 * and any other error all report ERROR with a null id.
	 */
	public void openWallDialog(final HashMap<String, String> params){
		final Session session = Session.getActiveSession();
		final Activity activity = Utils.getQtActivity();
		if(session != null && session.isOpened()){
			Utils.getQtActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle dialogParams = new Bundle();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						dialogParams.putString(entry.getKey(), entry.getValue());
					}
					WebDialog dialog = new WebDialog.FeedDialogBuilder(activity, session, dialogParams)
	                                                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
																								@Override
																								public void onComplete(Bundle values, FacebookException error) {
	                                                			if (error == null) {
	                                                				final String postId = values.getString("post_id");
	                                                				if (postId != null) {
	    	                                            				log("Wall post ok with post id: " + postId);
	    																								onOpenWallDialogFinished(m_nativeRef, RESULT_OK, postId);
	    	                                        			} else {
	    	                                            				log("Wall post cancelled by user with Cancel button");
	    																								onOpenWallDialogFinished(m_nativeRef, RESULT_ERROR, null);
	    	                                            			}
	                                                			} else if (error instanceof FacebookOperationCanceledException) {
	                                                				log("Wall post cancelled by user with X button");
	    																						onOpenWallDialogFinished(m_nativeRef, RESULT_ERROR, null);
	                                                			} else {
	                                                				log("Wall post failed with generic error");
    																						onOpenWallDialogFinished(m_nativeRef, RESULT_ERROR, null);
	                                                			}
	
	                                            			}
																								})
																								.build();
					dialog.show();
				}
			});
		} else {
			log("No active session, open one first.");
			onOpenWallDialogFinished(m_nativeRef, RESULT_NOSESSION, null);
		}
	}
	
	/**
	 * Launches FriendPickerActivity for a result, and the selection returns later through
	 * onPluginActivityResult. The picker gets a null user id and a shown title bar; of the three
	 * flags, only the multi-selection one is passed on. Without a session the native side
	 * immediately receives an empty JSON array.
	 */
	public void openFriendPickerDialog(final boolean allowsMultipleSelection, final boolean sortByFirstName, final boolean displayByFirstName){
		log("openFriendPickerDialog(allowsMultipleSelection = " + allowsMultipleSelection + ")");
		final Session session = Session.getActiveSession();
		final Activity activity = Utils.getQtActivity();
		if(session != null && session.isOpened()){
			Utils.getQtActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					Intent intent = new Intent(activity, FriendPickerActivity.class);
		    FriendPickerActivity.populateParameters(intent, null, allowsMultipleSelection, true);
		    // Allow any exceptions to propagate
		    log("starting friend picker activity");
		    activity.startActivityForResult(intent, PICK_FRIENDS_ACTIVITY_REQUEST_CODE);
				}
			});
		} else {
			log("No active session, open one first.");
			onFriendPickerDialogFinished(m_nativeRef, "[]");
		}
	}
	
	@Override
	public void onPluginCreate(Bundle savedInstanceState){
		log("Plugin onCreate");
	}
	
	/**
	 * A session that has a cached token but is not yet open is opened here without any request
	 * options.
	 */
	@Override
	public void onPluginResume(){
		Session session = Session.getActiveSession();
		if (session != null && SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) ) {
			session.openForRead(null);
		}
	}
	
	@Override
	public void onPluginPause(){
	}
	
	@Override
	public void onPluginDestroy(){
	}
	
	/**
	 * Results are handled only while an active session exists. The picker's request code yields
	 * the friends JSON, or [] for any non-OK result. Every other request code is handed to the
	 * session, so the login and permission screens it started can complete.
	 */
	@Override
	public void onPluginActivityResult(int aRequestCode, int aResultCode, Intent aIntent){
			Session session = Session.getActiveSession();
			if (null != session) {
					switch (aRequestCode) {
					case PICK_FRIENDS_ACTIVITY_REQUEST_CODE:
						if (Activity.RESULT_OK == aResultCode) {
							String friendsJsonArray = aIntent.getStringExtra("friends");
							log("Friends: " + friendsJsonArray);
							onFriendPickerDialogFinished(m_nativeRef, friendsJsonArray);
						} else {
							onFriendPickerDialogFinished(m_nativeRef, "[]");
						}
						break;
					default:
						session.onActivityResult(Utils.getQtActivity(), aRequestCode,
							aResultCode, aIntent);
					}
			}
	}
	
	/**
	 * Stores the active session in the saved-state bundle so it can come back when the activity is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * Translates session transitions coming from open requests. OPENED and OPENED_TOKEN_UPDATED
	 * both become SESSION_OPENED, and CLOSED becomes SESSION_CLOSED. A failed login sends
	 * SESSION_FAILED followed by onLoginFailed with the exception message. Any other state is only
	 * logged.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			if(session.isOpened()){
				log("SESSION is open...");
			}
	        switch(state) {
	            case OPENED: 			
	            case OPENED_TOKEN_UPDATED:
	            	log("Session opened.");
	            	onSessionStateChanged(m_nativeRef, SESSION_OPENED);
	            	break;
	            case CLOSED: 
	            	log("Session closed.");
	            	onSessionStateChanged(m_nativeRef, SESSION_CLOSED);
	            	break;
	            case CLOSED_LOGIN_FAILED:
	            	log("Session login failed: <" + exception.getMessage() + ">");
	            	onSessionStateChanged(m_nativeRef, SESSION_FAILED);
	            	onLoginFailed(m_nativeRef, exception.getMessage());
	            	break;
	            default:
	            	log("Session state changed to: " + state);
	            	break;            
	        }
		}
	};
	
	/**
	 * Native bridge: the on... methods deliver results, while getAppId and the two permission
	 * getters pull configuration. Each takes m_nativeRef as its first argument.
	 */
	public static native void onSessionStateChanged(long NativeRef, int state);
	public static native void onLoginFailed(long NativeRef, String message);
	public static native String getAppId(long NativeRef);
	public static native String[] getReadPermissions(long NativeRef);
	public static native String[] getPublishPermissions(long NativeRef);
	public static native void onGetGraphRequestFinished(long NativeRef, String graphPath, int status, String result);
	public static native void onPostGraphRequestFinished(long NativeRef, String graphPath, int status, String result);
	public static native void onOpenWallDialogFinished(long NativeRef, int status, String id);
	public static native void onFriendPickerDialogFinished(long NativeRef, String friendList);
	public static native void onUserDetailsReceived(long NativeRef, Map<String, Object> userMap);
	public static native void onUserDetailsError(long NativeRef, String errorMessage);
}
