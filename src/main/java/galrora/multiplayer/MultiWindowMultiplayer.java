/*
 * Implements GamesInterface over DebugLocalMultiplayer so that separate windows can play each
 * other. Matching creates a room. When the room is ready, the clients are sorted and the first
 * becomes master. The master sends a random seed to each other client, and each one replies "OK".
 * Once every player is counted, onMatchSuccess is posted with the shared session. Later data goes
 * to the session listener or is buffered until update finds one.
 */
package galrora.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import galmetia.DeltaTime;

import java.util.Comparator;

public final class MultiWindowMultiplayer implements GamesInterface {

	/**
	 * Replaced by each autoMatch or customizedMatch call.
	 */
	private DebugLocalMultiplayer multiplayer;
	private DebugLocalMultiplayer.Room activeRoom;

	private DebugLocalMultiplayer.Client myClient;
	private DebugLocalMultiplayer.Client masterClient;
	/**
	 * masterSlaveMessaging is true only during the seed handshake, between onRoomReady and
	 * startSession.
	 */
	private boolean master, masterSlaveMessaging;
	/**
	 * Counts the master itself plus each "OK" reply.
	 */
	private int slaveCallbackCounter;

	private int seed;
	private GamesInterface.SessionListener sessionListener;
	private GamesInterface.MatchMode matchMode;

	private boolean signedIn;
	private GamesInterface.MatchListener autoMatchListener;

	/**
	 * Its methods read activeRoom and myClient, so they rely on onRoomReady having run;
	 * onMatchSuccess is only posted after that.
	 */
	private final GamesInterface.MultiplayerSession session = new GamesInterface.MultiplayerSession() {

		@Override
		public void setSessionListener(final GamesInterface.SessionListener listener) {
			sessionListener = listener;
		}

		@Override
		public void sendDataToAll(byte[] data) {
			activeRoom.sendDataToAll(data);
		}

		@Override
		public String getMyParticipantId() {
			return myClient.getClientId();
		}

		@Override
		public void getParticipantIds(Array<String> out) {
			// Clearing first means the result holds exactly the room's clients, in sorted order.
			out.clear();
			for (DebugLocalMultiplayer.Client client : clientList)
				out.add(client.getClientId());
		}

		@Override
		public GamesInterface.MatchMode getMatchMode() {
			return matchMode;
		}

		@Override
		public int getSeed() {
			return seed;
		}

		@Override
		public void reportPlayStart() {
		}

		@Override
		public void reportPlayEnd() {
		}

		@Override
		public void disconnect() {
			multiplayer.disconnect();
		}
	};
	/**
	 * Sorted with clientSorter. Every window gets the same order, so all of them agree on which
	 * client is master.
	 */
	private final Array<DebugLocalMultiplayer.Client> clientList = new Array<DebugLocalMultiplayer.Client>();

	/**
	 * Parallel arrays: index i of each pairs a source with its data. They buffer messages that
	 * arrive before a session listener exists.
	 */
	private final Array<DebugLocalMultiplayer.Client> pendingMessageSourceStack = new Array<DebugLocalMultiplayer.Client>();
	private final Array<byte[]> pendingMessageStack = new Array<byte[]>();

	// Orders clients by id length first, then character by character.
	private final Comparator<DebugLocalMultiplayer.Client> clientSorter = new Comparator<DebugLocalMultiplayer.Client>() {

		@Override
		public int compare(DebugLocalMultiplayer.Client lhs, DebugLocalMultiplayer.Client rhs) {
			String lhsId = lhs.getClientId();
			String rhsId = rhs.getClientId();
			if (lhsId.length() > rhsId.length()) return 1;
			if (lhsId.length() < rhsId.length()) return -1;
			for (int i = 0; i < lhsId.length(); i++) {
				char l = lhsId.charAt(i);
				char r = rhsId.charAt(i);
				if (l > r) return 1;
				if (l < r) return -1;
			}
			return 0;
		}
	};

	private void registerSlaveCallback() {
		slaveCallbackCounter++;
		// Uses equality, so the session starts exactly once per match. In vs1 the master counts 1,
		// then one OK makes 2; in vs2 it needs three replies to reach 4.
		if (slaveCallbackCounter == matchMode.totalPlayerAmount) startSession();
	}

	private void onSeedReceived(String seedString) {
		// Throws NumberFormatException if the master's first message is not a decimal number.
		seed = Integer.parseInt(seedString);
		startSession();
	}

