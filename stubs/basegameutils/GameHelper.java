/* Stand-in for the Play Games sign-in helper (sample code, not served by any registry). Sign-in is a service that
 * cannot be had here: each helper is one local player of this process, whose user-initiated sign-in succeeds at once
 * and connects the helper's client; signing out disconnects it. */
package basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setMaxAutoSignInAttempts(int max) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean hasInvitation() {
        return false;
    }

    public void clearInvitation() {
    }

    public void beginUserInitiatedSignIn() {
        apiClient.connect();
        listener.onSignInSucceeded();
    }

    public void signOut() {
        apiClient.disconnect();
    }
}
