/*
 * Connects the game's GamesInterface to Google Play Games services on Android, covering sign-in
 * through GameHelper, real-time multiplayer rooms, invitations, leaderboards and snapshot cloud
 * saves. Calls from the game are moved onto the Android UI thread with runOnUiThread, and results
 * go back to game listeners through Gdx.app.postRunnable. A match runs from autoMatch,
 * customizedMatch or an accepted invitation, through room creation or joining and the waiting-room
 * screen, to onActivityResult and onAutoMatchResult, which installs a SessionInitializer. A
 * SessionHandler replaces it once the controller reports onSessionInitialized, and update() then
 * drives it. Each match start resets activeRoom-related state, the participant list and the queue
 * of messages that arrived before a state could take them.
 */
package com.meltevel.battlegame;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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
import com.google.example.games.basegameutils.GameHelper;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.bindings.PendingMessage;
import com.meltevel.battlegame.multiplayer.MultiplayerController;
import com.meltevel.battlegame.multiplayer.MultiplayerState;
import com.meltevel.battlegame.multiplayer.SessionHandler;
import com.meltevel.battlegame.multiplayer.SessionInitializer;
import com.meltevel.utils.DeltaTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the room, message and room-status listener interfaces itself, so every room config
 * and leave call passes this object as the listener.
 */
