/*
 * The game board view answers layout queries for grid, tile and slide sizes and positions, and
 * starts visual effects for tiles and players. It also sets a global animation time scale. Each
 * animate method returns a float that callers treat as the effect's duration.
 */
package galrora.screens.game.render;

import galrora.items.Gun;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.RenderPlayer;
import galrora.screens.game.player.Side;

public interface GameView {

    void makeSpaceForUi();

    void fullScreen();

    void begin(RenderPlayer[] renderPlayers);

    float getHeight();

    float getWidth();

    float getGridY();

    float getLeftGridX();

    float getRightGridX();

    float getTileSize();

    float getTileX(int tileX, Side side);

    float getTileY(int tileY);

    float getSlideSize();

    float getGridSize();

    float animateGunFire(float tileX, float tileY, float power, Gun gun);

    /**
     * TileBreakActionPerformer adds frame deltas against this value, so it is read as seconds of
     * animation time.
     */
    float animateTileBreak(int x, int y, Side side);

    float animateDamage(Player player);

    float animateHeal(Player player);

    float animateShield(Player player);

    float animatePoison(Player player);

    float animatePoison(int tileX, int tileY, Side side);

    float animateNuke(int tileX, int tileY, Side side);

    float animateInvisibility(Player player);

    float animateDeath(Player player);

    void setTimeScale(float scale);
}
