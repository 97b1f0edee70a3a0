/*
 * Makes the bound player invisible on the first update, with sound unless in emulated mode. It
 * then keeps returning false until the elapsed time reaches the length of the invisibility
 * animation.
 */
package com.meltevel.battlegame.game.player.actions.performers;

import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.GameView;
import com.meltevel.battlegame.game.ui.GameUi;

/**
 * Executes the invisibility action.
 */
public final class InvisibilityActionPerformer extends ActionPerformer {

  private boolean effectStarted;
  private float timer;
  private float targetTime;

  public InvisibilityActionPerformer(final App app,
                                     final GameUi ui,
                                     final GameView gameView,
                                     final GameRoom gameRoom) {
    super(app, ui, gameView, gameRoom);
  }

  @Override
  public boolean update(float delta) {
    boolean finished = false;
    // invoke action effects
    if (!effectStarted) {
      effectStarted = true;
      if (!gameRoom.emulatedMode)
        app.getAudioPlayer().playInvisibility();
      targetTime = gameView.animateInvisibility(player);
      player.makeInvisible();
    }

    timer += delta;
    // Clamping keeps timer from going past targetTime, so the check below is true exactly when the
    // animation time has elapsed. For example, targetTime 0.5 with delta 0.7 leaves timer at 0.5
    // and finishes.
    if (timer > targetTime)
      timer = targetTime;

    if (timer >= targetTime)
      finished = true;

    return finished;
  }

  @Override
  public void reset() {
    super.reset();
    timer = 0.0f;
    targetTime = 0.0f;
    effectStarted = false;
  }
}
