/* Stand-in for Google Play services (not served by any registry): only the members the game calls, with
 * plain answers: the player is never signed in and the Play Games server answers nothing. Tests may replace it. */
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
