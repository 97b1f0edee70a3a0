/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Saved games are
 * kept in memory by Snapshots. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/** Saved games, kept in memory per player and name; an open hands out a copy, and a commit keeps it. */
public class Snapshots {
    private final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        if (!client.isConnected())
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null, null));
        String key = client.playerId + "/" + name;
        Snapshot stored = saved.get(key);
        if (stored == null && !createIfNotFound)
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null));
        Snapshot copy = stored == null ? new Snapshot(key, System.currentTimeMillis(), new byte[0])
                : new Snapshot(key, stored.getMetadata().getLastModifiedTimestamp(), stored.getSnapshotContents().bytes);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy, null, null));
    }

    public synchronized PendingResult<Result> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Snapshot kept = new Snapshot(snapshot.key, System.currentTimeMillis(), snapshot.getSnapshotContents().bytes);
        saved.put(snapshot.key, kept);
        return new PendingResult<Result>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, kept, null, null));
    }

    /** Each open hands out a copy, so closing one without a commit keeps nothing. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    /** No open conflicts with another here, so there is no conflict to resolve. */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null, null));
    }

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot, conflictingSnapshot;
        private final String conflictId;

        public OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }
}
