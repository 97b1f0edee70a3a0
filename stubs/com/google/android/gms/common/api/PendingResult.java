/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process: see com.google.android.gms.games.Games and LocalRooms. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
