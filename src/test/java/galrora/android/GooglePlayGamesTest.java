package galrora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.android.AndroidApplication;

import galmetia.thirdparty.InAppPurchasesAndroid;
import galmetia.thirdparty.InAppPurchasesInterface;
import galrora.TestGame;
import galrora.multiplayer.GamesInterface;
import galrora.multiplayer.GooglePlayGamesMultiplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import basegameutils.GameHelper;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import galrora.UserData;
import galrora.items.Hat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    private AndroidApplication activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestGame.initApplication();
        activity = Robolectric.buildActivity(AndroidApplication.class).create().start().get();
    }

    @org.junit.After
    public void restorePlayGames() {
        Games.RealTimeMultiplayer = new RealTimeMultiplayer();
        Games.Players = new Games.PlayersApi();
        Games.Leaderboards = new Games.LeaderboardsApi();
        Games.Invitations = new Games.InvitationsApi();
        Games.Snapshots = new Snapshots();
    }

    private void settle() {
        ShadowLooper.idleMainLooper();
        TestGame.runPosted();
    }

    @Test
    public void signInFailsAsTheServiceAnswersAndMatchmakingIsReportedAsFailed() {
        GooglePlayGamesMultiplayer games = new GooglePlayGamesMultiplayer(activity);
        games.onStart();
        games.signIn(firstTime -> heard.add("signed in"));
        settle();
        assertFalse(games.isSignedIn());
        assertEquals("Player", games.getDisplayName());
        games.autoMatch(new GamesInterface.MatchListener() {
            @Override public void onMatchSuccess(GamesInterface.MultiplayerSession session) { heard.add("matched"); }
            @Override public void onMatchFailed(boolean userExit) { heard.add("failed " + userExit); }
        }, GamesInterface.MatchMode.vs1);
        settle();
        assertEquals(List.of("failed false"), heard);
    }

    @Test
    public void billingBootsButEveryPurchaseIsRefusedAsUnpaid() {
        InAppPurchasesAndroid billing = new InAppPurchasesAndroid(activity, "licence-key");
        billing.boot(new String[]{"gold_pack"}, new InAppPurchasesInterface.InAppPurchaseListener() {
            @Override public void onBootFinished(boolean available) { heard.add("available " + available); }
            @Override public void onProductPurchased(String sku) { heard.add("bought " + sku); }
        });
        settle();
        billing.purchase("gold_pack", InAppPurchasesInterface.ProductType.Consumable);
        settle();
        assertEquals(List.of("available true"), heard);
    }

    /** A sign-in helper whose player is signed in; the plain stand-in never is. */
    static final class SignedIn extends GameHelper {
        final GoogleApiClient client = new GoogleApiClient() {
            @Override public boolean isConnected() { return true; }
        };
        private GameHelperListener listener;

        SignedIn(Activity activity) { super(activity, 11); }
        @Override public void setup(GameHelperListener listener) { this.listener = listener; }
        @Override public GoogleApiClient getApiClient() { return client; }
        @Override public void beginUserInitiatedSignIn() { listener.onSignInSucceeded(); }
    }

    /** The test's Play Games server: pairs two room requests and carries messages between them. */
    static final class Router extends RealTimeMultiplayer {
        final List<String> wire = new ArrayList<>();
        final List<GoogleApiClient> clients = new ArrayList<>();
        final Map<String, RoomConfig> configs = new HashMap<>();
        final Room room = new Room() {
            @Override public String getRoomId() { return "room"; }
            @Override public String getParticipantId(String playerId) { return playerId.replace("player", "p"); }
            @Override public ArrayList<String> getParticipantIds() { return new ArrayList<>(Arrays.asList("p_0", "p_1")); }
        };

        String id(GoogleApiClient client) { return "p_" + clients.indexOf(client); }

        @Override public void create(GoogleApiClient client, RoomConfig config) {
            clients.add(client);
            configs.put(id(client), config);
            if (configs.size() == 2) for (RoomConfig c : configs.values()) c.roomUpdateListener.onRoomCreated(0, room);
        }

        @Override public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId, String to) {
            wire.add(id(client) + ">" + to + ":" + new String(data));
            configs.get(to).messageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(id(client), data));
            return 1;
        }
    }

    private Router router;

    private GooglePlayGamesMultiplayer signedIn(AndroidApplication activity) throws Exception {
        GooglePlayGamesMultiplayer games = new GooglePlayGamesMultiplayer(activity);
        SignedIn helper = new SignedIn(activity);
        Field field = GooglePlayGamesMultiplayer.class.getDeclaredField("gameHelper");
        field.setAccessible(true);
        field.set(games, helper);
        helper.setup(TestGame.field(games, "gameHelperSignInListener"));
        games.signIn(invitation -> heard.add("signed in"));
        settle();
        return games;
    }

    /** A match listener that keeps the session it is given. */
    static final class Match implements GamesInterface.MatchListener, GamesInterface.SessionListener {
        GamesInterface.MultiplayerSession session;
        final List<String> events = new ArrayList<>();
        @Override public void onMatchSuccess(GamesInterface.MultiplayerSession s) { session = s; s.setSessionListener(this); }
        @Override public void onMatchFailed(boolean userExit) { events.add("failed"); }
        @Override public void onDataReceived(String source, byte[] data) { events.add(source + ":" + new String(data)); }
        @Override public void onParticipantLeft(String id) { events.add("left " + id); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onForceDisconnect() { events.add("forced"); }
    }

    private GooglePlayGamesMultiplayer[] pair(Match a, Match b) throws Exception {
        router = new Router();
        Games.RealTimeMultiplayer = router;
        Games.Players = new Games.PlayersApi() {
            @Override public String getCurrentPlayerId(GoogleApiClient client) { return "player_" + router.clients.indexOf(client); }
        };
        GooglePlayGamesMultiplayer[] games = {signedIn(activity), signedIn(Robolectric.buildActivity(AndroidApplication.class).create().start().get())};
        games[0].autoMatch(a, GamesInterface.MatchMode.vs1);
        games[1].autoMatch(b, GamesInterface.MatchMode.vs1);
        settle();
        for (GooglePlayGamesMultiplayer g : games) g.onActivityResult(886546986, Activity.RESULT_OK, null);
        settle();
        Thread.sleep(600);
        settle();
        return games;
    }

    @Test
    public void twoPlayersFinishTheSeedHandshakeAndExchangeGameData() throws Exception {
        Match a = new Match(), b = new Match();
        GooglePlayGamesMultiplayer[] games = pair(a, b);
        assertEquals(a.session.getSeed(), b.session.getSeed());
        Array<String> idsA = new Array<>(), idsB = new Array<>();
        a.session.getParticipantIds(idsA);
        b.session.getParticipantIds(idsB);
        assertEquals(idsA, idsB);
        assertEquals(List.of("p_0>p_1:" + a.session.getSeed(), "p_1>p_0:OK"), router.wire);

        a.session.reportPlayStart();
        b.session.reportPlayStart();
        a.session.sendDataToAll("hello".getBytes());
        for (int i = 0; i < 3; i++) {
            Thread.sleep(450);
            for (GooglePlayGamesMultiplayer g : games) g.update();
            settle();
        }
        assertEquals(List.of("p_0:hello"), b.events);
        assertTrue(a.events.isEmpty());
    }

    @Test
    public void aPeerLeavingBeforePlayForcesADisconnect() throws Exception {
        Match a = new Match(), b = new Match();
        GooglePlayGamesMultiplayer[] games = pair(a, b);
        games[0].onPeerLeft(router.room, List.of("p_1"));
        settle();
        assertTrue(a.events.contains("forced"));
    }

    @Test
    public void cloudSaveAndRestoreHandUserDataBack() throws Exception {
        Snapshot stored = new Snapshot(1);
        Games.Snapshots = new Snapshots() {
            @Override public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
                return new PendingResult<>(new OpenSnapshotResult(0, stored, null, null));
            }
        };
        GooglePlayGamesMultiplayer games = signedIn(activity);
        TestGame.init();
        UserData saved = new UserData();
        saved.addGold(42);
        saved.addHat(Hat.Cap);
        saved.setDefaultHat(Hat.Cap);
        games.saveGame(saved.toBytes());
        UserData restored = new UserData();
        games.loadSavedGame(data -> restored.fromBytes(data));
        for (int i = 0; i < 50 && restored.getGold() != 42; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals(42, restored.getGold());
        assertEquals(Hat.Cap, restored.getDefaultHat());
    }

    @Test
    public void leaderboardAndInboxReachPlayGames() throws Exception {
        List<String> calls = new ArrayList<>();
        Games.Leaderboards = new Games.LeaderboardsApi() {
            @Override public void submitScore(GoogleApiClient client, String id, long score) { calls.add("score " + id + " " + score); }
            @Override public android.content.Intent getLeaderboardIntent(GoogleApiClient client, String id) { calls.add("board " + id); return super.getLeaderboardIntent(client, id); }
        };
        Games.Invitations = new Games.InvitationsApi() {
            @Override public android.content.Intent getInvitationInboxIntent(GoogleApiClient client) { calls.add("inbox"); return super.getInvitationInboxIntent(client); }
        };
        GooglePlayGamesMultiplayer games = signedIn(activity);
        games.uploadScore("board", 7);
        games.showLeaderboard("board");
        games.androidShowInbox(() -> { }, null);
        settle();
        assertEquals(List.of("score board 7", "board board", "inbox"), calls);
    }
}
