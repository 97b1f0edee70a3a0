/*
 * Implements the games-service contract over DebugLocalMultiplayer so that several local windows
 * can play together; only sign-in and matchmaking do real work. After signIn, autoMatch or
 * customizedMatch creates a room sized for the chosen mode. When the room is ready, each client
 * sorts the client list the same way and the first entry becomes master. The master sends a random
 * seed to the others, and each of them replies "OK" and starts its session; the master starts once
 * its own count plus the OKs reach the player total. Other data goes to the session listener on
 * the application thread, queued first if no listener is set yet.
 */
package com.meltevel.battlegame.bindings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.meltevel.utils.DebugLocalMultiplayer;
import com.meltevel.utils.DeltaTime;

import java.util.Comparator;

public final class MultiWindowMultiplayer implements GamesInterface {

	private DebugLocalMultiplayer multiplayer;
	private boolean master;
	private DebugLocalMultiplayer.Room activeRoom;
	private final Array<DebugLocalMultiplayer.Client> clientList = new Array<DebugLocalMultiplayer.Client>();
	/**
	 * Parallel to pendingMessageStack: entry i here is the sender of entry i there; both fill
	 * while no session listener is set and are drained in update().
	 */
	private final Array<DebugLocalMultiplayer.Client> pendingMessageSourceStack = new Array<DebugLocalMultiplayer.Client>();
	private final Array<byte[]> pendingMessageStack = new Array<byte[]>();
	private DebugLocalMultiplayer.Client myClient;

	/* orders client ids by length first, then character by character */
	private final Comparator<DebugLocalMultiplayer.Client> clientSorter = new Comparator<DebugLocalMultiplayer.Client>() {

		@Override
		public int compare(DebugLocalMultiplayer.Client leftClient, DebugLocalMultiplayer.Client rightClient) {
			String a = leftClient.getClientId(), b = rightClient.getClientId();
			// Because length is compared first, ids "B" and "AA" order "B" first even though 'A' <
			// 'B'.
			if (a.length() > b.length())
				return 1;
			if (a.length() < b.length())
				return -1;
			for (int i = 0; i < a.length(); i++) {
				char ca = a.charAt(i), cb = b.charAt(i);
				if (ca > cb)
					return 1;
				if (ca < cb)
					return -1;
			}
			return 0;
		}
	};
	private DebugLocalMultiplayer.Client masterClient;

	private SessionListener sessionListener;