public final class GooglePlayGamesAndroid implements GamesInterface, RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener {
	private final GameHelper gameHelper;
	/**
	 * Success marks the player signed in, but only when a callback is pending does it register the
	 * invitation listener and deliver the callback on the game thread.
	 */
	private final GameHelper.GameHelperListener gameHelperSignInListener = new GameHelper.GameHelperListener() {

		@Override
		public void onSignInSucceeded () {
			signedIn = true;
			waitForSignIn = false;
			if (signInCallback != null) {
				autoSignInHandled = true;
				// The callback is copied and cleared before posting, so the posted runnable uses
				// this one even if signIn stores a new one meanwhile.
				final SignInListener callback = signInCallback;
				signInCallback = null;
				// Read here, before posting, so the callback sees the invitation state at sign-in
				// time.
				final boolean hasInvitation = gameHelper.hasInvitation();
				Games.Invitations.registerInvitationListener(gameHelper.getApiClient(), invitationListener);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						callback.onSignedIn(hasInvitation);
					}
				});
			}
		}

		@Override
		public void onSignInFailed () {
			// The pending callback is dropped without being called; clearing waitForSignIn lets a
			// later signIn start a new attempt.
			autoSignInHandled = true;
			signedIn = false;
			waitForSignIn = false;
			signInCallback = null;
		}
	};

	private final AndroidApplication application;

	public GooglePlayGamesAndroid (AndroidApplication application) {
		this.application = application;
		gameHelper = new GameHelper(application, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS | GameHelper.CLIENT_SNAPSHOT);
		gameHelper.setMaxAutoSignInAttempts(0);
		// setup comes after the helper's configuration so the listener is attached to the
		// configured helper.
		gameHelper.setup(gameHelperSignInListener);
	}

	/**
	 * Must be forwarded from the activity's onStart; onStop likewise, so the helper connects and
	 * disconnects with the activity.
	 */
	public void onStart () {
		gameHelper.onStart(application);
	}

	public void onStop () {
		gameHelper.onStop();
	}
	
	/**
	 * The error tag is appended to the text, for example "#900" from handleAutoMatchFailure or
	 * "#1" to "#3" from onSessionFailed.
	 */
	private void showDisconnectMessage (String error) {
		Toast.makeText(application, "Disconnected from the server. Please try again(ERROR " + error + ")", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Resets match state, then reports failure with false, unlike the user-cancel paths in
	 * onActivityResult which pass true, and finally leaves any room.
	 */
	private void handleAutoMatchFailure () {
		multiplayerState = null;
		initializing = false;
		showDisconnectMessage("#900");
		
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				autoMatchListener.onMatchFailed(false);
			}
		});
		
		leaveRoom();
	}
	
	/**
	 * activeRoom is nulled even when the client is disconnected and no leave request is sent, so
	 * repeated calls do nothing.
	 */
	private void leaveRoom () {
		if (activeRoom != null) {
			if (gameHelper.getApiClient().isConnected()) {
				Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(), (RoomUpdateListener)this, activeRoom.getRoomId());
			}
			activeRoom = null;
		}
	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each is
	 * paired with a flag set when this class opened that screen.
	 */
	private static final int RC_WAITING_ROOM = 886546986;
	private static final int RC_SELECT_PLAYERS = 886546985;
	private static final int RC_INVITATION_INBOX = 886546987;
	private boolean waitingRoomShown;
	private boolean selectPlayersShown;
	private boolean invitationsShown;
	private boolean hasInvitations;
	private static final int RC_LEADERBOARDS = 886546988;

	/**
	 * Must be forwarded from the activity; the helper sees every result first so sign-in
	 * resolution screens are handled before the multiplayer branches.
	 */
	public void onActivityResult (int request, int response, Intent data) {
		gameHelper.onActivityResult(request, response, data);
		
		if (waitingRoomShown && request == RC_WAITING_ROOM) {
			waitingRoomShown = false;
			
			// OK means the room is ready to play; cancel or leaving the room abandons the match,
			// and any other response code is ignored here.
			if (response == Activity.RESULT_OK) {
				onAutoMatchResult();
			} else if (response == Activity.RESULT_CANCELED || response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				initializing = false;
				leaveRoom();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						autoMatchListener.onMatchFailed(true);
					}
				});
			}
		} else if (invitationsShown && request == RC_INVITATION_INBOX) {
			invitationsShown = false;
			
			if (response == Activity.RESULT_OK) {
				// The chosen invitation is joined through acceptInvitation, and the inbox listener
				// is notified afterwards on the game thread.
				Invitation ivt = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
				acceptInvitation(ivt);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						inboxListener.onAcceptedInvitation();
					}
				});
			}
		} else if (selectPlayersShown && request == RC_SELECT_PLAYERS) {
			selectPlayersShown = false;
			
			// Any non-OK result from the opponent picker counts as a user cancel and is reported
			// with true.
			if (response != Activity.RESULT_OK) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						autoMatchListener.onMatchFailed(true);
					}
				});
			} else {
				final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
				int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
				int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
				final Bundle autoMatchCriteria;
				// A minimum of zero means the user asked for no auto-match slots, so criteria stay
				// null; picking one friend plus two auto-match slots gives a minimum of 2 and
				// criteria built from (2, max, 0), where 0 is the exclusive bit mask.
				if (minAutoMatchPlayers > 0) {
					autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
				} else {
					autoMatchCriteria = null;
				}

				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				
				roomConfigBuilder.addPlayersToInvite(invitees);
				if (autoMatchCriteria != null) {
					roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
				}
				RoomConfig roomConfig = roomConfigBuilder.build();
				// The outcome arrives in onRoomCreated, which opens the waiting room on success.
				Games.RealTimeMultiplayer.create(gameHelper.getApiClient(), roomConfig);
			}
		}
	}

	private boolean signedIn;
	/**
	 * Set while a user-initiated sign-in is running, so further signIn calls are ignored until it
	 * succeeds or fails.
	 */
	private boolean waitForSignIn;
	/**
	 * Keeps the success handling from running twice when isSignedIn finds the helper already
	 * connected.
	 */
	private boolean autoSignInHandled;
	private SignInListener signInCallback;
	/**
	 * One shared runnable, posted by signIn each time an attempt starts.
	 */
	private final Runnable runSignIn = new Runnable() {
		@Override
		public void run () {
			gameHelper.beginUserInitiatedSignIn();
		}
	};

	/**
	 * When already signed in, the listener is called at once on the caller's thread with false for
	 * invitations; while an attempt is pending the new listener is dropped.
	 */
	@Override
	public void signIn (SignInListener signInListener) {
		if (signedIn) {
			if (signInListener != null) {
				signInListener.onSignedIn(false);
			}
		} else if (!waitForSignIn) {
			signInCallback = signInListener;
			waitForSignIn = true;
			application.runOnUiThread(runSignIn);
		}
	}

	/**
	 * If the helper connected without the success handling having run, it is replayed once on the
	 * UI thread so a callback stored by androidSetupAutoSignIn is delivered; the flag is set first
	 * so repeated polling posts it only once.
	 */
	@Override
	public boolean isSignedIn () {
		if (signedIn && !autoSignInHandled) {
			autoSignInHandled = true;
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					gameHelperSignInListener.onSignInSucceeded();
				}
			});
		}
		return signedIn;
	}

	@Override
	public String getDisplayName () {
		// Falls back to "Player" when the client is not connected.
		return gameHelper.getApiClient().isConnected() ? Games.Players.getCurrentPlayer(gameHelper.getApiClient()).getDisplayName() : "Player";
	}

	/**
	 * Receives the result of all three match entry points, including invitations accepted from the
	 * inbox.
	 */
	private MatchListener autoMatchListener;
	private MatchMode matchMode;
	private Room activeRoom;
	/**
	 * Null before a match is ready, then a SessionInitializer, then a SessionHandler once the
	 * session id is agreed.
	 */
	private MultiplayerState multiplayerState;
	/**
	 * True from a match start until the session is initialized or fails; onDisconnectedFromRoom
	 * uses it to treat a drop during setup as a match failure.
	 */
	private boolean initializing;
	
	/**
	 * Filled from the room in onAutoMatchResult and shared by reference with both session stages.
	 */
	private final Array<String> participantList = new Array<String>();
	/**
	 * Cleared by the match entry points and appended to by UI-thread runnables, hence the
	 * synchronized wrapper; it is also handed to SessionHandler.
	 */
	private final List<PendingMessage> pendingMessageStack = Collections.synchronizedList(new ArrayList<PendingMessage>());
	
	/**
	 * Given to both session stages so they can send messages and report initialization, failure
	 * and user exit back here.
	 */
	private final MultiplayerController multiplayerController = new MultiplayerController() {
		@Override
		public void sendMessage (final String dest, final byte[] data) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Games.RealTimeMultiplayer.sendReliableMessage(gameHelper.getApiClient(), null, data, activeRoom.getRoomId(), dest);
				}
			});
		}

		@Override
		public void onSessionInitializationFailed () {
			handleAutoMatchFailure();
		}

		@Override
		public void onSessionInitialized (final int sessionId) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					final SessionHandler state = new SessionHandler(application, multiplayerController,
						activeRoom.getParticipantId(Games.Players.getCurrentPlayerId(gameHelper.getApiClient())), matchMode, sessionId, participantList, pendingMessageStack);
					multiplayerState = state;
					initializing = false;
					
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run () {
							autoMatchListener.onMatchSuccess(state.getSession());
						}
					});
				}
			});
		}

		@Override
		public void onSessionFailed () {
			String errorCode;
			if (multiplayerState == null) {
				errorCode = "#1";
			} else if (multiplayerState instanceof SessionHandler) {
				errorCode = "#2";
			} else {
				errorCode = "#3";
			}
			
			multiplayerState = null;
			showDisconnectMessage(errorCode);
			leaveRoom();
		}

		@Override
		public void onSessionUserExit () {
			leaveRoom();
		}
	};

	/**
	 * Registered after sign-in succeeds; a received invitation only raises the flag read by
	 * hasInvitations, and removals are ignored.
	 */
	private final OnInvitationReceivedListener invitationListener = new OnInvitationReceivedListener() {
		@Override
		public void onInvitationRemoved (String invitationId) {
		}

		@Override
		public void onInvitationReceived (Invitation invitation) {
			hasInvitations = true;
		}
	};

	@Override
	public void autoMatch (final MatchListener listener, final MatchMode mode) {
		autoMatchListener = listener;
		matchMode = mode;
		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;
		
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(mode.totalPlayerAmount - 1, mode.totalPlayerAmount - 1, 0);
				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
				RoomConfig roomConfig = roomConfigBuilder.build();
				Games.RealTimeMultiplayer.create(gameHelper.getApiClient(), roomConfig);
			}
		});
	}

	/**
	 * Every room config starts here, so this object receives room updates, messages and status
	 * changes for any room it creates or joins.
	 */
	private RoomConfig.Builder makeBasicRoomConfigBuilder () {
		return RoomConfig.builder((RoomUpdateListener)this)
				.setMessageReceivedListener((RealTimeMessageReceivedListener)this).setRoomStatusUpdateListener((RoomStatusUpdateListener)this);
	}
	
	/**
	 * Runs after the waiting room returns OK; without an active room the match is treated as
	 * failed.
	 */
	private void onAutoMatchResult () {
		if (activeRoom != null) {
			// The room's full participant id list is copied, and the local player's own id is
			// looked up separately for the initializer.
			ArrayList<String> participants = activeRoom.getParticipantIds();
			
			for (String player : participants) {
				participantList.add(player);
			}
			
			multiplayerState = new SessionInitializer(application, multiplayerController, 
					activeRoom.getParticipantId(Games.Players.getCurrentPlayerId(gameHelper.getApiClient())), participantList);
			
			// replay messages that arrived before the session state existed
			for (int i = 0; i < pendingMessageStack.size(); i++) {
				PendingMessage message = pendingMessageStack.get(i);
				if (multiplayerState.handleMessageReceived(message.source, message.data)) {
					// Messages the state accepts are removed and i is stepped back to stay on the
					// element that shifted down; with a queue of a, b, c and a accepted, b moves
					// to index 0 and is read next. Declined messages stay queued.
					pendingMessageStack.remove(i);
					i--;
				}
			}
		} else {
			handleAutoMatchFailure();
		}
	}

	@Override
	public void onRealTimeMessageReceived (RealTimeMessage message) {
		final String messageSource = message.getSenderParticipantId();
		final byte[] messageData = message.getMessageData();
		
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				if (multiplayerState == null) {
					pendingMessageStack.add(new PendingMessage(messageSource, messageData));
				} else if (!multiplayerState.handleMessageReceived(messageSource, messageData)) {
					pendingMessageStack.add(new PendingMessage(messageSource, messageData));
				}
			}
		});
	}
	
	@Override
	public void onRoomCreated (int status, Room room) {
		activeRoom = room;
		
		if (status == GamesStatusCodes.STATUS_OK) {
			showWaitingRoom();
		} else {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					handleAutoMatchFailure();
				}
			});
		}
	}
	
	@Override
	public void onJoinedRoom (int statusCode, Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
		
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			showWaitingRoom();
		} else {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					handleAutoMatchFailure();
				}
			});
		}
	}
	
	@Override
	public void onLeftRoom (int statusCode, String roomId) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = null;
			}
		});
	}

	@Override
	public void onRoomConnected (int statusCode, Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
		
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					handleAutoMatchFailure();
				}
			});
		}
	}
	
	@Override
	public void onConnectedToRoom (final Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onDisconnectedFromRoom (final Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;

				// A disconnect while the match is still being set up ends it as a failure; after
				// initialization only the room is updated.
				if (initializing) {
					handleAutoMatchFailure();
				}
			}
		});
	}

	@Override
	public void onP2PConnected (String participantId) {
	}

	@Override
	public void onP2PDisconnected (String participantId) {
	}
	
	@Override
	public void onPeerDeclined (final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerInvitedToRoom (final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerJoined (final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeerLeft (final Room room, final List<String> peers) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;

				// Each departed participant id is passed to whichever session stage is active;
				// with no state yet the departure is not recorded.
				if (multiplayerState != null) {
					for (int i = 0; i < peers.size(); i++) {
						multiplayerState.handlePlayerLeft(peers.get(i));
					}
				}
			}
		});
	}

	@Override
	public void onPeersConnected (final Room room, List<String> participantIds) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onPeersDisconnected (final Room room, List<String> peers) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onRoomAutoMatching (final Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}

	@Override
	public void onRoomConnecting (final Room room) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				activeRoom = room;
			}
		});
	}
	
	/**
	 * Integer.MAX_VALUE as the minimum makes the waiting room wait for every participant before
	 * returning; the flag is set just before launching so the result is recognized.
	 */
	private void showWaitingRoom () {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				waitingRoomShown = true;
				Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(gameHelper.getApiClient(), activeRoom, Integer.MAX_VALUE);
				application.startActivityForResult(i, RC_WAITING_ROOM);
			}
		});
	}
	
	private void showSelectPlayersUi () {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				selectPlayersShown = true;
				// Minimum and maximum are both one less than the mode's player count, so the user
				// must fill every opponent slot.
				Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), matchMode.totalPlayerAmount - 1, matchMode.totalPlayerAmount - 1);
				application.startActivityForResult(i, RC_SELECT_PLAYERS);
			}
		});
	}

	private void showInvitations () {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				invitationsShown = true;
				Intent i = Games.Invitations.getInvitationInboxIntent(gameHelper.getApiClient());
				application.startActivityForResult(i, RC_INVITATION_INBOX);
			}
		});
	}

	@Override
	public void update () {
		if (multiplayerState != null && multiplayerState instanceof SessionHandler) {
			final SessionHandler mpState = (SessionHandler)multiplayerState;
			mpState.update();
		}
	}

	@Override
	public void customizedMatch (MatchListener listener, MatchMode mode) {
		autoMatchListener = listener;
		matchMode = mode;
		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;
		
		showSelectPlayersUi();
	}

	@Override
	public void androidShowInbox (InboxListener listener, MatchListener matchListener) {
		autoMatchListener = matchListener;
		inboxListener = listener;
		showInvitations();
		gameHelper.clearInvitation();
		hasInvitations = false;
	}

	@Override
	public void iosSetInvitesHandler (InboxListener listener, MatchListener matchListener) {
	}

	@Override
	public boolean hasInvitations () {
		return (signedIn && gameHelper.hasInvitation()) || hasInvitations;
	}

	private InboxListener inboxListener;

	/**
	 * Runs inside onActivityResult on the UI thread; the player count is open auto-match slots
	 * plus listed participants, so 2 participants and 2 slots give MatchMode.valueOf(4).
	 */
	private void acceptInvitation (Invitation invitation) {
		int playersAmount = invitation.getAvailableAutoMatchSlots() + invitation.getParticipants().size();
		matchMode = MatchMode.valueOf(playersAmount);
		multiplayerState = null;
		pendingMessageStack.clear();
		participantList.clear();
		initializing = true;
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
		Games.RealTimeMultiplayer.join(gameHelper.getApiClient(), roomConfigBuilder.build());
		gameHelper.clearInvitation();
		hasInvitations = false;
	}

	@Override
	public void leave () {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				leaveRoom();
			}
		});
	}

	@Override
	public void uploadScore (String leaderboardId, int score) {
		if (signedIn) {
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderboardId, score);
		}
	}

	@Override
	public void showLeaderboard (final String id) {
		if (signedIn) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					application.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), id), RC_LEADERBOARDS);
				}
			});
		}
	}

	@Override
	public void signOut () {
		if (signedIn) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					// The invitation listener is unregistered while the client is still connected,
					// before signing out.
					Games.Invitations.unregisterInvitationListener(gameHelper.getApiClient());
					gameHelper.signOut();
					signedIn = false;
				}
			});
		}
	}

	@Override
	public void androidSetupAutoSignIn (SignInListener signInListener, DeltaTime deltaTime) {
		signInCallback = signInListener;
	}

	@Override
	public void loadSavedGame (final CloudListener cloudListener) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground (Void... params) {
				Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), "autosave", false).await();

				if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					Snapshot snapshot = processSnapshotOpenResult(result);
					if (snapshot == null) {
						return result.getStatus().getStatusCode();
					} else {
						try {
							final byte[] jsonBytes = snapshot.getSnapshotContents().readFully();
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run () {
									cloudListener.onRestored(jsonBytes);
								}
							});
						} catch (IOException e) {
							Log.e("GalroRa", "Error while reading Snapshot.", e);
						} finally {
							// Contents are only read, so the snapshot is discarded and closed in
							// every case, including after an IOException.
							Games.Snapshots.discardAndClose(gameHelper.getApiClient(), snapshot);
						}
					}
				} else {
					Log.e("GalroRa", "Error while loading: " + result.getStatus().getStatusCode());
				}
				return result.getStatus().getStatusCode();
			}

		}.execute();
	}

	@Override
	public void saveGame (final byte[] data) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground (Void... params) {
				Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), "autosave", true).await();

				if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					Snapshot snapshot = processSnapshotOpenResult(result);
					if (snapshot == null) {
						return result.getStatus().getStatusCode();
					} else {
						snapshot.getSnapshotContents().writeBytes(data);
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Autosave").build();
						Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, metadataChange);
					}
				} else {
					Log.e("GalroRa", "Error while loading: " + result.getStatus().getStatusCode());
				}
				return result.getStatus().getStatusCode();
			}

		}.execute();
	}

	/**
	 * Called on a background thread, since it may block on resolveConflict; OK and
	 * contents-unavailable return the opened snapshot, a conflict returns the chosen one, any
	 * other status returns null.
	 */
	private Snapshot processSnapshotOpenResult (Snapshots.OpenSnapshotResult result) {
		Snapshot mResolvedSnapshot = null;
		int status = result.getStatus().getStatusCode();

		if (status == GamesStatusCodes.STATUS_OK) {
			mResolvedSnapshot = result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			mResolvedSnapshot = result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			Snapshot mSnapshot = result.getSnapshot();
			Snapshot mConflictSnapshot = result.getConflictingSnapshot();

			// keep whichever snapshot was modified most recently
			if (mSnapshot.getMetadata().getLastModifiedTimestamp() >= mConflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
				mResolvedSnapshot = mSnapshot;
			} else {
				mResolvedSnapshot = mConflictSnapshot;
			}

			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(gameHelper.getApiClient(), result.getConflictId(),
				mResolvedSnapshot).await();
			// A failed resolution only shows a toast; the chosen snapshot is still returned to the
			// caller.
			if (resolveResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
				application.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						Toast.makeText(application, "Failed to resolve autosave conflict", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		return mResolvedSnapshot;
	}
}
