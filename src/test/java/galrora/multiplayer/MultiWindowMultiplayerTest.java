/*
 * Runs several MultiWindowMultiplayer backends in one process against a local matchmaking port and
 * checks how auto-matching groups them. Each Window signs in and asks for a match when it is
 * built, then keeps the session it is handed. until drives every window's update and the posted
 * tasks the way a frame would, so matches progress only while it runs. The test has one vs2 player
 * leave, leaves a vs1 player alone, fills a vs2 room with four more and then opens a fifth.
 */
package galrora.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;

import galrora.TestGame;

import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class MultiWindowMultiplayerTest {
    /** One game window's backend, with what its listeners were told. */
    static final class Window implements GamesInterface.MatchListener, GamesInterface.SessionListener {
        final MultiWindowMultiplayer backend = new MultiWindowMultiplayer();
        GamesInterface.MultiplayerSession session;

        Window(GamesInterface.MatchMode mode) {
            backend.signIn(null);
            backend.autoMatch(this, mode);
        }

        /**
         * Becoming the session listener routes later session callbacks here. session stays null
         * until a match succeeds, which the null checks in the test rely on.
         */
        @Override public void onMatchSuccess(GamesInterface.MultiplayerSession s) { session = s; s.setSessionListener(this); }
        @Override public void onMatchFailed(boolean userExit) { }
        @Override public void onDataReceived(String source, byte[] bytes) { }
        @Override public void onParticipantLeft(String id) { }
        @Override public void onDisconnected() { }
        @Override public void onForceDisconnect() { }

        Array<String> ids() {
            Array<String> ids = new Array<>();
            // getParticipantIds fills the array it is given, so ids() throws a
            // NullPointerException if no match has been made.
            session.getParticipantIds(ids);
            return ids;
        }
    }

    private final List<Window> windows = new ArrayList<>();
    private TestGame pump;

    @Before
    public void setUp() throws Exception {
        TestGame.init();
        // Binding port 0 lets the system pick a free port, which the try closes again before any
        // backend opens it, so each test gets its own port.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("galrora.localmp.port", String.valueOf(free.getLocalPort()));
        }
    }

    private Window open(GamesInterface.MatchMode mode) {
        Window w = new Window(mode);
        windows.add(w);
        return w;
    }

    /** Pumps every window as App.render would, until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // There are at most 500 passes, each with a 10 ms sleep, so a condition gets about five
        // seconds before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            for (Window w : windows) w.backend.update();
            TestGame.runPosted();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fullRoomsCloseAndALeaverBeforeTheStartIsReplaced() throws Exception {
        Window quitter = open(GamesInterface.MatchMode.vs2);
        Window other = open(GamesInterface.MatchMode.vs1);
        Thread.sleep(200);
        quitter.backend.leave();
        Thread.sleep(500);
        Window[] four = {open(GamesInterface.MatchMode.vs2), open(GamesInterface.MatchMode.vs2), open(GamesInterface.MatchMode.vs2),
                open(GamesInterface.MatchMode.vs2)};
        until(() -> four[0].session != null && four[1].session != null && four[2].session != null && four[3].session != null);
        Window late = open(GamesInterface.MatchMode.vs2);
        for (Window w : four) {
            // libGDX Array equality compares elements in order, so all four windows must list the
            // same participants in the same order.
            assertEquals(four[0].ids(), w.ids());
            assertEquals(four[0].session.getSeed(), w.session.getSeed());
        }
        assertEquals(4, four[0].ids().size);
        assertNull(quitter.session);
        assertNull(other.session);
        Thread.sleep(300);
        assertNull(late.session);
        assertNotNull(four[0].session);
    }
}
