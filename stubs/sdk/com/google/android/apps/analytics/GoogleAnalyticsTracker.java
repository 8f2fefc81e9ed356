/*
 * Stand-in for the Google Analytics SDK for Android (not served by any registry).
 * There is no analytics server here: what the app tracks is kept in memory and logged.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		keep("session " + accountId);
	}

	public void trackEvent(String category, String action, String label, int value) {
		keep("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		keep("page " + page);
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		keep("var " + index + " " + name + "=" + value);
		return true;
	}

	public boolean dispatch() {
		Log.i("GoogleAnalytics", tracked.size() + " hits kept, no analytics server to send them to");
		return false;
	}

	public void stopSession() {
		keep("stop");
	}

	private void keep(String hit) {
		tracked.add(hit);
		Log.i("GoogleAnalytics", hit);
	}
}
