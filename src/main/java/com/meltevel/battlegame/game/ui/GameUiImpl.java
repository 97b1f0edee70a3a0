/*
 * Builds the in-game overlay: a top bar with a round-timer circle, four power choice buttons,
 * three action slots with target lines, a confirm check icon, an exit button, notifications and
 * pickup or glow effects. The player fills the action slots in turn. currentActiveSlot points at
 * the slot being filled, and actionButtons.size marks that every slot is filled. A tap on a choice
 * button, a movement-grid cell, or a selective power followed by a position-grid cell stores a
 * choice in that slot and moves the pointer on. begin must run before setSize lays out children,
 * and setState fades controls in and out per UiState.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.actions.BaseAction;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.render.ForegroundUiRenderer;
import com.meltevel.battlegame.game.stage.BoardData;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

/**
 * Children are drawn in the order the constructor adds them, so that order sets the layering and,
 * in reverse, which actor gets a touch first.
 */
public final class GameUiImpl extends Group implements GameUi {
  private final App app;

  /**
   * Full-screen tint flashed by startGlow; it stays invisible and untouchable when idle.
   */
  private final SpriteActor glow = new SpriteActor();

  private final Tutorial tutorial;

  private final SpriteActor topBar = new SpriteActor();
  private final SpriteActor statusCircleStroke = new SpriteActor();
  private final SpriteActor statusCircle = new SpriteActor();
  private final SpriteActor checkIcon = new SpriteActor();

  private final NotificationBox notificationBox;

  private final PositionGrid positionGrid;
  private final MovementGrid movementGrid;

  /**
   * Holds the pooled Drop sprites made by animatePickup.
   */
  private final Group dropGroup = new Group();

  /**
   * Holds the choice and action buttons, plus each slot's directional line while that slot targets
   * a cell; directionalLines index i belongs to actionButtons index i.
   */
  private final Group playerActionGroup = new Group();
  private final Array<ChoiceButton> choiceButtons = new Array<ChoiceButton>();
  private final Array<ActionButton> actionButtons = new Array<ActionButton>();
  private final Array<DirectionalLine> directionalLines = new Array<DirectionalLine>();

  /**
   * Holds both grids; draw hides it so it is drawn only through getForegroundRenderer.
   */
  private final ForegroundGroup foregroundGroup = new ForegroundGroup();

  private final SpriteActor exitButton = new SpriteActor();
  /**
   * Invisible hit area twice the exit button's size, centred on it in setSize, so the small button
   * is easier to tap.
   */
  private final Actor exitTap = new Actor();
  private final ExitOverlay exitOverlay;

  private final LoadingAnimation loadingAnimation;

  private final Label roundTimeLabel;

  private final AttentionWidget attentionWidget;

  /**
   * Selective choice button waiting for a position-grid tap, or null when no target is being
   * picked.
   */
  private ChoiceButton pendingPositionChoice;
  /**
   * Index of the slot the next choice goes into; 0..2 for a real slot, 3 (actionButtons.size) once
   * all slots are filled.
   */
  private int currentActiveSlot;
  private GameUi.Listener listener;

  /**
   * When true, TickingAction and Preview leave the loading animation hidden, and Preview leaves
   * the action controls as they are.
   */
  private boolean waitingDisabled;

  /**
   * Stays false until the first begin; until then setSize only stores the size.
   */
  private boolean initialized;

