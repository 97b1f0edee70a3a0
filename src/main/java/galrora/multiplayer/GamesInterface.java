/*
 * Declares the platform contract for sign-in, invitations, leaderboards, cloud saves and
 * matchmaking, with the session and listener types it reports through. Once matching succeeds, the
 * MatchListener receives a MultiplayerSession; traffic then flows through a SessionListener set on
 * that session. Universal implements the contract with no online service.
 */
package galrora.multiplayer;

import com.badlogic.gdx.utils.Array;

import galmetia.DeltaTime;

public interface GamesInterface {

	abstract public boolean isSignedIn();			//Returns if this client was successfully logged in.
	abstract public void signIn(SignInListener signInListener);		//Attempts to sign in the client to the multiplayer.
	abstract public void signOut();
	abstract public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime);

	abstract public boolean hasInvitations();					//Returns if the local client received any invites.
	abstract public void androidShowInbox(InboxListener inboxListener, MatchListener invitationListener);		//Displays the inbox dialog. (Android only!)
	abstract public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener invitationListener);	//Sets the invitation handler.

	abstract public void uploadScore(String leaderboardId, int score);
	abstract public void showLeaderboard(String leaderboardId);

	abstract public void saveGame(byte[] data);
	abstract public void loadSavedGame(CloudListener cloudListener);

	abstract public String getDisplayName();

	abstract public void autoMatch(MatchListener matchListener, MatchMode mode);	//Attempts to handle automatic match making. The listener will be called when the process is finished.
	abstract public void customizedMatch(MatchListener matchListener, MatchMode mode);

	abstract public void update();
	abstract public void leave();	//Initializes disconnection.

	/**
	 * Handed out through onMatchSuccess. The caller sends through it and gets ids, mode and the
	 * shared random seed from it.
	 */
	interface MultiplayerSession {
		abstract public void setSessionListener(SessionListener sessionListener);
		abstract public void sendDataToAll(byte[] data);
		abstract public String getMyParticipantId();
		/**
		 * Fills the supplied array with ids rather than returning a new one.
		 */
		abstract public void getParticipantIds(Array<String> put);
		abstract public MatchMode getMatchMode();
		abstract public int getSeed();
		abstract public void reportPlayStart();
		abstract public void reportPlayEnd();
		abstract public void disconnect();
	}

	enum MatchMode {

		vs1(2),
		vs2(4),

		;

		/**
		 * Overloads the enum's built-in String lookup. A count of 2 or less gives vs1, anything
		 * larger gives vs2. For example, 3 gives vs2, and 0 or a negative count gives vs1.
		 */
		public static MatchMode valueOf(int teamAmount) {
			return teamAmount <= vs1.totalPlayerAmount ? vs1 : vs2;
		}

		public final int totalPlayerAmount;

		private MatchMode(int totalPlayerAmount) {
			this.totalPlayerAmount = totalPlayerAmount;
		}
	}

	interface SignInListener {
		public void onSignedIn(boolean success);
	}

	/**
	 * The boolean on failure tells a user-cancelled attempt apart from other failures.
	 */
	interface MatchListener {
		public void onMatchSuccess(MultiplayerSession session);
		public void onMatchFailed(boolean userExit);
	}

	interface InboxListener {
		public void onAcceptedInvitation();
	}

	/**
	 * Receives traffic and membership changes for a running session; the source is a participant
	 * id.
	 */
	interface SessionListener {
		public void onDataReceived(String source, byte[] data);
		public void onParticipantLeft(String participantId);
		public void onDisconnected();
		public void onForceDisconnect();
	}

	interface CloudListener {
		public void onRestored(byte[] data);
	}

	/**
	 * An implementation that works offline. It never signs in, ignores invitations, leaderboards
	 * and custom matches, and fails auto-matching straight away. Cloud saves are kept only in
	 * memory.
	 */
	final class Universal implements GamesInterface {

		/**
		 * Holds the array from the last saveGame call as given; it stays null until the first
		 * save.
		 */
		private byte[] data;

		@Override
		public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener) {
		}

		@Override
		public void androidShowInbox(InboxListener inboxListener, MatchListener matchListener) {
		}

		@Override
		public void androidSetupAutoSignIn(SignInListener signInListener, DeltaTime deltaTime) {
		}

		@Override
		public String getDisplayName() {
			return "YOU";
		}

		@Override
		public void loadSavedGame(CloudListener cloudListener) {
			// Before any save, the listener is not called at all.
			if (data != null) cloudListener.onRestored(data);
		}

		@Override
		public void saveGame(byte[] data) {
			this.data = data;
		}

		@Override
		public void showLeaderboard(String leaderboardId) {
		}

		@Override
		public void uploadScore(String leaderboardId, int score) {
		}

		@Override
		public boolean isSignedIn() {
			return false;
		}

		@Override
		public boolean hasInvitations() {
			return false;
		}

		@Override
		public void signIn(SignInListener signInListener) {
		}

		@Override
		public void signOut() {
		}

		@Override
		public void leave() {
		}

		@Override
		public void autoMatch(MatchListener matchListener, MatchMode mode) {
			// Reports a user exit immediately, so the caller takes its cancel path.
			if (matchListener != null) matchListener.onMatchFailed(true);
		}

		@Override
		public void customizedMatch(MatchListener matchListener, MatchMode mode) {
		}

		@Override
		public void update() {
		}
	}

}
