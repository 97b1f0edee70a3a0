/*
 * Breaks one tile on the opposing side over several frames. The first update plays the sound and
 * starts the break animation, whose duration becomes targetTime. Once half that time has passed,
 * the tile is destroyed and each player on it takes full damage, credited to the acting player.
 * The action completes when timer reaches the full duration.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

public final class TileBreakActionPerformer extends ActionPerformer {

	private boolean started;
	private float timer;
	private float targetTime;
	
	private int targetX;
	private int targetY;
	
	private boolean tileDestroyed;

	public TileBreakActionPerformer (App app, GameUi gameUi, GameView renderer, GameRoom gameRoom) {
		super(app, gameUi, renderer, gameRoom);
	}
	
	/**
	 * This is the required entry point, because the inherited single-argument init throws.
	 */
	public void init (Player player, int targetX, int targetY) {
		super.init(player);
		
		this.targetX = targetX;
		this.targetY = targetY;
	}
	
	@Override
	@Deprecated
	public void init (Player player) {
		throw new UnsupportedOperationException("Call init(player, int, int)");
	}

	public boolean update (float delta) {
		if (!started) {
			started = true;

			if (!gameRoom.emulatedMode) {
				app.getAudioPlayer().playTileBreak();
			}
			targetTime = gameView.animateTileBreak(targetX, targetY, player.getLocalSide().flip());
		}

		timer += delta;

		// tileDestroyed limits this to one pass; for example, a 1.2 duration destroys the tile at
		// 0.6.
		if (timer >= targetTime / 2 && !tileDestroyed) {
			tileDestroyed = true;

			gameRoom.getStage().getTile(targetX, targetY, player.getLocalSide().flip()).destroy();
			Array<Player> affectedPlayers = gameRoom.fetchPlayersAt(targetX, targetY, player.getLocalSide().flip(), false);
			for (int i = 0; i < affectedPlayers.size; i++) {
				Player aPlayer = affectedPlayers.get(i);
				player.registerDamageDone(aPlayer.fullDamage());
			}
		}

		return timer >= targetTime;
	}

	public void reset () {
		super.reset();

		targetX = 0;
		targetY = 0;
		
		started = false;
		tileDestroyed = false;

		timer = 0f;
		targetTime = 0f;
	}
}
