/*
 * Reports a session's outcomes to its owner: success with an initial state, setup failure, later
 * failure or user exit. It also sends bytes to a participant.
 */
package galrora.multiplayer;

public interface MultiplayerController {
    void onSessionInitialized(int initialState);
    void onSessionInitializationFailed();
    void onSessionFailed();
    void onSessionUserExit();
    void sendMessage(String participantId, byte[] data);
}
