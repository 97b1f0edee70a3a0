/*
 * Tests that the screen manager hides the current screen before showing the next with its data,
 * and that overlay screens stay above the current screen until cleared. The three screen
 * subclasses record each show and hide call in one static log, which setUp empties before every
 * test.
 */
package galmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import galrora.TestGame;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScreenManagerTest {
    /**
     * Static so the nested screen classes can write to it; it outlives each test instance, hence
     * the clear in setUp.
     */
    static final List<String> log = new ArrayList<>();

    public static class A extends ScreenManager.Screen {
        @Override protected void onShow(Object data) { log.add("show A " + data); }
        @Override protected void onHide() { log.add("hide A"); }
    }

    public static class B extends ScreenManager.Screen {
        @Override protected void onShow(Object data) { log.add("show B " + data); }
        @Override protected void onHide() { log.add("hide B"); }
    }

    public static class Overlay extends ScreenManager.Screen {
        @Override protected void onShow(Object data) { log.add("show O " + data); }
        @Override protected void onHide() { log.add("hide O"); }
    }

    private Stage stage;
    private ScreenManager manager;
    private final A a = new A();
    private final B b = new B();
    private final Overlay overlay = new Overlay();

    @Before
    public void setUp() throws Exception {
        TestGame.init();
        log.clear();
        stage = new Stage(new ScreenViewport(), new com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch());
        // The 1280x720 viewport is set before screens are registered, and the first test expects a
        // registered screen to take that width.
        stage.getViewport().update(1280, 720, true);
        manager = new ScreenManager(stage);
        manager.registerScreen(a);
        manager.registerScreen(b);
        manager.registerScreen(overlay);
    }

    @Test
    public void changeToHidesTheCurrentAndShowsTheNewWithItsData() {
        assertEquals(1280f, a.getWidth(), 0);
        // Changing to B while B is current still hides and reshows it, now with null data, as the
        // last two log entries show.
        manager.changeTo(A.class, "x").changeTo(B.class, "y").changeTo(B.class, null);
        assertEquals(List.of("show A x", "hide A", "show B y", "hide B", "show B null"), log);
        assertSame(b, manager.getCurrentScreen());
        // The hidden screen is detached from the stage, leaving B as the only actor.
        assertNull(a.getStage());
        assertEquals(1, stage.getActors().size);
    }

    @Test
    public void overlaysStayOnTopUntilCleared() {
        // Changing to B with an overlay up puts B below the overlay rather than on top, and the
        // same overlay added twice stays one actor: two actors in all.
        manager.changeTo(A.class, 1).addOverlayScreen(Overlay.class, 2).addOverlayScreen(Overlay.class, 3).changeTo(B.class, 4);
        assertSame(b, stage.getActors().get(0));
        assertSame(overlay, stage.getActors().get(1));
        assertEquals(2, stage.getActors().size);
        manager.clearOverlayScreens();
        // Both overlay shows are logged with no hide between them, and clearing hides the overlay
        // once.
        assertEquals(List.of("show A 1", "show O 2", "show O 3", "hide A", "show B 4", "hide O"), log);
        assertSame(b, manager.getCurrentScreen());
        assertEquals(1, stage.getActors().size);
    }
}
