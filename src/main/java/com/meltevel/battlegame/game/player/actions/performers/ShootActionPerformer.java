/*
 * Resolves one player's gun shot across frames. On the first update it casts rays from the
 * shooter's row toward the opposing side, collects the players hit, splits damage by gun type, and
 * starts the fire and damage animations. targetTime grows to the longest of the gun animation,
 * each damage animation and the fire animation. update reports completion once the accumulated
 * delta reaches it. reset must run between shots, because both player groups only ever accumulate.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.PlayerActionState;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;
import com.meltevel.utils.TextureRegionExt;

public final class ShootActionPerformer extends ActionPerformer {

	/**
	 * Targets on the shooter's own row; they take the central damage and are hit last.
	 */
	private final Array<Player> playerGroup1 = new Array<Player>();
	/**
	 * Secondary targets, either the shotgun's side rows or players in sight ahead of the AK47/Uzi
	 * central target; they are hit before playerGroup1.
	 */
	private final Array<Player> playerGroup2 = new Array<Player>();
	
	private boolean started;

	private float timer;
	private float targetTime;

	public ShootActionPerformer (App app, GameUi gameUi, GameView renderer, GameRoom gameRoom) {
		super(app, gameUi, renderer, gameRoom);
	}

	public boolean update (float delta) {

		// All shot resolution happens once, on the first update; later calls only advance the
		// timer.
		if (!started) {
			started = true;
			if (!gameRoom.emulatedMode) {
				app.getAudioPlayer().playGunShot(player.getGun());
			}
			player.removeActionState(PlayerActionState.Damaged);
			player.addActionState(PlayerActionState.Shooting);
			
			// Starting value for the finish time; the damage and fire animations can only raise
			// it.
			targetTime = app.getAssets().gameplay.gunAnimations[player.getGun().index].getDuration();
			
			Gun gun = player.getGun();
			int gridSize = gameRoom.getStage().getBoardData().gridSize;

			int y = player.getY();
			
			// Casts toward the opposing side along the shooter's row, and -1 means no column was
			// hit. The last argument is false only for Uzi and AK47.
			int centerRayCast = gameRoom.castRay(player.getLocalSide().flip(), y, 
				gun != Gun.Uzi && gun != Gun.AK47);
			if (centerRayCast != -1) {
				playerGroup1.addAll(gameRoom.fetchPlayersAt(centerRayCast, y, player.getLocalSide().flip(), false));
			}

			// The cast truncates, so a base of 25 with a modifier of 1.5 gives 37.
			int gunDamage = (int)(gun.baseDamage * player.getBody().damageModifier);

			// SHOTGUN
			if (gun == Gun.Shotgun) {
				// Each side row gets a quarter and the centre gets half, so a gunDamage of 40
				// gives 10 per side and 20 in the centre.
				int centerRayDamage = gunDamage / 4;
	
				// Each side ray is cast only when its row stays within 0..gridSize-1; otherwise it
				// counts as a miss.
				int centerPlusOneRayCast = y > 0 ? 
					gameRoom.castRay(player.getLocalSide().flip(), y - 1, true) : -1;
				int centerMinusOneRayCast = y < (gridSize - 1) ? 
					gameRoom.castRay(player.getLocalSide().flip(), y + 1, true) : -1;
				
				if (centerPlusOneRayCast != -1) {
					playerGroup2.addAll(gameRoom.fetchPlayersAt(centerPlusOneRayCast, y - 1, 
						player.getLocalSide().flip(), false));
				}
						
				if (centerMinusOneRayCast != -1) {
					playerGroup2.addAll(gameRoom.fetchPlayersAt(centerMinusOneRayCast, y + 1, 
						player.getLocalSide().flip(), false));
				}
	
				targetTime = hitPlayers(playerGroup2, centerRayDamage, targetTime);
			}
			
			int centralRayDamage = 0;
			
			// PISTOL and RPG
			if (gun == Gun.Pistol || gun == Gun.RPG) {
				if (playerGroup1.size > 0) {
					// Integer division, so 30 over a quantity of 4 gives 7.
					centralRayDamage = gunDamage / gun.quantity;
				}
			// SHOTGUN
			} else if (gun == Gun.Shotgun) {
				if (playerGroup1.size > 0) {
					centralRayDamage = gunDamage / 2;
				}
			// AK47 and UZI also hit the players in sight in front of the central target
			} else if (gun == Gun.AK47 || gun == Gun.Uzi) {
				int lowerRayDamage;
				if (gun == Gun.Uzi) {
					// Uzi splits by thirds: a gunDamage of 30 with a quantity of 2 gives a central
					// (10*2)/2 = 10 and a lower 10/2 = 5. AK47 splits 70/30, so 40 becomes 28 and
					// 12.
					centralRayDamage = (gunDamage / 3) * 2 / gun.quantity;
					lowerRayDamage = (gunDamage / 3) / gun.quantity;
				} else {
					centralRayDamage = (int)(gunDamage * 0.7f);
					lowerRayDamage = (int)(gunDamage * 0.3f);
				}
				
				// The secondary search runs only when the centre column is above 0. It starts one
				// column nearer, with a yDirection of 1 for Uzi and -1 for AK47.
				if (centerRayCast > 0) {	
                	 int yDirection;
                    
                    if(gun == Gun.Uzi) {
                        yDirection = 1;
                    } else {
                        yDirection = -1;
                    }
                    
                   playerGroup2.addAll(gameRoom.fetchPlayersInSight(centerRayCast - 1, yDirection,
                                                                    player.getY(), player.getLocalSide().flip(), false));
                    
					targetTime = hitPlayers(playerGroup2, lowerRayDamage, targetTime);	
				}
			}

			// Runs after the secondary group, so those hits and their animation durations resolve
			// first.
			targetTime = hitPlayers(playerGroup1, centralRayDamage, targetTime);
			
			TextureRegionExt fireRegion = app.getAssets().gameplay.gunFires[gun.index];
			// Centres the fire sprite vertically within the shooter's tile row.
			float firePositionY = gameView.getTileY(y) + gameView.getTileSize() / 2 -
				fireRegion.getPrefHeight() / 2;
			float firePositionX = gameView.getTileX(player.getX(), player.getLocalSide());
			float firePositionTargetX;
			// A miss sends the fire past the view, a full view width to the right for a left-side
			// shooter and to the left for a right-side one.
			if (centerRayCast == -1) {
				if (player.getLocalSide() == Side.Left) {
					firePositionTargetX = gameView.getWidth();
				} else {
					firePositionTargetX = -gameView.getWidth();
				}
			} else {
				firePositionTargetX = gameView.getTileX(centerRayCast, player.getLocalSide().flip());
			}
			float duration = gameView.animateGunFire(firePositionX, firePositionTargetX, firePositionY, gun);
			if (duration > targetTime) {
				targetTime = duration;
			}
		}

		timer += delta;

		return timer >= targetTime;
	}
	
	/**
	 * Damages each player and returns the larger of targetTime and the longest damage animation
	 * started. A hit counts only when damage() returns a positive amount: that amount is credited
	 * to the shooter, animated, and marks the target Damaged unless it is itself Shooting.
	 */
	private float hitPlayers (Array<Player> players, int damage, float targetTime) {
		float newTime = targetTime;
		for (int i = 0; i < players.size; i++) {
			Player shotPlayer = players.get(i);
			int d = shotPlayer.damage(damage, false, false, gameRoom.emulatedMode);
			
			if (d > 0) {
				player.registerDamageDone(d);
				float duration = gameView.animateDamage(shotPlayer);
				if (duration > newTime) {
					newTime = duration;
				}
				
				if (!shotPlayer.hasActionState(PlayerActionState.Shooting)) {
					shotPlayer.addActionState(PlayerActionState.Damaged);
				}
			}
		}

		return newTime;
	}

	public void reset () {
		super.reset();

		started = false;

		timer = 0f;
		targetTime = 0f;
		
		// Both groups are filled with addAll, so clearing them here keeps one shot's targets out
		// of the next.
		playerGroup1.clear();
		playerGroup2.clear();
	}
}