  public GameUiImpl(final App app) {
    this.app = app;

    glow.setRegion(app.getAssets().backgrounds.glow);
    glow.setColor(Color.RED);

    tutorial = new Tutorial(app, GameUiImpl.this);

    notificationBox = new NotificationBox(app);

    loadingAnimation = new LoadingAnimation(app);
    attentionWidget = new AttentionWidget(app);

    exitOverlay = new ExitOverlay(app);

    // One choice button per power index 0..3, matching the loop in enableActionControls.
    for (int x = 0; x < 4; x++) {
      final ChoiceButton choiceButton = new ChoiceButton(app, x);
      choiceButtons.add(choiceButton);
      playerActionGroup.addActor(choiceButton);

      choiceButton.addListener(new TouchListener() {
        @Override
        public void touched() {
          performChoiceButtonClick(choiceButton);
        }
      });
    }

    // Each of the three slots gets its own directional line, which joins no group until a position
    // is picked for that slot.
    for (int x = 0; x < 3; x++) {
      final ActionButton actionButton = new ActionButton(app, x);
      actionButtons.add(actionButton);
      playerActionGroup.addActor(actionButton);

      final DirectionalLine directionalLine = new DirectionalLine(app.getAssets().gameplayUi.dot);
      directionalLine.setLineThickness(app.hpercent() * 1.0f);
      // Starts fully transparent so the alphaTo fade in onPositionTouched begins from zero.
      directionalLine.getColor().a = 0;
      directionalLines.add(directionalLine);

      actionButton.addListener(new TouchListener() {
        @Override
        public void touched() {
          performActionButtonClick(actionButton);
        }
      });
    }

    roundTimeLabel = new Label("0", new Label.LabelStyle(app.getAssets().fontLarge,
        new Color(0, 0, 0, 1)));
    roundTimeLabel.setFontScale(0.8f);
    roundTimeLabel.pack();

    checkIcon.setRegion(app.getAssets().gameplayUi.checkButton);
    checkIcon.addListener(new TouchListener() {
      @Override
      public void touched() {
        // Relies on setListener having been called before the icon can be tapped.
        listener.onAskActionApply();
      }
    });

    exitButton.setRegion(app.getAssets().gameplayUi.exitButton);
    exitTap.setSize(exitButton.getWidth() * 2, exitButton.getHeight() * 2);
    exitTap.addListener(new TouchListener() {
      @Override
      public void touched() {
        // The overlay is detached again by begin, so it is re-added on every tap.
        addActor(exitOverlay);
        exitOverlay.begin(listener);
      }
    });

    topBar.setRegion(app.getAssets().gameplayUi.topBar);

    statusCircleStroke.setRegion(app.getAssets().gameplayUi.roundBoxStroke);
    statusCircle.setRegion(app.getAssets().gameplayUi.roundBox);

    // Sized to the status circle; setSize later places it on the circle's corner.
    loadingAnimation.setSize(statusCircle.getWidth(), statusCircle.getHeight());

    // Handles a cell tap for a pending selective power: it writes the cell into that power's
    // action, draws a line from the active slot to the cell centre, and stores the choice.
    positionGrid = new PositionGrid(app, new PositionGrid.Listener() {
      private final Vector2 tmpVector = new Vector2();

      @Override
      public void onPositionTouched(PositionGrid.Button button) {
        app.getAudioPlayer().playActionSelect();

        final int x = button.getSelectionX();
        final int y = button.getSelectionY();

        // The midpoints are grid-local, so they pass through tmpVector into stage coordinates; the
        // reused vector avoids an allocation per tap.
        final float midX = positionGrid.getMiddlePointX(x);
        final float midY = positionGrid.getMiddlePointY(y);

        final ActionButton actionButton = actionButtons.get(currentActiveSlot);
        final DirectionalLine directionalLine = directionalLines.get(currentActiveSlot);
        directionalLine.clearActions();
        directionalLine.addAction(Steps.action(ActorSteps.alphaTo(1.0f, 0.3f,
            Interpolation.circleOut)));

        // Inserting the line just before the action button draws it under the button; this also
        // re-adds a line that removePositionIndicator had detached.
        playerActionGroup.addActorBefore(actionButton, directionalLine);

        tmpVector.x = midX;
        tmpVector.y = midY;
        positionGrid.localToStageCoordinates(tmpVector);
        directionalLine.begin(actionButton.getX() + actionButton.getWidth() / 2, actionButton.getY()
            + actionButton.getHeight() / 2, tmpVector.x, tmpVector.y);

        // The cell must be written into the action before makeChoice stores the choice and
        // advances currentActiveSlot.
        pendingPositionChoice.getAction().x = x;
        pendingPositionChoice.getAction().y = y;

        pendingPositionChoice.removeHighlight();

        makeChoice(pendingPositionChoice);

        // Cleared after use so a later disablePositionSelect does not cancel the position grid
        // again.
        pendingPositionChoice = null;
      }
    });

    // Stores a tapped movement cell in the active slot. It returns None when all slots are already
    // filled, Over when this fills the last free slot, and Next otherwise.
    movementGrid = new MovementGrid(app, new MovementGrid.Listener() {
      @Override
      public MovementGrid.ButtonTouchResult buttonTouched(
          MovementGrid.Button button) {
        app.getAudioPlayer().playActionSelect();
        disablePositionSelect();

        // With every slot filled the pointer equals 3, so there is no slot to store into.
        if (currentActiveSlot == actionButtons.size) {
          return MovementGrid.ButtonTouchResult.None;
        }

        final ActionButton actionButton = actionButtons.get(currentActiveSlot);
        actionButton.setChoice(button);

        // When no slot is left Inactive, advanceActiveIndex sets the pointer to
        // actionButtons.size; choices are then darkened and Over is returned.
        advanceActiveIndex();
        if (currentActiveSlot == actionButtons.size) {
          for (int i = 0; i < choiceButtons.size; i++) {
            choiceButtons.get(i).darken();
          }
          return MovementGrid.ButtonTouchResult.Over;
        } else {
          return MovementGrid.ButtonTouchResult.Next;
        }
      }
    });

    // Drops only fade and scale on their own, so the group needs no transform and must never block
    // taps.
    dropGroup.setTransform(false);
    dropGroup.setTouchable(Touchable.disabled);

    foregroundGroup.addActor(positionGrid);
    foregroundGroup.addActor(movementGrid);

    addActor(dropGroup);
    addActor(glow);
    addActor(statusCircleStroke);
    addActor(topBar);
    addActor(statusCircle);

    addActor(loadingAnimation);

    addActor(exitButton);
    addActor(exitTap);

    addActor(roundTimeLabel);

    addActor(foregroundGroup);
    addActor(playerActionGroup);

    addActor(notificationBox);
    addActor(checkIcon);

    setTransform(false);
    // childrenOnly keeps the root from catching touches itself while its children still receive
    // them.
    setTouchable(Touchable.childrenOnly);

    // Kept untouchable because the glow covers the whole screen and sits above the drops.
    glow.setTouchable(Touchable.disabled);
    glow.setVisible(false);
  }