	private final DebugLocalMultiplayer.Listener listener = new DebugLocalMultiplayer.Listener() {

		@Override
		public void onRoomReady(DebugLocalMultiplayer.Room room) {

			activeRoom = room;
			clientList.clear();
			clientList.addAll(room.getClients());
			// Sorting with a fixed comparator lets each window pick the same master from the same
			// client set without exchanging extra messages.
			clientList.sort(clientSorter);

			// the first client in sorted order acts as master and hands out the seed
			myClient = activeRoom.getLocalClient();
			masterClient = clientList.first();
			master = masterClient == myClient;
			masterSlaveMessaging = true;

			if (master) {

				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				// The master counts itself: registerSlaveCallback below brings the count to 1, and
				// each "OK" adds one, so in a vs1 room a single OK reaches 2 and starts the
				// session.
				slaveCallbackCounter = 0;
				seed = MathUtils.random(0, 1000);

				// The seed travels as decimal text, e.g. 427 is sent as the bytes of "427", which
				// onSeedReceived parses back.
				byte[] bytes = (seed + "").getBytes();
				for (DebugLocalMultiplayer.Client client : clientList) {
					if (client != myClient) {
						activeRoom.sendDataTo(client, bytes);
					}
				}
				registerSlaveCallback();
			}
		}

		@Override
		public void onDisconnected() {

			// Notifies the game, then drops the listener, the queued messages and the handshake
			// state, so the next room starts its count from zero.
			if (sessionListener != null) {
				sessionListener.onDisconnected();
			}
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

			boolean sendToSession = false;

			// During the handshake the master treats "OK" as a confirmation and anything else as
			// game data; a non-master takes anything from the master as the seed, replying "OK"
			// before parsing it, and passes other senders' data on.
			if (masterSlaveMessaging) {

				String obj = new String(data);

				if (master) {
					if (obj.equals("OK")) {
						registerSlaveCallback();
					} else {
						sendToSession = true;
					}
				} else {
					if (source == masterClient) {
						activeRoom.sendDataTo(source, "OK".getBytes());
						onSeedReceived(new String(data));
					} else {
						sendToSession = true;
					}
				}

			} else {
				sendToSession = true;
			}

			if (sendToSession) {
				// Without a listener the message waits in the queues; with one it is posted to the
				// application thread, where the listener is checked again because onDisconnected
				// may have set it to null before the runnable runs.
				if (sessionListener == null) {
					// kept until a session listener is set, then delivered in update()
					pendingMessageSourceStack.add(source);
					pendingMessageStack.add(data);
				} else {
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							if (sessionListener != null) {
								sessionListener.onDataReceived(source.getClientId(), data);
							}
						}
					});
				}
			}

		}

		@Override
		public void onClientDisconnected(DebugLocalMultiplayer.Client client) {
			if (sessionListener != null) {
				sessionListener.onParticipantLeft(client.getClientId());
			}
		}

	};
	/**
	 * Match seed shared by all clients: the master picks it in 0 to 1000 inclusive, and the others
	 * parse it from the master's message.
	 */
	private int seed;
	private MatchListener autoMatchListener;
	private MatchMode matchMode;
	/**
	 * One session object handed to each match listener; it reads this instance's fields, so its
	 * values follow the current room, and calls such as sendDataToAll need onRoomReady to have set
	 * activeRoom.
	 */
	private final GamesInterface.MultiplayerSession session = new GamesInterface.MultiplayerSession() {

		@Override
		public void setSessionListener(SessionListener sessionListener) {
			MultiWindowMultiplayer.this.sessionListener = sessionListener;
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
			out.clear();
			for (DebugLocalMultiplayer.Client c : clientList)
				out.add(c.getClientId());
		}

		@Override
		public MatchMode getMatchMode() {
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

	private int slaveCallbackCounter;

	private boolean masterSlaveMessaging;

	private boolean signedIn;

	/**
	 * The session starts only when the count exactly equals the mode's player total, so OKs
	 * arriving after that point do not start it again.
	 */
	private void registerSlaveCallback() {
		++slaveCallbackCounter;
		if (slaveCallbackCounter == matchMode.totalPlayerAmount) {
			startSession();
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the master's message is not a decimal
	 * integer.
	 */
	private void onSeedReceived(String string) {
		seed = Integer.parseInt(string);
		startSession();
	}

	/**
	 * Leaving handshake mode first routes later messages down the session-data path; the success
	 * callback runs later on the application thread, so autoMatchListener must still be set when
	 * it does.
	 */
	private void startSession() {
		masterSlaveMessaging = false;
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				autoMatchListener.onMatchSuccess(session);
			}
		});

	}

	@Override
	public void signIn(SignInListener listener) {
		signedIn = true;
		if (listener != null) {
			listener.onSignedIn(false);
		}
	}

	@Override
	public boolean isSignedIn() {
		return signedIn;
	}

	@Override
	public void autoMatch(final MatchListener autoMatchListener, MatchMode matchMode) {
		// Does nothing unless signIn was called; the listener and mode are stored before the room
		// is created because the room callbacks read both.
		if (signedIn) {
			this.autoMatchListener = autoMatchListener;
			this.matchMode = matchMode;
			multiplayer = new DebugLocalMultiplayer("BATTLE", matchMode.totalPlayerAmount, listener);

		}
	}

	@Override
	public void update() {
		if (multiplayer != null) {
			multiplayer.update();
			if (sessionListener != null) {
				// Queued messages are posted in arrival order and the queues are cleared only once
				// a session listener exists; until then they keep growing.
				for (int i = 0; i < pendingMessageStack.size; i++) {

					// The id and bytes are copied into finals because the runnable runs after the
					// queues have been cleared.
					final String id = pendingMessageSourceStack.get(i).getClientId();
					final byte[] message = pendingMessageStack.get(i);

					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							sessionListener.onDataReceived(id, message);
						}
					});
				}
				pendingMessageSourceStack.clear();
				pendingMessageStack.clear();
			}

		}
	}

	@Override
	public String getDisplayName() {

		// Name built from this instance's hash code, e.g. "CLIENT(12345)".
		return "CLIENT(" + hashCode() + ")";
	}

	@Override
	public void iosSetInvitesHandler(InboxListener inboxListener, MatchListener matchListener) {

	}

	@Override
	public void customizedMatch(final MatchListener matchListener, MatchMode matchMode) {
		if (signedIn) {
			// Takes the same local-room path as autoMatch, with the given listener stored as the
			// one to notify.
			this.autoMatchListener = matchListener;
			this.matchMode = matchMode;
			multiplayer = new DebugLocalMultiplayer("BATTLE", matchMode.totalPlayerAmount, listener);
		}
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
		// Does nothing if no match was ever requested.
		if (multiplayer != null) {
			multiplayer.disconnect();
		}
	}

	@Override
	public void uploadScore(String s, int i) {
	}

	@Override
	public void signOut() {
		signedIn = false;
	}

	@Override
	public void showLeaderboard(String key) {
	}

	@Override
	public void loadSavedGame(CloudListener listener) {
	}

	@Override
	public void saveGame(byte[] bytes) {
	}

}
