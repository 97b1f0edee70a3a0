/*
 * Strikes the 3x3 block of tiles centred on a target on the opponent's side, all on the first
 * update. Each tile that is not destroyed and holds no blocker item gets a nuke animation, and
 * every player on it takes nuke damage. Players who actually lose health are also poisoned, and
 * the damage is credited to the acting player. The action then runs until the animation time has
 * passed, and the sound plays only if at least one tile was struck.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.Config;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.render.GameView;
import galrora.screens.game.stage.Tile;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Array;

public final class NukeActionPerformer extends ActionPerformer {

    private int targetX;
    private int targetY;
    private float timer;
    private float targetTime;
    private boolean started;

    public NukeActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameState) {
        super(app, ui, gameView, gameState);
    }

    /**
     * Use this method to initialize this performer.
     *
     * @param player  which is performing this action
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
        throw new UnsupportedOperationException("call init(player, int, int)");
    }

    @Override
    public boolean update(float delta) {
        if (!started) {
            started = true;

            // The block is clipped to the grid. With target (0, 5) on an 8-tile grid, the loops
            // cover x 0..1 and y 4..6, which is six tiles instead of nine.
            int nukeX1 = (targetX - 1);
            int nukeY1 = (targetY - 1);
            int nukeX2 = (targetX + 1);
            int nukeY2 = (targetY + 1);

            if (nukeX1 < 0) {
                nukeX1 = 0;
            }
            if (nukeY1 < 0) {
                nukeY1 = 0;
            }
            int gridSize = gameRoom.getStage().getBoardData().gridSize;
            if (nukeX2 >= gridSize) {
                nukeX2 = gridSize - 1;
            }
            if (nukeY2 >= gridSize) {
                nukeY2 = gridSize - 1;
            }

            int nukeCount = 0;

            for (int ty = nukeY1; ty <= nukeY2; ty++) {
                for (int tx = nukeX1; tx <= nukeX2; tx++) {
                    Tile tile = gameRoom.getStage().getTile(tx, ty, player.getLocalSide().flip());

                    if (!tile.isDestroyed() && !tile.getItem().blocker) {
                        nukeCount++;
                        // Each qualifying tile overwrites targetTime, so the finish time is the
                        // length of the last animation started. If no tile qualifies, it stays 0
                        // and update returns true on its first call.
                        targetTime = gameView.animateNuke(tx, ty, player.getLocalSide().flip());

                        Array<Player> hittedPlayers = gameRoom.fetchPlayersAt(tx, ty, player.getLocalSide().flip(), false);

                        for (int i = 0; i < hittedPlayers.size; i++) {
                            // This local shadows the field, which is why the acting player is
                            // reached through this.player below.
                            final Player player = hittedPlayers.get(i);
                            int damageDone = player.damage(Config.Balance.NukeDamage, true, false, gameRoom.emulatedMode);

                            // A target for which damage returns 0 gets neither credit nor poison.
                            if (damageDone > 0) {
                                this.player.registerDamageDone(damageDone);
                                player.applyPoison(Config.Balance.NukePoisonCharges, Config.Balance.NukePoisonDamage, this.player);
                            }
                        }
                    }
                }
            }

            if (nukeCount > 0 && !gameRoom.emulatedMode) {
                app.audioPlayer().playNuke();
            }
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
