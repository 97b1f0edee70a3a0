/*
 * Callbacks a multiplayer session uses to send data and report initialization, failure or user
 * exit.
 */
package com.meltevel.battlegame.multiplayer;

public interface MultiplayerController {

    void sendMessage(String participantId, byte[] data);

    void onSessionInitialized(int seed);
    void onSessionInitializationFailed();

    void onSessionFailed();
    void onSessionUserExit();


}