  /**
   * Re-opens a slot. It cancels any pending target, deactivates the previously active unfilled
   * slot, undoes movement choices from this slot onward, clears a power choice in this slot, and
   * points currentActiveSlot at the tapped slot.
   */
  private void performActionButtonClick(final ActionButton actionButton) {
    disablePositionSelect();

    // Only a real slot other than the tapped one needs deactivating; when the pointer equals size
    // no slot is active.
    if (currentActiveSlot != actionButtons.size &&
        currentActiveSlot != actionButton.getIndex()) {
      actionButtons.get(currentActiveSlot).deactivate();
    }

    // All slots were filled, so makeChoice or the movement listener had darkened the choice
    // buttons.
    if (currentActiveSlot == actionButtons.size) {
      for (int i = 0; i < choiceButtons.size; i++) {
        choiceButtons.get(i).lighten();
      }
    }

    // Movements from this slot onward are undone, and calculateMovements(i) gives the movements in
    // earlier slots. Example: slots 0 and 2 hold moves and slot 1 is tapped. Index 1 is skipped,
    // index 2 gives revertMovement(1), and slot 2 is deactivated. Power choices in later slots are
    // kept.
    for (int i = actionButton.getIndex(); i < actionButtons.size; i++) {
      final ActionButton tmpBtn = actionButtons.get(i);

      if (tmpBtn.getMovementChoice() != null) {
        movementGrid.revertMovement(calculateMovements(tmpBtn.getIndex()));

        tmpBtn.deactivate();
      }
    }

    switch (actionButton.getState()) {
      case Inactive:
        actionButton.activate();
        app.getAudioPlayer().playClick();
        break;
      case Active:
        break;
      // Cancelling a power fades its line, hands the action back to its choice button, and
      // re-enables the movement grid if makeChoice had temp-disabled it after the last slot was
      // filled.
      case Selected:
        app.getAudioPlayer().playActionCancel();

        if (actionButton.getPowerChoice() != null) {
          removePositionIndicator(actionButton.getIndex());

          actionButton.getPowerChoice().returnAction();

          if (currentActiveSlot == actionButtons.size) {
            movementGrid.enable();
          }
        }

        actionButton.activate();
        break;
      default:
        throw new RuntimeException("Unsupported type");
    }

    // Set last, because the checks above compare against the previous pointer.
    currentActiveSlot = actionButton.getIndex();
  }

