/*
 * Plays a fixed 0.9-second jump from the player's tile to the tile offset by (moveX, moveY), timed
 * by accumulated frame time. The player enters the Jumping state at the start and begins sliding
 * to the destination at 0.297 s. It switches to Falling at 0.603 s and is placed on the final tile
 * at 0.9 s, when update reports completion.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.PlayerActionState;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

public final class MoveActionPerformer extends ActionPerformer {

    private int moveX;
    private int moveY;

    private int finalX;
    private int finalY;

    private float timer;
    private final float targetTime;
    private final float jumpTime;
    private final float fallTime;
    private boolean started;
    private boolean moving;
    private boolean falling;

    public MoveActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
        // targetTime is the total length. The slide starts at jumpTime and lasts 0.306 s, ending
        // at 0.603 s, exactly when the fall begins.
        targetTime = 0.9f;
        jumpTime = 0.297f;
        fallTime = 0.297f;
    }

    /**
     * Use this method to initialize this performer.
     *
     * @param player which is performing this action
     * @param moveX  this value will be added to player's x position
     * @param moveY  this value will be added to player's y position
     */
    public void init(Player player, int moveX, int moveY) {
        super.init(player);
        this.moveX = moveX;
        this.moveY = moveY;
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
            moving = true;
            // The destination comes from the player's position at the first update, not at init,
            // so a move in between shifts where the jump lands.
            finalX = player.getX() + moveX;
            finalY = player.getY() + moveY;
            timer = 0;
            player.addActionState(PlayerActionState.Jumping);
        }

        timer += delta;

        // Each stage checks its own flag rather than using an else chain, so one large delta can
        // cross several thresholds in a single call. A first frame of 1.0 s starts the slide,
        // begins the fall and places the player on the final tile all at once.
        if (timer >= jumpTime && moving) {
            moving = false;
            player.setTargetPosition(finalX, finalY, 0.306f);

            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playJump();
            }
        }

        if (timer >= 0.603f && !falling) {
            falling = true;
            player.removeActionState(PlayerActionState.Jumping);
            player.addActionState(PlayerActionState.Falling);

            if (!gameRoom.emulatedMode) {
                app.audioPlayer().playLand();
            }
        }

        boolean done = false;
        if (timer >= targetTime) {
            player.setPosition(finalX, finalY);
            player.removeActionState(PlayerActionState.Falling);
            done = true;
        }

        return done;
    }

    @Override
    public void reset() {
        super.reset();
        moveX = 0;
        moveY = 0;
        finalX = 0;
        finalY = 0;
        started = false;
        falling = false;
        timer = 0;
    }

}
