/*
 * Contract between the game screen and its UI: the screen drives state, board setup, controls,
 * round time, messages, pickups, tutorial and glow effects through it, and the UI reports back
 * through Listener.
 */
package galrora.screens.game.ui;

import galrora.items.Gun;
import galrora.multiplayer.GamesInterface;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.stage.BoardData;

import com.badlogic.gdx.utils.IntArray;

import galmetia.resources.TextureRegionExt;

public interface GameUi {

	/**
	 * ExitOverlay uses this listener to read the tutorial flag and gold reward when building its
	 * message, and calls onLeave when the player confirms leaving.
	 */
	public interface Listener {
		boolean isTutorial();
		int getReward();
		void onLeave();
		void onAskActionApply();
	}

	/**
	 * setListener should be called before the UI can reach a listener callback, such as when the
	 * exit overlay opens.
	 */
	void setState(UiState state);

	void begin(BoardData boardData, float backgroundWidth, float backgroundHeight, float boardWidth, float boardHeight);

	void setListener(Listener listener);

	void enableActionControls(Player player, IntArray usedGuns);

	void enableMovementControls(int tile, int quantity, IntArray adjacentTiles);

	void setRoundTime(int seconds);

	BaseAction getAction(int touchX);

	void disableControls();

	void setAttention(TextureRegionExt region);

	/**
	 * Two overloads: one takes an exit flag, the other an instant flag and a Runnable to run when
	 * the message is shown.
	 */
	void showMessage(String message, final float duration, final boolean exit);

	void showMessage(String message, final float duration, final boolean instant, final Runnable runOnShow);
	
	void hideMessage();
	
	void animatePickup(TextureRegionExt region, float x, float y, float count);
	
	void animatePickup(TextureRegionExt region, float x, float y);

	float gameOverAttention(TextureRegionExt winRegion, TextureRegionExt loseRegion);

	void startTutorial(Gun initialGun,
			float blockSize,
			GamesInterface.MatchMode matchMode,
			boolean firstGame,
			boolean surrender);

	void setWaitingDisabled(boolean surrender);

	void glowShield();
	
	void glowHit();
	
	void glowHeal();
	
}
