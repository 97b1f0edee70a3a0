/*
 * Enables the bound player's shield on the first update, with a sound outside emulated mode. The
 * action reports completion once the shield animation's length has passed on the accumulated
 * timer.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

public final class ShieldActionPerformer extends ActionPerformer {

    private float timer;
    private float targetTime;
    private boolean started;

    public ShieldActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
    }

    @Override
    public boolean update(float delta) {
        if (!started) {
            started = true;

            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playShield();
            }

            targetTime = gameView.animateShield(player);

            player.enableShield();
        }

        timer += delta;
        return timer >= targetTime;
    }

    @Override
    public void reset() {
        // Clearing started lets a recycled instance apply the shield again the next time it is
        // used.
        super.reset();
        started = false;
        timer = 0;
        targetTime = 0;
    }

}
