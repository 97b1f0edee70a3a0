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
}
