package net.brineza.plugins.flurry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

/**
 * Bridges a native plugin object (identified by nativeId) to the Flurry agent; holds at most one
 * open session at a time, tracked by sessionStarted.
 */
public class FlurryItem extends AbstractPluginItem {

    /**
     * Guards startSession and endSession so repeated calls neither open a second session nor close
     * one that was never opened.
     */
    private boolean sessionStarted = false;
    private String applicationKey;
    /**
     * When true, the activity lifecycle callbacks open and close the session on their own; when
     * false, only explicit calls do.
     */
    private boolean sessionAutostart;

    public FlurryItem(long nativeId, String applicationKey, boolean sessionAutostart) {
        super(nativeId);

        this.applicationKey = applicationKey;
        this.sessionAutostart = sessionAutostart;
    }

    /**
     * Log standart event
     *
     * @param id event string identifier
     */
    public void logEvent(String id) {
        log("logEvent: " + id);
        FlurryAgent.logEvent(id);
    }

    /**
     * Log error
     *
     * @param id error string identifier (category)
     * @param message error message
     */
    public void logError(String id, String message) {
        FlurryAgent.onError(id, message, (Throwable) null);
    }

    /**
     * Log event with one param
     *
     * @param id event string identifier
     * @param key extra param name
     * @param value extra param value
     */
    public void logEvent(String id, String key, String value) {
        log("logEventWithParam: " + id + ", " + key + "=" + value);
        // singletonMap gives an immutable one-entry map; a null key or value is passed through as
        // is.
        FlurryAgent.logEvent(id, Collections.singletonMap(key, value));
    }

    /**
     * Log event with many params
     *
     * @param id event string identifier
     * @param params extra params map (key -> value)
     */
    public void logEvent(String id, Map<String, String> params) {
        log("logEventWithParams: " + id + ", " + params);
        FlurryAgent.logEvent(id, params);
    }

    /**
     * Log timed event
     *
     * @param id event string identifier
     */
    public void logTimedEvent(String id) {
        log("logTimedEvent: " + id);
        FlurryAgent.logEvent(id, true);
    }

    /**
     * Log timed event with one param
     *
     * @param id event string identifier
     * @param key extra param name
     * @param value extra param value
     */
    public void logTimedEvent(String id, String key, String value) {
        log("logTimedEventWithParam: " + id + ", " + key + "=" + value);
        FlurryAgent.logEvent(id, Collections.singletonMap(key, value), true);
    }

    /**
     * Log timed event with many params
     *
     * @param id event string identifier
     * @param params extra params map (key -> value)
     */
    public void logTimedEvent(String id, Map<String, String> params) {
        log("logTimedEventWithParams: " + id + ", " + params);
        FlurryAgent.logEvent(id, params, true);
    }

    /**
     * Finish logging timed event without params
     *
     * @param id timed event string identifier
     */
    public void endTimedEvent(String id) {
        log("endTimedEvent: " + id);
        FlurryAgent.endTimedEvent(id);
    }

    /**
     * Finish logging timed event with many params
     *
     * @param id event string identifier
     * @param params extra params map (key -> value)
     */
    public void endTimedEvent(String id, Map<String, String> params) {
        log("endTimedEventWithParams: " + id + ", " + params);
        FlurryAgent.endTimedEvent(id, params);
    }

    public void startSession() {
        if (!sessionStarted) {
            log("startSession: " + applicationKey);

            // configure Flurry
            FlurryAgent.setLogEnabled(false);
            // This runs on every session start, so it overrides any level set earlier through
            // setLogLevel; to keep a custom level, call setLogLevel after startSession.
            FlurryAgent.setLogLevel(Log.WARN);
            // Likewise turns event logging back on at each start, undoing an earlier
            // setEventLoggingEnabled(false).
            FlurryAgent.setLogEvents(true);

            // Start session
            FlurryAgent.onStartSession(Utils.getQtActivity().getApplicationContext(), applicationKey);
            // Set only after onStartSession returns, so if that call throws, the next startSession
            // tries again.
            sessionStarted = true;
        }
    }

    public void endSession() {
        if (sessionStarted) {
            log("endSession");

            // End session
            FlurryAgent.onEndSession(Utils.getQtActivity().getApplicationContext());
            // Cleared after onEndSession, so a later resume or startSession can open a fresh
            // session with the same key.
            sessionStarted = false;
        }
    }

    /**
     * Set user id
     *
     * @param userId
     */
    public void setUserId(String userId) {
        log("setUserId:" + userId);

        FlurryAgent.setUserId(userId);
    }

    /**
     * Set user age
     *
     * @param userAge
     */
    public void setUserAge(int userAge) {
        log("setUserAge:" + userAge);

        FlurryAgent.setAge(userAge);
    }

    /**
     * Set user gender
     *
     * @param isMale if true then male, else female
     */
    public void setUserGender(boolean isMale) {
        log("setUserGender: isMale:" + isMale);

        if (isMale) {
            // The branch maps isMale to 1 and any other value to 0; there is no input for an
            // unknown gender.
            FlurryAgent.setGender((byte) 1);
        } else {
            FlurryAgent.setGender((byte) 0);
        }
    }

    /**
     * Set log level
     *
     * @param level
     */
    public void setLogLevel(int level) {
        FlurryAgent.setLogLevel(level);
    }

    /**
     * Enable/disable event logging
     *
     * @param logEvents
     */
    public void setEventLoggingEnabled(boolean logEvents) {
        FlurryAgent.setLogEvents(logEvents);
    }

    /**
     * Set application version name
     *
     * @param version
     */
    public void setAppVersion(String version) {
        FlurryAgent.setVersionName(version);
    }

    @Override
    public void onPluginCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPluginResume() {
        // Checking sessionStarted here as well keeps a session already opened by hand from being
        // restarted on resume.
        if (sessionAutostart && !sessionStarted) {
            log("Auto-resume session...");
            startSession();
        }
    }

    @Override
    public void onPluginPause() {
        // With autostart on, pausing closes even a session that was opened by hand, and the next
        // resume reopens it.
        if (sessionAutostart && sessionStarted) {
            log("Auto-pause session...");
            endSession();
        }
    }

    @Override
    public void onPluginDestroy() {
        // Destroy can follow a pause that already closed the session; the sessionStarted check
        // makes that second close a no-op.
        if (sessionAutostart && sessionStarted) {
            log("Auto-destroy session...");
            endSession();
        }
    }

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
