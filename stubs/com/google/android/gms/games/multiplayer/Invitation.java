/* Stand-in for Google Play services (not served by any registry): only the members the game calls, with
 * plain answers: the player is never signed in and the Play Games server answers nothing. Tests may replace it. */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

import java.util.List;

public interface Invitation extends Parcelable {
    int getAvailableAutoMatchSlots();

    List<?> getParticipants();

    String getInvitationId();
}
