/*
 * Sets the contract between the match logic and its on-screen UI. It covers turning action and
 * movement controls on and off, getting actions by index, attention, pickup and glow effects,
 * messages, the tutorial, round time and UI state. The game supplies a Listener for calls back
 * from the UI; ExitOverlay, for one, calls onLeave from its yes button and reads isTutorial and
 * getReward to build its message.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.utils.IntArray;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.stage.BoardData;
import com.meltevel.utils.TextureRegionExt;

public interface GameUi {

	void disableControls();
	void enableActionControls(Player player, IntArray enabled);
	void enableMovementControls(int team, int turn, IntArray movements);
	void begin(BoardData board, float centerX, float centerY, float desiredWidth, float height);
	BaseAction getAction(int index);
	void setAttention(TextureRegionExt region);
	void setWaitingDisabled(boolean disableWait);
	void glowHeal();
	void glowHit();
	void glowShield();

	void animatePickup(TextureRegionExt region, float attentionTime, float iterationScale);
	void animatePickup(TextureRegionExt region, float srcX, float srcY, float attentionTime);

	float gameOverAttention(TextureRegionExt icon, TextureRegionExt background);
	void setState(UiState state);
	void startTutorial(
		Gun playerGun,
		float roundTime,
		GamesInterface.MatchMode matchMode,
		boolean leftEnemy,
		boolean rightEnemy
	);

	void showMessage(String message, float durationSeconds, boolean allowInput);
	void showMessage(String message, float durationSeconds, boolean allowInput, Runnable action);
	void hideMessage();

	void setListener(GameUi.Listener listener);
	void setRoundTime(int roundTimeSeconds);

	/**
	 * Set through setListener; ExitOverlay.begin expects a listener that is not null.
	 */
	interface Listener {
		void onAskActionApply();
		void onLeave();
		boolean isTutorial();
		int getReward();
	}
}
