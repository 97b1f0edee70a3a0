/*
 * Drives single-player matches through the real screens by tapping private buttons found with
 * TestGame.field and running fixed 60 fps frames. It then asserts on the current screen, user
 * data, recorded music and sounds, and bot plans. Each test starts from a fresh TestGame built in
 * setUp, whose constructor has already run frames until the menu is up. The helpers chain menu,
 * mode option, armory and Go. Most tests then loop over half-second steps, confirming the round
 * whenever the check icon is ready, until the game-over screen is on stage or a step cap is
 * reached.
 */
package galrora;

import static galrora.TestGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import galrora.screens.ArmoryScreen;
import galrora.screens.GameOverScreen;
import galrora.screens.GameScreen;
import galrora.screens.MenuScreen;
import galrora.screens.MultiplayerScreen;
import galrora.screens.game.player.actions.performers.InvisibilityActionPerformer;
import galrora.screens.game.ui.ActionButton;
import galrora.screens.game.ui.ChoiceButton;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class SinglePlayerTest {
    private TestGame game;
    private App app;

    @Before
    public void setUp() throws Exception {
        // init must come first because it resets the shared Gdx statics, the recorded audio and
        // the preferences that the new App reads while it is created.
        TestGame.init();
        game = new TestGame();
        app = game.app;
    }

    /** Menu, single player, 1 vs 1 (or 2 vs 2): the first run opens the tutorial match. */
    private void openOneVsOne() {
        open("option1");
    }

    private void open(String option) {
        // The single-player button leads to MultiplayerScreen, which here offers the single-player
        // match sizes; the named option field is then tapped there.
        game.tapAndWaitFor(field(game.screen(MenuScreen.class), "singlePlayerButton"), MultiplayerScreen.class);
        game.tap(field(game.screen(MultiplayerScreen.class), option));
    }

    private void startTrainingFromArmory() {
        startTrainingFromArmory("option1");
    }

    private void startTrainingFromArmory(String option) {
        // Marking the tutorial as shown makes the option lead to the armory rather than to the
        // tutorial match that openOneVsOne reaches on a first run.
        app.userData().setTutorialShown(true);
        open(option);
        game.until(() -> app.screenManager().getCurrentScreen() == game.screen(ArmoryScreen.class), 5);
        // The half second lets the armory settle before its Go button, which sits inside the
        // private content object, is tapped.
        game.seconds(0.5f);
        game.tapAndWaitFor(field(field(game.screen(ArmoryScreen.class), "content"), "goButton"), GameScreen.class);
    }

    private boolean onStage(Class<?> screen) {
        // A non-null stage is taken as the screen being shown, and every game-over check relies on
        // this.
        return game.screen(screen).getStage() != null;
    }

    @Test
    public void twoVersusTwoTrainingPlaysToTheGameOverScreen() {
        trainingMatchPlaysToTheGameOverScreenAndPaysGold("option2");
    }

    @Test
    public void trainingMatchPlaysToTheGameOverScreenAndPaysGold() {
        trainingMatchPlaysToTheGameOverScreenAndPaysGold("option1");
    }

    private void trainingMatchPlaysToTheGameOverScreenAndPaysGold(String option) {
        startTrainingFromArmory(option);
        int gold = app.userData().getGold();
        Object ui = field(game.screen(GameScreen.class), "gameUi");
        Actor check = field(ui, "checkIcon");
        Array<ChoiceButton> choices = field(ui, "choiceButtons");
        // Runs at most 1200 half-second steps, which is 600 seconds of game time, and stops as
        // soon as the game-over screen is on stage.
        for (int i = 0; i < 1200 && !onStage(GameOverScreen.class); i++) {
            // The check icon counts as ready only when it is visible, touchable and fully opaque.
            // Then the first choice is picked and the round confirmed; otherwise the step just
            // runs 30 frames.
            if (check.isVisible() && check.getTouchable() == Touchable.enabled && check.getColor().a == 1) {
                game.tap(choices.get(0));
                game.tap(check);
            }
            game.seconds(0.5f);
        }
        assertTrue("no game over", onStage(GameOverScreen.class));
        assertTrue(app.userData().getGold() > gold);
        // Game music is still expected to be playing when the game-over screen appears, and it is
        // checked to switch only after Continue.
        assertTrue(TestGame.musicPlaying.get("game"));
        game.seconds(2);

        game.tap(field(game.screen(GameOverScreen.class), "continueButton"));
        game.seconds(1);
        // After Continue the armory is current again and the game-over screen is off stage, with
        // menu music replacing game music.
        assertSame(game.screen(ArmoryScreen.class), app.screenManager().getCurrentScreen());
        assertFalse(onStage(GameOverScreen.class));
        assertTrue(TestGame.musicPlaying.get("menu"));
        assertFalse(TestGame.musicPlaying.get("game"));
    }

    @Test
    public void firstRunTutorialEndsInTheArmoryAndIsMarkedShown() {
        openOneVsOne();
        game.until(() -> app.screenManager().getCurrentScreen() == game.screen(GameScreen.class), 5);
        // Three seconds let the tutorial's first page come up before its button is tapped.
        game.seconds(3);
        Actor next = field(field(field(game.screen(GameScreen.class), "gameUi"), "tutorial"), "tutorialButton");
        // Five taps go through the pages, and the flag must stay unset until the last one, so it
        // is checked before every tap.
        for (int page = 0; page < 5; page++) {
            assertFalse(app.userData().isTutorialShown());
            game.tap(next);
            game.seconds(2);
        }
        game.until(() -> app.screenManager().getCurrentScreen() == game.screen(ArmoryScreen.class), 5);
        assertTrue(app.userData().isTutorialShown());
    }

    @Test
    public void exitOverlayNoStaysAndYesLeavesForTheArmory() {
        startTrainingFromArmory();
        // Six seconds pass into the match before the exit overlay is opened.
        game.seconds(6);
        Object ui = field(game.screen(GameScreen.class), "gameUi");
        Actor overlay = field(ui, "exitOverlay");
        game.tap(field(ui, "exitButton"));
        assertTrue(overlay.isVisible() && overlay.getStage() != null);
        // No hides the overlay and the match goes on, so the game screen is still current a second
        // later.
        game.tap(field(overlay, "noButton"));
        game.seconds(1);
        assertSame(game.screen(GameScreen.class), app.screenManager().getCurrentScreen());
        // The same overlay actor is opened again, and Yes ends the match; menu music must then
        // take over from game music.
        game.tap(field(ui, "exitButton"));
        game.tap(field(overlay, "yesButton"));
        game.until(() -> app.screenManager().getCurrentScreen() == game.screen(ArmoryScreen.class), 5);
        assertTrue(TestGame.musicPlaying.get("menu"));
        assertFalse(TestGame.musicPlaying.get("game"));
    }

    /** While choosing, the top bar shows, and after a slot tapped ahead is filled the skipped empty slot is next. */
    @Test
    public void aSkippedSlotIsNextAfterTheSlotTappedAheadIsFilled() {
        startTrainingFromArmory();
        Object ui = field(game.screen(GameScreen.class), "gameUi");
        Actor check = field(ui, "checkIcon");
        // Waits up to 20 s for the first choosing phase, using the same readiness test as the
        // other loops.
        game.until(() -> check.isVisible() && check.getTouchable() == Touchable.enabled && check.getColor().a == 1, 20);
        assertTrue(((Actor) field(ui, "topBar")).isVisible());
        Array<ActionButton> slots = field(ui, "actionButtons");
        // Taps the first movement button that is visible and not disabled; that fills slot 0,
        // which is then Selected.
        for (Actor move : (Actor[]) field(field(ui, "movementGrid"), "movementButtons"))
            if (move.isVisible() && move.getTouchable() != Touchable.disabled) {
                game.tap(move);
                break;
            }
        assertSame(ActionButton.State.Selected, slots.get(0).getState());
        // Slot indexes start at 0, so slot 1 is the empty one skipped by tapping slot 2 and
        // filling it with the first choice.
        game.tap(slots.get(2));
        game.tap(((Array<ChoiceButton>) field(ui, "choiceButtons")).get(0));
        assertSame(ActionButton.State.Selected, slots.get(2).getState());
        assertSame(ActionButton.State.Active, slots.get(1).getState());
    }

    /**
     * Plays a 1 vs 1 training match with the given powers equipped, using a power, a move and the gun each round.
     * Returns the most frames in a row that an invisibility action was playing.
     */
    private int playWithPowers(List<String> sounds, galrora.items.Power... powers) {
        // Expects at least three powers. Each is added to the inventory and set as one of the
        // first three default powers before the match starts.
        for (int i = 0; i < 3; i++) {
            app.userData().addPower(powers[i]);
            app.userData().getDefaultPowers()[i] = powers[i];
        }
        startTrainingFromArmory();
        Object ui = field(game.screen(GameScreen.class), "gameUi");
        Actor check = field(ui, "checkIcon");
        Array<ChoiceButton> choices = field(ui, "choiceButtons");
        Array<Actor> tiles = field(field(ui, "positionGrid"), "buttons");
        Actor[] moves = field(field(ui, "movementGrid"), "movementButtons");
        // The simulator's list of current performers is read after every frame to see which
        // actions are playing.
        Array<Object> performers = field(field(field(game.screen(GameScreen.class), "game"), "simulator"), "currentPerformers");
        int round = 0, invisibleFrames = 0, mostInvisibleFrames = 0;
        // Runs at most 1200 steps of 30 frames each, which is 600 seconds of game time.
        for (int i = 0; i < 1200 && !onStage(GameOverScreen.class); i++) {
            if (check.isVisible() && check.getTouchable() == Touchable.enabled && check.getColor().a == 1) {
                // Only the first ready round uses powers. Choice buttons 1 to 3 are tapped in
                // order, matching powers[0] to powers[2], and a power marked selective also needs
                // a target tile.
                if (round++ == 0) {
                    Object match = field(game.screen(GameScreen.class), "game");
                    galrora.screens.game.player.Player bot = ((Array<galrora.screens.game.player.Player>) field(match, "players")).get(0);
                    // The bot is the first non-local player among the first two, so the match is
                    // taken to be 1 vs 1.
                    if (bot.isLocal()) bot = ((Array<galrora.screens.game.player.Player>) field(match, "players")).get(1);
                    // The position grid is square, so its side is the rounded square root of the
                    // tile count; for example, 25 tiles give 5.
                    int size = (int) Math.round(Math.sqrt(tiles.size));
                    for (int slot = 1; slot <= 3; slot++) {
                        game.tap(choices.get(slot));
                        // The tile index mirrors the bot's column. With size 5 and the bot at x 1,
                        // y 2, the index is 2 * 5 + 5 - 1 - 1 = 13.
                        if (powers[slot - 1].selective) game.tap(tiles.get(bot.getY() * size + size - 1 - bot.getX()));
                    }
                } else {
                    // Later rounds tap the first usable movement button and then choice 0 before
                    // confirming.
                    for (Actor move : moves)
                        if (move.isVisible() && move.getTouchable() != Touchable.disabled) {
                            game.tap(move);
                            break;
                        }
                    game.tap(choices.get(0));
                }
                game.tap(check);
            }
            // The thirty frames are run one at a time so the performers can be inspected after
            // each.
            for (int frame = 0; frame < 30; frame++) {
                game.frame();
                boolean invisibility = false;
                for (Object performer : performers) invisibility |= performer instanceof InvisibilityActionPerformer;
                // The count of consecutive frames with an invisibility performer resets to 0 on
                // any frame without one, and the longest run is kept. A performer present from
                // frame 10 through frame 69 gives 60.
                invisibleFrames = invisibility ? invisibleFrames + 1 : 0;
                mostInvisibleFrames = Math.max(mostInvisibleFrames, invisibleFrames);
            }
        }
        assertTrue("no game over", onStage(GameOverScreen.class));
        // The failure message lists every sound that played.
        assertTrue(TestGame.soundsPlayed.toString(), TestGame.soundsPlayed.containsAll(sounds));
        return mostInvisibleFrames;
    }

    @Test
    public void targetedPowersArePlayedOut() {
        // Nuke, PoisonPotion and TileBreak go in slots 1 to 3, and whichever of them are selective
        // are aimed at the bot's tile.
        playWithPowers(List.of("nuclear", "poison", "tileDestroy"), galrora.items.Power.Nuke, galrora.items.Power.PoisonPotion,
                galrora.items.Power.TileBreak);
    }

    /** The invisibility action lasts as long as its one-second animation, 60 frames. */
    @Test
    public void selfPowersArePlayedOut() {
        int invisibleFrames = playWithPowers(List.of("protection", "invisibility", "healing"), galrora.items.Power.Shield, galrora.items.Power.Invisibility,
                galrora.items.Power.HealthPotion);
        // With ints passed, this compares them as doubles with a tolerance of 1, so runs of 59 to
        // 61 frames pass.
        assertEquals(60, invisibleFrames, 1);
    }

    /** Each bot plan moves only onto tiles of its board that are on it, whole and free of walls, and shoots no more than its gun allows. */
    @Test
    public void botsChooseOnlyAllowedActions() {
        // Option 2 starts a 2 vs 2 training match, so more than one bot plans.
        startTrainingFromArmory("option2");
        Array<Object> bots = field(app.singlePlayer, "activeBots");
        java.util.Map<Object, Integer> planned = new java.util.HashMap<>();
        int plans = 0;
        Object ui = field(game.screen(GameScreen.class), "gameUi");
        Actor check = field(ui, "checkIcon");
        // Runs at most 60 * 300 frames, which is 300 seconds of game time, and the loop ends at
        // game over.
        for (int frame = 0; frame < 60 * 300 && !onStage(GameOverScreen.class); frame++) {
            game.frame();
            // The local player's rounds are confirmed with whatever is chosen, so the match keeps
            // moving.
            if (check.isVisible() && check.getTouchable() == Touchable.enabled && check.getColor().a == 1) game.tap(check);
            for (Object bot : bots) {
                int round = field(bot, "roundNumber");
                // Each bot's plan is checked once per round number. A bot still at round 0 is
                // skipped, because the default is 0.
                if (planned.getOrDefault(bot, 0) == round) continue;
                planned.put(bot, round);
                plans++;
                galrora.screens.game.player.Player player = field(bot, "localPlayer");
                galrora.screens.game.stage.Stage board = ((galrora.screens.game.GameRoom) field(bot, "gameRoom")).getStage();
                // Movements are replayed from the bot's stored position, adding each direction's
                // offsets in plan order.
                int x = field(bot, "playerX"), y = field(bot, "playerY"), shots = 0;
                for (Object action : (Object[]) field(bot, "actions")) {
                    if (action instanceof galrora.screens.game.player.actions.MovementAction) {
                        galrora.screens.game.Direction d = ((galrora.screens.game.player.actions.MovementAction) action).direction;
                        x += d.modX;
                        y += d.modY;
                        int size = board.getBoardData().gridSize;
                        // Every position along the way must lie inside the square grid of gridSize
                        // tiles.
                        assertTrue(x >= 0 && y >= 0 && x < size && y < size);
                        // The tile is read from the bot player's own side of the board, and it
                        // must be neither destroyed nor holding a blocking item.
                        galrora.screens.game.stage.Tile tile = board.getTile(x, y, player.getLocalSide());
                        assertTrue(!tile.isDestroyed() && !tile.getItem().blocker);
                    } else if (action instanceof galrora.screens.game.player.actions.PowerUpAction
                            && ((galrora.screens.game.player.actions.PowerUpAction) action).power == galrora.items.Power.Shoot) {
                        shots++;
                    }
                }
                // The number of Shoot power-ups in one plan may not exceed the gun's quantity.
                assertTrue(shots <= player.getGun().quantity);
            }
        }
        // Requiring more than three checked plans keeps the test from passing when hardly any bot
        // rounds were seen.
        assertTrue(plans > 3);
    }
}
