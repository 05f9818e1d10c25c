/*
 * Drives FlurryItem under Robolectric and checks the session reports that the Flurry agent writes
 * to the log under the tag FlurryAgent, one JSON message per ended session. Most tests start a
 * session by hand, do one thing and then read back the report that endSession produces.
 */
package net.brineza.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import net.brineza.plugins.flurry.FlurryItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryItemTest {

	private ActivityController<PluginActivity> m_controller;
	private FlurryItem m_item;
	private final HashMap<String, String> m_params = new HashMap<String, String>();

	@Before
	public void setUp() {
		m_controller = Robolectric.buildActivity(PluginActivity.class).setup();
		// The third argument is false, so these tests open and end sessions by hand;
		// automaticSessionsFollowTheActivity passes true.
		m_item = new FlurryItem(1, "test-key", false);
		m_params.put("a", "1");
		m_params.put("b", "2");
	}

	private static List<ShadowLog.LogItem> reports() {
		return ShadowLog.getLogsForTag("FlurryAgent");
	}

	/** The report of the session that the item opened by hand, after ending it. */
	private JSONObject endSession() throws Exception {
		m_item.endSession();
		// The newest log entry, which is the report of the session just ended.
		return new JSONObject(reports().get(reports().size() - 1).msg);
	}

	@Test
	public void sessionByHand() throws Exception {
		m_item.startSession();
		m_item.logEvent("one");
		// A second start while a session is open keeps the same session, so both events land in
		// one report.
		m_item.startSession();
		m_item.logEvent("two");
		JSONObject report = endSession();
		// Ending again with no open session writes no report.
		m_item.endSession();
		assertEquals(1, reports().size());
		assertEquals("test-key", report.get("key"));
		assertEquals(2, report.getJSONArray("events").length());
	}

	@Test
	public void automaticSessionsFollowTheActivity() throws Exception {
		// Only created, so the item exists before the first resume, as native code would create
		// it.
		m_controller = Robolectric.buildActivity(PluginActivity.class).create();
		m_item = new FlurryItem(2, "auto-key", true);
		m_controller.start().resume();
		m_item.logEvent("first");
		m_controller.pause();
		m_controller.resume();
		m_item.logEvent("second");
		m_controller.pause();
		m_item.startSession();
		m_item.logEvent("third");
		m_controller.stop().destroy();
		// Two sessions ended by the pauses, and a third, opened by hand after the second pause and
		// ended by stop or destroy.
		assertEquals(3, reports().size());
		assertEquals("third", new JSONObject(reports().get(2).msg).getJSONArray("events").getJSONObject(0).get("name"));
	}

	@Test
	public void events() throws Exception {
		m_item.startSession();
		m_item.logEvent("plain");
		m_item.logEvent("one", "k", "v");
		m_item.logEvent("many", m_params);
		JSONArray events = endSession().getJSONArray("events");
		// An event without parameters reports an empty params object.
		assertEquals("plain {}", events.getJSONObject(0).get("name") + " " + events.getJSONObject(0).get("params"));
		assertEquals("one {\"k\":\"v\"}", events.getJSONObject(1).get("name") + " " + events.getJSONObject(1).get("params"));
		assertEquals("many {\"a\":\"1\",\"b\":\"2\"}", events.getJSONObject(2).get("name") + " " + events.getJSONObject(2).get("params"));
	}

	@Test
	public void timedEvents() throws Exception {
		m_item.startSession();
		m_item.logTimedEvent("plain");
		m_item.logTimedEvent("one", "k", "v");
		// Moves the main looper's clock on by 300 ms, which both timed events then report as their
		// duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		m_item.endTimedEvent("plain");
		m_item.endTimedEvent("one", m_params);
		JSONArray events = endSession().getJSONArray("events");
		assertEquals(300, events.getJSONObject(0).getLong("duration"));
		assertEquals(300, events.getJSONObject(1).getLong("duration"));
		// k from the start of the event, plus a and b added when it ended.
		assertEquals(3, events.getJSONObject(1).getJSONObject("params").length());
	}

	@Test
	public void error() throws Exception {
		m_item.startSession();
		m_item.logError("io", "disk full");
		JSONObject error = endSession().getJSONArray("errors").getJSONObject(0);
		assertEquals("io disk full", error.get("id") + " " + error.get("message"));
	}

	@Test
	public void userAndAppProperties() throws Exception {
		m_item.startSession();
		m_item.setUserId("u1");
		m_item.setUserAge(42);
		m_item.setUserGender(false);
		m_item.setAppVersion("2.0");
		JSONObject report = endSession();
		// false is reported as gender 0.
		assertEquals("u1 42 0 2.0", report.get("userId") + " " + report.get("age") + " " + report.get("gender") + " " + report.get("version"));
	}

	@Test
	public void eventLoggingOffDropsEvents() throws Exception {
		m_item.startSession();
		// Events logged while logging is off are dropped, not kept for later.
		m_item.setEventLoggingEnabled(false);
		m_item.logEvent("dropped");
		m_item.setEventLoggingEnabled(true);
		m_item.logEvent("kept");
		JSONArray events = endSession().getJSONArray("events");
		assertEquals(1, events.length());
		assertEquals("kept", events.getJSONObject(0).get("name"));
	}
}
