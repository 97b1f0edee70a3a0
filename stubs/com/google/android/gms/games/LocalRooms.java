/* Stand-in for the Play Games real-time server (not served by any registry): the rooms of the clients in this process.
 * A room request without invitees joins an open room of the same size, or opens one; a request with invitees opens a
 * room and sends each invitee an invitation, which joins that room when accepted. Every member hears that its room was
 * created or joined, and that it is connected once the room is full; reliable messages reach the named member, and a
 * member that leaves is reported to the others. Each answer is posted to the main thread, as the service answers. */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalRooms implements RealTimeMultiplayer {
    private final List<LocalRoom> rooms = new ArrayList<LocalRoom>();
    private int roomCount, tokenCount;

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public synchronized void create(GoogleApiClient client, final RoomConfig config) {
        if (!client.isConnected()) {
            post(() -> config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
            return;
        }
        Bundle criteria = config.autoMatchCriteria;
        // Only the minimum from the auto-match criteria sets the room size in this stub, and the
        // maximum is ignored; Play Games takes both.
        int size = 1 + config.playersToInvite.size() + (criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS));
        LocalRoom room = null;
        if (config.playersToInvite.isEmpty())
            for (LocalRoom open : rooms)
                if (room == null && !open.connected && open.size == size && open.members.size() + open.invited.size() < size)
                    room = open;
        if (room == null) {
            room = new LocalRoom("room_" + ++roomCount, size, config.playersToInvite);
            rooms.add(room);
            String inviter = Games.Players.getCurrentPlayer(client).getDisplayName();
            for (String invitee : config.playersToInvite)
                Games.Invitations.receive(invitee, inviter, new LocalInvitation(room, client.playerId));
        }
        enter(room, client, config, true);
    }

    @Override
    public synchronized void join(GoogleApiClient client, final RoomConfig config) {
        for (LocalRoom room : rooms)
            if (room.id.equals(config.invitationId) && room.invited.remove(client.playerId)) {
                Games.Invitations.inbox(client.playerId).values().removeIf(invitation -> invitation.getInvitationId().equals(room.id));
                enter(room, client, config, false);
                return;
            }
        post(() -> config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID, null));
    }

    private void enter(final LocalRoom room, GoogleApiClient client, final RoomConfig config, final boolean created) {
        room.members.put(room.getParticipantId(client.playerId), config);
        post(() -> {
            if (created)
                config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
            else
                config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
        });
        if (room.members.size() < room.size)
            return;
        room.connected = true;
        for (final RoomConfig member : room.members.values())
            post(() -> {
                member.roomStatusUpdateListener.onConnectedToRoom(room);
                member.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
            });
    }

    @Override
    public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final LocalRoom room = find(roomId);
        final String participantId = room == null ? null : room.getParticipantId(client.playerId);
        if (room != null && room.members.remove(participantId) != null) {
            if (room.members.isEmpty())
                rooms.remove(room);
            for (final RoomConfig member : room.members.values())
                post(() -> member.roomStatusUpdateListener.onPeerLeft(room, Collections.singletonList(participantId)));
        }
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
    }

    @Override
    public synchronized int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId,
            String recipientParticipantId) {
        LocalRoom room = find(roomId);
        final RoomConfig recipient = room == null ? null : room.members.get(recipientParticipantId);
        if (recipient == null)
            return -1;
        final RealTimeMessage message = new RealTimeMessage(room.getParticipantId(client.playerId), data.clone());
        post(() -> recipient.messageReceivedListener.onRealTimeMessageReceived(message));
        return ++tokenCount;
    }

    /** The waiting room; the player leaves it with a result once the room is full. */
    @Override
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipants) {
        // The client, room and minimum are ignored in this stub, and the intent names no room,
        // unlike Play Games, whose waiting room shows the given room.
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM");
    }

    /** The player picker; it holds the id of each other signed-in player by the player's name. */
    @Override
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        // minPlayers and maxPlayers are ignored in this stub, unlike Play Games, whose picker
        // limits the choice to that range.
        Intent intent = new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
        for (GoogleApiClient other : GoogleApiClient.connectedClients())
            if (other != client)
                intent.putExtra(Games.Players.getCurrentPlayer(other).getDisplayName(), other.playerId);
        return intent;
    }

    private LocalRoom find(String roomId) {
        for (LocalRoom room : rooms)
            if (room.id.equals(roomId))
                return room;
        return null;
    }

    private static final class LocalRoom implements Room {
        final String id;
        final int size;
        /** Invited players that have not joined yet. */
        final List<String> invited;
        final Map<String, RoomConfig> members = new LinkedHashMap<String, RoomConfig>();
        /** Full once; a room that has been full takes no one new. */
        boolean connected;

        LocalRoom(String id, int size, List<String> invited) {
            this.id = id;
            this.size = size;
            this.invited = new ArrayList<String>(invited);
        }

        @Override
        public String getRoomId() {
            return id;
        }

        @Override
        public String getParticipantId(String playerId) {
            // Any player id gives a participant id here, whether or not that player is in the
            // room; Play Games gives null for a player who is not a participant.
            return "p_" + playerId;
        }

        @Override
        public ArrayList<String> getParticipantIds() {
            return new ArrayList<String>(members.keySet());
        }
    }

    private static final class LocalInvitation implements Invitation {
        private final String roomId;
        private final List<String> participants = new ArrayList<String>();
        private final int autoMatchSlots;

        LocalInvitation(LocalRoom room, String inviterId) {
            roomId = room.id;
            participants.add(room.getParticipantId(inviterId));
            for (String invitee : room.invited)
                participants.add(room.getParticipantId(invitee));
            autoMatchSlots = room.size - participants.size();
        }

        @Override
        public int getAvailableAutoMatchSlots() {
            return autoMatchSlots;
        }

        @Override
        public List<?> getParticipants() {
            return participants;
        }

        @Override
        public String getInvitationId() {
            return roomId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(roomId);
        }
    }
}
