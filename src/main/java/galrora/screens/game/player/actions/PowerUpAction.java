/*
 * Pooled power-up action holding a power, coordinates and an index; reset clears them so that a
 * reused instance starts empty.
 */
package galrora.screens.game.player.actions;

import galrora.items.Power;

import com.badlogic.gdx.utils.Pool;

public final class PowerUpAction extends BaseAction implements Pool.Poolable {

    public Power power;
    public int x;
    public int y;
    public int index;

    @Override
    public void reset() {
        power = null;
        x = 0;
        y = 0;
        index = 0;
    }
}
