package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for a Google Analytics tracker: send logs the hit with its fields and the screen name set. */
public class Tracker {
	private final Map<String, String> fields = new TreeMap<String, String>();

	Tracker(String trackingId) {
		fields.put("tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("screen", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		hit.putAll(params);
		Log.i("Analytics", "hit " + hit);
	}
}
