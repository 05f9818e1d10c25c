/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: an object of the Graph, as
 * JSON.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject m_json;

	public GraphObject(JSONObject json) {
		m_json = json;
	}

	/**
	 * This returns a copy, where the SDK's map is a live view of the object.
	 */
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = m_json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, m_json.opt(key));
		}
		return map;
	}

	public JSONObject getInnerJSONObject() {
		return m_json;
	}
}
