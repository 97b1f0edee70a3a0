/*
 * Checks UserData's starting inventory, its round trip through saved preferences and its byte form
 * used for cloud saves. Each test runs on fresh, empty preferences from TestGame.init.
 */
package galrora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;

import org.junit.Before;
import org.junit.Test;

public class UserDataTest {
    @Before
    public void setUp() throws Exception {
        // Only init is needed here: no App or frames, just Gdx preferences in a new folder.
        TestGame.init();
    }

    @Test
    public void firstStartGivesTheStartingInventory() {
        UserData data = new UserData();
        assertEquals(1, data.getOwnedGunCount());
        assertEquals(1, data.getOwnedBodyCount());
        assertTrue(data.ownsGun(data.getDefaultGun()) && data.ownsBody(data.getDefaultBody()));
        assertSame(Hat.None, data.getDefaultHat());
        assertEquals(0, data.getGold());
        // Only the first three default power slots are compared.
        assertArrayEquals(new Power[]{Power.Nuke, Power.HealthPotion, Power.PoisonPotion},
                java.util.Arrays.copyOf(data.getDefaultPowers(), 3));
        assertTrue(data.isSoundsEnabled() && data.isMusicEnabled());
        assertFalse(data.isTutorialShown());
    }

    @Test
    public void savedDataIsReadBackOnTheNextStart() {
        UserData data = new UserData();
        data.addGold(300);
        // Removing more gold than is held leaves 0, not a negative balance.
        data.removeGold(1000);
        assertEquals(0, data.getGold());
        data.addGold(120);
        data.addHat(Hat.Cap);
        data.setDefaultHat(Hat.Cap);
        data.addGun(Gun.RPG);
        // Nuke is removed from what is owned but still counts in the power history.
        data.removePower(Power.Nuke);
        data.setTutorialShown(true);
        data.toggleMusicEnabled();
        data.save();
        // Dropping the cached preferences makes the second UserData read what save wrote.
        TestGame.restartPreferences();

        UserData again = new UserData();
        assertEquals(120, again.getGold());
        assertSame(Hat.Cap, again.getDefaultHat());
        assertTrue(again.ownsGun(Gun.RPG));
        assertFalse(again.ownsPower(Power.Nuke));
        assertTrue(again.isPowerInHistory(Power.Nuke));
        assertTrue(again.isTutorialShown());
        assertFalse(again.isMusicEnabled());
    }

    /** A cloud save hands its inventory back. */
    @Test
    public void cloudBytesRestoreTheInventory() {
        UserData data = new UserData();
        data.addGold(75);
        // Takes the next body by ordinal, wrapping to the first, so it differs from the default
        // when there are at least two bodies.
        data.addBody(Body.values[(data.getDefaultBody().ordinal() + 1) % Body.values.length]);
        data.addHat(Hat.TopHat);
        data.setDefaultHat(Hat.TopHat);
        byte[] bytes = data.toBytes();

        UserData other = new UserData();
        other.fromBytes(bytes);
        assertEquals(75, other.getGold());
        assertSame(data.getDefaultGun(), other.getDefaultGun());
        assertSame(Hat.TopHat, other.getDefaultHat());
        // The starting body plus the added one.
        assertEquals(2, other.getOwnedBodyCount());
    }
}
