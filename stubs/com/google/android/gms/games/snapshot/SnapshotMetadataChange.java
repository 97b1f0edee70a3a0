/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Saved games are
 * kept in memory by Snapshots, which keeps no description. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
