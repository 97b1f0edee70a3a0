/*
 * Rendering surface for the board. Layout queries map grid columns and rows to view coordinates,
 * with columns resolved per side. Each animate method starts an effect and returns its duration.
 * Action performers compare that duration against the delta accumulated in their update calls to
 * decide when they finish.
 */
package com.meltevel.battlegame.game.render;

import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.RenderPlayer;
import com.meltevel.battlegame.game.player.Side;

public interface GameView {
	void begin(RenderPlayer[] players);
	
	void setTimeScale(float timeScale);
	
	float getWidth();
	
	float getHeight();
	
	float getLeftGridX();
	
	float getRightGridX();

	float getGridY();

	float getGridSize();

	float getSlideSize();
	
	float getTileSize();
	
	void fullScreen();
	
	void makeSpaceForUi();
	
	float getTileX(int tileX, Side side);
	
	float getTileY(int tileY);
	
	float animateShield(Player player);
	
	float animateInvisibility(Player player);
	
	float animatePoison(Player player);

	float animateHeal(Player player);
	
	float animateDamage(Player player);
	
	float animateDeath(Player player);
	
	float animateTileBreak(int tileX, int tileY, Side side);
	
	float animateGunFire(float x, float targetX, float y, Gun gun);
	
	float animateNuke(int x, int y, Side side);
	
	float animatePoison(int x, int y, Side side);
}
