/*
 * Holds one Stage and the match's players and answers grid queries: who stands on a tile, who is
 * in a gun's line along a row, and the first hit along a row. init must run before any query,
 * since it stores the player array they walk. The queries skip dead players and match only the
 * requested side. Both fetch methods return one reused array, so each fetch overwrites the last
 * result.
 */
package com.meltevel.battlegame.game;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.stage.Stage;
import com.meltevel.battlegame.game.stage.Tile;

public final class GameRoom {
	private final Stage stage;
	private Array<Player> players;
	private final Array<Player> tmpFetchArray;
	public final boolean emulatedMode;
	
	public GameRoom(boolean emulatedMode) {
		this.stage = new Stage();
		this.tmpFetchArray = new Array<Player>();
		this.emulatedMode = emulatedMode;
	}
	
	/**
	 * Player i starts at playerPositions[i], a flat index split by gridSize: gridSize 6 and 20
	 * give (2, 3).
	 */
	public void init(Array<Player> players) {
		this.players = players;
		for (int i=0; i<players.size; i++) {
			final int position = this.stage.getBoardData().playerPositions[i];
			final int positionX = position % this.stage.getBoardData().gridSize;
			final int positionY = position / this.stage.getBoardData().gridSize;
			
			final Player player = players.get(i);
			player.setPosition(positionX, positionY);
		}
	}
	
	/**
	 * Scans the row from the last column down to 0. It returns the first column holding a living
	 * player of that side, or a blocker when shotFiredFrom is set (&& binds before ||), and -1 if
	 * neither is found.
	 */
	public int castRay(Side side, int y, boolean shotFiredFrom) {
		for (int i=this.stage.getBoardData().gridSize-1; i>=0; i--) {
			final Tile tile = this.stage.getTile(i, y, side);
			if (shotFiredFrom && tile.getItem().blocker || this.containsPlayersAt(i, y, side)) {
				return i;
			}
		}
		return -1;
	}
	
	public Array<Player> fetchPlayersInSight(int screenX, int gunReachInTiles, int y, Side side, boolean shotFiredFrom) {
		this.tmpFetchArray.clear();
		
		// Scans from screenX downward for gunReachInTiles tiles: 5 with reach 3 checks 5, 4 and 3.
		// A reach of -1 or one past column 0 scans down to 0, and reach 0 checks nothing.
		int finalScreenX = screenX - gunReachInTiles;
		
		if (finalScreenX < 0 || gunReachInTiles == -1) {
			finalScreenX = -1;
		}
		
		for (int x=screenX; x!=finalScreenX; x--) {
			// A blocker tile never yields players, and it ends the scan only when shotFiredFrom is
			// set.
			if (this.stage.getTile(x, y, side).getItem().blocker) {
				if (shotFiredFrom) {
					break;	
				}
			}else {
				for (int i=0; i<this.players.size; i++) {
					final Player player = this.players.get(i);
					if (!player.isDead() && player.getLocalSide() == side && player.getX() == x && player.getY() == y) {
						this.tmpFetchArray.add(player);
					}
				}
			}
		}
		
		return this.tmpFetchArray;
	}
	
	public boolean containsPlayersAt(int x, int y, Side side) {
		for (int i=0; i<this.players.size; i++) {
			final Player player = this.players.get(i);
			if (!player.isDead() && side == player.getLocalSide() && player.getX() == x && player.getY() == y) {
				return true;
			}
		}
		return false;
	}
	
	public Array<Player> fetchPlayersAt(int x, int y, Side authServerSide, boolean ghost) {
		this.tmpFetchArray.clear();
		
		if (ghost) {
			for (int i=0; i<this.players.size; i++) {
				final Player player = this.players.get(i);
				if (!player.isDead() && authServerSide == player.getLocalSide() && player.getTargetX() == x && player.getTargetY() == y) {
					this.tmpFetchArray.add(player);
				}
			}
		}else {
			for (int i=0; i<this.players.size; i++) {
				final Player player = this.players.get(i);
				if (!player.isDead() && authServerSide == player.getLocalSide() && player.getX() == x && player.getY() == y) {
					this.tmpFetchArray.add(player);
				}
			}	
		}
		
		return this.tmpFetchArray;
	}
	public Stage getStage() {
		return stage;
	}
	public Array<Player> getPlayers() {
		return players;
	}
}
