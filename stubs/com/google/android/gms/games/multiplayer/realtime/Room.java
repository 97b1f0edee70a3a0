/* Stand-in for Google Play services (not served by any registry): only the members the game calls, with
 * plain answers: the player is never signed in and the Play Games server answers nothing. Tests may replace it. */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;

public interface Room {
    String getRoomId();

    String getParticipantId(String playerId);

    ArrayList<String> getParticipantIds();
}
