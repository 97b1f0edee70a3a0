/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process: see com.google.android.gms.games.Games and LocalRooms. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;
}
