/*
 * Makes the bound player invisible on the first update and plays the sound only outside emulated
 * mode. The action finishes once the invisibility animation's length, returned by the view, has
 * elapsed.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

public final class InvisibilityActionPerformer extends ActionPerformer {

    private float timer;
    private float targetTime;
    private boolean effectStarted;

    public InvisibilityActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
    }

    @Override
    public boolean update(float delta) {
        // effectStarted guards the one-time work so later frames only advance the timer. reset
        // clears it so a recycled instance runs the effect again.
        if (!effectStarted) {
            effectStarted = true;

            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playInvisibility();
            }

            targetTime = gameView.animateInvisibility(player);

            player.makeInvisible();
        }

        // The timer is capped at targetTime, and the action finishes once it reaches that time.
        timer += delta;
        if (timer > targetTime) {
            timer = targetTime;
        }

        return timer >= targetTime;
    }

    @Override
    public void reset() {
        super.reset();
        timer = 0;
        targetTime = 0;
        effectStarted = false;
    }

}
