/*
 * Checks that starting the game loads its assets, ends on the menu screen attached to the app's
 * stage, and plays the menu music.
 */
package galrora;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.esotericsoftware.spine.Animation;

import galmetia.resources.RAssets;
import galrora.screens.MenuScreen;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestGame.init();
    }

    /** The splash loads every asset the way the Loader does, then the menu shows with menu music. */
    @Test
    public void startLoadsEveryAssetAndShowsTheMenu() throws Exception {
        TestGame game = new TestGame();
        Assets assets = game.app.assets();
        // Reflection reads each field declared on RAssets from the app's Assets object;
        // setAccessible lets private fields be read, each must be non-null, and each Spine
        // Animation must last longer than zero.
        for (Field f : RAssets.class.getDeclaredFields()) {
            f.setAccessible(true);
            assertNotNull(f.getName(), f.get(assets));
            if (f.getType() == Animation.class) assertTrue(f.getName(), ((Animation) f.get(assets)).getDuration() > 0);
        }
        assertTrue(ClassReflection.isInstance(MenuScreen.class, game.app.screenManager().getCurrentScreen()));
        // The menu must sit on the app's own stage, not on a stage of its own.
        assertSame(game.app.stage(), game.app.screenManager().getCurrentScreen().getStage());
        assertTrue(TestGame.musicPlaying.get("menu"));
    }
}
