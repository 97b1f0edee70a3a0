/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Saved games are
 * kept in memory by Snapshots. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
