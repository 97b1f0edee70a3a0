/*
 * Tests a player's combat rules: damage limits, the shield, healing up to the maximum, death,
 * poison charges and the match reward. Each test builds players straight through the Player
 * constructor, taking the game screen's UI by reflection from the screen manager.
 */
package galrora;

import static galrora.TestGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.screens.GameScreen;
import galrora.screens.game.EngineMode;
import galrora.screens.game.GameEnding;
import galrora.screens.game.RandomGenerator;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.Side;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.ObjectMap;

import org.junit.Before;
import org.junit.Test;

public class MatchRulesTest {
    private TestGame game;

    @Before
    public void setUp() throws Exception {
        TestGame.init();
        game = new TestGame();
    }

    /** A player with the body Melanie, who never dodges. */
    private Player player(boolean local) {
        // Player needs the game UI, which is read from the GameScreen instance held in the screen
        // manager's private screens map.
        ObjectMap<Class<?>, Object> screens = field(game.app.screenManager(), "screens");
        GameUi ui = field(screens.get(GameScreen.class), "gameUi");
        return new Player(game.app, ui, local ? "a" : "b", local ? "You" : "Bot", 0, Body.Body6, Hat.None, Gun.Pistol, Power.Nuke,
                Power.HealthPotion, Power.Shield, local, Side.Left, Side.Left, new RandomGenerator(1), local);
    }

    @Test
    public void damageIsCappedBlockedByTheShieldAndHealedUpToTheMaximum() {
        Player p = player(true);
        // 250 is both the starting health and the cap for healing: after 70 damage, healing 500
        // brings it back only to 250.
        assertEquals(250, p.getHealth());
        assertEquals(70, p.damage(70, false, false, false));
        p.heal(500);
        assertEquals(250, p.getHealth());

        p.enableShield();
        // While shielded, 100 damage returns 0 and health stays 250, but damage with the second
        // and third flags set goes through in full, 40; disableShield returns true because the
        // shield was still up.
        assertEquals(0, p.damage(100, false, false, false));
        assertEquals(250, p.getHealth());
        assertEquals(40, p.damage(40, true, true, false));
        assertTrue(p.disableShield());

        // Damage is capped at the health left: 400 against the remaining 210 returns 210, and the
        // player is dying but not dead until die() is called.
        assertEquals(210, p.damage(400, false, false, false));
        assertTrue(p.isDying());
        p.die();
        assertTrue(p.isDead());
    }

    @Test
    public void poisonHurtsOnceARoundForItsCharges() {
        Player p = player(false);
        Player source = player(true);
        // Three charges of 40 give 120 over four rounds, so the fourth round adds nothing and the
        // poison has ended.
        p.applyPoison(3, 40, source);
        int total = 0;
        for (int round = 0; round < 4; round++) {
            Player.PoisonResult result = new Player.PoisonResult();
            p.consumePoisonCharge(result);
            total += result.getTotalDamage();
        }
        assertEquals(120, total);
        assertFalse(p.isPoisoned());
    }

    @Test
    public void rewardAddsTheEndingGoldDamageAndHealthTimesTheModesMultiplier() {
        Player winner = player(true);
        winner.registerDamageDone(200);
        winner.damage(50, true, true, false);
        // In Training four parts of 100 are halved, (100+100+100+100)*0.5 = 200; in Battle the
        // parts are taken whole, and a draw has one part of 50 instead of 100, giving 350.
        assertEquals((int) ((100 + 100 + 100 + 100) * 0.5f), winner.calculateReward(GameEnding.Won, false, EngineMode.Training));
        assertEquals(100 + 50 + 100 + 100, winner.calculateReward(GameEnding.Draw, false, EngineMode.Battle));

        Player leaver = player(true);
        // A player who leaves while alive gets 0; after dying the same call returns 100.
        assertEquals(0, leaver.calculateReward(null, true, EngineMode.Battle));
        leaver.die();
        assertEquals(100, leaver.calculateReward(null, true, EngineMode.Battle));
    }
}