  private void performChoiceButtonClick(final ChoiceButton choiceButton) {
    // Computed before disablePositionSelect clears the pending button, so a second tap on the same
    // selective button only cancels target picking.
    final boolean enabledPositionChoice = pendingPositionChoice != choiceButton;

    disablePositionSelect();

    // A tap does nothing when every slot is filled or this power has no uses left.
    if (currentActiveSlot == actionButtons.size || choiceButton.getQuantity() == 0) {
      return;
    }

    // Selective powers wait for a cell on the position grid, and onPositionTouched then stores
    // them; other powers go into the slot at once.
    if (choiceButton.getAction().power.selective) {
      app.getAudioPlayer().playClick();
      if (enabledPositionChoice) {
        pendingPositionChoice = choiceButton;
        choiceButton.addHighlight();
        positionGrid.show();
      }
    } else {
      app.getAudioPlayer().playActionSelect();
      makeChoice(choiceButton);
    }
  }

  @Override
  public void startTutorial(final Gun playerGun, float slideMovement, GamesInterface.MatchMode matchMode,
      boolean online, boolean randomPlayers) {
    // Blocks touches on the buttons and grids and hides the check icon while the tutorial runs;
    // begin removes the tutorial and restores touchability.
    addActor(tutorial);
    playerActionGroup.setTouchable(Touchable.disabled);
    foregroundGroup.setTouchable(Touchable.disabled);
    checkIcon.setVisible(false);

    tutorial.tutorial1(playerGun, slideMovement, matchMode, online, randomPlayers);
  }

  public SpriteActor getCheckIcon() {
    return checkIcon;
  }

  public SpriteActor getRoundBox() {
    return statusCircle;
  }

  public void showCheck() {
    checkIcon.setVisible(true);
  }

  /**
   * The sim methods run the same paths as real taps, without touch input.
   */
  public void simMoveBackClick() {
    movementGrid.getButton(MovementAction.LEFT.direction.index)
        .performClick();
  }

  public void simChoiceClick(int index) {
    performChoiceButtonClick(choiceButtons.get(index));
  }

  public void simActionClick(int index) {
    performActionButtonClick(actionButtons.get(index));
  }

  public MovementGrid getMovementGrid() {
    return movementGrid;
  }

  public ActionButton getActionButton(int index) {
    return actionButtons.get(index);
  }

  @Override
  public void animatePickup(TextureRegionExt region, float x, float y, float duration) {
    // Drops come from a pool; Drop.setParent returns them there once the final remove step
    // detaches them.
    final Drop drop = Pools.obtain(Drop.class);
    drop.setRegion(region);

    // A centred origin makes the scale-up grow around (x, y); the drop doubles in size while
    // fading out over duration, then removes itself.
    drop.setOrigin(drop.getWidth() / 2, drop.getHeight() / 2);
    drop.setPosition(x - drop.getWidth() / 2, y - (drop.getHeight() / 2));
    drop.addAction(Steps.action(Steps.sequence(Steps.parallel(ActorSteps.scaleTo(2, 2, duration, Interpolation.circleOut),
        ActorSteps.alphaTo(0, duration, Interpolation.circleOut)), ActorSteps.remove())));

    dropGroup.addActor(drop);
  }

  @Override
  public void animatePickup(TextureRegionExt region, float x, float y) {
    // Uses a default duration of 0.6 seconds.
    animatePickup(region, x, y, 0.6f);
  }

  @Override
  public void showMessage(String message, final float duration, boolean blocking,
      Runnable callback) {
    notificationBox.show(message, duration, callback, blocking);
  }

  @Override
  public void showMessage(String message, final float duration, boolean positive) {
    // A non-blocking message with no callback; setPositive runs after show.
    notificationBox.show(message, duration, null, false);
    notificationBox.setPositive(positive);
  }

  /**
   * Counts slots before toIndex that hold a movement choice, e.g. moves in slots 0 and 2 give 1
   * for toIndex 2 and 0 for toIndex 0.
   */
  private int calculateMovements(int toIndex) {
    int count = 0;
    for (int i = 0; i < toIndex; i++) {
      if (actionButtons.get(i)
          .getMovementChoice() != null) {
        count++;
      }
    }
    return count;
  }

  @Override
  public void setListener(GameUi.Listener listener) {
    this.listener = listener;
  }

