/*
 * Runs GooglePlayGamesMultiplayer and the Android billing class under Robolectric, with several
 * clients in one process. Each Client owns an activity and a backend and records its listener
 * calls as strings. answer takes the Play Games screen that an action started and feeds RESULT_OK
 * back through onActivityResult, as a player closing it would. settle idles the main looper and
 * then runs runnables posted through the Gdx.app installed by TestGame.init, which setUp calls
 * first; until repeats this with update ticks. Tests assert on sessions, seeds, event strings and
 * the extras of the screens started.
 */
package galrora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;

import galmetia.Backend;
import galmetia.thirdparty.InAppPurchasesAndroid;
import galmetia.thirdparty.InAppPurchasesInterface;
import galrora.App;
import galrora.TestGame;
import galrora.UserData;
import galrora.items.Hat;
import galrora.multiplayer.GamesInterface;
import galrora.multiplayer.GooglePlayGamesMultiplayer;
import galrora.screens.GameScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Android backend on the Play Games stand-ins, each client on an activity of its own, as AndroidLauncher builds it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    /**
     * Billing listener calls, which are expected to stay empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestGame.init();
    }

    /** One device: its activity and its backend. */
    static final class Client implements GamesInterface.MatchListener, GamesInterface.SessionListener {
        /**
         * create and then start bring the activity to a started state before the backend is built
         * on it.
         */
        final AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).create().start().get();
        final GooglePlayGamesMultiplayer games = new GooglePlayGamesMultiplayer(activity);
        GamesInterface.MultiplayerSession session;
        /**
         * Listener calls in the order they arrive, as short strings such as "signed in" or a
         * sender id, a colon and the text.
         */
        final List<String> events = new ArrayList<>();

        Client signedIn() {
            // The sign-in callback records "signed in" whatever invitation it is passed.
            games.signIn(invitation -> events.add("signed in"));
            settle();
            return this;
        }

        /** Answers the Play Games screen the game opened last, as the player would, and returns what it showed. */
        Intent answer(Intent data) {
            // Taking the next started screen consumes it, so a later answer call gets the screen
            // started after it.
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            // The request code is handed back unchanged so the backend can match the result to the
            // screen it opened.
            games.onActivityResult(screen.requestCode, Activity.RESULT_OK, data);
            settle();
            return screen.intent;
        }

        /** What the Play Games screen the game opened last shows, left open. */
        Intent screen() {
            return shadowOf(activity).peekNextStartedActivityForResult().intent;
        }

        /**
         * Once the client is set as the session's listener, the session's later events come to
         * this same client.
         */
        @Override public void onMatchSuccess(GamesInterface.MultiplayerSession s) { session = s; s.setSessionListener(this); }
        @Override public void onMatchFailed(boolean userExit) { events.add("failed"); }
        @Override public void onDataReceived(String source, byte[] data) { events.add(source + ":" + new String(data)); }
        @Override public void onParticipantLeft(String id) { events.add("left " + id); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onForceDisconnect() { events.add("forced"); }
    }

    private static void settle() {
        // Main looper tasks run first, then the runnables they posted to the Gdx queue.
        ShadowLooper.idleMainLooper();
        TestGame.runPosted();
    }

    /** Settles and ticks the clients' sessions until the condition holds. */
    private static void until(BooleanSupplier condition, Client... clients) throws InterruptedException {
        // Runs at most 100 rounds of a 50 ms sleep, about 5 seconds, each ticking every listed
        // client and settling. The final assert fails if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            for (Client c : clients) c.games.update();
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Two signed-in clients ask for a quick 1 vs 1 and leave the waiting room once it is full. */
    private static Client[] pair() throws InterruptedException {
        Client a = new Client().signedIn(), b = new Client().signedIn();
        a.games.autoMatch(a, GamesInterface.MatchMode.vs1);
        b.games.autoMatch(b, GamesInterface.MatchMode.vs1);
        settle();
        // Each client's last started screen is answered with no data.
        a.answer(null);
        b.answer(null);
        // No clients are passed, so this wait only settles and never calls update.
        until(() -> a.session != null && b.session != null);
        return new Client[]{a, b};
    }

    @Test
    public void theAppSignsInFromTheMenuAndMeetsASecondClientInAQuickMatch() throws Exception {
        Client first = new Client();
        // The app uses the first client's backend, so that client's sign-in and match are started
        // from the menu by goOnline.
        TestGame game = new TestGame(new App(new Backend(), first.games));
        game.app.userData().setTutorialShown(true);
        game.goOnline();
        settle();
        Client second = new Client().signedIn();
        second.games.autoMatch(second, GamesInterface.MatchMode.vs1);
        settle();
        first.answer(null);
        second.answer(null);
        // Each check also settles and ticks the second client's backend, so both clients move on
        // while the app runs frames.
        game.until(() -> {
            settle();
            second.games.update();
            return game.app.screenManager().getCurrentScreen() == game.screen(GameScreen.class);
        }, 5);
        game.seconds(1);
        assertNotNull(second.session);
    }

    @Test
    public void twoPlayersShareTheSeedAndTheOthersGetGameData() throws Exception {
        Client[] pair = pair();
        Client a = pair[0], b = pair[1];
        assertEquals(a.session.getSeed(), b.session.getSeed());
        Array<String> idsA = new Array<>(), idsB = new Array<>();
        a.session.getParticipantIds(idsA);
        b.session.getParticipantIds(idsB);
        // Array.equals compares in order, so both clients must list the same ids in the same
        // order.
        assertEquals(idsA, idsB);

        a.session.reportPlayStart();
        b.session.reportPlayStart();
        a.session.sendDataToAll("hello".getBytes());
        // b must hear the message tagged with a's participant id.
        until(() -> b.events.contains(a.session.getMyParticipantId() + ":hello"), a, b);
        // After signing in, a hears nothing: no echo of its own data and no leave or failure
        // event.
        assertEquals(List.of("signed in"), a.events);
    }

    @Test
    public void aPeerLeavingBeforePlayForcesADisconnect() throws Exception {
        Client[] pair = pair();
        // b leaves without ever reporting play start.
        pair[1].games.leave();
        settle();
        assertTrue(pair[0].events.contains("forced"));
    }

    @Test
    public void aCustomMatchInvitesAPlayerWhoAcceptsFromTheInbox() throws Exception {
        Client host = new Client().signedIn(), guest = new Client().signedIn();
        host.games.customizedMatch(host, GamesInterface.MatchMode.vs1);
        // The player-picker screen holds the guest's id under the guest's display name, and that
        // id is picked as a player would.
        ArrayList<String> picked = new ArrayList<>(List.of(host.screen().getStringExtra(guest.games.getDisplayName())));
        host.answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        // The invitation reaches the guest before any screen of its own is answered.
        assertTrue(guest.games.hasInvitations());

        guest.games.androidShowInbox(() -> guest.events.add("accepted"), guest);
        // The inbox screen carries the host's invitation under the host's display name, and that
        // is sent back as the chosen invitation.
        guest.answer(new Intent().putExtra(Multiplayer.EXTRA_INVITATION,
                guest.screen().<android.os.Parcelable>getParcelableExtra(host.games.getDisplayName())));
        // Then both waiting rooms are answered with no data.
        host.answer(null);
        guest.answer(null);
        until(() -> host.session != null && guest.session != null);
        assertEquals(host.session.getSeed(), guest.session.getSeed());
        assertTrue(guest.events.contains("accepted"));
    }

    @Test
    public void cloudSaveAndRestoreHandUserDataBack() throws Exception {
        Client client = new Client().signedIn();
        UserData saved = new UserData();
        saved.addGold(42);
        saved.addHat(Hat.Cap);
        saved.setDefaultHat(Hat.Cap);
        client.games.saveGame(saved.toBytes());
        UserData restored = new UserData();
        // The saved bytes come back through fromBytes into a separate UserData, which the until
        // loop waits for.
        client.games.loadSavedGame(restored::fromBytes);
        until(() -> restored.getGold() == 42);
        assertEquals(Hat.Cap, restored.getDefaultHat());
    }

    @Test
    public void theLeaderboardShowsThePlayersBestScore() {
        Client client = new Client();
        // The score uploaded before signing in is not kept, and 5 is below 7, so the best shown is
        // 7; the -1 default would mean no entry.
        client.games.uploadScore("board", 9);
        client.signedIn();
        client.games.uploadScore("board", 7);
        client.games.uploadScore("board", 5);
        client.games.showLeaderboard("board");
        settle();
        assertEquals(7, client.screen().getLongExtra(client.games.getDisplayName(), -1));
    }

    @Test
    public void billingWithoutALicenceDoesNothing() {
        // The second argument is null, and neither boot nor purchase reaches the listener, even
        // after settling.
        InAppPurchasesAndroid billing = new InAppPurchasesAndroid(new Client().activity, null);
        billing.boot(new String[]{"gold_pack"}, new InAppPurchasesInterface.InAppPurchaseListener() {
            @Override public void onBootFinished(boolean available) { heard.add("available " + available); }
            @Override public void onProductPurchased(String sku) { heard.add("bought " + sku); }
        });
        billing.purchase("gold_pack", InAppPurchasesInterface.ProductType.Consumable);
        settle();
        assertTrue(heard.isEmpty());
    }
}
