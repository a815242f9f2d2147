package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics: makes trackers that log their hits. */
public class GoogleAnalytics {
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics(context);
	}

	/**
	 * Reads the resource as the tracking ID string; the library reads an XML tracker configuration
	 * instead.
	 */
	public Tracker newTracker(int configResId) {
		return newTracker(context.getString(configResId));
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
