/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process: see com.google.android.gms.games.Games and LocalRooms. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class RoomConfig {
    public final RoomUpdateListener roomUpdateListener;
    public final RealTimeMessageReceivedListener messageReceivedListener;
    public final RoomStatusUpdateListener roomStatusUpdateListener;
    public final Bundle autoMatchCriteria;
    public final ArrayList<String> playersToInvite;
    public final String invitationId;

    private RoomConfig(Builder b) {
        roomUpdateListener = b.roomUpdateListener;
        messageReceivedListener = b.messageReceivedListener;
        roomStatusUpdateListener = b.roomStatusUpdateListener;
        autoMatchCriteria = b.autoMatchCriteria;
        playersToInvite = b.playersToInvite;
        invitationId = b.invitationId;
    }

    public static Builder builder(RoomUpdateListener listener) {
        Builder builder = new Builder();
        builder.roomUpdateListener = listener;
        return builder;
    }

    /**
     * Only the minimum player count goes into the Bundle in this stub, and maxPlayers and
     * exclusiveBitMask are ignored, unlike Google Play services, which also puts the maximum count
     * and the bit mask into it.
     */
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle bundle = new Bundle();
        bundle.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers);
        return bundle;
    }

    public static final class Builder {
        private RoomUpdateListener roomUpdateListener;
        private RealTimeMessageReceivedListener messageReceivedListener;
        private RoomStatusUpdateListener roomStatusUpdateListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> playersToInvite = new ArrayList<String>();
        private String invitationId;

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> players) {
            playersToInvite.addAll(players);
            return this;
        }

        public Builder setInvitationIdToAccept(String id) {
            invitationId = id;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
