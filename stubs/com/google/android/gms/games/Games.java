/* Stand-in for Google Play services (not served by any registry): only the members the game calls, with
 * plain answers: the player is never signed in and the Play Games server answers nothing. Tests may replace it. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

/** The Play Games APIs; each field can be replaced. */
public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";

    public static InvitationsApi Invitations = new InvitationsApi();
    public static RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static PlayersApi Players = new PlayersApi();
    public static LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static Snapshots Snapshots = new Snapshots();

    public static class InvitationsApi {
        public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        }

        public void unregisterInvitationListener(GoogleApiClient client) {
        }

        public Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        }
    }

    public static class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return null;
        }

        public Player getCurrentPlayer(GoogleApiClient client) {
            return null;
        }
    }

    public static class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
        }
    }
}
