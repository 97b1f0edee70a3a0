/*
 * Defines an analytics session contract and a default implementation that checks the order of
 * calls but sends no data. A session must be started before events or timers are logged, and ended
 * before another can start. AnalyticsUniversal keeps open timer names and their start times in two
 * parallel lists, where index i of one matches index i of the other, and clears both when the
 * session ends.
 */
package com.meltevel.battlegame.bindings;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;

public interface AnalyticsInterface {

	public void start();

	public boolean isStarted();

	public void logEvent(String category, String action, String label);

	public void beginTimeLog(String category);

	public void endTimeLog(String category);

	public void end();

	/**
	 * Checks session state and keeps pending time logs, but sends nothing.
	 */
	public class AnalyticsUniversal implements AnalyticsInterface {

		private boolean started;
		/**
		 * Names of open time logs, each appearing at most once; the start time for a name sits at
		 * the same index in times.
		 */
		private final Array<String> timeEventNames = new Array<String>();
		private final LongArray times = new LongArray();

		@Override
		public void start() {
			if (started)
				throw new IllegalStateException("You have to end the previous session before starting a new one.");
			started = true;
		}

		@Override
		public boolean isStarted() {

			return started;
		}

		@Override
		public void logEvent(String category, String action, String label) {
			if (!started)
				throw new IllegalStateException("You have to start a session before collecting data.");
			if (category == null)
				throw new IllegalArgumentException("eventName cannot be null.");

		}

		@Override
		public void beginTimeLog(String eventName) {
			if (!started)
				throw new IllegalStateException("You have to start a session before collecting data.");
			if (eventName == null)
				throw new IllegalArgumentException("eventName cannot be null.");

			// Beginning a log that is already open restarts it by overwriting its stored time
			// instead of adding a second entry, e.g. beginning "load" twice leaves one entry
			// holding the later time.
			int eventIndex = timeEventNames.indexOf(eventName, false);
			if (eventIndex > -1) {
				times.set(eventIndex, System.currentTimeMillis());
			} else {
				timeEventNames.add(eventName);
				times.add(System.currentTimeMillis());
			}
		}

		@Override
		public void endTimeLog(String eventName) {
			if (!started)
				throw new IllegalStateException("You have to start a session before collecting data.");
			if (eventName == null)
				throw new IllegalArgumentException("eventName cannot be null.");

			// Removing the name and its time at the same index keeps the two lists aligned; ending
			// a name that was never begun throws instead.
			int eventIndex = timeEventNames.indexOf(eventName, false);
			if (eventIndex > -1) {
				timeEventNames.removeIndex(eventIndex);
				times.removeIndex(eventIndex);
			} else
				throw new IllegalStateException("Time log" + eventName + "cannot end because it was not beggined.");

		}

		@Override
		public void end() {
			if (!started)
				throw new IllegalStateException("Cannot end session because is not started.");
			started = false;
			timeEventNames.clear();
			times.clear();
		}

	}

}
