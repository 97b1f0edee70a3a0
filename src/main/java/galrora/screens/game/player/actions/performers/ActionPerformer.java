/*
 * Base for pooled player actions. A performer is bound to the acting player through init, and
 * update is then called every frame with the elapsed seconds until it returns true. reset clears
 * the bound player so the pool can hand the instance out again.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Pool;

public abstract class ActionPerformer implements Pool.Poolable {

    protected Player player;
    protected final App app;
    protected final GameUi ui;
    protected final GameView gameView;
    protected final GameRoom gameRoom;

    public ActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        this.app = app;
        this.ui = ui;
        this.gameView = gameView;
        this.gameRoom = gameRoom;
    }

    public Player getPlayer() {
        return player;
    }

    public void init(Player player) {
        this.player = player;
    }

    @Override
    public void reset() {
        player = null;
    }

    /**
     * Returns true once the action has finished; subclasses do their one-time effect on the first
     * call.
     */
    public abstract boolean update(float delta);

}
