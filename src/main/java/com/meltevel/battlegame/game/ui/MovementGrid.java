/*
 * Shows up to four arrow buttons around a board cell so the player can build a path one step at a
 * time, drawing a line and an endpoint marker for each step taken. start places the buttons around
 * a cell. A tap asks the Listener whether to continue (Next), finish (Over) or ignore (None). On
 * Next the buttons fade out, the grid waits animationDuration, then it advances the current cell
 * and slides the buttons in around the new cell. revertMovement drops one recorded step and
 * rebuilds the path by replaying the rest from the start cell. init must supply the board, and the
 * grid's width must be set, before start, since the tile size is derived from both.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.battlegame.game.stage.BoardData;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class MovementGrid extends Group {
    /**
     * The Listener's answer to a tap: Next records the step and offers the next one, Over records
     * it as the final step, and None leaves everything unchanged.
     */
    public enum ButtonTouchResult {
        Next, Over, None
    }

    public interface Listener {
        ButtonTouchResult buttonTouched(Button btn);
    }

    /**
     * Length in seconds of the button fades, and of the delay before the buttons reappear after a
     * step.
     */
    private static final float animationDuration = .3f;

    private final App app;
    private final Listener listener;

    private BoardData board;

    /**
     * Cell the path began at; revertMovement replays the remaining steps from here.
     */
    private int startX;
    private int startY;
    /**
     * Cell the buttons surround; during a Next animation it still holds the previous cell until
     * runSlideIn adds xMod/yMod.
     */
    private int currentX;
    private int currentY;
    /**
     * Offset of the latest step, which runSlideIn applies to the current cell once the delay ends.
     */
    private int xMod;
    private int yMod;
    /**
     * Pixel side of one cell, the width divided by board.gridSize; for example, a width of 400 and
     * a gridSize of 8 give 50.
     */
    private float tileSize;

    /**
     * One button per entry of MovementAction.LIST, created once and reused across turns.
     */
    private final Button[] movementButtons = new Button[4];
    /**
     * Buttons pressed so far, in order; the same button appears several times when a direction
     * repeats.
     */
    private final Array<Button> movements = new Array<>();

    /**
     * Cells the buttons may not point at, encoded as y * gridSize + x.
     */
    private IntArray disabledPositions;

    /**
     * Queued by move after the fade-out delay; it moves the current cell by the pending step and
     * shows the buttons around the new cell.
     */
    private final Runnable runSlideIn = new Runnable() {
        @Override
        public void run() {
            currentX += xMod;
            currentY += yMod;
            slideIn();
        }
    };

    /**
     * clearLines returns pooled lines and markers here, so each path rebuild reuses them instead
     * of allocating new ones.
     */
    private final Pool<DirectionalLine> linePool = new Pool<DirectionalLine>() {
        @Override
        protected DirectionalLine newObject() {
            DirectionalLine ret = new DirectionalLine(app.getAssets().gameplayUi.dot);
            ret.setLineThickness(app.hpercent());
            ret.setTouchable(Touchable.disabled);
            ret.setColor(Color.BLACK);
            return ret;
        }
    };

    private final Pool<SpriteActor> positionIndicatorPool = new Pool<SpriteActor>() {
        @Override
        protected SpriteActor newObject() {
            SpriteActor ret = new SpriteActor();
            ret.setColor(Color.BLACK);
            ret.setRegion(app.getAssets().gameplayUi.dot);
            ret.setSizeScale(.5f);
            ret.setTouchable(Touchable.disabled);
            return ret;
        }
    };

    private final Array<DirectionalLine> lines = new Array<>();
    private final Array<SpriteActor> positionIndicators = new Array<>();

    public MovementGrid(App app, Listener listener) {
        this.app = app;
        this.listener = listener;

        // Children are drawn without a transform, and only the buttons receive touches, not the
        // group itself.
        setTransform(false);
        setTouchable(Touchable.childrenOnly);

        for (int i = 0; i < movementButtons.length; ++i) {
            Button btn = new Button(MovementAction.LIST[i]);
            movementButtons[i] = btn;
            addActor(btn);
        }
    }

    /**
     * Detaches every marker and line from the group and returns it to its pool; the tracking
     * arrays are emptied afterwards so they never hold freed actors.
     */
    private void clearLines() {
        for (int i = 0; i < positionIndicators.size; ++i) {
            SpriteActor sa = positionIndicators.get(i);
            sa.remove();
            positionIndicatorPool.free(sa);
        }
        positionIndicators.clear();

        for (int i = 0; i < lines.size; ++i) {
            DirectionalLine l = lines.get(i);
            l.remove();
            linePool.free(l);
        }
        lines.clear();
    }

    /**
     * Cancels pending button fades and any queued runSlideIn before the path is cleared.
     */
    private void clearState() {
        for (Button b : movementButtons) {
            b.clearActions();
        }
        clearActions();
        clearLines();
    }

    /**
     * Must run before start, which reads board.gridSize.
     */
    public void init(BoardData board) {
        this.board = board;

        clearState();
        movements.clear();

        for (Button b : movementButtons) b.setToSetupPose();
    }

    /**
     * Shows the buttons around the current cell again; relies on start having set tileSize and
     * disabledPositions.
     */
    public void enable() {
        slideIn();
    }

    /**
     * Unlike tempDisable, this also forgets the recorded steps and removes the drawn path.
     */
    public void disable() {
        tempDisable();

        movements.clear();
        clearLines();
    }

    /**
     * Clearing the group's actions drops a queued runSlideIn, so the buttons do not reappear after
     * the fade.
     */
    public void tempDisable() {
        clearActions();

        for (Button b : movementButtons) b.fadeOut();
    }

    public void start(int x, int y, IntArray disabledPositions) {
        clearState();

        this.disabledPositions = disabledPositions;
        currentX = x;
        currentY = y;
        startX = x;
        startY = y;
        xMod = 0;
        yMod = 0;

        // Depends on the grid's width already matching the board's size on screen.
        tileSize = getWidth() / board.gridSize;

        for (Button b : movementButtons) b.setToSetupPose();
        slideIn();
    }

    public Button getButton(int index) {
        return movementButtons[index];
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    /**
     * Clearing actions first stops a pending runSlideIn from adding the removed step's offset
     * after the replay. For example, with start (2,2) and steps right, up, right, removing index 1
     * replays right then right, drawing (2,2)→(3,2)→(4,2) and leaving the current cell at (4,2).
     */
    public void revertMovement(int index) {
        clearActions();
        currentX = startX;
        currentY = startY;

        movements.removeIndex(index);
        clearLines();
        for (int i = 0; i < movements.size; ++i) {
            Button btn = movements.get(i);
            createLine(btn.getAction().direction.modX, btn.getAction().direction.modY);
            currentX += btn.getAction().direction.modX;
            currentY += btn.getAction().direction.modY;
        }

        slideIn();
    }

    /**
     * Draws a line between the centres of the current cell and the cell offset by xMod/yMod; with
     * a tileSize of 50, cell 2 has its centre at 2 * 50 + 25 = 125.
     */
    private void createLine(int xMod, int yMod) {
        DirectionalLine line = linePool.obtain();
        line.begin(
                currentX * tileSize + tileSize / 2,
                currentY * tileSize + tileSize / 2,
                (currentX + xMod) * tileSize + tileSize / 2,
                (currentY + yMod) * tileSize + tileSize / 2
        );
        addActor(line);
        lines.add(line);
        line.clearActions();
        line.getColor().a = 0;
        line.addAction(Steps.action(ActorSteps.alphaTo(1f, .7f, Interpolation.linear)));

        // The previous endpoint marker shrinks, so only the newest endpoint is shown at full size.
        if (positionIndicators.size > 0) {
            SpriteActor prevPositionIndicator = positionIndicators.peek();
            prevPositionIndicator.addAction(Steps.action(ActorSteps.scaleTo(.65f, .65f, animationDuration, Interpolation.circleOut)));
        }

        SpriteActor positionIndicator = positionIndicatorPool.obtain();
        // A pooled marker may come back shrunk by an earlier animation, so its size, scale and
        // origin are reset before reuse.
        positionIndicator.setSizeScale(.75f);
        positionIndicator.setScale(1);
        positionIndicator.setOrigin(positionIndicator.getWidth()/2, positionIndicator.getHeight()/2);
        positionIndicator.setPosition(
                (currentX + xMod) * tileSize + tileSize / 2 - positionIndicator.getWidth()/2,
                (currentY + yMod) * tileSize + tileSize / 2 - positionIndicator.getHeight()/2
        );
        addActor(positionIndicator);
        positionIndicators.add(positionIndicator);
        positionIndicator.clearActions();
        positionIndicator.getColor().a = 0;
        positionIndicator.addAction(Steps.action(ActorSteps.alphaTo(1f, .7f, Interpolation.linear)));
    }

    /**
     * Records a step and draws it. The current cell changes at once only when last is true;
     * otherwise runSlideIn changes it after the buttons have faded out.
     */
    private void move(Button source, int x, int y, boolean last) {
        movements.add(source);
        xMod = x;
        yMod = y;
        
        createLine(xMod, yMod);

        if (!last) {
            for (Button btn : movementButtons) {
                btn.slideOut();
            }
            addAction(Steps.action(Steps.sequence(
                    Steps.delay(animationDuration),
                    Steps.run(runSlideIn)
            )));
        }
        else {
            currentX += xMod;
            currentY += yMod;

            for (Button btn : movementButtons) {
                btn.fadeOut();
            }
        }
    }

    /**
     * Hides each button whose target cell is off the board or listed in disabledPositions, then
     * sizes the rest and places them one tile away from the current cell. For example, with a
     * gridSize of 5 at cell (4,1), the button with modX 1 is hidden because x would be 5; a target
     * of (2,3) is checked as 3 * 5 + 2 = 17.
     */
    private void slideIn() {
        float pixelX = currentX * tileSize;
        float pixelY = currentY * tileSize;

        for (Button btn : movementButtons) {
            int x = currentX + btn.action.direction.modX;
            int y = currentY + btn.action.direction.modY;
            int pos = y * board.gridSize + x;
            if (disabledPositions.contains(pos) || x < 0 || y < 0 || x > board.gridSize - 1 || y > board.gridSize - 1) {
                btn.setVisible(false);
            }
            else {
                btn.setVisible(true);
            }
        }

        for (Button btn : movementButtons) {
            if (btn.isVisible()) {
                int xMod = btn.action.direction.modX;
                int yMod = btn.action.direction.modY;
                btn.setSize(tileSize, tileSize);
                btn.setPosition(
                        xMod * tileSize + pixelX + tileSize / 2 - btn.getWidth() / 2,
                        yMod * tileSize + pixelY + tileSize / 2 - btn.getHeight() / 2
                );

                btn.slideIn();
            }
        }
    }

    /**
     * A tile with an arrow that stands for one MovementAction; tapping it passes the button to the
     * grid's Listener.
     */
    public final class Button extends Group {
        private final MovementAction action;
        private final SpriteActor appearance = new SpriteActor();
        private final SpriteActor arrow = new SpriteActor();

        public Button(MovementAction action) {
            this.action = action;

            appearance.setRegion(app.getAssets().gameplayUi.movementTile);
            arrow.setRegion(app.getAssets().gameplayUi.movementArrows[action.direction.index]);
            arrow.setOrigin(arrow.getWidth()/2, arrow.getHeight()/2);
            arrow.setColor(Color.valueOf("f3fc00"));
            arrow.setScale(.8f);

            setTransform(false);
            addActor(appearance);
            addActor(arrow);

            addListener(new TouchListener() {
                @Override
                public void touched() {
                    performClick();
                }
            });
        }

        private final Runnable runStartArrowAnimation = new Runnable() {
            @Override
            public void run() {
                startArrowAnimation();
            }
        };

        /**
         * Loops the arrow across the tile in its direction. After 1.5 s it jumps to the start
         * edge, fades in over 0.5 s while reaching the middle, then fades out over 0.5 s while
         * reaching the far edge. For example, for RIGHT with a tile of 96 and an arrow of 48, x
         * runs 0, 24, 48 at a centred y.
         */
        private void startArrowAnimation() {
            float sx;
            float ex;
            float sy;
            float ey;

            switch (action.direction) {
                case UP: {
                    sx = getWidth()/2 - arrow.getWidth()/2;
                    ex = sx;
                    sy = 0;
                    ey = getHeight() - arrow.getHeight();
                    break;
                }

                case DOWN: {
                    sx = getWidth()/2 - arrow.getWidth()/2;
                    ex = sx;
                    sy = getHeight() - arrow.getHeight();
                    ey = 0;
                    break;
                }

                case LEFT: {
                    sx = getWidth() - arrow.getWidth();
                    ex = 0;
                    sy = getHeight()/2 - arrow.getHeight()/2;
                    ey = sy;
                    break;
                }

                case RIGHT: {
                    sx = 0;
                    ex = getWidth() - arrow.getWidth();
                    sy = getHeight()/2 - arrow.getHeight()/2;
                    ey = sy;
                    break;
                }

                // Directions other than the four handled here leave the arrow without animation.
                default: return;
            }

            arrow.clearActions();
            arrow.getColor().a = 0;

            float mx = sx + (ex - sx) / 2;
            float my = sy + (ey - sy) / 2;
            arrow.addAction(Steps.action(Steps.repeat(Steps.sequence(
                    Steps.delay(1.5f),
                    ActorSteps.scaleTo(1, 1),
                    ActorSteps.moveTo(sx, sy),
                    Steps.parallel(
                            ActorSteps.moveTo(mx, my, .5f),
                            ActorSteps.alphaTo(1, .5f)
                    ),
                    Steps.parallel(
                            ActorSteps.moveTo(ex, ey, .5f),
                            ActorSteps.alphaTo(0, .5f)
                    )
            ))));
        }

        public void performClick() {
            ButtonTouchResult result = listener.buttonTouched(this);
            switch (result) {
                case Next: {
                    move(this, action.direction.modX, action.direction.modY, false);
                    break;
                }

                case Over: {
                    move(this, action.direction.modX, action.direction.modY, true);
                    break;
                }
            }
        }

        public MovementAction getAction() {
            return action;
        }

        /**
         * Leaves the button hidden and untouchable with no pending animation, ready for the first
         * slideIn.
         */
        public void setToSetupPose() {
            clearActions();
            setTouchable(Touchable.disabled);
            getColor().a = 0;
        }

        public void fadeOut() {
            clearActions();
            setTouchable(Touchable.disabled);
            addAction(Steps.action(ActorSteps.alphaTo(0, animationDuration, Interpolation.circleOut)));
        }

        public void slideOut() {
            clearActions();
            setTouchable(Touchable.disabled);
            addAction(Steps.action(ActorSteps.alphaTo(0, animationDuration, Interpolation.circleOut)));
        }

        /**
         * Touch is enabled only after the fade-in ends, so taps during the animation are ignored;
         * the arrow loop starts at that same moment.
         */
        public void slideIn() {
            clearActions();
            setTouchable(Touchable.disabled);
            getColor().a = 0;
            arrow.clearActions();
            arrow.getColor().a = 0;

            addAction(Steps.action(Steps.sequence(
                    ActorSteps.alphaTo(1, animationDuration),
                    ActorSteps.touchable(Touchable.enabled),
                    Steps.run(runStartArrowAnimation)
            )));
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            appearance.setSize(width, height);
            // Keeps the arrow's size relative to the tile art; for example, tile art 64 wide,
            // arrow art 32 wide and a button width of 96 give an arrow 48 wide.
            arrow.setSize(
                    arrow.getRegion().getPrefWidth() * (width / appearance.getRegion().getPrefWidth()),
                    arrow.getRegion().getPrefHeight() * (height / appearance.getRegion().getPrefHeight())
            );
            arrow.setOrigin(arrow.getWidth()/2, arrow.getHeight()/2);

            // Puts the origin on the edge facing back toward the current cell: modX 1 gives an
            // origin x of 0, modX -1 gives the full width, and 0 keeps it centred.
            setOrigin(
                    width/2 - (width/2) * action.direction.modX,
                    height/2 - (height/2) * action.direction.modY
            );
        }
    }
}
