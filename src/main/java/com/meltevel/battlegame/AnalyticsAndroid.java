/*
 * Reports game events to Google Analytics on Android, tying the shared analytics interface to the
 * Android activity lifecycle. The host calls onStart to build the tracker and report the activity
 * start, and onStop to report the stop. logEvent sends through the tracker created in onStart, so
 * onStart must run before any event is logged.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meltevel.galrora.R;
import com.meltevel.battlegame.bindings.AnalyticsInterface;

public class AnalyticsAndroid implements AnalyticsInterface {

	private final AndroidApplication application;
	private Tracker tracker;

	public AnalyticsAndroid(AndroidApplication application) {
		if (application == null)
			throw new IllegalArgumentException("application cannot be null.");
		this.application = application;
	}

	public void onStart() {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(application);
		// A new tracker is built from the analytics XML resource on each onStart call, replacing
		// the previous one.
		tracker = ga.newTracker(R.xml.analytics);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		ga.reportActivityStart(application);
	}

	public void onStop() {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(application);
		ga.reportActivityStop(application);
	}

	@Override
	public boolean isStarted() {
		return false;
	}

	@Override
	public void start() {
	}

	@Override
	public void logEvent(String event, String action, String label) {
		// The interface's event argument becomes the Analytics category; action and label pass
		// through unchanged.
		tracker.send(new HitBuilders.EventBuilder().setLabel(label).setAction(action).setCategory(event).build());
	}

	@Override
	public void beginTimeLog(String event) {
	}

	@Override
	public void endTimeLog(String event) {
	}

	@Override
	public void end() {
	}
}
