/*
 * Fires the acting player's gun along its row toward the opponent on the first update. The action
 * runs until the longest of the gun, damage and muzzle-fire animations has ended. A ray cast picks
 * the hit column, and the players there form the primary group; shotgun side rows and Uzi or AK47
 * follow-up shots fill a secondary group. Secondary hits are applied before primary ones.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.items.Gun;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.PlayerActionState;
import galrora.screens.game.player.Side;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Array;

import galmetia.resources.TextureRegionExt;

public final class ShootActionPerformer extends ActionPerformer {

    private float timer;
    private float targetTime;
    private boolean started;
    /**
     * Both groups are reused across pooled uses, and addAll only appends to them, so reset must
     * empty them.
     */
    private final Array<Player> playerGroup1;
    private final Array<Player> playerGroup2;

    public ShootActionPerformer(App app, GameUi ui, GameView gameView, GameRoom gameRoom) {
        super(app, ui, gameView, gameRoom);
        playerGroup1 = new Array<Player>();
        playerGroup2 = new Array<Player>();
    }

    @Override
    public boolean update(float delta) {
        if (!started) {
            started = true;

            if (!gameRoom.emulatedMode) {
                app.assets().gunShots[player.getGun().index].play();
            }

            // hitPlayers likewise never adds Damaged to a player who is in the Shooting state.
            player.removeActionState(PlayerActionState.Damaged);
            player.addActionState(PlayerActionState.Shooting);

            targetTime = app.assets().gunAnimations[player.getGun().index].getDuration();
            Gun gun = player.getGun();

            final int gridSize = gameRoom.getStage().getBoardData().gridSize;
            final int y = player.getY();
            // Every gun except the Uzi and AK47 casts with the group flag set. castRay gives the
            // hit column, or -1 when nothing is hit.
            final boolean groupShooting = (gun != Gun.Uzi && gun != Gun.AK47);

            int centerRayCast = gameRoom.castRay(player.getLocalSide().flip(), y, groupShooting);
            if (centerRayCast != -1) {
                playerGroup1.addAll(gameRoom.fetchPlayersAt(centerRayCast, y, player.getLocalSide().flip(), false));
            }

            // The result is truncated to an int. A base of 20 with modifier 1.5 gives 30, which
            // the examples below use.
            int gunDamage = (int) (gun.baseDamage * player.getBody().damageModifier);

            // secondary damages if gun is shotgun
            if (gun == Gun.Shotgun) {
                // With gunDamage 30, each side-row target takes 30 / 4 = 7 and the centre row
                // takes 30 / 2 = 15. A side row is only cast if it exists on the grid.
                int secondaryDamage = gunDamage / 4;

                // cast shoot from lower row
                int lowerRayCast = -1;
                if (y > 0) {
                    lowerRayCast = gameRoom.castRay(player.getLocalSide().flip(), y - 1, true);
                }

                int upperRayCast = -1;
                if (y < gridSize - 1) {
                    upperRayCast = gameRoom.castRay(player.getLocalSide().flip(), y + 1, true);
                }

                // damage players at lower row
                if (lowerRayCast != -1) {
                    playerGroup2.addAll(gameRoom.fetchPlayersAt(lowerRayCast, y - 1, player.getLocalSide().flip(), false));
                }

                // damage players at upper row
                if (upperRayCast != -1) {
                    playerGroup2.addAll(gameRoom.fetchPlayersAt(upperRayCast, y + 1, player.getLocalSide().flip(), false));
                }

                targetTime = hitPlayers(playerGroup2, secondaryDamage, targetTime);
            }

            int damage1;

            // pistol and RPG split the damage by their quantity
            if (gun == Gun.Pistol || gun == Gun.RPG) {
                // With gunDamage 30 and a quantity of 2, each centre target takes 15.
                damage1 = playerGroup1.size > 0 ? gunDamage / gun.quantity : 0;

                // shotgun does half damage on its center row
            } else if (gun == Gun.Shotgun) {
                damage1 = playerGroup1.size > 0 ? gunDamage / 2 : 0;

                // uzi and AK47 spread the damage between multiple shots
            } else if (gun == Gun.Uzi || gun == Gun.AK47) {
                int secondaryDamage = 0;
                if (gun == Gun.Uzi) {
                    // With gunDamage 30 and quantity 2, the Uzi gives 30 / 3 * 2 / 2 = 10 first
                    // and 30 / 3 / 2 = 5 for the follow-up. The AK47 gives 21 and 9.
                    damage1 = gunDamage / 3 * 2 / gun.quantity;
                    secondaryDamage = gunDamage / 3 / gun.quantity;
                } else {
                    damage1 = (int) (gunDamage * 0.7f);
                    secondaryDamage = (int) (gunDamage * 0.3f);
                }

                // Follow-up targets are searched only when the centre hit is past column 0. The
                // search starts one column before the hit, with direction 1 for the Uzi and -1 for
                // the AK47.
                if (centerRayCast > 0) {
                    int direction = (gun == Gun.Uzi) ? 1 : -1;
                    playerGroup2.addAll(gameRoom.fetchPlayersInSight(centerRayCast - 1, direction, player.getY(), player.getLocalSide().flip(), false));

                    targetTime = hitPlayers(playerGroup2, secondaryDamage, targetTime);
                }
            } else {
                damage1 = 0;
            }

            targetTime = hitPlayers(playerGroup1, damage1, targetTime);

            TextureRegionExt fireRegion = app.assets().gunFires[gun.index];
            // The fire sprite is centred vertically on the row: the tile's y plus half a tile
            // minus half the sprite height.
            float ty = gameView.getTileY(y) + gameView.getTileSize() / 2f - fireRegion.getHeight() / 2f;
            float initialX = gameView.getTileX(player.getX(), player.getLocalSide());
            float targetX;
            // With no hit, the fire travels to x = view width when the shot is from the left side,
            // and to minus the view width otherwise.
            if (centerRayCast == -1) {
                if (player.getLocalSide() == Side.Left) {
                    targetX = gameView.getWidth();
                } else {
                    targetX = -gameView.getWidth();
                }
            } else {
                targetX = gameView.getTileX(centerRayCast, player.getLocalSide().flip());
            }
            float fireTime = gameView.animateGunFire(initialX, targetX, ty, gun);

            if (fireTime > targetTime) {
                targetTime = fireTime;
            }
        }

        timer += delta;
        return timer >= targetTime;
    }

    /**
     * Damages each player in the group. For every positive result, it credits the shooter, starts
     * a damage animation and marks the target Damaged unless that target is shooting. It returns
     * the larger of the incoming time and the longest damage animation, so chained calls keep the
     * maximum.
     */
    private float hitPlayers(Array<Player> players, int damage, float currentAnimationTime) {
        float maxTime = currentAnimationTime;

        for (int i = 0; i < players.size; i++) {
            final Player hit = players.get(i);
            int damageDone = hit.damage(damage, false, false, gameRoom.emulatedMode);
            if (damageDone > 0) {
                player.registerDamageDone(damageDone);

                float animTime = gameView.animateDamage(hit);
                if (animTime > maxTime) {
                    maxTime = animTime;
                }

                if (!hit.hasActionState(PlayerActionState.Shooting)) {
                    hit.addActionState(PlayerActionState.Damaged);
                }
            }
        }

        return maxTime;
    }

    @Override
    public void reset() {
        super.reset();
        started = false;
        timer = 0;
        targetTime = 0;
        playerGroup1.clear();
        playerGroup2.clear();
    }

}