  /**
   * Callers must ensure currentActiveSlot is a real slot; performChoiceButtonClick checks this
   * before it, and a pending position choice exists only after that check passed.
   */
  private void makeChoice(ChoiceButton choiceButton) {
    final ActionButton actionButton = actionButtons.get(currentActiveSlot);
    actionButton.setChoice(choiceButton);
    // Each stored choice uses up one unit of that power; performActionButtonClick returns it
    // through returnAction.
    choiceButton.reduceQuantity();

    advanceActiveIndex();

    if (currentActiveSlot == actionButtons.size) {
      // Once the last slot is filled, further movement taps are blocked and the choice buttons are
      // darkened.
      movementGrid.tempDisable();
      for (int i = 0; i < choiceButtons.size; i++) {
        choiceButtons.get(i).darken();
      }
    }
  }

  /**
   * Does nothing when no selective choice is waiting for a target.
   */
  private void disablePositionSelect() {
    if (pendingPositionChoice != null) {
      pendingPositionChoice.removeHighlight();
      pendingPositionChoice = null;
      positionGrid.cancel();
    }
  }

  /**
   * Maps a -1 from advanceIndexFrom to the all-filled value actionButtons.size; otherwise it
   * activates the slot found.
   */
  private void advanceActiveIndex() {
    currentActiveSlot = advanceIndexFrom(currentActiveSlot);

    if (currentActiveSlot == -1) {
      currentActiveSlot = actionButtons.size;
    } else {
      actionButtons.get(currentActiveSlot)
          .activate();
    }
  }

