/*
 * Poisons every player standing on one target tile of the opponent's side on the first update and
 * calls makeVisible on each of them. The action then waits for the poison animation's length
 * before reporting completion.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.Config;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Array;

public final class PoisonActionPerformer extends ActionPerformer {

    private int targetX;
    private int targetY;
    private float timer;
    private float targetTime;
    private boolean started;

    public PoisonActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
    }

    /**
     * Use this method to initialize this performer.
     *
     * @param player  which performing this action
     * @param targetX x position of target tile
     * @param targetY y position of target tile
     */
    public void init(Player player, int targetX, int targetY) {
        super.init(player);
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    @Deprecated
    public void init(Player player) {
        throw new UnsupportedOperationException("Call init(player, int, int)");
    }

    @Override
    public boolean update(float delta) {
        if (!started) {
            started = true;
            // The sound plays before any target is looked up, so it is heard even when the tile is
            // empty.
            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playPoison();
            }
            Array<Player> poisonedPlayers = gameRoom.fetchPlayersAt(targetX, targetY, player.getLocalSide().flip(), false);
            for (int i = 0; i < poisonedPlayers.size; i++) {
                Player p = poisonedPlayers.get(i);
                // apply poison
                p.applyPoison(Config.Balance.PoisonCharges, Config.Balance.PoisonDamage, player);
                // makeVisible runs on every poisoned player; it is the counterpart of the
                // makeInvisible call in the invisibility action.
                p.makeVisible();
            }
            // The animation starts whether or not anyone stood on the tile, and its returned
            // length in seconds becomes the finish time.
            targetTime = gameView.animatePoison(targetX, targetY, player.getLocalSide().flip());
        }

        timer += delta;
        return timer >= targetTime;
    }

    @Override
    public void reset() {
        super.reset();
        targetX = 0;
        targetY = 0;
        started = false;
        timer = 0;
        targetTime = 0;
    }

}
