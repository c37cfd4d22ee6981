/*
 * Parses the server's JSON text once, in the constructor, into a title and two lists kept in step
 * by index, which DynamicLayout reads pair by pair. Any JSON error is rethrown as SmartException.
 */
package com.teldalia.smarthome.dynamic.meta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.teldalia.smarthome.exception.SmartException;

/** The home's dashboard: {"title": ..., "items": [{"name": ..., "value": ...}, ...]}. */
public class SmartDashboard {

	private final String title;
	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public SmartDashboard(String json) throws SmartException {
		try {
			JSONObject dashboard = new JSONObject(json);
			// optString yields "" for a missing title, so a dashboard without a title still
			// parses.
			title = dashboard.optString("title");
			// getJSONArray throws when "items" is absent, so {"title": "My home"} fails here.
			JSONArray items = dashboard.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// Missing names or values become "", so both lists always grow together.
				names.add(item.optString("name"));
				values.add(item.optString("value"));
			}
		} catch (JSONException e) {
			throw new SmartException(e);
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<String> getNames() {
		return names;
	}

	public List<String> getValues() {
		return values;
	}
}