  /**
   * Searches from `from` inclusive, wrapping around to the first slot, for the first Inactive slot
   * and returns -1 when there is none. A -1 start is passed straight through.
   */
  private int advanceIndexFrom(int from) {
    if (from == -1) {
      return -1;
    }

    for (int n = 0; n < actionButtons.size; n++) {
      // Wraps around, e.g. with three slots and from = 2 it checks 2, 0, then 1.
      final int i = (from + n) % actionButtons.size;
      if (actionButtons.get(i)
          .getState() == ActionButton.State.Inactive) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Resets for a new turn: sets which cells the position grid blocks, loads the player's powers
   * 0..3 and gun into the choice buttons, resets all three slots, and makes slot 0 active.
   */
  @Override
  public void enableActionControls(Player player, IntArray disabledPositions) {
    positionGrid.setDisabledPositions(disabledPositions);

    currentActiveSlot = 0;

    for (int i = 0; i < 4; i++) {
      final ChoiceButton choiceButton = choiceButtons.get(i);
      choiceButton.init(player.getPower(i), player.getGun());
    }

    for (int i = 0; i < 3; i++) {
      final ActionButton actionButton = actionButtons.get(i);
      actionButton.init();
    }

    actionButtons.get(0)
        .activate();
  }

  @Override
  public void enableMovementControls(int playerX, int playerY,
      IntArray extraDisabledPositions) {
    // Starts the movement grid from the player's cell.
    movementGrid.start(playerX, playerY, extraDisabledPositions);
  }

  @Override
  public void disableControls() {
    // Fades out every slot's line, whether or not it is shown.
    for (int i = 0; i < actionButtons.size; i++) {
      removePositionIndicator(i);
    }

    movementGrid.disable();
    disablePositionSelect();
  }

  /**
   * Fades the line out over 0.3 seconds, then detaches it; onPositionTouched re-adds it when
   * needed.
   */
  private void removePositionIndicator(int i) {
    final DirectionalLine directionalLine = directionalLines.get(i);
    directionalLine.clearActions();
    directionalLine.addAction(Steps.action(Steps.sequence(
        ActorSteps.alphaTo(0.0f, 0.3f, Interpolation.circleOut), ActorSteps.remove())));
  }

  @Override
  public BaseAction getAction(int index) {
    final ActionButton actionButton = actionButtons.get(index);
    // A power choice takes precedence over a movement choice; an empty slot yields null.
    if (actionButton.getPowerChoice() != null) {
      return actionButton.getPowerChoice()
          .getAction();
    } else if (actionButton.getMovementChoice() != null) {
      return actionButton.getMovementChoice().getAction();
    } else {
      return null;
    }
  }

  public ChoiceButton getChoiceButton(int index) {
    return choiceButtons.get(index);
  }

  /**
   * clearActions cancels any running fade so two fades never fight; the control becomes invisible
   * only after it reaches alpha 0.
   */
  private void hideControl(Actor control) {
    control.clearActions();
    control.addAction(Steps.action(Steps.sequence(ActorSteps.alphaTo(0.0f, 0.3f, Interpolation.circleOut),
        ActorSteps.visible(false))));
  }

  private void showControl(Actor control) {
    // Made visible first so the fade-in is drawn.
    control.setVisible(true);
    control.clearActions();
    control.addAction(Steps.action(ActorSteps.alphaTo(1.0f, 0.3f, Interpolation.circleOut)));
  }

  /**
   * Action shows the turn controls and makes the buttons touchable. Preview shows the circle with
   * loading text, and Spectation keeps the circle and timer. Simulation and Countdown hide
   * everything, but Countdown leaves the stroke as it is. States not listed change nothing.
   */
  @Override
  public void setState(UiState uiState) {
    if (uiState == UiState.Action) {
      hideControl(loadingAnimation);

      playerActionGroup.setTouchable(Touchable.childrenOnly);
      showControl(checkIcon);
      showControl(topBar);
      showControl(statusCircleStroke);
      showControl(statusCircle);
      showControl(roundTimeLabel);
      showControl(playerActionGroup);
    } else if (uiState == UiState.TickingAction) {
      if (!waitingDisabled) {
        loadingAnimation.hideText();

        showControl(loadingAnimation);
      }
    } else if (uiState == UiState.Preview) {
      if (!waitingDisabled) {
        hideControl(checkIcon);
        hideControl(playerActionGroup);
        hideControl(roundTimeLabel);
        hideControl(topBar);
        hideControl(statusCircle);
        hideControl(statusCircleStroke);
        playerActionGroup.setTouchable(Touchable.disabled);

        loadingAnimation.showText();

        showControl(statusCircle);
        showControl(loadingAnimation);
      }
    } else if (uiState == UiState.Simulation) {
      playerActionGroup.setTouchable(Touchable.disabled);
      hideControl(checkIcon);
      hideControl(playerActionGroup);
      hideControl(roundTimeLabel);
      hideControl(loadingAnimation);
      hideControl(topBar);
      hideControl(statusCircle);
      hideControl(statusCircleStroke);
    } else if (uiState == UiState.Countdown) {
      playerActionGroup.setTouchable(Touchable.disabled);
      hideControl(checkIcon);
      hideControl(playerActionGroup);
      hideControl(roundTimeLabel);
      hideControl(loadingAnimation);
      hideControl(topBar);
      hideControl(statusCircle);
    } else if (uiState == UiState.Spectation) {
      playerActionGroup.setTouchable(Touchable.disabled);
      hideControl(checkIcon);
      hideControl(playerActionGroup);
      hideControl(loadingAnimation);
      hideControl(statusCircleStroke);
      hideControl(topBar);

      showControl(statusCircle);
      showControl(roundTimeLabel);
    }
  }

  public float getTopUiSize() {
    // The bar's height plus a 2-hpercent margin; setSize uses it to place the bar that far below
    // the top edge.
    return topBar.getHeight() + app.hpercent() * 2;
  }

  @Override
  public void setAttention(TextureRegionExt textRegion) {
    attentionWidget.shortAttention(textRegion);
    // Placed just under the notification box so notifications stay on top of the attention widget.
    addActorBefore(notificationBox, attentionWidget);
  }

  @Override
  public void setRoundTime(int time) {
    // The label's width changes with the digit count, so it is packed and re-centred on the circle
    // each time.
    roundTimeLabel.setText("" + time);
    roundTimeLabel.pack();
    roundTimeLabel.setPosition(
        statusCircle.getX() + statusCircle.getWidth() / 2 - roundTimeLabel.getWidth() / 2,
        statusCircle.getY() + statusCircle.getHeight() / 2 - roundTimeLabel.getHeight() / 2);
  }

  /**
   * Resets the UI for a new game. It detaches lines and drops, removes the overlays, places the
   * movement grid at leftGridX and the position grid at rightGridX, hides every control at alpha
   * 0, then enters Preview and runs the full layout.
   */
  @Override
  public void begin(BoardData board, float leftGridX, float rightGridX, float gridY, float gridSize) {
    for (int i = 0; i < directionalLines.size; i++) {
      final DirectionalLine directionalLine = directionalLines.get(i);
      directionalLine.clearActions();
      directionalLine.getColor().a = 0;
      directionalLine.remove();
    }

    notificationBox.setVisible(false);

    // clearChildren detaches each drop, so Drop.setParent returns it to the pool.
    dropGroup.clearChildren();

    // Set before the setSize call below, so that call lays out the children.
    initialized = true;

    playerActionGroup.setTouchable(Touchable.childrenOnly);
    foregroundGroup.setTouchable(Touchable.childrenOnly);
    movementGrid.setTouchable(Touchable.enabled);
    positionGrid.setTouchable(Touchable.enabled);

    tutorial.remove();
    exitOverlay.remove();
    attentionWidget.remove();

    movementGrid.setPosition(leftGridX, gridY);
    movementGrid.setSize(gridSize, gridSize);
    positionGrid.setPosition(rightGridX, gridY);
    positionGrid.setSize(gridSize, gridSize);

    movementGrid.init(board);
    positionGrid.init(board);

    statusCircleStroke.clearActions();
    statusCircleStroke.setVisible(false);
    statusCircleStroke.getColor().a = 0;

    topBar.clearActions();
    roundTimeLabel.clearActions();
    playerActionGroup.clearActions();
    loadingAnimation.clearActions();

    if (!waitingDisabled) {
      loadingAnimation.setVisible(true);
      loadingAnimation.getColor().a = 1.0f;
    } else {
      loadingAnimation.setVisible(false);
      loadingAnimation.getColor().a = 0;
      // With waiting disabled, Preview below changes nothing, so the circle stays transparent
      // until another state shows it.
      statusCircle.getColor().a = 0;
    }

    glow.setVisible(false);
    glow.getColor().a = 0;
    glow.clearActions();
    checkIcon.setVisible(false);
    checkIcon.getColor().a = 0;
    topBar.setVisible(false);
    playerActionGroup.setVisible(false);
    roundTimeLabel.setVisible(false);
    playerActionGroup.getColor().a = 0;
    roundTimeLabel.getColor().a = 0;

    setRoundTime(0);
    setState(UiState.Preview);

    // Re-applying the current size triggers the layout in setSize now that initialized is true.
    setSize(getWidth(), getHeight());
  }

  public ForegroundUiRenderer getForegroundRenderer() {
    return foregroundGroup;
  }

  @Override
  public float gameOverAttention(TextureRegionExt attentionImage, TextureRegionExt text) {
    // Returns the length the widget reports for the long attention.
    final float length = attentionWidget.longAttention(attentionImage, text);
    addActorBefore(notificationBox, attentionWidget);
    return length;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // The foreground group is rendered separately through getForegroundRenderer()
    foregroundGroup.setVisible(false);
    super.draw(batch, parentAlpha);
    // Visibility is restored right after, because scene2d hit detection skips invisible actors and
    // the grids must still take taps.
    foregroundGroup.setVisible(true);
  }

  public void layout() {
    // Re-runs the child layout at the current size.
    setSize(getWidth(), getHeight());
  }

  @Override
  public void setSize(float width, float height) {
    super.setSize(width, height);

    // Before the first begin, only the root's own size is stored.
    if (!initialized) {
      return;
    }

    tutorial.setSize(width, height);
    glow.setSize(width, height);

    dropGroup.setSize(width, height);

    exitOverlay.setSize(width, height);
    attentionWidget.setSize(width, height);

    foregroundGroup.setSize(width, height);

    playerActionGroup.setSize(width, height);

    notificationBox.setSize(width, height);

    topBar.setPosition(width / 2 - topBar.getWidth() / 2,
        height - getTopUiSize());
    // The circle is centred horizontally and vertically on the top bar, and the stroke is centred
    // on the circle.
    statusCircle.setPosition(width / 2 - statusCircle.getWidth() / 2,
        topBar.getY() + topBar.getHeight() / 2 - statusCircle.getHeight()
            / 2);
    statusCircleStroke.setPosition(statusCircle.getX()
        + statusCircle.getWidth() / 2 - statusCircleStroke.getWidth() / 2,
        statusCircle.getY() + statusCircle.getHeight() / 2
            - statusCircleStroke.getHeight() / 2);
    // Pivot for any scale or rotation applied to the action group is the circle's centre.
    playerActionGroup.setOrigin(statusCircle.getX() + statusCircle.getWidth() / 2,
        statusCircle.getY() + statusCircle.getHeight() / 2);

    // Inset one wpercent from the right and one hpercent from the top, with the larger tap area
    // centred on it.
    exitButton.setPosition(width - exitButton.getWidth() - app.wpercent(),
        height - exitButton.getHeight() - app.hpercent());
    exitTap.setPosition(exitButton.getX() + exitButton.getWidth() / 2
        - exitTap.getWidth() / 2,
        exitButton.getY() + exitButton.getHeight() / 2 - exitTap.getHeight() / 2);

    loadingAnimation.setPosition(statusCircle.getX(), statusCircle.getY());

    roundTimeLabel.setPosition(
        statusCircle.getX() + statusCircle.getWidth() / 2 - roundTimeLabel.getWidth() / 2,
        statusCircle.getY() + statusCircle.getHeight() / 2 - roundTimeLabel.getHeight() / 2);

    final float choiceButtonSpace = app.wpercent() * 0.2f;
    // Total width of the choice row is 4 button widths plus 3 gaps, e.g. 40-wide buttons with a 2
    // gap give 166. Starting 0.8 wpercent plus that width left of the circle ends the row 0.8
    // wpercent before it.
    final float choiceButtonWidth = choiceButtons.get(0).getWidth() * choiceButtons.size + (choiceButtons.size - 1) * choiceButtonSpace;
    float choiceButtonX = statusCircle.getX() - app.wpercent() * 0.8f - choiceButtonWidth;
    for (int i = 0; i < choiceButtons.size; i++) {
      final ChoiceButton choiceButton = choiceButtons.get(i);
      choiceButton.setPosition(choiceButtonX,
          statusCircle.getY() + statusCircle.getHeight() * 0.5f - choiceButton.getHeight() / 2);
      choiceButtonX += choiceButton.getWidth() + choiceButtonSpace;
    }

    final float actionButtonSpace = app.wpercent() * 1.0f;
    // Action buttons run rightward from 0.8 wpercent past the circle, one wpercent apart, each
    // vertically centred on the circle.
    float actionButtonX = statusCircle.getRight() + app.wpercent() * 0.8f;
    for (int i = 0; i < actionButtons.size; i++) {
      final ActionButton actionButton = actionButtons.get(i);
      actionButton.setPosition(actionButtonX,
          statusCircle.getY() + statusCircle.getHeight() * 0.5f - actionButton.getHeight() / 2);
      actionButtonX += actionButton.getWidth() + actionButtonSpace;
    }

    // Centred at the bottom, two hpercent above the edge.
    checkIcon.setPosition(width / 2 - checkIcon.getWidth() / 2, app.hpercent() * 2);
  }

  @Override
  public void setWaitingDisabled(boolean waitingDisabled) {
    this.waitingDisabled = waitingDisabled;
  }

  @Override
  public void hideMessage() {
    notificationBox.setVisible(false);
  }

  @Override
  public void glowHit() {
    glow.setColor(Color.RED);
    startGlow();
  }

  @Override
  public void glowShield() {
    glow.setColor(PlayerBox.shieldColor);
    startGlow();
  }

  @Override
  public void glowHeal() {
    glow.setColor(PlayerBox.healthColor);
    startGlow();
  }

  /**
   * Fades in over 0.2 seconds and out over 1 second, then hides. Resetting alpha and clearing
   * actions restarts a glow that is still running.
   */
  private void startGlow() {
    glow.setVisible(true);
    glow.clearActions();
    glow.getColor().a = 0;
    glow.addAction(Steps.action(Steps.sequence(
        ActorSteps.alphaTo(1.0f, 0.2f, Interpolation.circleOut),
        ActorSteps.alphaTo(0.0f, 1.0f, Interpolation.linear),
        ActorSteps.visible(false)
    )));
  }

  /**
   * A pooled pickup sprite: when detached (parent null) it clears its actions, resets scale and
   * alpha, and frees itself to the pool for reuse.
   */
  private static final class Drop extends SpriteActor {
    @Override
    public void setParent(Group parent) {
      super.setParent(parent);

      if (parent == null) {
        clearActions();
        setScale(1);
        getColor().a = 1;
        Pools.free(this);
      }
    }
  }
}
