/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: a Graph request, answered by a
 * small Graph kept in memory that starts with the signed-in user and the user's friends.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** The signed-in user first, then the user's friends: id, first name, last name. */
	private static final String[][] PEOPLE = {
		{ "100001", "Alex", "Meyer" },
		{ "100002", "Bea", "Okafor" },
		{ "100003", "Chen", "Li" },
		{ "100004", "Dana", "Novak" },
	};
	private static final Map<String, JSONObject> s_objects = new HashMap<String, JSONObject>();
	/** The objects under each "<id>/<connection>". */
	private static final Map<String, JSONArray> s_connections = new HashMap<String, JSONArray>();
	private static int s_lastId;

	static {
		JSONArray friends = new JSONArray();
		for (String[] person : PEOPLE) {
			JSONObject user = new JSONObject();
			try {
				user.put("id", person[0]).put("first_name", person[1]).put("last_name", person[2])
						.put("name", person[1] + " " + person[2])
						.put("username", (person[1] + "." + person[2]).toLowerCase());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			s_objects.put(person[0], user);
			if (person != PEOPLE[0]) {
				friends.put(user);
			}
		}
		s_connections.put(PEOPLE[0][0] + "/friends", friends);
	}

	private final Session m_session;
	private final String m_graphPath;
	private final Bundle m_parameters;
	private final HttpMethod m_httpMethod;
	private final Callback m_callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		m_session = session;
		m_graphPath = graphPath;
		m_parameters = parameters == null ? new Bundle() : parameters;
		m_httpMethod = httpMethod;
		m_callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject object = response.getGraphObject();
				callback.onCompleted(object == null ? null : new GraphUser(object.getInnerJSONObject()), response);
			}
		});
	}

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	void complete(Response response) {
		m_callback.onCompleted(response);
	}

	/**
	 * GET of an object gives it, GET of "<id>/<connection>" gives {"data":[...]}, and POST to
	 * "<id>/<connection>" stores a new object there and gives {"id":"<new id>"}.
	 */
	Response run() {
		if (m_session == null || !m_session.isOpened()) {
			return error("No open session for " + m_graphPath);
		}
		synchronized (s_objects) {
			String[] parts = m_graphPath.replaceFirst("^/", "").split("/", 2);
			String id = "me".equals(parts[0]) ? PEOPLE[0][0] : parts[0];
			JSONObject object = s_objects.get(id);
			if (object == null) {
				return error("Unknown object: " + parts[0]);
			}
			if (parts.length == 1) {
				return m_httpMethod == HttpMethod.GET ? answer(object)
						: error("Cannot post to " + m_graphPath + " without a connection");
			}
			String connection = id + "/" + parts[1];
			// A GET of a connection the stub has not seen gives an empty list and creates that
			// connection, whereas the Graph service answers an unknown connection with an error.
			if (!s_connections.containsKey(connection)) {
				s_connections.put(connection, new JSONArray());
			}
			try {
				if (m_httpMethod == HttpMethod.GET) {
					return answer(new JSONObject().put("data", s_connections.get(connection)));
				}
				// Ids come from one counter for the whole process, for example 100001_1 for the
				// first post by the signed-in user; the service assigns its own ids instead.
				String newId = id + "_" + (++s_lastId);
				JSONObject created = new JSONObject().put("id", newId)
						.put("from", new JSONObject().put("id", id).put("name", object.get("name")));
				for (String key : m_parameters.keySet()) {
					created.put(key, m_parameters.get(key));
				}
				s_objects.put(newId, created);
				s_connections.get(connection).put(created);
				return answer(new JSONObject().put("id", newId));
			} catch (JSONException e) {
				return error(e.getMessage());
			}
		}
	}

	private static Response answer(JSONObject json) {
		return new Response(new GraphObject(json), null);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
