/*
 * Wraps an established multiplayer match and exposes it to game code as a
 * GamesInterface.MultiplayerSession. Calls from game code are moved onto the Android UI thread
 * with runOnUiThread, and listener callbacks are posted to the libGDX render thread with
 * Gdx.app.postRunnable. Messages held in pendingMessages wait until a listener is set;
 * setSessionListener and update() both flush them on the UI thread. The playing and ended flags
 * are set by reportPlayStart and reportPlayEnd. They decide whether a departure fails the whole
 * session and whether a disconnect is still reported.
 */
package com.meltevel.battlegame.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.bindings.PendingMessage;

import java.util.List;

public final class SessionHandler implements MultiplayerState {

    private final AndroidApplication application;
    private final MultiplayerController controller;
    private final String myParticipantId;
    private final GamesInterface.MatchMode matchMode;
    private final int seed;
    private final com.badlogic.gdx.utils.Array<String> participantIds;
    /**
     * Stored by reference, so clearing it after delivery also empties the caller's list.
     */
    private final List<PendingMessage> pendingMessages;

    private GamesInterface.SessionListener sessionListener;
    private boolean playing;
    private boolean ended;
    /**
     * Time in milliseconds of the last flush update() scheduled; starting at 0 makes the first
     * update() call flush.
     */
    long lastUpdateTime = 0;

    public SessionHandler(final AndroidApplication application, MultiplayerController controller, String myParticipantId, GamesInterface.MatchMode matchMode, int seed, com.badlogic.gdx.utils.Array<String> participantIds, List<PendingMessage> pendingMessages) {
        this.application = application;
        this.controller = controller;
        this.myParticipantId = myParticipantId;
        this.matchMode = matchMode;
        this.seed = seed;
        this.participantIds = participantIds;
        this.pendingMessages = pendingMessages;
    }

    /**
     * With no listener yet, messages stay in the list for a later call; otherwise every message is
     * queued for the render thread and the list is emptied.
     */
    private void transmitPendingMessages() {
        if (sessionListener != null) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                // Source and data are copied into finals because the runnable runs later, after
                // the list has been cleared.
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

    @Override
    public boolean handleMessageReceived(String originatorParticipantId, byte[] message) {
        // nothing to do
        return false;
    }

    @Override
    public void handlePlayerLeft(final String leftParticipantId) {
        // Before reportPlayStart, any departure ends the session: the listener is told to
        // force-disconnect and the controller reports failure.
        if (!playing) {
            if (sessionListener != null) {
                sessionListener.onForceDisconnect();
            }
            controller.onSessionFailed();
        } else {
            // Once play has started, a departure is only forwarded to the listener on the render
            // thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sessionListener.onParticipantLeft(leftParticipantId);
                }
            });
        }
    }

    @Override
    public void handleDisconnected() {
        // After reportPlayEnd a disconnect is ignored; otherwise the listener is notified first,
        // and then the controller failure is raised back on the UI thread.
        if (!ended) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (sessionListener != null) {
                        sessionListener.onDisconnected();
                    }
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
     * Game-side view of the match; state-changing calls run on the UI thread, the same thread
     * update() flushes messages on.
     */
    private final GamesInterface.MultiplayerSession session = new GamesInterface.MultiplayerSession() {
        @Override
        public void setSessionListener(final GamesInterface.SessionListener sessionListener) {
            application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flush follows the assignment, so messages that arrived before the
                    // listener existed are delivered straight away.
                    SessionHandler.this.sessionListener = sessionListener;
                    transmitPendingMessages();
                }
            });
        }

        @Override
        public void sendDataToAll(final byte[] data) {
            application.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < participantIds.size; i++) {
                        final String participantId = participantIds.get(i);
                        // Skips the local player, so with four participants the data is sent three
                        // times.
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
        public void getParticipantIds(com.badlogic.gdx.utils.Array<String> out) {
            // Cleared first so the caller's array ends up holding exactly the session's
            // participants, in their stored order.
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
                    // Leaving is delegated to the controller; this object does not change its own
                    // flags here.
                    controller.onSessionUserExit();
                }
            });
        }


        @Override
        public void reportPlayStart() {
           application.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   // Marks play as started, so later departures go to the listener instead of
                   // failing the session.
                   playing = true;
               }
           });
        }


        @Override
        public void reportPlayEnd() {
            application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks play as finished, so later disconnects are no longer reported.
                    ended = true;
                }
            });
        }
    };


    /**
     * Throttles flushing to at most once per 400 ms. For example, with the last flush at 1000, a
     * call at 1300 is skipped and a call at 1401 schedules a flush.
     */
    public void update() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime > 400) {
            lastUpdateTime = now;

            application.runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    transmitPendingMessages();
                }
            });
        }
    }
}
