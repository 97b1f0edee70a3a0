/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Saved games are
 * kept in memory by Snapshots. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    /** The player and name it is saved under. */
    final String key;
    private final SnapshotContents contents = new SnapshotContents();
    private final SnapshotMetadata metadata;

    Snapshot(String key, long lastModifiedTimestamp, byte[] bytes) {
        this.key = key;
        metadata = new SnapshotMetadata(lastModifiedTimestamp);
        contents.writeBytes(bytes);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
