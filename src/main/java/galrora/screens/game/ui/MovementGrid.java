/*
 * Shows the directional buttons a player uses to build a path of moves across a square board, and
 * draws a line and an end marker for each step. start sets the path origin and calls slideIn,
 * which shows a button on each neighbouring tile that lies on the board and is not disabled. On a
 * button touch, the Listener decides whether the move continues (Next), ends (Over) or is refused
 * (None). move then records the button, draws the step, and either brings the buttons back around
 * the new tile after a delay or fades them out. init must run before start, because start reads
 * the board's grid size.
 */
package galrora.screens.game.ui;

import galrora.App;
import galrora.screens.game.player.actions.MovementAction;
import galrora.screens.game.stage.BoardData;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;

import galmetia.GroupExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class MovementGrid extends GroupExt {

    /**
     * Seconds used for button fades, for shrinking the previous marker, and for the delay before
     * buttons reappear after a step.
     */
    private static final float AnimationDuration = 0.3F;

    /**
     * Scheduled by move after a non-final step: adds the pending offset to the current tile only
     * once the buttons have faded, then shows buttons around the new tile.
     */
    private final Runnable runSlideIn = new Runnable() {
        @Override
        public void run() {

            currentX = currentX + xMod;
            currentY = currentY + yMod;

            slideIn();
        }
    };

    /**
     * Pooled path segments, which clearLines returns here so later paths reuse the actors; each
     * new line is black, one Space.height() thick and ignores touches.
     */
    private final Pool<DirectionalLine> linePool = new Pool<DirectionalLine>() {
        @Override
        protected DirectionalLine newObject() {
            DirectionalLine line = new DirectionalLine(app.assets().circleRegion);
            line.setLineThickness(Space.height());
            line.setTouchable(Touchable.disabled);
            line.setColor(Color.BLACK);

            return line;
        }
    };

    /**
     * Pooled end-of-step markers, created black at half size; createLine resizes each one it
     * takes.
     */
    private final Pool<SpriteActor> positionIndicatorPool = new Pool<SpriteActor>() {
        @Override
        protected SpriteActor newObject() {
            SpriteActor position = new SpriteActor();
            position.setColor(Color.BLACK);
            position.setRegion(app.assets().circleRegion);
            position.setSizeScale(0.5F);

            position.setTouchable(Touchable.disabled);

            return position;
        }
    };

    /**
     * Decides what a touched button does; Button.performClick shows how each result is handled.
     */
    public interface Listener {
        ButtonTouchResult buttonTouched(Button button);
    }

    public enum ButtonTouchResult {
        Next,
        Over,
        None
    }

    private final App app;
    private final Listener listener;

    private BoardData board;
    /**
     * Tile where the current path began; revertMovement replays the path from here.
     */
    private int startX;
    private int startY;
    /**
     * Tile the buttons are placed around; during a non-final step it still holds the old tile
     * until runSlideIn adds xMod and yMod.
     */
    private int currentX;
    private int currentY;
    /**
     * Offset of the most recent step, waiting to be added to currentX and currentY.
     */
    private int xMod;
    private int yMod;

    /**
     * Pixel size of one tile: grid width divided by grid size, set in start.
     */
    private float tileSize;
    /**
     * Row-major tile indices (gridSize * y + x) that no button may target.
     */
    private IntArray disabledPositions;

    /**
     * One button per entry 0 to 3 of MovementAction.LIST, created once and reused for every path.
     */
    private final Button[] movementButtons = new Button[4];
    /**
     * Buttons pressed so far, in order; a button appears once for each time it was used.
     */
    private final Array<Button> movements = new Array<Button>();
    private final Array<DirectionalLine> lines = new Array<DirectionalLine>();
    private final Array<SpriteActor> positionIndicators = new Array<SpriteActor>();

    public MovementGrid(App app, Listener listener) {
        this.app = app;
        this.listener = listener;

        setTransform(false);
        // The grid itself takes no touches; only its buttons receive them.
        setTouchable(Touchable.childrenOnly);

        for (int i = 0; i < movementButtons.length; i++) {
            Button button = new Button(MovementAction.LIST[i]);
            movementButtons[i] = button;
            addActor(button);
        }
    }

    /**
     * Detaches every line and marker and returns each to its pool, leaving both lists empty.
     */
    private void clearLines() {
        int i;

        for (i=0; i<positionIndicators.size; i++) {
            SpriteActor positionIndicator = positionIndicators.get(i);
            positionIndicator.remove();
            positionIndicatorPool.free(positionIndicator);
        }
        positionIndicators.clear();

        for (i=0; i<lines.size; i++) {
            DirectionalLine line = lines.get(i);
            line.remove();
            linePool.free(line);
        }
        lines.clear();
    }

    /**
     * Stops pending animations on the buttons and on the grid, which also cancels a scheduled
     * runSlideIn, then removes the drawn path.
     */
    private void clearState() {
        for (Button button : movementButtons) {
            button.clearActions();
        }
        clearActions();
        clearLines();
    }

    /**
     * Binds the board and wipes the previous path and history, leaving every button transparent
     * and untouchable until start.
     */
    public void init(BoardData board) {
        this.board = board;

        clearState();
        movements.clear();

        for (Button button : movementButtons) {
            button.setToSetupPose();
        }
    }

    /**
     * Shows the buttons again around the current tile without changing the path.
     */
    public void enable() {
        slideIn();
    }

    /**
     * Unlike tempDisable, this also forgets the move history and removes the drawn path.
     */
    public void disable() {
        tempDisable();
        movements.clear();

        clearLines();
    }

    /**
     * Hides the buttons but keeps the path and history, so enable can later bring the buttons back
     * around the same tile.
     */
    public void tempDisable() {
        clearActions();

        for (Button button : movementButtons) {
           button.fadeOut();
        }
    }

    /**
     * Begins a new path at tile (x, y); the grid's width must already be set because the tile size
     * is derived from it, e.g. width 500 on a grid of 5 gives tileSize 100.
     */
    public void start(int x, int y, IntArray disabledPositions) {
        clearState();

        this.disabledPositions = disabledPositions;
        this.currentX = x;
        this.currentY = y;
        this.startX = x;
        this.startY = y;
        this.xMod = 0;
        this.yMod = 0;

        tileSize = getWidth() / board.gridSize;

        for (Button button : movementButtons) {
            button.setToSetupPose();
        }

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
     * Removes one step and replays the remaining ones from the start tile, redrawing every line;
     * e.g. from (2,2) with offsets (1,0), (0,1), (1,0), removing index 1 replays (1,0), (1,0) and
     * leaves the current tile at (4,2).
     */
    public void revertMovement(int index) {
        // Cancels a pending runSlideIn so it cannot add a stale offset after the replay.
        clearActions();
        currentX = startX;
        currentY = startY;
        movements.removeIndex(index);

        clearLines();

        for (int i=0; i<movements.size; i++) {
            Button btn = movements.get(i);
            createLine(btn.getAction().direction.modX, btn.getAction().direction.modY);
            currentX += btn.getAction().direction.modX;
            currentY += btn.getAction().direction.modY;
        }

        slideIn();
    }

    /**
     * Draws one step from the centre of the current tile to the centre of the tile offset by
     * (xMod, yMod) without moving currentX or currentY; with tileSize 100, current (1,2) and
     * offset (1,0), it runs from (150,250) to (250,250).
     */
    private void createLine(int xMod, int yMod) {
        DirectionalLine line = linePool.obtain();
        line.begin(currentX * tileSize + tileSize / 2, currentY * tileSize + tileSize / 2, (currentX + xMod) * tileSize + tileSize / 2, (currentY + yMod) * tileSize + tileSize / 2);
        addActor(line);
        lines.add(line);

        line.clearActions();
        line.getColor().a = 0;
        line.addStep(ActorSteps.alphaTo(1.0F, 0.7F, Interpolation.linear));

        // Shrinks the previous end marker so only the newest end of the path stays at full size.
        if (positionIndicators.size > 0) {
            SpriteActor prevPositionIndicator = positionIndicators.peek();
            prevPositionIndicator.addStep(ActorSteps.scaleTo(0.65F, 0.65F, AnimationDuration, Interpolation.circleOut));
        }

        SpriteActor positionIndicator = positionIndicatorPool.obtain();
        // A pooled marker may still hold an earlier scale, so its size and scale are set again
        // before it is placed.
        positionIndicator.setSizeScale(0.75F);
        positionIndicator.setScale(1.0F);
        positionIndicator.setOrigin(positionIndicator.getWidth() / 2, positionIndicator.getHeight() / 2);
        positionIndicator.setPosition((currentX + xMod) * tileSize + tileSize / 2 - positionIndicator.getWidth() / 2, (currentY + yMod) * tileSize + tileSize / 2 - positionIndicator.getHeight() / 2);
        addActor(positionIndicator);
        positionIndicators.add(positionIndicator);

        positionIndicator.clearActions();
        positionIndicator.getColor().a = 0;
        positionIndicator.addStep(ActorSteps.alphaTo(1.0F, 0.7F, Interpolation.linear));
    }

    /**
     * Records the step and draws it; last chooses whether the buttons return around the new tile
     * or fade out for the rest of the path.
     */
    private void move(Button source, int x, int y, boolean last) {
        movements.add(source);

        xMod = x;
        yMod = y;
        createLine(xMod, yMod);

        if (! last) {
            // animate out movement arrows
            for (Button button : movementButtons) {
                button.slideOut();
            }

            // when they're all hidden again run slideIn()
            addStep(Steps.sequence(Steps.delay(AnimationDuration), Steps.run(runSlideIn)));

        } else {
            // No runSlideIn is scheduled on the final step, so the offset is applied here and
            // getCurrentX and getCurrentY report the end tile.
            currentX += xMod;
            currentY += yMod;

            // animate out movement arrows
            for (Button button : movementButtons) {
                button.fadeOut();
            }
        }
    }

    /**
     * Decides visibility for all buttons first, then sizes, centres and animates in only the
     * visible ones on their neighbouring tiles.
     */
    private void slideIn() {
        float pixelX = currentX * tileSize;
        float pixelY = currentY * tileSize;
        int position, nextMoveX, nextMoveY;
        for (Button button : movementButtons) {
            nextMoveX = currentX + button.action.direction.modX;
            nextMoveY = currentY + button.action.direction.modY;
            // Row-major index of the neighbour, e.g. gridSize 5 and neighbour (3,1) give 8; the
            // bounds are checked as well because an off-board neighbour such as (-1,1) still maps
            // to a valid index (4).
            position = board.gridSize * nextMoveY + nextMoveX;

            if (disabledPositions.contains(position) || nextMoveX < 0 || nextMoveY < 0 || nextMoveX > board.gridSize - 1 || nextMoveY > board.gridSize - 1)
                button.setVisible(false);
            else button.setVisible(true);
        }

        for (Button button : movementButtons) {
            if (button.isVisible()) {
                int modX = button.action.direction.modX;
                int modY = button.action.direction.modY;
                button.setSize(tileSize, tileSize);
                button.setPosition(
                        ((modX * tileSize) + pixelX) + tileSize / 2 - button.getWidth() /2,
                        ((modY * tileSize) + pixelY) + tileSize / 2 - button.getHeight() /2
                );
                button.slideIn();
            }
        }
    }

    /**
     * A tile-sized button for one direction: a tile sprite with an arrow that keeps sweeping
     * across it in that direction.
     */
    public final class Button extends GroupExt {

        private final SpriteActor appearance = new SpriteActor();
        private final SpriteActor arrow = new SpriteActor();
        private final MovementAction action;
        /**
         * Run at the end of slideIn's fade, so the arrow loop starts only once the button is fully
         * shown and touchable.
         */
        private final Runnable runStartArrowAnimation = new Runnable() {
            @Override
            public void run() {
                startArrowAnimation();
            }
        };

        public Button(MovementAction action) {
            this.action = action;
            appearance.setRegion(app.assets().selectTileRegion);
            arrow.setRegion(app.assets().movementArrows[action.direction.index]);
            arrow.setOrigin(arrow.getWidth() / 2, arrow.getHeight() / 2);
            arrow.setColor(Color.valueOf("f3fc00"));
            arrow.setScale(0.8F);

            setTransform(false);
            addActor(appearance);
            addActor(arrow);

            // Every touch goes through performClick, so touches and direct calls are handled the
            // same way.
            addListener(new TouchListener() {
                @Override
                public void touched() {
                    performClick();
                }
            });
        }

        /**
         * Picks start and end points on opposite edges of the button along its direction, centred
         * across it; any other direction leaves the arrow without animation.
         */
        private void startArrowAnimation() {
            float arrowStartX, arrowStartY, arrowEndX, arrowEndY;
            final float duration = 0.5F;

            switch (action.direction) {
                case LEFT:
                    arrowStartX = getWidth() - arrow.getWidth();
                    arrowStartY = getHeight() / 2 - arrow.getHeight() / 2;
                    arrowEndX = 0.0F;
                    arrowEndY = arrowStartY;
                    break;

                case RIGHT:
                    arrowStartX = 0.0F;
                    arrowStartY = getHeight() / 2 - arrow.getHeight() / 2;
                    arrowEndX = getWidth() - arrow.getWidth();
                    arrowEndY = arrowStartY;
                    break;

                case UP:
                    arrowStartX = getWidth() / 2 - arrow.getWidth() / 2;
                    arrowStartY = 0.0F;
                    arrowEndX = arrowStartX;
                    arrowEndY = getHeight() - arrow.getHeight();
                    break;

                case DOWN:
                    arrowStartX = getWidth() / 2 - arrow.getWidth() / 2;
                    arrowStartY = getHeight() - arrow.getHeight();
                    arrowEndX = arrowStartX;
                    arrowEndY = 0.0F;
                    break;

                default:
                    return;
            }

            arrow.clearActions();
            arrow.getColor().a = 0;

            // the arrow fades in up to the middle of its path and fades out towards the end
            float midX = arrowStartX + (arrowEndX - arrowStartX) / 2;
            float midY = arrowStartY + (arrowEndY - arrowStartY) / 2;

            // Each cycle waits 1.5 s and resets scale and position. It then moves to the midpoint
            // over 0.5 s while fading in, and to the end over 0.5 s while fading out. The loop
            // repeats until the arrow's actions are cleared.
            arrow.addStep(Steps.repeat(
                    Steps.sequence(
                            Steps.delay(1.5f),
                            ActorSteps.scaleTo(1.0f, 1.0f),
                            ActorSteps.moveTo(arrowStartX, arrowStartY),
                            Steps.parallel(
                                    ActorSteps.moveTo(midX, midY, duration),
                                    ActorSteps.alphaTo(1.0F, duration)
                            ),
                            Steps.parallel(
                                    ActorSteps.moveTo(arrowEndX, arrowEndY, duration),
                                    ActorSteps.alphaTo(0.0F, duration)
                            )
                    )
            ));
        }

        /**
         * Next draws the step and brings the buttons back around the new tile, Over draws it and
         * hides the buttons, and None changes nothing.
         */
        public void performClick() {
            ButtonTouchResult result = listener.buttonTouched(this);
            switch (result) {
                case Next:
                    move(this, action.direction.modX, action.direction.modY, false);
                    break;

                case Over:
                    move(this, action.direction.modX, action.direction.modY, true);
                    break;

                case None:
                    break;
            }
        }

        public MovementAction getAction() {
            return this.action;
        }

        /**
         * Makes the button transparent and untouchable at once, with no animation.
         */
        public void setToSetupPose() {
            clearActions();
            setTouchable(Touchable.disabled);
            getColor().a = 0;
        }

        public void fadeOut() {
            clearActions();
            setTouchable(Touchable.disabled);
            addStep(ActorSteps.alphaTo(0.0F, AnimationDuration, Interpolation.circleOut));
        }

        public void slideOut() {
            clearActions();
            setTouchable(Touchable.disabled);
            addStep(ActorSteps.alphaTo(0.0F, AnimationDuration, Interpolation.circleOut));
        }

        /**
         * The button stays untouchable while it fades in, so it cannot be pressed while half
         * visible; touch is enabled only after the fade ends.
         */
        public void slideIn() {
            clearActions();
            setTouchable(Touchable.disabled);
            getColor().a = 0;

            arrow.clearActions();
            arrow.getColor().a = 0;

            addStep(Steps.sequence(
                    ActorSteps.alphaTo(1.0F, AnimationDuration),
                    ActorSteps.touchable(Touchable.enabled),
                    Steps.run(runStartArrowAnimation)
            ));
        }

        /**
         * The arrow keeps its proportion to the tile sprite, scaled by the ratio of the button
         * size to the tile region size.
         */
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            appearance.setSize(width, height);
            arrow.setSize(
                    arrow.getRegion().getWidth() * (width / appearance.getRegion().getWidth()),
                    arrow.getRegion().getHeight() * (height / appearance.getRegion().getHeight())
            );
            arrow.setOrigin(arrow.getWidth() / 2, arrow.getHeight() / 2);
            // Puts the origin on the edge that faces back toward the current tile, e.g. modX 1
            // gives origin x 0 and modX -1 gives origin x equal to the width.
            setOrigin(width / 2 - (width / 2) * action.direction.modX, height / 2 - (height / 2) * action.direction.modY);
        }
    }
}
