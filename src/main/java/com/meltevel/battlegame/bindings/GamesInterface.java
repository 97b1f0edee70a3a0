/*
 * Declares the platform games-service contract for sign-in, matchmaking, leaderboards, invitations
 * and cloud saves, plus the listener and session types that carry results back to the game. A
 * match request takes a MatchListener, and its success callback hands over a MultiplayerSession.
 * The game sets a SessionListener on that session to receive data and departure notices. Universal
 * is a fallback that reports not signed in, fails auto matching at once and keeps the last saved
 * game only in memory.
 */
package com.meltevel.battlegame.bindings;

import com.badlogic.gdx.utils.Array;
import com.meltevel.utils.DeltaTime;

public interface GamesInterface {

	public boolean isSignedIn();

	public void signIn(SignInListener listener);

	public void signOut();

	public void autoMatch(MatchListener listener, MatchMode matchMode);

	public void customizedMatch(MatchListener listener, MatchMode matchMode);

	public void update();

	public String getDisplayName();

	public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener);

	public boolean hasInvitations();

	public void leave();

	public void uploadScore(String s, int i);

	public void showLeaderboard(String key);

	public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime);

	public void androidShowInbox(InboxListener inboxListener, MatchListener matchListener);

	public void loadSavedGame(CloudListener listener);

	public void saveGame(byte[] bytes);

	public static interface SignInListener {
		public void onSignedIn(boolean firstTime);
	}

	public static interface InboxListener {
		public void onAcceptedInvitation();
	}

	public static interface CloudListener {
		public void onRestored(byte[] allData);
	}

	public enum MatchMode {
		/**
		 * Each mode carries the total number of players in a match, the local player included: vs1
		 * is 2 players and vs2 is 4.
		 */
		vs1(2), vs2(4);

		public final int totalPlayerAmount;

		private MatchMode(int totalPlayerAmount) {
			this.totalPlayerAmount = totalPlayerAmount;
		}

		/**
		 * Maps a player count back to a mode: any count up to 2, including zero or negative, gives
		 * vs1, and anything larger gives vs2, so 3 also gives vs2.
		 */
		static public MatchMode valueOf(int totalPlayerAmount) {
			return (totalPlayerAmount <= vs1.totalPlayerAmount ? vs1 : vs2);
		}
	}

	public static interface MatchListener {
		public void onMatchSuccess(MultiplayerSession multiplayerSession);

		public void onMatchFailed(boolean showAlternatives);
	}

	public static interface MultiplayerSession {

		public void setSessionListener(GamesInterface.SessionListener sessionListener);

		public void sendDataToAll(byte[] data);

		public String getMyParticipantId();

		/**
		 * Writes ids into an array the caller supplies instead of returning a new one.
		 */
		public void getParticipantIds(Array<String> out);

		public MatchMode getMatchMode();

		public int getSeed();

		public void reportPlayStart();

		public void reportPlayEnd();

		public void disconnect();

	}

	public static interface SessionListener {

		public void onDisconnected();

		public void onForceDisconnect();

		public void onDataReceived(String participantId, byte[] data);

		public void onParticipantLeft(String participantId);

	}

	public final static class Universal implements GamesInterface {

		/**
		 * Last bytes passed to saveGame; null until the first save, and held only in this object's
		 * memory.
		 */
		private byte[] data;

		@Override
		public boolean isSignedIn() {
			return false;
		}

		@Override
		public void signIn(SignInListener listener) {
		}

		@Override
		public void signOut() {
		}

		@Override
		public void showLeaderboard(String leaderboardID) {
		}

		@Override
		public void uploadScore(final String leaderboardID, final int score) {
		}

		@Override
		public void autoMatch(MatchListener autoMatchListener, MatchMode matchMode) {
			// Reports failure immediately with showAlternatives set, because this implementation
			// has no matchmaking; a null listener is skipped.
			if (autoMatchListener != null)
				autoMatchListener.onMatchFailed(true);
		}

		@Override
		public void customizedMatch(MatchListener matchListener, MatchMode matchMode) {
		}

		@Override
		public void update() {
		}

		@Override
		public String getDisplayName() {
			return "YOU";
		}

		@Override
		public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener) {
		}

		@Override
		public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime) {

		}

		@Override
		public void androidShowInbox(InboxListener inboxListener, MatchListener matchListener) {
		}

		@Override
		public boolean hasInvitations() {

			return false;
		}

		@Override
		public void leave() {
		}

		@Override
		public void loadSavedGame(CloudListener listener) {
			// Nothing is delivered before the first save; once data exists the listener must be
			// non-null, since it is called without a check.
			if (data != null) {
				listener.onRestored(data);
			}
		}

		@Override
		public void saveGame(byte[] data) {
			// Keeps the array reference itself, so later changes to the caller's array show up in
			// loadSavedGame.
			this.data = data;
		}
	}

}