	private void startSession() {
		// Clearing the flag before posting sends all later messages down the normal data route.
		masterSlaveMessaging = false;
		// onMatchSuccess is posted to the application's main loop rather than run on the calling
		// thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				autoMatchListener.onMatchSuccess(session);
			}
		});
	}

	private final DebugLocalMultiplayer.Listener listener = new DebugLocalMultiplayer.Listener() {
		@Override
		public void onRoomReady(DebugLocalMultiplayer.Room room) {
			activeRoom = room;
			clientList.clear();
			clientList.addAll(room.getClients());
			clientList.sort(clientSorter);
			myClient = activeRoom.getLocalClient();
			// With the shared sort order, every window names the same master.
			masterClient = clientList.first();
			master = masterClient == myClient;
			masterSlaveMessaging = true;
			if (master == true) {
				try {
					// The master waits half a second before sending the seed; an interruption just
					// ends the wait early.
					Thread.sleep(500);
				} catch (Exception e) {
				}
				slaveCallbackCounter = 0;
				seed = MathUtils.random(0, 1000);
				// Sent as decimal text so that onSeedReceived can parse it back with
				// Integer.parseInt.
				byte[] seedBytes = ("" + seed).getBytes();
				for (DebugLocalMultiplayer.Client client : clientList)
					if (client != myClient) activeRoom.sendDataTo(client, seedBytes);
				// The master counts itself, so it needs totalPlayerAmount - 1 replies.
				registerSlaveCallback();
			}
		}

		@Override
		public void onDisconnected() {
			// Notifies the listener before clearing it, then resets all handshake and buffer state
			// for the next match.
			if (sessionListener != null) sessionListener.onDisconnected();
			sessionListener = null;
			clientList.clear();
			pendingMessageSourceStack.clear();
			pendingMessageStack.clear();
			autoMatchListener = null;
			masterSlaveMessaging = false;
			master = false;
			slaveCallbackCounter = 0;
		}

		@Override
		public void onDataReceived(final DebugLocalMultiplayer.Client source, final byte[] data) {
			boolean otherMessage = false;
			// During the handshake, the master accepts only "OK". A non-master treats anything
			// from the master as the seed, replying "OK" before starting. Any other message goes
			// down the normal data route.
			if (masterSlaveMessaging == true) {
				String message = new String(data);
				if (master == true) {
					if (message.equals("OK") == true)
						registerSlaveCallback();
					else
						otherMessage = true;
				} else {
					if (source == masterClient) {
						activeRoom.sendDataTo(source, "OK".getBytes());
						onSeedReceived(new String(data));
					} else
						otherMessage = true;
				}
			} else
				otherMessage = true;
			if (otherMessage == true) {
				// With no listener yet, the message waits in the buffers until update flushes it.
				if (sessionListener == null) {
					pendingMessageSourceStack.add(source);
					pendingMessageStack.add(data);
				} else {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// The listener is checked again because it may be cleared between
							// posting and running.
							if (sessionListener != null) sessionListener.onDataReceived(source.getClientId(), data);
						}
					});
				}
			}
		}

		@Override
		public void onClientDisconnected(DebugLocalMultiplayer.Client client) {
			if (sessionListener != null) sessionListener.onParticipantLeft(client.getClientId());
		}
	};

	@Override
	public void signIn(SignInListener signInListener) {
		// The flag is set at once, yet the listener is told false.
		signedIn = true;
		if (signInListener != null) signInListener.onSignedIn(false);
	}

	@Override
	public void androidSetupAutoSignIn(final SignInListener signInListener, DeltaTime dt) {
	}

	@Override
	public boolean isSignedIn() {
		return signedIn;
	}

	@Override
	public boolean hasInvitations() {
		return false;
	}

	@Override
	public void androidShowInbox(InboxListener inboxListener, MatchListener invitationHandler) {
	}

	@Override
	public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener invitationHandler) {
	}

	@Override
	public void uploadScore(String leaderboardId, int score) {
	}

	@Override
	public void saveGame(byte[] data) {
	}

	@Override
	public void loadSavedGame(CloudListener cloudListener) {
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
	}

	@Override
	public void signOut() {
		signedIn = false;
	}

	@Override
	public void leave() {
		if (multiplayer != null) multiplayer.disconnect();
	}

	@Override
	public void autoMatch(GamesInterface.MatchListener matchListener, GamesInterface.MatchMode mode) {
		// When not signed in, nothing happens and the listener is never called.
		if (signedIn == true) {
			autoMatchListener = matchListener;
			matchMode = mode;
			multiplayer = new DebugLocalMultiplayer("BATTLE", mode.totalPlayerAmount, listener);
		}
	}

	@Override
	public void customizedMatch(GamesInterface.MatchListener matchListener, GamesInterface.MatchMode mode) {
		// Behaves the same as autoMatch: it uses the same room name and the same handshake.
		if (signedIn == true) {
			autoMatchListener = matchListener;
			matchMode = mode;
			multiplayer = new DebugLocalMultiplayer("BATTLE", mode.totalPlayerAmount, listener);
		}
	}

	@Override
	public String getDisplayName() {
		// The hash code gives each window its own name.
		return "CLIENT(" + hashCode() + ")";
	}

	@Override
	public void update() {
		// Pumps the local multiplayer first. Once a listener exists, it posts the buffered
		// messages in arrival order and clears both buffers together.
		if (multiplayer != null) {
			multiplayer.update();
			if (sessionListener != null) {
				for (int i = 0; i < pendingMessageStack.size; i++) {
					final String id = pendingMessageSourceStack.get(i).getClientId();
					final byte[] message = pendingMessageStack.get(i);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (sessionListener != null) sessionListener.onDataReceived(id, message);
						}
					});
				}
				pendingMessageSourceStack.clear();
				pendingMessageStack.clear();
			}
		}
	}

}
