/*
 * Drives the menus by tapping actors fetched by reflection, then checks the saved user data, audio
 * and outside calls that result: settings, rating and sharing, equipping in the armory, and buying
 * in the shop. The app gets a backend that hands shared text to a list and a games interface built
 * here, while TestGame records music, sounds and opened pages in static fields.
 */
package galrora;

import static galrora.TestGame.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import galmetia.Backend;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.multiplayer.GamesInterface;
import galrora.screens.ArmoryScreen;
import galrora.screens.MenuScreen;
import galrora.screens.MultiplayerScreen;
import galrora.screens.SettingsScreen;
import galrora.screens.ShopScreen;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuAndSavedDataTest {
    /**
     * Receives each string the backend's share action hands over, through shared::add.
     */
    private final List<String> shared = new ArrayList<>();
    private TestGame game;
    private App app;

    @Before
    public void setUp() throws Exception {
        TestGame.init();
        game = new TestGame(new App(new Backend(shared::add), new GamesInterface.Universal()));
        app = game.app;
    }

    private Object openArmory() {
        // The tutorial flag is set first; each tap then waits for the next screen, from menu to
        // multiplayer screen to its first option, the armory.
        app.userData().setTutorialShown(true);
        game.tapAndWaitFor(field(game.screen(MenuScreen.class), "singlePlayerButton"), MultiplayerScreen.class);
        game.tapAndWaitFor(field(game.screen(MultiplayerScreen.class), "option1"), ArmoryScreen.class);
        return field(game.screen(ArmoryScreen.class), "content");
    }

    @Test
    public void settingsSwitchAudioAtOnceAndAreKeptAcrossARestart() throws Exception {
        game.tapAndWaitFor(field(game.screen(MenuScreen.class), "settingsButton"), SettingsScreen.class);
        Actor music = field(game.screen(SettingsScreen.class), "musicButton");
        assertTrue(TestGame.musicPlaying.get("menu"));
        // Each tap on the music button switches menu music at once, without leaving settings: off,
        // on, and off again below.
        game.tap(music);
        assertFalse(TestGame.musicPlaying.get("menu"));
        game.tap(music);
        assertTrue(TestGame.musicPlaying.get("menu"));
        game.tap(music);
        game.tap(field(game.screen(SettingsScreen.class), "soundsButton"));
        // Sounds are switched off before the sound log is cleared, so the back tap must play
        // nothing.
        TestGame.soundsPlayed.clear();
        game.tapAndWaitFor(field(game.screen(SettingsScreen.class), "backButton"), MenuScreen.class);
        assertTrue(TestGame.soundsPlayed.isEmpty());

        // Restarting the preferences and building a fresh game stands for a relaunch; both
        // switches read false from saved data and menu music stays off.
        TestGame.restartPreferences();
        TestGame again = new TestGame();
        assertFalse(again.app.userData().isMusicEnabled());
        assertFalse(again.app.userData().isSoundsEnabled());
        assertFalse(TestGame.musicPlaying.get("menu"));
    }

    @Test
    public void rateOpensTheStorePageAndShareHandsTheLinkOn() {
        game.tap(field(game.screen(MenuScreen.class), "rateButton"));
        game.tap(field(game.screen(MenuScreen.class), "shareButton"));
        // The rate tap opens the store page and the share tap hands the same page to the backend,
        // so each list holds it exactly once.
        String page = "https://play.google.com/store/apps/details?id=com.meltevel.galrora";
        assertEquals(List.of(page), TestGame.openedUris);
        assertEquals(List.of(page), shared);
    }

    @Test
    public void armoryEquipsOwnedItemsAndRefusesTheRest() {
        UserData data = app.userData();
        // Picks whichever of RPG and Uzi is not the default, so owning and equipping it is a
        // change.
        Gun other = data.getDefaultGun() == Gun.RPG ? Gun.Uzi : Gun.RPG;
        Gun first = data.getDefaultGun();
        data.addGun(other);
        data.addPower(Power.Shield);
        Object content = openArmory();
        Object inventory = field(content, "inventory");

        game.tap(field(inventory, "gunsSectionButton"));
        Array<Actor> guns = field(field(content, "gunInventory"), "items");
        Actor otherButton = null;
        // Finds the button for the added gun by its index field.
        for (Actor button : guns) if ((int) field(button, "index") == other.index) otherButton = button;
        game.tap(otherButton);
        assertSame(other, data.getDefaultGun());
        // After the switch, the previous default is the only gun button left touchable; the
        // equipped gun's button and the rest are not.
        game.tap(field(inventory, "gunsSectionButton"));
        for (Actor button : guns)
            assertEquals((int) field(button, "index") == first.index, button.getTouchable() == Touchable.enabled);

        Power[] powers = data.getDefaultPowers().clone();
        game.tap(field(inventory, "powersSectionButton"));
        // Tapping each power button in the inventory leaves the equipped powers as they were, and
        // Shield is still not among them.
        for (Actor button : (Array<Actor>) field(field(content, "powerInventory"), "items")) game.tap(button);
        assertArrayEquals(powers, data.getDefaultPowers());
        assertFalse(data.isDefaultPower(Power.Shield));

        Object preview = field(content, "preview");
        // Tapping the first power in the preview unequips it, while tapping the gun and body
        // previews leaves the equipped gun and an owned body in place.
        game.tap(field(preview, "power1"));
        assertFalse(data.isDefaultPower(powers[0]));
        game.tap(field(preview, "gun"));
        game.tap(field(preview, "body"));
        assertSame(other, data.getDefaultGun());
        assertTrue(data.ownsBody(data.getDefaultBody()));
        game.tap(field(inventory, "powersSectionButton"));
        // Power.values is indexed by each button's index field; tapping Shield now, with a power
        // slot emptied, equips it.
        for (Actor button : (Array<Actor>) field(field(content, "powerInventory"), "items"))
            if (Power.values[(int) field(button, "index")] == Power.Shield) game.tap(button);
        assertTrue(data.isDefaultPower(Power.Shield));
    }

    /** Enters the shop from the Armory and selects the first hat; returns the shop's content. */
    private Object firstHatInTheShop(Object armory) {
        game.tapAndWaitFor(field(armory, "shopButton"), ShopScreen.class);
        Object content = field(game.screen(ShopScreen.class), "content");
        Object bar = field(content, "shopBar");
        game.tap(field(bar, "hatButton"));
        game.tap(((Array<Actor>) field(field(bar, "hatSelector"), "items")).get(0));
        return content;
    }

    @Test
    public void shopSellsForGoldAndRefusesWhenThereIsTooLittle() {
        Object armory = openArmory();
        Object content = firstHatInTheShop(armory);
        Actor hatItem = ((Array<Actor>) field(field(field(content, "shopBar"), "hatSelector"), "items")).get(0);
        int price = field(hatItem, "cost");
        Hat hat = field(hatItem, "item");
        Actor back = field(field(content, "actionView"), "backButton");
        Actor buy = field(field(content, "actionView"), "actionButton");

        // With gold one short of the price, buying does nothing: the hat stays unowned and gold
        // unchanged. Going back and in again selects the first hat anew with this gold set.
        app.userData().setGold(price - 1);
        game.tapAndWaitFor(back, ArmoryScreen.class);
        firstHatInTheShop(armory);
        game.tap(buy);
        assertFalse(app.userData().ownsHat(hat));
        assertEquals(price - 1, app.userData().getGold());

        // With five over the price the purchase takes exactly the price, leaving 5, and the buy
        // button is disabled afterward.
        app.userData().setGold(price + 5);
        game.tapAndWaitFor(back, ArmoryScreen.class);
        firstHatInTheShop(armory);
        game.tap(buy);
        assertTrue(app.userData().ownsHat(hat));
        assertEquals(5, app.userData().getGold());
        assertEquals(Touchable.disabled, buy.getTouchable());
        // Shop items take their cost from the hat prices in order: the first item costs
        // HatPrices[0], the second HatPrices[1].
        assertEquals(galrora.Config.Balance.HatPrices[0], price);
        Array<Actor> hats = field(field(field(content, "shopBar"), "hatSelector"), "items");
        assertEquals(galrora.Config.Balance.HatPrices[1], (int) field(hats.get(1), "cost"));
    }
}
