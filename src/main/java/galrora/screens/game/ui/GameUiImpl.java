/*
 * Builds and runs the in-game HUD as one scene2d group: a top bar with a round timer, a row of
 * power choice buttons, a row of action slots, a movement grid and a target position grid, plus
 * messages, pickup effects, screen glows, an exit overlay and a tutorial. A round starts with
 * begin, which resets every child and lays them out, and setState then fades controls in or out
 * for each phase. enableActionControls and enableMovementControls open input; each choice fills
 * the active slot and advances currentActiveSlot until it reaches the slot count, which marks all
 * slots filled. getAction reads the chosen actions back, and the check icon forwards the apply
 * request to the listener.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.Config;
import galrora.items.Gun;
import galrora.multiplayer.GamesInterface;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.actions.BaseAction;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.render.ForegroundUiRenderer;
import galrora.screens.game.stage.BoardData;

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

import galmetia.ActorExt;
import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class GameUiImpl extends GroupExt implements GameUi {

    private final App app;
    private Listener listener;

    /**
     * Index of the slot the next choice goes into, from 0 up to actionButtons.size; the value
     * actionButtons.size means every slot is filled and choices are ignored.
     */
    private int currentActiveSlot;

    private final Tutorial tutorial;

    /**
     * Selective power whose target cell is still being picked on the position grid; null when no
     * target pick is open.
     */
    private ChoiceButton pendingPositionChoice;

    private final SpriteActor glow = new SpriteActor();
    private final SpriteActor topBar = new SpriteActor();
    private final SpriteActor statusCircleStroke = new SpriteActor();
    private final SpriteActor statusCircle = new SpriteActor();
    private final SpriteActor checkIcon = new SpriteActor();
    private final NotificationBox notificationBox;
    private final LoadingAnimation loadingAnimation;
    private final AttentionWidget attentionWidget;
    private final ExitOverlay exitOverlay;
    private final LabelExt roundTimeLabel;

    private final SpriteActor exitButton = new SpriteActor();
    /**
     * Invisible tap area twice the exit button's size, centred on it in setSize, so touches near
     * the button still open the exit overlay.
     */
    private final ActorExt exitTap = new ActorExt();

    /**
     * Holds pooled Drop sprites for pickup effects; cleared at each begin.
     */
    private final GroupExt dropGroup = new GroupExt();

    private final GroupExt playerActionGroup = new GroupExt();
    /**
     * Holds both grids; draw skips it, and it is drawn through getForegroundRenderer instead.
     */
    private final ForegroundGroup foregroundGroup = new ForegroundGroup();

    private final Array<ChoiceButton> choiceButtons = new Array<>();
    private final Array<ActionButton> actionButtons = new Array<>();
    private final Array<DirectionalLine> directionalLines = new Array<>();

    private final PositionGrid positionGrid;
    private final MovementGrid movementGrid;

    /**
     * Set by begin; until then setSize only resizes the group and skips all child layout.
     */
    private boolean initialized;
    /**
     * When true, the waiting indicator is kept hidden and setState ignores the TickingAction and
     * Preview states.
     */
    private boolean waitingDisabled;

    public GameUiImpl(App app) {
        this.app = app;

        glow.setRegion(app.assets().glowRegion);
        glow.setColor(Color.RED);

        tutorial = new Tutorial(app, this);

        notificationBox = new NotificationBox(app);
        loadingAnimation = new LoadingAnimation(app);
        attentionWidget = new AttentionWidget(app);
        exitOverlay = new ExitOverlay(app);

        // One choice button per power slot, each routing its touches through
        // performChoiceButtonClick.
        for (int i = 0; i < Config.PowerSlotCount; i++) {
            final ChoiceButton choiceButton = new ChoiceButton(app, i);
            choiceButtons.add(choiceButton);
            playerActionGroup.addActor(choiceButton);

            choiceButton.addListener(new TouchListener() {

                @Override
                public void touched() {
                    performChoiceButtonClick(choiceButton);
                }
            });
        }

        // Each action slot gets a button and a directional line; the line starts fully transparent
        // and is only added to the scene once a target cell is picked for that slot.
        for (int i = 0; i < Config.ActionAmount; i++) {
            final ActionButton actionButton = new ActionButton(app, i);
            actionButtons.add(actionButton);
            playerActionGroup.addActor(actionButton);

            DirectionalLine directionalLine = new DirectionalLine(app.assets().circleRegion);
            directionalLine.setLineThickness(Space.height());
            directionalLine.getColor().a = 0;

            directionalLines.add(directionalLine);

            actionButton.addListener(new TouchListener() {

                @Override
                public void touched() {
                    performActionButtonClick(actionButton);
                }
            });
        }

        roundTimeLabel = new LabelExt("0", new Label.LabelStyle(app.assets().largeFont,
                new Color(0, 0, 0, 1)));
        roundTimeLabel.setFontScale(0.8f);
        roundTimeLabel.setIncludeDescent(false);
        roundTimeLabel.pack();

        checkIcon.setRegion(app.assets().readyButtonRegion);
        checkIcon.addListener(new TouchListener() {
            @Override
            public void touched() {
                listener.onAskActionApply();
            }
        });

        exitButton.setRegion(app.assets().exitButtonRegion);

        exitTap.setSize(exitButton.getWidth() * 2, exitButton.getHeight() * 2);
        exitTap.addListener(new TouchListener() {

            @Override
            public void touched() {
                // addActor appends the overlay as the last child, so it draws above and catches
                // touches before every other control; begin removes it again.
                addActor(exitOverlay);
                exitOverlay.begin(listener);
            }
        });

        topBar.setRegion(app.assets().topBarRegion);

        statusCircleStroke.setRegion(app.assets().timeRoundBoxStrokeRegion);

        statusCircle.setRegion(app.assets().timeRoundBoxRegion);

        loadingAnimation.setSize(statusCircle.getWidth(), statusCircle.getHeight());

        positionGrid = new PositionGrid(app, new PositionGrid.Listener() {

            // Reused on each touch to convert the cell midpoint to stage coordinates.
            private final Vector2 tmpVector = new Vector2();

            @Override
            public void onPositionTouched(PositionGrid.Button button) {
                app.audioPlayer().playActionSelect();

                int x = button.getSelectionX();
                int y = button.getSelectionY();

                float dstX = positionGrid.getMiddlePointX(x);
                float dstY = positionGrid.getMiddlePointY(y);

                ActionButton actionButton = actionButtons.get(currentActiveSlot);
                DirectionalLine directionalLine = directionalLines.get(currentActiveSlot);

                // Drops any running fade-out from removePositionIndicator so the line fades back
                // in instead of being removed.
                directionalLine.clearActions();
                directionalLine.addStep(ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut));

                // Inserted just before the slot's button in playerActionGroup, so the line draws
                // under the button it starts from.
                playerActionGroup.addActorBefore(actionButton, directionalLine);

                tmpVector.x = dstX;
                tmpVector.y = dstY;

                positionGrid.localToStageCoordinates(tmpVector);

                // The line runs from the centre of the active slot's button to the middle of the
                // touched cell.
                directionalLine.begin(actionButton.getX() + actionButton.getWidth() / 2, actionButton.getY() + actionButton.getHeight() / 2,
                        tmpVector.x, tmpVector.y);

                // This touch relies on pendingPositionChoice having been set in
                // performChoiceButtonClick before the grid was shown; the cell's coordinates
                // become the power action's target before it fills the slot.
                pendingPositionChoice.getAction().x = x;
                pendingPositionChoice.getAction().y = y;
                pendingPositionChoice.removeHighlight();
                makeChoice(pendingPositionChoice);
                pendingPositionChoice = null;
            }
        });

        movementGrid = new MovementGrid(app, new MovementGrid.Listener() {

            @Override
            public MovementGrid.ButtonTouchResult buttonTouched(MovementGrid.Button button) {
                app.audioPlayer().playActionSelect();

                disablePositionSelect();

                // All slots are already filled, so the touch is ignored and the grid is told
                // nothing changed.
                if (currentActiveSlot == actionButtons.size) {
                    return MovementGrid.ButtonTouchResult.None;
                }

                ActionButton actionButton = actionButtons.get(currentActiveSlot);
                actionButton.setChoice(button);
                advanceActiveIndex();

                // Over tells the grid that this movement filled the last open slot, and the power
                // buttons are dimmed; Next tells it more slots remain.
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

        // Drops are purely visual, so the group skips transforms and never takes touches.
        dropGroup.setTransform(false);
        dropGroup.setTouchable(Touchable.disabled);

        foregroundGroup.addActor(positionGrid);
        foregroundGroup.addActor(movementGrid);

        // Children are drawn in the order added and hit-tested in reverse, so the check icon,
        // added last, sits on top of everything added here.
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

        // The group itself takes no touches; only its children do.
        setTouchable(Touchable.childrenOnly);

        glow.setTouchable(Touchable.disabled);
        glow.setVisible(false);
    }

    /**
     * Reopens a slot: the previously active slot is deactivated, and this slot and every later one
     * lose their movement choices, so the movement grid is rolled back before the slot is edited.
     */
    private void performActionButtonClick(ActionButton actionButton) {
        disablePositionSelect();

        // Only a real slot other than the clicked one is deactivated; the sentinel value has no
        // button.
        if(currentActiveSlot != actionButtons.size && currentActiveSlot != actionButton.getIndex()) {
            actionButtons.get(currentActiveSlot).deactivate();
        }

        // All slots were filled, so the power buttons were darkened by makeChoice or the movement
        // listener and are now lit again.
        if (currentActiveSlot == actionButtons.size) {
            for (int i = 0; i < choiceButtons.size; i++) {
                choiceButtons.get(i).lighten();
            }
        }

        // For each later slot with a movement, the grid is reverted to the count of movements that
        // precede it; for slots 0 move, 1 power, 2 move, clicking slot 1 reverts slot 2 to 1
        // movement.
        for (int i = actionButton.getIndex(); i < actionButtons.size; i++) {
            ActionButton tmpBtn = actionButtons.get(i);
            if (tmpBtn.getMovementChoice() != null) {
                movementGrid.revertMovement(calculateMovements(tmpBtn.getIndex()));
                tmpBtn.deactivate();
            }
        }

        switch (actionButton.getState()) {
            case Active:
                break;
            case Inactive:
                actionButton.activate();
                app.audioPlayer().playClick();
                break;
            // A filled slot is emptied: if it held a power, its target line fades out and
            // returnAction is called on that power's button before the slot is activated again.
            case Selected: {
                app.audioPlayer().playActionCancel();
                if (actionButton.getPowerChoice() != null) {
                    removePositionIndicator(actionButton.getIndex());
                    actionButton.getPowerChoice().returnAction();

                    // makeChoice disabled the grid when the last slot was filled, so it is
                    // re-enabled once a slot opens again.
                    if(currentActiveSlot == actionButtons.size) {
                        movementGrid.enable();
                    }
                }
                actionButton.activate();
                break;
            }
            default:
                throw new RuntimeException("Unsupported type");
        }

        // Set last because the checks above compare against the slot that was active before this
        // click.
        currentActiveSlot = actionButton.getIndex();
    }

    private void performChoiceButtonClick(ChoiceButton choiceButton) {
        // False when the already pending power is clicked again, so that click only cancels the
        // pending target pick.
        boolean enabledPositionChoice = (pendingPositionChoice != choiceButton);

        disablePositionSelect();

        // Ignored when every slot is filled or this power has no uses left.
        if (currentActiveSlot != actionButtons.size && choiceButton.getQuantity() != 0) {

            // Selective powers need a target cell first, so the slot is filled later by the
            // position grid listener; other powers fill the active slot at once.
            if (choiceButton.getAction().power.selective) {
                app.audioPlayer().playClick();

                if (enabledPositionChoice) {
                    pendingPositionChoice = choiceButton;
                    choiceButton.addHighlight();
                    positionGrid.show();
                }
            } else {
                app.audioPlayer().playActionSelect();
                makeChoice(choiceButton);
            }
        }
    }

    @Override
    public void startTutorial(Gun playerGun, float slideMovement, GamesInterface.MatchMode matchMode, boolean online, boolean randomPlayers) {
        // The tutorial is added on top and player input is blocked; begin removes the tutorial and
        // restores input.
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

    public void simMoveBackClick() {
        // Drives the movement grid as a tap on the button for the LEFT direction would.
        movementGrid.getButton(MovementAction.LEFT.direction.index).performClick();
    }

    public void simChoiceClick(int index) {
        performChoiceButtonClick(choiceButtons.get(index));
    }

    @Override
    public void animatePickup(TextureRegionExt region, float x, float y) {
        // Uses a 0.6 second effect.
        animatePickup(region, x, y, 0.6f);
    }

    @Override
    public void animatePickup(TextureRegionExt region, float x, float y, float duration) {
        // Drops come from a pool and go back to it in Drop.setParent once the final remove step
        // detaches them.
        Drop drop = Pools.obtain(Drop.class);
        drop.setRegion(region);
        // Origin and position are centred on (x, y), so the sprite grows about that point while it
        // doubles in size and fades out over duration seconds.
        drop.setOrigin(drop.getWidth() / 2, drop.getHeight() / 2);
        drop.setPosition(x - drop.getWidth() / 2, y - drop.getHeight() / 2);
        drop.addStep(Steps.sequence(
                Steps.parallel(ActorSteps.scaleTo(2, 2, duration, Interpolation.circleOut),
                        ActorSteps.alphaTo(0, duration, Interpolation.circleOut)),
                ActorSteps.remove()
        ));
        dropGroup.addActor(drop);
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
    public void showMessage(String message, float duration, boolean blocking, Runnable callback) {
        notificationBox.show(message, duration, callback, blocking);
    }

    @Override
    public void showMessage(String message, float duration, boolean positive) {
        // A short notice with no callback that does not block.
        notificationBox.show(message, duration, null, false);
        notificationBox.setPositive(positive);
    }

    /**
     * Counts how many slots before toIndex hold a movement choice; for slots 0 move, 1 power, 2
     * move, toIndex 2 gives 1.
     */
    private int calculateMovements(int toIndex) {
        int count = 0;
        for (int i = 0; i < toIndex; i++) {
            if (actionButtons.get(i).getMovementChoice() != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fills the active slot with a power, uses up one of its charges and moves on;
     * currentActiveSlot must be a real slot, which performChoiceButtonClick checks before this is
     * reached.
     */
    private void makeChoice(ChoiceButton choiceButton) {
        actionButtons.get(currentActiveSlot).setChoice(choiceButton);
        choiceButton.reduceQuantity();
        advanceActiveIndex();

        // Once the last slot is filled, the movement grid is disabled for now and the power
        // buttons are darkened until a slot is reopened.
        if (currentActiveSlot == actionButtons.size) {
            movementGrid.tempDisable();

            for (int i = 0; i < choiceButtons.size; i++) {
                choiceButtons.get(i).darken();
            }
        }
    }

    /**
     * Closes an open target pick: the pending power loses its highlight and the position grid is
     * cancelled; nothing happens if no pick is open.
     */
    private void disablePositionSelect() {
        if (pendingPositionChoice != null) {
            pendingPositionChoice.removeHighlight();
            pendingPositionChoice = null;
            positionGrid.cancel();
        }
    }

    /**
     * The search starts at the current slot and moves forward, so a filled slot is skipped; if
     * nothing is found it wraps to slot 0 so an earlier reopened slot is revisited.
     */
    private void advanceActiveIndex() {
        currentActiveSlot = advanceIndexFrom(currentActiveSlot);
        // For example, with 3 slots, currentActiveSlot 2 and only slot 0 Inactive, the first
        // search gives -1 and the second gives 0.
        if (currentActiveSlot == -1) {
            currentActiveSlot = advanceIndexFrom(0);
        }
        // No slot is left open, so the index becomes the all-filled value that every other method
        // checks; otherwise the found slot is made the active one.
        if (currentActiveSlot == -1) {
            currentActiveSlot = actionButtons.size;
        } else {
            actionButtons.get(currentActiveSlot).activate();
        }
    }

    // Returns the first inactive action slot starting at from, or -1 if none is left.
    private int advanceIndexFrom(int from) {
        int index = -1;

        // A start of -1 yields -1 without searching.
        if (from != -1) {
            for (int i = from; i < actionButtons.size; i++) {
                if (actionButtons.get(i).getState() == ActionButton.State.Inactive) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public void enableActionControls(Player player, IntArray disabledPositions) {
        positionGrid.setDisabledPositions(disabledPositions);
        currentActiveSlot = 0;

        for (int i = 0; i < Config.PowerSlotCount; i++) {
            final ChoiceButton choiceButton = choiceButtons.get(i);
            choiceButton.init(player.getPower(i), player.getGun());
        }

        for (int i = 0; i < Config.ActionAmount; i++) {
            final ActionButton actionButton = actionButtons.get(i);
            actionButton.init();
        }

        actionButtons.get(0).activate();
    }

    @Override
    public void enableMovementControls(int playerX, int playerY, IntArray disabledPositions) {
        movementGrid.start(playerX, playerY, disabledPositions);
    }

    @Override
    public void disableControls() {
        // Every target line fades out, the movement grid is disabled and any open target pick is
        // cancelled.
        for (int i = 0; i < actionButtons.size; i++) {
            removePositionIndicator(i);
        }

        movementGrid.disable();
        disablePositionSelect();
    }

    private void removePositionIndicator(int index) {
        DirectionalLine directionalLine = directionalLines.get(index);
        directionalLine.clearActions();
        // The line fades out for 0.3 seconds and is then detached from its parent; the position
        // grid listener adds it back when a new target is picked.
        directionalLine.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
                ActorSteps.remove()
        )));
    }

    @Override
    public BaseAction getAction(int index) {
        final ActionButton actionButton = actionButtons.get(index);
        BaseAction action = null;
        if (actionButton.getPowerChoice() != null) {
            action = actionButton.getPowerChoice().getAction();
        } else if (actionButton.getMovementChoice() != null) {
            action = actionButton.getMovementChoice().getAction();
        }
        return action;
    }

    public ChoiceButton getChoiceButton(int index) {
        return choiceButtons.get(index);
    }

    @Override
    public void setState(UiState state) {
        if(state == UiState.Action) {
            hideControl(loadingAnimation);
            playerActionGroup.setTouchable(Touchable.childrenOnly);

            showControl(checkIcon);
            showControl(topBar);
            showControl(statusCircleStroke);
            showControl(statusCircle);
            showControl(roundTimeLabel);
            showControl(playerActionGroup);
        } else if(state == UiState.TickingAction && !waitingDisabled) {
            loadingAnimation.hideText();
            showControl(loadingAnimation);
        } else if(state == UiState.Preview && !waitingDisabled) {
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
        } else if(state == UiState.Simulation) {
            playerActionGroup.setTouchable(Touchable.disabled);

            hideControl(checkIcon);
            hideControl(playerActionGroup);
            hideControl(roundTimeLabel);
            hideControl(loadingAnimation);
            hideControl(topBar);
            hideControl(statusCircle);
            hideControl(statusCircleStroke);
        } else if(state == UiState.Countdown) {
            playerActionGroup.setTouchable(Touchable.disabled);

            hideControl(checkIcon);
            hideControl(playerActionGroup);
            hideControl(roundTimeLabel);
            hideControl(loadingAnimation);
            hideControl(topBar);
            hideControl(statusCircle);
        } else if(state == UiState.Spectation) {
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

    /**
     * Fades the control out over 0.3 seconds and then hides it; clearing first stops a running
     * fade-in from bringing it back.
     */
    private void hideControl(Actor control) {
        control.clearActions();
        control.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
                ActorSteps.visible(false)
        )));
    }

    /**
     * Made visible at once and faded up from its current alpha, which also stops a running hide
     * from setting it invisible.
     */
    private void showControl(Actor control) {
        control.setVisible(true);
        control.clearActions();
        control.addAction(Steps.action(ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut)));
    }

    public float getTopUiSize() {
        // Top bar height plus two spacing units; setSize places the bar this far below the top
        // edge.
        return topBar.getHeight() + Space.height(2.0f);
    }

    @Override
    public void setAttention(TextureRegionExt textRegion) {
        attentionWidget.shortAttention(textRegion);
        // Placed just below the notification box, so messages stay above the attention widget.
        addActorBefore(notificationBox, attentionWidget);
    }

    @Override
    public void setRoundTime(int time) {
        // The label is repacked for the new text and centred on the status circle again.
        roundTimeLabel.setText("" + time);
        roundTimeLabel.pack();
        roundTimeLabel.setPosition(statusCircle.getX() + statusCircle.getWidth() / 2 - roundTimeLabel.getWidth() / 2,
                statusCircle.getY() + statusCircle.getHeight() / 2 - roundTimeLabel.getHeight() / 2);
    }

    @Override
    public void begin(BoardData board, float leftGridX, float rightGridX, float gridY, float gridSize) {
        // Target lines are faded to zero and detached so no old targets remain.
        for (int i = 0; i < directionalLines.size; i++) {
            DirectionalLine directionalLine = directionalLines.get(i);
            directionalLine.clearActions();
            directionalLine.getColor().a = 0;
            directionalLine.remove();
        }

        notificationBox.setVisible(false);
        dropGroup.clearChildren();
        // Set before the setSize call at the end, so that call performs the full layout.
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
        // With waiting disabled, the indicator and the status circle start fully transparent, and
        // setState(Preview) below leaves them that way.
        if(!waitingDisabled) {
            loadingAnimation.setVisible(true);
            loadingAnimation.getColor().a = 1;
        } else {
            loadingAnimation.setVisible(false);
            loadingAnimation.getColor().a = 0;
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
        // The round time is reset to 0; setSize below centres the label again once the circle is
        // in place.
        setRoundTime(0);

        setState(UiState.Preview);

        // Passing the current size runs the full layout now that initialized is set.
        setSize(getWidth(), getHeight());
    }

    public ForegroundUiRenderer getForegroundRenderer() {
        return foregroundGroup;
    }

    @Override
    public float gameOverAttention(TextureRegionExt image, TextureRegionExt text) {
        // Returns the widget's duration so the caller can wait for it.
        float duration = attentionWidget.longAttention(image, text);
        addActorBefore(notificationBox, attentionWidget);
        return duration;
    }

    // The foreground group is skipped here; it is exposed through getForegroundRenderer().
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Visibility is restored right away, so hit detection and the separate foreground renderer
        // still see the group as visible.
        foregroundGroup.setVisible(false);
        super.draw(batch, parentAlpha);
        foregroundGroup.setVisible(true);
    }

    public void layout() {
        // Runs the full layout again at the current size.
        setSize(getWidth(), getHeight());
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        if(initialized) {
            tutorial.setSize(width, height);

            glow.setSize(width, height);
            dropGroup.setSize(width, height);
            exitOverlay.setSize(width, height);
            attentionWidget.setSize(width, height);
            foregroundGroup.setSize(width, height);
            playerActionGroup.setSize(width, height);
            notificationBox.setSize(width, height);

            // The status circle is centred on the top bar, and the stroke, waiting indicator and
            // timer are centred on the circle.
            topBar.setPosition(width / 2 - topBar.getWidth() / 2,
                    height - getTopUiSize());

            statusCircle.setPosition(width / 2 - statusCircle.getWidth() / 2,
                    topBar.getY() + topBar.getHeight() / 2 - statusCircle.getHeight() / 2);

            statusCircleStroke.setPosition(statusCircle.getX() + statusCircle.getWidth() / 2 - statusCircleStroke.getWidth() / 2,
                    statusCircle.getY() + statusCircle.getHeight() / 2 - statusCircleStroke.getHeight() / 2);

            playerActionGroup.setOrigin(statusCircle.getX() + statusCircle.getWidth() / 2,
                    statusCircle.getY() + statusCircle.getHeight() / 2);

            exitButton.setPosition(width - exitButton.getWidth() - Space.width(),
                    height - exitButton.getHeight() - Space.height());

            exitTap.setPosition(
                    exitButton.getX() + exitButton.getWidth() / 2 - exitTap.getWidth() / 2,
                    exitButton.getY() + exitButton.getHeight() / 2 - exitTap.getHeight() / 2);

            loadingAnimation.setPosition(statusCircle.getX(), statusCircle.getY());

            roundTimeLabel.setPosition(statusCircle.getX() + statusCircle.getWidth() / 2 - roundTimeLabel.getWidth() / 2,
                    statusCircle.getY() + statusCircle.getHeight() / 2 - roundTimeLabel.getHeight() / 2);

            float choiceButtonSpace = Space.width(0.2f);

            // The row width uses the first button's width for all, so buttons must share one
            // width; for 3 buttons of width 100 with a gap of 10 it is 320.
            float choiceButtonWidth = choiceButtons.get(0).getWidth() * choiceButtons.size +
                    (choiceButtons.size - 1) * choiceButtonSpace;

            // The power row ends 0.8 spacing units left of the status circle, so with a width of
            // 320 it starts 320 plus that gap left of the circle.
            float choiceButtonX = statusCircle.getX() - Space.width(0.8f) - choiceButtonWidth;

            for (int i = 0; i < choiceButtons.size; i++) {
                ChoiceButton choiceButton = choiceButtons.get(i);
                choiceButton.setPosition(choiceButtonX, statusCircle.getY() + statusCircle.getHeight() * 0.5f - choiceButton.getHeight() / 2);
                choiceButtonX += choiceButton.getWidth() + choiceButtonSpace;
            }

            float actionButtonSpace = Space.width();

            // Action slots start 0.8 spacing units right of the circle, one spacing unit apart;
            // both rows are centred on the circle vertically.
            float actionButtonX = statusCircle.getRight() + Space.width(0.8f);

            for (int i = 0; i < actionButtons.size; i++) {
                ActionButton actionButton = actionButtons.get(i);
                actionButton.setPosition(actionButtonX, statusCircle.getY() + statusCircle.getHeight() * 0.5f - actionButton.getHeight() / 2);
                actionButtonX += actionButton.getWidth() + actionButtonSpace;
            }

            // The check icon is centred horizontally, two spacing units above the bottom edge.
            checkIcon.setPosition(width / 2 - checkIcon.getWidth() / 2, Space.height(2.0F));
        }
    }

    @Override
    public void setWaitingDisabled(boolean disabled) {
        this.waitingDisabled = disabled;
    }

    @Override
    public void hideMessage() {
        notificationBox.setVisible(false);
    }

    @Override
    public void glowHit() {
        // Each glow sets its colour and then runs the same flash.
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

    private void startGlow() {
        // Each flash restarts from alpha 0: 0.2 seconds in, then 1 second linear fade out, then
        // hidden.
        glow.setVisible(true);
        glow.clearActions();
        glow.getColor().a = 0;
        glow.addAction(Steps.action(Steps.sequence(
                ActorSteps.alphaTo(1, 0.2f, Interpolation.circleOut),
                ActorSteps.alphaTo(0, 1, Interpolation.linear),
                ActorSteps.visible(false)
        )));
    }

    /**
     * Pooled pickup sprite that resets itself and returns to the pool once detached.
     */
    private static final class Drop extends SpriteActor {

        @Override
        public void setParent(Group parent) {
            super.setParent(parent);

            // A null parent means the drop was detached, so its actions, scale and alpha are reset
            // before it goes back to the pool for the next animatePickup.
            if(parent == null) {
                clearActions();
                setScale(1);
                getColor().a = 1f;
                Pools.free(this);
            }
        }
    }
}
