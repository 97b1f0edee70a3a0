/*
 * Plays an online match between two App instances in one process, each on its own
 * MultiWindowMultiplayer backend over a free local port. play frames both windows and, in each
 * action phase where the check is ready, taps the first choice and then the check, so rounds go on
 * without a player. The test waits for two simulation phases and checks that both games share the
 * session seed. Then one window exits mid-match, and the test expects it back at the armory while
 * the other shows a won game-over screen.
 */
package galrora.multiplayer;

import static galrora.TestGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.Backend;
import galrora.App;
import galrora.TestGame;
import galrora.screens.ArmoryScreen;
import galrora.screens.GameOverScreen;
import galrora.screens.GameScreen;

import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;

public class OnlineMatchTest {
    @Before
    public void setUp() throws Exception {
        TestGame.init();
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("galrora.localmp.port", String.valueOf(free.getLocalPort()));
        }
    }

    private static TestGame window() {
        TestGame game = new TestGame(new App(new Backend(), new MultiWindowMultiplayer()));
        game.app.userData().setTutorialShown(true);
        return game;
    }

    private static boolean over(TestGame game) {
        // A game-over screen counts as shown once it has a stage.
        return game.screen(GameOverScreen.class).getStage() != null;
    }

    private static String mode(TestGame game) {
        // The cast makes the call use String.valueOf(Object), so the generic field result cannot
        // be inferred as char[]; the result is the mode's name, such as "Action".
        return String.valueOf((Object) field(field(game.screen(GameScreen.class), "game"), "mode"));
    }

    /** Runs both windows, each pressing its gun and the check in every action phase, until the condition holds. */
    private static void play(TestGame a, TestGame b, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A sixty-second wall-clock limit; the loop sleeps 1 ms per pass and frames both windows
        // each time.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            Thread.sleep(1);
            for (TestGame g : new TestGame[]{a, b}) {
                g.frame();
                Object ui = field(g.screen(GameScreen.class), "gameUi");
                Actor check = field(ui, "checkIcon");
                if (mode(g).equals("Action") && check.getTouchable() == Touchable.enabled && check.getColor().a == 1) {
                    g.tap(((com.badlogic.gdx.utils.Array<Actor>) field(ui, "choiceButtons")).get(0));
                    g.tap(check);
                }
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void twoWindowsPlayOneMatchUntilOneLeaves() throws Exception {
        TestGame a = window(), b = window();
        a.goOnline();
        b.goOnline();
        int[] rounds = {0};
        String[] last = {""};
        play(a, b, () -> {
            // Counts each entry into Simulation as seen by window a. For the sequence Action,
            // Simulation (1), Action, Simulation (2), Action, the loop stops on that last Action,
            // after two rounds have been resolved.
            if (mode(a).equals("Simulation") && !last[0].equals("Simulation")) rounds[0]++;
            last[0] = mode(a);
            return rounds[0] >= 2 && mode(a).equals("Action");
        });
        Object gameA = field(a.screen(GameScreen.class), "game"), gameB = field(b.screen(GameScreen.class), "game");
        assertEquals(((GamesInterface.MultiplayerSession) field(gameA, "session")).getSeed(),
                ((GamesInterface.MultiplayerSession) field(gameB, "session")).getSeed());

        Object ui = field(a.screen(GameScreen.class), "gameUi");
        // Exiting takes two taps, the exit button and then the overlay's yes button; play then
        // frames both windows until the leave reaches b.
        a.tap(field(ui, "exitButton"));
        a.tap(field(field(ui, "exitOverlay"), "yesButton"));
        play(a, b, () -> a.app.screenManager().getCurrentScreen() == a.screen(ArmoryScreen.class) && over(b));
        assertTrue((boolean) field(b.screen(GameOverScreen.class), "won"));
    }
}
