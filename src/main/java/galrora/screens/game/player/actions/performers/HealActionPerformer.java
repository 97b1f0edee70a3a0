/*
 * Heals the bound player by a fixed balance amount on the first update. The sound plays only
 * outside emulated mode, and the action stays alive until the heal animation's length has passed.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.Config;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

public final class HealActionPerformer extends ActionPerformer {

    private float timer;
    private float targetTime;
    private boolean started;

    public HealActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
    }

    @Override
    public boolean update(float delta) {
        if (!started) {
            started = true;

            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playHealingPotion();
            }

            // The view returns the animation length in seconds, which becomes the finish time. For
            // example, with 0.5 returned and frames of 0.2 s, update returns true on the third
            // call, when the timer reaches 0.6.
            targetTime = gameView.animateHeal(player);

            player.heal(Config.Balance.HealAmount);
        }

        timer += delta;
        return timer >= targetTime;
    }

    @Override
    public void reset() {
        super.reset();
        timer = 0;
        targetTime = 0;
        started = false;
    }

}
