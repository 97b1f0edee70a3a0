/*
 * Handlers a session phase implements for incoming messages, participant departure and
 * disconnection.
 */
package com.meltevel.battlegame.multiplayer;

public interface MultiplayerState {

    boolean handleMessageReceived(String originatorParticipantId, byte[] message);
    void handlePlayerLeft(String leftParticipantId);
    void handleDisconnected();


}
