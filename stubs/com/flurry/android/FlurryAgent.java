/*
 * Stand-in for Flurry's analytics agent: the served versions lack the members that FlurryItem
 * calls. It records each session's events, errors and user properties and, when the session
 * ends, hands the session on as one line of JSON in the Android log under the tag FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean s_logEnabled = true;
    private static int s_logLevel = Log.WARN;
    private static boolean s_logEvents = true;
    private static final Map<String, Object> s_userProperties = new LinkedHashMap<String, Object>();
    /** The open session; null outside one. */
    private static Map<String, Object> s_session;
    private static List<Map<String, Object>> s_events;
    private static List<Map<String, Object>> s_errors;
    /** The timed events of the open session not yet ended, by name. */
    private static final Map<String, Map<String, Object>> s_timedEvents = new HashMap<String, Map<String, Object>>();

    /**
     * Unlike the real agent, which counts start and end calls and keeps a session going when a new
     * start comes within its continuation interval, each call here opens a fresh session and drops
     * any open one's events and errors; the context is ignored.
     */
    public static void onStartSession(Context context, String apiKey) {
        s_session = new LinkedHashMap<String, Object>();
        s_session.put("key", apiKey);
        s_events = new ArrayList<Map<String, Object>>();
        s_errors = new ArrayList<Map<String, Object>>();
        s_timedEvents.clear();
    }

    /**
     * The session ends at once and goes to the log, whereas the real agent waits out the
     * continuation interval and sends its sessions to Flurry's servers.
     */
    public static void onEndSession(Context context) {
        if (s_session == null) {
            diagnose("onEndSession without a session");
            return;
        }
        s_session.putAll(s_userProperties);
        s_session.put("events", s_events);
        s_session.put("errors", s_errors);
        Log.i(TAG, new JSONObject(s_session).toString());
        s_session = null;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (s_session == null || !s_logEvents) {
            diagnose("Event dropped: " + eventId);
            return;
        }
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("name", eventId);
        event.put("params", parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters));
        if (timed) {
            event.put("started", SystemClock.elapsedRealtime());
            s_timedEvents.put(eventId, event);
        }
        s_events.add(event);
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    /** Gives the event its duration in milliseconds and adds the parameters to its own. */
    @SuppressWarnings("unchecked")
    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Map<String, Object> event = s_timedEvents.remove(eventId);
        if (event == null) {
            diagnose("No timed event to end: " + eventId);
            return;
        }
        event.put("duration", SystemClock.elapsedRealtime() - (Long) event.remove("started"));
        if (parameters != null) {
            ((Map<String, String>) event.get("params")).putAll(parameters);
        }
    }

    public static void onError(String errorId, String message, Throwable exception) {
        if (s_session == null) {
            diagnose("Error dropped: " + errorId);
            return;
        }
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("id", errorId);
        error.put("message", message);
        error.put("exception", exception == null ? null : exception.toString());
        s_errors.add(error);
    }

    public static void setLogEnabled(boolean enabled) {
        s_logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        s_logLevel = level;
    }

    public static void setLogEvents(boolean logEvents) {
        s_logEvents = logEvents;
    }

    public static void setUserId(String userId) {
        s_userProperties.put("userId", userId);
    }

    public static void setAge(int age) {
        s_userProperties.put("age", age);
    }

    public static void setGender(byte gender) {
        s_userProperties.put("gender", gender);
    }

    public static void setVersionName(String versionName) {
        s_userProperties.put("version", versionName);
    }

    /** The agent's own diagnostic lines, which setLogEnabled and setLogLevel govern. */
    private static void diagnose(String message) {
        if (s_logEnabled && Log.WARN >= s_logLevel) {
            Log.w(TAG, message);
        }
    }
}
