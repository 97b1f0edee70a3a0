/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Saved games are
 * kept in memory by Snapshots. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    byte[] bytes = new byte[0];

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
