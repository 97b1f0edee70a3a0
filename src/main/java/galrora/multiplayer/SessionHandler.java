/*
 * Runs an established multiplayer match on Android by handing game code a MultiplayerSession and
 * routing controller events to the game's SessionListener. Calls from the game are moved onto the
 * Android UI thread with runOnUiThread, where the listener, the flags and the controller are
 * touched, while calls into the listener are posted to the libGDX render thread with
 * Gdx.app.postRunnable. Messages queued in the shared pendingMessages list are handed over once a
 * listener is set, and update() retries that hand-over no more than once per 400 ms. The playing
 * and ended flags, set through reportPlayStart and reportPlayEnd, decide how a departure or a
 * disconnect is treated.
 */
package galrora.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public final class SessionHandler implements MultiplayerState {
	private final AndroidApplication application;
	private final MultiplayerController controller;
	private final String myParticipantId;
	private final GamesInterface.MatchMode matchMode;
	private final int seed;
	private final Array<String> participantIds;
	/**
	 * Shared list received from the constructor; no code in this class adds to it, it is only
	 * drained and cleared while a listener is set.
	 */
	private final List<PendingMessage> pendingMessages;

	/**
	 * Set only by reportPlayStart and reportPlayEnd on the UI thread and never reset to false.
	 */
	private boolean playing, ended;

	public SessionHandler(AndroidApplication application, MultiplayerController controller, String myParticipantId,
			GamesInterface.MatchMode matchMode, int seed, Array<String> participantIds, List<PendingMessage> pendingMessages) {
		this.application = application;
		this.controller = controller;
		this.myParticipantId = myParticipantId;
		this.matchMode = matchMode;
		this.seed = seed;
		this.participantIds = participantIds;
		this.pendingMessages = pendingMessages;
	}

	/**
	 * With no listener nothing happens and the messages stay queued; otherwise each one is copied
	 * into final locals before posting, so the render thread still has its source and data after
	 * the list is cleared below, and deliveries are posted in list order.
	 */
	private void transmitPendingMessages() {
		if (sessionListener != null) {
			for (int i = 0; i < pendingMessages.size(); i++) {
				final PendingMessage pendingMessage = pendingMessages.get(i);
				final String source = pendingMessage.source;
				final byte[] data = pendingMessage.data;

				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						sessionListener.onDataReceived(source, data);
					}
				});
			}
			pendingMessages.clear();
		}
	}

	private final GamesInterface.MultiplayerSession session = new GamesInterface.MultiplayerSession() {
		@Override
		public void setSessionListener(final GamesInterface.SessionListener sl) {
			// The listener is stored and any messages that arrived before it existed are flushed
			// in the same UI-thread step.
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sessionListener = sl;
					transmitPendingMessages();
				}
			});
		}

		@Override
		public void sendDataToAll(final byte[] data) {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every participant except this device gets the data; with ids [a, b, c] and
					// own id b, a and c are sent it.
					for (int i = 0; i < participantIds.size; i++) {
						String participantId = participantIds.get(i);
						if (!participantId.equals(myParticipantId)) {
							controller.sendMessage(participantId, data);
						}
					}
				}
			});
		}

		@Override
		public String getMyParticipantId() {
			return myParticipantId;
		}

		@Override
		public int getSeed() {
			return seed;
		}

		@Override
		public void getParticipantIds(Array<String> out) {
			// The caller's array is cleared first, so it ends up holding exactly the participant
			// ids.
			out.clear();
			out.addAll(participantIds);
		}

		@Override
		public GamesInterface.MatchMode getMatchMode() {
			return matchMode;
		}

		@Override
		public void disconnect() {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					controller.onSessionUserExit();
				}
			});
		}

		@Override
		public void reportPlayStart() {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playing = true;
				}
			});
		}

		@Override
		public void reportPlayEnd() {
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ended = true;
				}
			});
		}
	};

	@Override
	public boolean handleMessageReceived(String source, byte[] data) {
		// Returns false for every message.
		return false;
	}

	@Override
	public void handlePlayerLeft(final String participantId) {
		// Before reportPlayStart any departure aborts the whole session: the listener, if set, is
		// told of a forced disconnect and the controller of a failure.
		if (!playing) {
			if (sessionListener != null) {
				sessionListener.onForceDisconnect();
			}
			controller.onSessionFailed();
			return;
		}

		// Once play has started, the departure is only passed to the listener, on the render
		// thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				sessionListener.onParticipantLeft(participantId);
			}
		});
	}

	@Override
	public void handleDisconnected() {
		// After reportPlayEnd a disconnect is ignored entirely.
		if (!ended) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The listener is read once into a local, so the null check and the call use
					// the same value.
					GamesInterface.SessionListener listener = sessionListener;
					if (listener != null) {
						listener.onDisconnected();
					}
					// The failure runnable is queued only after the listener has been told, so
					// onSessionFailed always follows onDisconnected.
					application.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							controller.onSessionFailed();
						}
					});
				}
			});
		}
	}

	public GamesInterface.MultiplayerSession getSession() {
		return session;
	}

	/**
	 * Starts at 0, so the first update() always passes the 400 ms check.
	 */
	long lastUpdateTime = 0;
	private GamesInterface.SessionListener sessionListener;

	public void update() {
		final long currentTime = System.currentTimeMillis();

		// With calls at 1000 ms and 1300 ms only the first flushes; the next flush needs a call
		// after 1400 ms.
		if (currentTime - lastUpdateTime > 400) {
			lastUpdateTime = currentTime;

			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					transmitPendingMessages();
				}
			});
		}
	}
}
