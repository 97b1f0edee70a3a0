/*
 * Breaks one tile over several frames on the flip of the acting player's local side. The caller
 * passes the target to the three-argument init, then calls update each frame. The first update
 * plays a sound (unless the room is in emulated mode) and starts the break animation. Halfway
 * through the animation the tile is destroyed and the player is credited with damage to anyone
 * standing on it. update returns true once the full animation time has passed, and reset clears
 * every field so the performer can be reused.
 */
package galrora.screens.game.player.actions.performers;

import galrora.App;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.render.GameView;
import galrora.screens.game.ui.GameUi;

import com.badlogic.gdx.utils.Array;

public final class TileBreakActionPerformer extends ActionPerformer {
	private int targetX;
	private int targetY;
	private boolean started;
	private boolean tileDestroyed;
	private float timer;
	private float targetTime;

	public TileBreakActionPerformer(App app, GameUi gui, GameView gameView, GameRoom gameRoom) {
		super(app, gui, gameView, gameRoom);
	}

	@SuppressWarnings("static-method")
	@Override
	@Deprecated
	public void init(Player player) {
		// The one-argument init always throws, so the target tile can only be set through
		// init(player, x, y).
		throw new UnsupportedOperationException("Call init(player, int, int)");
	}

	public void init(Player player, int targetX, int targetY) {
		super.init(player);
		this.targetX = targetX;
		this.targetY = targetY;
	}

	@Override
	public boolean update(float delta) {

		if (!this.started) {
			this.started = true;
			if (!this.gameRoom.emulatedMode) {
				this.app.audioPlayer().playTileBreak();
			}
			// The view returns the animation length, which becomes the deadline. For example, 0.8
			// destroys the tile at 0.4 and finishes at 0.8.
			this.targetTime = this.gameView.animateTileBreak(this.targetX, this.targetY, this.player.getLocalSide().flip());
		}

		this.timer += delta;
		// The tile is destroyed halfway through the break animation
		if ((this.timer >= this.targetTime / 2) && !this.tileDestroyed) {
			// The flag is set first because the timer stays past the halfway point on later
			// frames, and the tile must be destroyed only once.
			this.tileDestroyed = true;
			this.gameRoom.getStage().getTile(this.targetX, this.targetY, this.player.getLocalSide().flip()).destroy();
			Array<Player> affectedPlayers = this.gameRoom.fetchPlayersAt(this.targetX, this.targetY, this.player.getLocalSide().flip(), false);

			for (int i = 0; i < affectedPlayers.size; i++) {
				Player player = affectedPlayers.get(i);
				// Each affected player's fullDamage is credited to the acting player. If no one is
				// on the tile, no damage is recorded.
				this.player.registerDamageDone(player.fullDamage());
			}
		}

		// If targetTime is 0, the first update destroys the tile and reports completion
		// immediately.
		return this.timer >= this.targetTime;
	}

	@Override
	public void reset() {
		super.reset();
		this.targetX = 0;
		this.targetY = 0;
		this.started = false;
		this.tileDestroyed = false;
		this.timer = 0;
		this.targetTime = 0;
	}
}
