/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process: players are the signed-in clients, rooms meet in LocalRooms, invitations,
 * scores and saved games are kept in memory. The Play Games screens are plain intents that carry what they would show. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The Play Games APIs. */
public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new LocalRooms();
    public static final PlayersApi Players = new PlayersApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final Snapshots Snapshots = new Snapshots();

    /** Invitations wait in each player's inbox until accepted; the inbox intent holds them by the inviter's name. */
    public static class InvitationsApi {
        private final Map<String, OnInvitationReceivedListener> listeners = new HashMap<String, OnInvitationReceivedListener>();
        private final Map<String, Map<String, Invitation>> inboxes = new HashMap<String, Map<String, Invitation>>();

        public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            listeners.put(client.playerId, listener);
        }

        public synchronized void unregisterInvitationListener(GoogleApiClient client) {
            listeners.remove(client.playerId);
        }

        public synchronized Intent getInvitationInboxIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
            for (Map.Entry<String, Invitation> invitation : inbox(client.playerId).entrySet())
                intent.putExtra(invitation.getKey(), invitation.getValue());
            return intent;
        }

        synchronized Map<String, Invitation> inbox(String playerId) {
            return inboxes.computeIfAbsent(playerId, id -> new LinkedHashMap<String, Invitation>());
        }

        synchronized void receive(String playerId, String inviterName, final Invitation invitation) {
            inbox(playerId).put(inviterName, invitation);
            final OnInvitationReceivedListener listener = listeners.get(playerId);
            if (listener != null)
                LocalRooms.post(() -> listener.onInvitationReceived(invitation));
        }
    }

    /** Each connected client is one player, named after its number. */
    public static class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.isConnected() ? client.playerId : null;
        }

        public Player getCurrentPlayer(GoogleApiClient client) {
            if (!client.isConnected())
                return null;
            final String name = "Player " + client.playerId.substring(client.playerId.indexOf('_') + 1);
            return new Player() {
                @Override
                public String getDisplayName() {
                    return name;
                }
            };
        }
    }

    /** Keeps each player's best score per leaderboard; the leaderboard intent holds them by player name. */
    public static class LeaderboardsApi {
        private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.computeIfAbsent(leaderboardId, id -> new HashMap<String, Long>())
                    .merge(Players.getCurrentPlayer(client).getDisplayName(), score, Math::max);
        }

        public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
            if (scores.containsKey(leaderboardId))
                for (Map.Entry<String, Long> score : scores.get(leaderboardId).entrySet())
                    intent.putExtra(score.getKey(), score.getValue().longValue());
            return intent;
        }
    }
}
