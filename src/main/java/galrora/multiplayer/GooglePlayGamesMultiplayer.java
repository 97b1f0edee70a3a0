/*
 * Connects the game's GamesInterface to Google Play Games on Android, covering sign-in, real-time
 * multiplayer rooms, invitations, leaderboards and Snapshot cloud saves. Each match flow
 * (autoMatch, customizedMatch, an accepted invitation) resets the shared match state and then
 * creates or joins a room, which opens the waiting room. An OK result from the waiting room makes
 * onAutoMatchResult install a SessionInitializer as multiplayerState, and the controller's
 * onSessionInitialized later replaces it with a SessionHandler. Incoming messages go to the
 * current multiplayerState on the UI thread, or wait in pendingMessageStack until a state accepts
 * them. Callbacks into the game are posted to the libGDX thread with Gdx.app.postRunnable, and
 * saves and loads block on await inside AsyncTask background threads.
 */
package galrora.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import basegameutils.GameHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import galmetia.DeltaTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GooglePlayGamesMultiplayer implements GamesInterface,
		RoomUpdateListener, RealTimeMessageReceivedListener,
		RoomStatusUpdateListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult pairs each code with its matching
	 * "shown" flag to tell which screen returned.
	 */
	private static final int RC_SELECT_PLAYERS = 886546985;
	private static final int RC_WAITING_ROOM = 886546986;
	private static final int RC_INVITATION_INBOX = 886546987;
	private static final int RC_LEADERBOARDS = 886546988;

	private final AndroidApplication application;
	private final GameHelper gameHelper;
	/**
	 * Set once a sign-in outcome has been delivered, so isSignedIn replays an earlier success to
	 * signInCallback at most once.
	 */
	private boolean autoSignInHandled;
	private boolean signedIn;
	private boolean waitingRoomShown;

	/**
	 * True while a user-started sign-in is running; signIn ignores further calls until a success
	 * or a failure clears it.
	 */
	private boolean waitForSignIn;
	private SignInListener signInCallback;

	private boolean initializing;

	private final GameHelper.GameHelperListener gameHelperSignInListener = new GameHelper.GameHelperListener() {

		@Override
		public void onSignInFailed() {
			// A failure drops the waiting callback without telling it, so its listener never hears
			// about this attempt.
			autoSignInHandled = true;
			signedIn = false;
			waitForSignIn = false;
			signInCallback = null;
		}

		@Override
		public void onSignInSucceeded() {
			signedIn = true;
			waitForSignIn = false;
			// The invitation listener is registered and the game notified only when a listener is
			// waiting; hasInvitation is read here, before posting to the libGDX thread.
			if (signInCallback != null) {
				autoSignInHandled = true;
				final SignInListener callback = signInCallback;
				signInCallback = null;
				final boolean hasInvitation = gameHelper.hasInvitation();

				Games.Invitations.registerInvitationListener(
						gameHelper.getApiClient(), invitationListener);

				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						callback.onSignedIn(hasInvitation);
					}
				});
			}
		}

	};

	private MatchMode matchMode;
	/**
	 * Filled with the room's participant ids in onAutoMatchResult and passed by reference to both
	 * session states; each match flow clears it before starting.
	 */
	private final Array<String> participantList = new Array<String>();
	/**
	 * Messages that no state has accepted yet, kept in arrival order; the list is shared with
	 * SessionHandler, so messages still queued after initialization can reach it.
	 */
	private final List<PendingMessage> pendingMessageStack = Collections
			.synchronizedList(new ArrayList<PendingMessage>());

	/**
	 * Handed to the session states, which call back through it to send data and to report session
	 * start, failure and user exit.
	 */
	private final MultiplayerController multiplayerController = new MultiplayerController() {

		@Override
		public void sendMessage(final String destination, final byte[] data) {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread using the room current at send time; the null argument
					// passes no sent-callback.
					Games.RealTimeMultiplayer.sendReliableMessage(
							gameHelper.getApiClient(),
							null, data, activeRoom.getRoomId(), destination);
				}
			});
		}

		@Override
		public void onSessionInitialized(final int seed) {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The handler takes over from the initializer with the local participant id,
					// the seed, and the same participant and pending-message lists.
					final SessionHandler sessionHandler = new SessionHandler(
							application,
							multiplayerController,
							activeRoom
									.getParticipantId(Games.Players
											.getCurrentPlayerId(gameHelper
													.getApiClient())),
							matchMode, seed, participantList,
							pendingMessageStack);
					multiplayerState = sessionHandler;
					initializing = false;
					// The match listener is told only after multiplayerState and initializing have
					// been updated, so the game sees a finished session.
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							autoMatchListener.onMatchSuccess(sessionHandler
									.getSession());
						}
					});
				}
			});
		}

		@Override
		public void onSessionInitializationFailed() {
			handleAutoMatchFailure();
		}

		@Override
		public void onSessionFailed() {
			// The code in the toast shows the stage that failed: "#1" with no state, "#2" in a
			// SessionHandler, "#3" in any other state such as the SessionInitializer.
			String infoCode;
			if (multiplayerState == null) {
				infoCode = "#1";
			} else {
				if (multiplayerState instanceof SessionHandler) {
					infoCode = "#2";
				} else {
					infoCode = "#3";
				}
			}
			multiplayerState = null;
			showDisconnectMessage(infoCode);
			leaveRoom();
		}

		@Override
		public void onSessionUserExit() {
			// A user exit leaves the room without the disconnect toast.
			leaveRoom();
		}

	};

	private MultiplayerState multiplayerState;

	private Room activeRoom;

	private MatchListener autoMatchListener;

	private boolean invitationsShown;

	private InboxListener inboxListener;

	private boolean hasInvitations;

	/**
	 * Only raises a flag for hasInvitations(); androidShowInbox and acceptInvitation clear it, and
	 * removed invitations are not tracked.
	 */
	private final OnInvitationReceivedListener invitationListener = new OnInvitationReceivedListener() {

		@Override
		public void onInvitationRemoved(String invitationId) {
		}

		@Override
		public void onInvitationReceived(Invitation invitation) {
			hasInvitations = true;
		}
	};

	public GooglePlayGamesMultiplayer(AndroidApplication application) {
		this.application = application;
		gameHelper = new GameHelper(application, 11);
		// Automatic sign-in attempts are limited to zero; signIn starts the flow explicitly
		// through beginUserInitiatedSignIn.
		gameHelper.setMaxAutoSignInAttempts(0);
		gameHelper.setup(gameHelperSignInListener);
	}

	/**
	 * Lifecycle hooks forwarded to GameHelper, with the application passed as the activity.
	 */
	public void onStart() {
		gameHelper.onStart(application);
	}

	public void onStop() {
		gameHelper.onStop();
	}

	/**
	 * The placement code is appended to the text, e.g. "#900" gives "...Please try again(ERROR
	 * #900)".
	 */
	private void showDisconnectMessage(String placement) {
		Toast.makeText(
				application,
				"Disconnected from the server. Please try again" + "(ERROR "
						+ placement + ")", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shared failure path: it clears the session state, reports onMatchFailed(false) on the libGDX
	 * thread and leaves the room. A user cancel in onActivityResult reports true instead.
	 */
	private void handleAutoMatchFailure() {
		multiplayerState = null;
		initializing = false;
		showDisconnectMessage("#900");
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				autoMatchListener.onMatchFailed(false);
			}
		});
		leaveRoom();
	}

	/**
	 * The leave request goes out only while the client is connected, but activeRoom is cleared
	 * either way.
	 */
	private void leaveRoom() {
		if (activeRoom != null) {
			if (gameHelper.getApiClient().isConnected()) {
				Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(),
						this, activeRoom.getRoomId());
			}
			activeRoom = null;
		}
	}

	public void onActivityResult(int request, int response, Intent data) {
		// GameHelper sees every result first; the match flows then act only on a code whose own
		// "shown" flag is set, so a result that arrives without its screen open is ignored.
		gameHelper.onActivityResult(request, response, data);
		if (waitingRoomShown && request == RC_WAITING_ROOM) {
			waitingRoomShown = false;
			// OK continues the match; a cancel or a left-room result ends it as a user cancel. Any
			// other response only clears waitingRoomShown.
			if (response == Activity.RESULT_OK) {
				onAutoMatchResult();
			} else if (response == Activity.RESULT_CANCELED
					|| response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				initializing = false;
				leaveRoom();
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						autoMatchListener.onMatchFailed(true);
					}
				});
			}
		} else if (invitationsShown && request == RC_INVITATION_INBOX) {
			invitationsShown = false;
			if (response == Activity.RESULT_OK) {
				// The chosen invitation is joined at once, then the inbox listener is notified on
				// the libGDX thread.
				final Invitation invitation = data.getExtras().getParcelable(
						Multiplayer.EXTRA_INVITATION);
				acceptInvitation(invitation);
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						inboxListener.onAcceptedInvitation();
					}
				});
			}
		} else if (selectPlayersShown && request == RC_SELECT_PLAYERS) {
			selectPlayersShown = false;
			// Any result other than OK from the player picker is reported as a cancel, and no room
			// is created.
			if (response != Activity.RESULT_OK) {
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						autoMatchListener.onMatchFailed(true);
					}
				});
				return;
			}
			ArrayList<String> invitees = data
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			int minAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			Bundle autoMatchCriteria = null;
			// Auto-match slots are added only if the picker asked for at least one; e.g. min 1 and
			// max 1 adds one random player, with exclusive bitmask 0.
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			RoomConfig roomConfig = roomConfigBuilder.build();
			// The outcome arrives in onRoomCreated, which opens the waiting room.
			Games.RealTimeMultiplayer.create(gameHelper.getApiClient(),
					roomConfig);
		}
	}

	private boolean selectPlayersShown;

	@Override
	public void signIn(SignInListener signInListener) {
		// If already signed in, the listener is answered at once on the caller's thread with false
		// for hasInvitation. If a sign-in is already running, the new listener is dropped.
		if (signedIn) {
			if (signInListener != null) {
				signInListener.onSignedIn(false);
			}
		} else if (!waitForSignIn) {
			waitForSignIn = true;
			signInCallback = signInListener;
			application.runOnUiThread(runSignIn);
		}
	}

	@Override
	public boolean isSignedIn() {
		// Replays a success that happened with no callback set, for example one stored later by
		// androidSetupAutoSignIn. The flag is set first so that only one replay is queued.
		if (signedIn && !autoSignInHandled) {
			autoSignInHandled = true;
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gameHelperSignInListener.onSignInSucceeded();
				}
			});
		}
		return signedIn;
	}

	@Override
	public String getDisplayName() {
		// Falls back to "Player" when the API client is not connected.
		return gameHelper.getApiClient().isConnected() ? Games.Players
				.getCurrentPlayer(gameHelper.getApiClient()).getDisplayName()
				: "Player";
	}

	private final Runnable runSignIn = new Runnable() {

		@Override
		public void run() {
			gameHelper.beginUserInitiatedSignIn();
		}
	};

	@Override
	public void autoMatch(final MatchListener autoMatchListener,
			final MatchMode matchMode) {
		this.autoMatchListener = autoMatchListener;
		this.matchMode = matchMode;

		// Resets the match state so that nothing from an earlier match reaches the new session.
		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;

		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Exactly totalPlayerAmount - 1 random opponents, e.g. a four-player mode gives
				// min = max = 3, with exclusive bitmask 0.
				Bundle autoMatch = RoomConfig.createAutoMatchCriteria(
						matchMode.totalPlayerAmount - 1, matchMode.totalPlayerAmount - 1,
						0L);
				RoomConfig roomConfig = makeBasicRoomConfigBuilder()
						.setAutoMatchCriteria(autoMatch).build();
				Games.RealTimeMultiplayer.create(gameHelper.getApiClient(),
						roomConfig);
			}
		});
	}

	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		// This object serves as the room update, message and room status listener for every room
		// it creates or joins.
		return RoomConfig.builder(this).setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}

	private void onAutoMatchResult() {
		// A waiting room that returns OK while no room is known is treated as a failure.
		if (activeRoom == null) {
			handleAutoMatchFailure();
		} else {
			final ArrayList<String> participants = activeRoom
					.getParticipantIds();
			for (String participantId : participants) {
				participantList.add(participantId);
			}

			multiplayerState = new SessionInitializer(
					application,
					multiplayerController,
					activeRoom.getParticipantId(Games.Players
							.getCurrentPlayerId(gameHelper.getApiClient())),
					participantList);
			// Replays queued messages into the new state. After a removal, i-- makes sure the
			// element that moves into slot i is not skipped: with [a, b], accepting a moves b to
			// index 0, and i goes to -1 and then back to 0.
			for (int i = 0; i < pendingMessageStack.size(); i++) {
				PendingMessage pendingMessage = pendingMessageStack.get(i);
				if (multiplayerState.handleMessageReceived(
						pendingMessage.source, pendingMessage.data)) {
					pendingMessageStack.remove(i);
					i--;
				}
			}
		}
	}

	@Override
	public void onRealTimeMessageReceived(final RealTimeMessage realTimeMessage) {
		// Sender and data are read on the callback thread; handling is posted to the UI thread,
		// where multiplayerState is read and changed. Messages that no state exists for, or that
		// the state rejects, are queued.
		final String messageSource = realTimeMessage.getSenderParticipantId();
		final byte[] messageData = realTimeMessage.getMessageData();
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (multiplayerState == null) {
					pendingMessageStack.add(new PendingMessage(messageSource,
							messageData));
				} else if (!multiplayerState.handleMessageReceived(
						messageSource, messageData)) {
					pendingMessageStack.add(new PendingMessage(messageSource,
							messageData));
				}
			}
		});
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// OK opens the waiting room; any other status ends the match through the failure path on
		// the UI thread.
		activeRoom = room;
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			showWaitingRoom();
		} else {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleAutoMatchFailure();
				}
			});
		}
	}

	@Override
	public void onJoinedRoom(int statusCode, final Room room) {
		// Both this assignment and showWaitingRoom post to the UI thread, so activeRoom is set
		// before the waiting-room intent reads it.
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});

		if (statusCode == GamesStatusCodes.STATUS_OK) {
			showWaitingRoom();
		} else {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleAutoMatchFailure();
				}
			});
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = null;
			}
		});
	}

	@Override
	public void onRoomConnected(int statusCode, final Room room) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
		// Only a failure needs handling here; success continues through the waiting room's result.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleAutoMatchFailure();
				}
			});
		}
	}

	@Override
	public void onConnectedToRoom(final Room room) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onDisconnectedFromRoom(final Room room) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
				// initializing is true from the start of a match until the session starts or
				// fails, so only a disconnect during setup counts as a match failure.
				if (initializing) {
					handleAutoMatchFailure();
				}
			}
		});
	}

	@Override
	public void onP2PConnected(String participantId) {

	}

	@Override
	public void onP2PDisconnected(String participantId) {

	}

	/**
	 * This and the peer and room callbacks below only keep activeRoom current, assigning it on the
	 * UI thread.
	 */
	@Override
	public void onPeerDeclined(final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerInvitedToRoom(final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerJoined(final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerLeft(final Room room, final List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
				if (multiplayerState != null) {
					// Each participant who left is reported to the current state, but only once a
					// state exists.
					for (int j = 0; j < participantIds.size(); j++) {
						multiplayerState
								.handlePlayerLeft(participantIds.get(j));
					}
				}
			}
		});
	}

	@Override
	public void onPeersConnected(final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeersDisconnected(final Room room,
			List<String> participantIds) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onRoomAutoMatching(final Room room) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onRoomConnecting(final Room room) {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activeRoom = room;
			}
		});
	}

	private void showWaitingRoom() {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitingRoomShown = true;
				// Integer.MAX_VALUE as the minimum number of participants to start means the
				// waiting room never offers to start with a partial room.
				Intent intent = Games.RealTimeMultiplayer
						.getWaitingRoomIntent(gameHelper.getApiClient(),
								activeRoom, Integer.MAX_VALUE);
				application.startActivityForResult(intent, RC_WAITING_ROOM);
			}
		});
	}

	private void showSelectPlayersUi() {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				selectPlayersShown = true;
				// The picker asks for exactly totalPlayerAmount - 1 opponents, the same count
				// autoMatch uses.
				Intent intent = Games.RealTimeMultiplayer
						.getSelectOpponentsIntent(gameHelper.getApiClient(),
								matchMode.totalPlayerAmount - 1,
								matchMode.totalPlayerAmount - 1);
				application.startActivityForResult(intent, RC_SELECT_PLAYERS);
			}
		});
	}

	private void showInvitations() {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				invitationsShown = true;
				Intent intent = Games.Invitations
						.getInvitationInboxIntent(gameHelper.getApiClient());
				application.startActivityForResult(intent, RC_INVITATION_INBOX);
			}
		});
	}

	@Override
	public void iosSetInvitesHandler(InboxListener inboxListener,
			MatchListener matchingViewListener) {
	}

	@Override
	public void update() {
		// Only a SessionHandler gets per-frame updates; while the initializer is active, nothing
		// is updated.
		if (multiplayerState != null
				&& multiplayerState instanceof SessionHandler) {
			((SessionHandler) multiplayerState).update();
		}
	}

	@Override
	public void customizedMatch(MatchListener matchListener, MatchMode matchMode) {
		// Same reset as autoMatch, but the room is created in onActivityResult once the player
		// picker returns.
		autoMatchListener = matchListener;
		this.matchMode = matchMode;

		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;
		showSelectPlayersUi();
	}

	@Override
	public void androidShowInbox(InboxListener inboxListener,
			MatchListener matchingViewListener) {
		// The match listener is stored so that a match from an accepted invitation reports through
		// it; both invitation flags are cleared as soon as the inbox opens.
		autoMatchListener = matchingViewListener;
		this.inboxListener = inboxListener;
		showInvitations();
		gameHelper.clearInvitation();
		hasInvitations = false;
	}

	@Override
	public boolean hasInvitations() {
		// True for an invitation stored by GameHelper (counted only when signed in) or one
		// received by the listener.
		return (signedIn && gameHelper.hasInvitation()) || hasInvitations;
	}

	private void acceptInvitation(Invitation invitation) {
		// Player count is open auto-match slots plus current participants, e.g. 2 participants and
		// 2 open slots give MatchMode.valueOf(4).
		int playerAmount = invitation.getAvailableAutoMatchSlots()
				+ invitation.getParticipants().size();
		matchMode = MatchMode.valueOf(playerAmount);

		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;
		RoomConfig roomConfig = makeBasicRoomConfigBuilder()
				.setInvitationIdToAccept(invitation.getInvitationId()).build();
		// The join outcome arrives in onJoinedRoom.
		Games.RealTimeMultiplayer.join(gameHelper.getApiClient(), roomConfig);
		gameHelper.clearInvitation();
		hasInvitations = false;
	}

	@Override
	public void leave() {
		application.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				leaveRoom();
			}
		});
	}

	@Override
	public void uploadScore(String leaderboardId, int score) {
		// Scores submitted while signed out are dropped without notice.
		if (signedIn) {
			Games.Leaderboards.submitScore(gameHelper.getApiClient(),
					leaderboardId, score);
		}
	}

	@Override
	public void showLeaderboard(final String id) {
		if (signedIn) {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					application.startActivityForResult(Games.Leaderboards
							.getLeaderboardIntent(gameHelper.getApiClient(),
									id), RC_LEADERBOARDS);
				}
			});
		}
	}

	@Override
	public void signOut() {
		if (signedIn) {
			application.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread; signedIn is cleared only there, and autoSignInHandled
					// is left as it was.
					Games.Invitations
							.unregisterInvitationListener(gameHelper
									.getApiClient());
					gameHelper.signOut();
					signedIn = false;
				}
			});
		}
	}

	@Override
	public void androidSetupAutoSignIn(SignInListener signinListener,
			DeltaTime deltaTime) {
		// Only stores the listener; a later isSignedIn call delivers any earlier success to it.
		signInCallback = signinListener;
	}

	@Override
	public void loadSavedGame(final CloudListener cloudListener) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// await blocks, so the open runs on the AsyncTask thread; false means a missing
				// "autosave" is not created.
				Snapshots.OpenSnapshotResult result = Games.Snapshots
						.open(gameHelper.getApiClient(), "autosave", false)
						.await();
				if (result.getStatus().isSuccess()
						|| result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					// A conflict status is also accepted, because processSnapshotOpenResult
					// resolves it before returning.
					Snapshot snapshot = processSnapshotOpenResult(result);
					if (snapshot != null) {
						try {
							final byte[] bytes = snapshot
									.getSnapshotContents().readFully();
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									cloudListener.onRestored(bytes);
								}
							});
						} catch (IOException e) {
							Log.e("GalroRa", "Error while reading Snapshot.",
									e);
						}
						// The contents were only read, so the snapshot is discarded rather than
						// committed.
						Games.Snapshots.discardAndClose(
								gameHelper.getApiClient(), snapshot);
					} else {
						return result.getStatus().getStatusCode();
					}
				} else {
					Log.e("GalroRa", "Error while loading: "
							+ result.getStatus().getStatusCode());
				}
				return result.getStatus().getStatusCode();
			}
		}.execute();
	}

	@Override
	public void saveGame(final byte[] data) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// true creates the "autosave" snapshot if it does not exist yet.
				Snapshots.OpenSnapshotResult result = Games.Snapshots
						.open(gameHelper.getApiClient(), "autosave", true)
						.await();
				if (result.getStatus().isSuccess()
						|| result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					Snapshot snapshot = processSnapshotOpenResult(result);
					if (snapshot != null) {
						// Overwrites the contents with data and commits them with the "Autosave"
						// description.
						snapshot.getSnapshotContents().writeBytes(data);
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
								.setDescription("Autosave").build();
						Games.Snapshots.commitAndClose(
								gameHelper.getApiClient(), snapshot,
								metadataChange);
					} else {
						return result.getStatus().getStatusCode();
					}
				} else {
					Log.e("GalroRa", "Error while loading: "
							+ result.getStatus().getStatusCode());
				}
				return result.getStatus().getStatusCode();
			}
		}.execute();
	}

	/**
	 * Returns the opened snapshot for OK or contents-unavailable, the resolved winner for a
	 * conflict, and null for any other status.
	 */
	private Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result) {
		int status = result.getStatus().getStatusCode();
		Snapshot snapshot = null;
		if (status == GamesStatusCodes.STATUS_OK) {
			snapshot = result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			snapshot = result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			Snapshot conflictSnapshot = result.getSnapshot();
			snapshot = result.getConflictingSnapshot();
			// Resolve between conflicts by selecting the newest of the
			// conflicting snapshots.

			if (snapshot.getMetadata().getLastModifiedTimestamp() <= conflictSnapshot
					.getMetadata().getLastModifiedTimestamp()) {
				snapshot = conflictSnapshot;
			}

			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
					.resolveConflict(gameHelper.getApiClient(),
							result.getConflictId(), snapshot).await();

			// A failed resolution only shows a toast; the chosen snapshot is still returned and
			// used by the caller.
			if (resolveResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
				application.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(application,
								"Failed to resolve autosave conflict",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		return snapshot;
	}

}
