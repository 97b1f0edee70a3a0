/*
 * Handles session events: messages by sender, with a boolean result, departing participants and
 * disconnection.
 */
package galrora.multiplayer;

public interface MultiplayerState {
    boolean handleMessageReceived(String senderId, byte[] data);
    void handlePlayerLeft(String participantId);
    void handleDisconnected();
}
