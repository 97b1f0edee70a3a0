/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process; com.google.android.gms.games.LocalRooms serves these calls. */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Real-time rooms. */
public interface RealTimeMultiplayer {
    interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    void create(GoogleApiClient client, RoomConfig config);

    void join(GoogleApiClient client, RoomConfig config);

    void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId);

    int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId,
            String recipientParticipantId);

    Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipants);

    Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers);
}
