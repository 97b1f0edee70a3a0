/* Stand-in for Google Play services (not served by any registry): only the members the game calls. Sign-in and the
 * Play Games server run in this process: each client is one local player, connected from sign-in to sign-out. */
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final List<GoogleApiClient> connected = new ArrayList<GoogleApiClient>();
    private static int players;

    /** The stand-in's own: the id of the player this client signs in. */
    public final String playerId;

    public GoogleApiClient() {
        synchronized (connected) {
            playerId = "player_" + ++players;
        }
    }

    public void connect() {
        synchronized (connected) {
            if (!connected.contains(this))
                connected.add(this);
        }
    }

    public void disconnect() {
        synchronized (connected) {
            connected.remove(this);
        }
    }

    public boolean isConnected() {
        synchronized (connected) {
            return connected.contains(this);
        }
    }

    /** The stand-in's own: the clients connected now, in the order they signed in. */
    public static List<GoogleApiClient> connectedClients() {
        synchronized (connected) {
            return new ArrayList<GoogleApiClient>(connected);
        }
    }
}
