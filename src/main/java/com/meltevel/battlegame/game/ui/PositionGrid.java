/*
 * Lays out a square grid of tappable tiles over the board and reports which board position the
 * player picks. init must run after the group width is set, because tile size is width divided by
 * the board's grid size. Columns are mirrored: the button in screen column x selects board column
 * gridSize - x - 1, and getMiddlePointX applies the same mirroring. show reveals every tile not
 * listed in the disabled positions, which must be set beforehand. A touch notifies the listener,
 * then selects that tile and fades out the rest.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.game.stage.BoardData;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

/**
 * A grid of position buttons.
 */
public final class PositionGrid extends Group {
    public interface Listener {
        void onPositionTouched(Button buttonPressed);
    }

    private BoardData board;
    private IntArray disabledPositions;
    private float tileSize;
    private final Array<Button> buttons = new Array<Button>();
    private final App app;
    private final Listener listener;

    public PositionGrid(App app, Listener listener) {
        this.app = app;
        this.listener = listener;
        setTransform(false);
        // The group itself ignores touches; only the buttons receive them.
        setTouchable(Touchable.childrenOnly);
    }

    public float getMiddlePointX(int xIndex) {
        // Mirrors the board column to screen space: width 300 with 3 columns gives tile 100, and
        // board x 0 maps to 300 - 100 - 0 + 50 = 250, the rightmost tile's centre.
        return getWidth() - tileSize - xIndex * tileSize + tileSize / 2f;
    }

    public float getMiddlePointY(int yIndex) {
        return yIndex * tileSize + tileSize / 2f;
    }

    public void init(BoardData board) {
        this.board = board;

        // Earlier buttons are removed first, so calling init again rebuilds the grid instead of
        // stacking tiles.
        for (Button b : buttons) {
            b.remove();
        }
        buttons.clear();
        // The same tile size is used vertically, so the grid assumes a square area as tall as it
        // is wide.
        this.tileSize = getWidth() / board.gridSize;
        for (int y = 0; y < board.gridSize; y++) {
            for (int x = 0; x < board.gridSize; x++) {
                Button btn = new Button(board.gridSize - x - 1, y);
                btn.setSize(tileSize * 1f, tileSize * 1f);
                btn.setOrigin(btn.getWidth() / 2, btn.getHeight() / 2);
                btn.setPosition(x * tileSize + tileSize / 2f - btn.getWidth() / 2,
                        y * tileSize + tileSize / 2f - btn.getHeight() / 2);
                btn.setToSetupPose();
                buttons.add(btn);
                addActor(btn);
            }
        }
    }

    public void setDisabledPositions(IntArray disabledPositions) {
        this.disabledPositions = disabledPositions;
    }

    public void show() {
        for (int i = 0; i < buttons.size; i++) {
            Button btn = buttons.get(i);
            int selX = btn.selectionX;
            int selY = btn.selectionY;
            // Row-major board index matching the disabled list, e.g. grid 3 at (2, 1) gives 5.
            int seqVal = board.gridSize * selY + selX;

            btn.clearActions();
            // Every tile is reset to invisible and untouchable first, so disabled tiles stay
            // hidden even if they were shown earlier.
            btn.setToSetupPose();
            if (!disabledPositions.contains(seqVal)) {
                btn.show();
            }
        }
    }

    public void cancel() {
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).hide();
        }
    }

    /**
     * Hides every other tile and plays the pick animation on the chosen one, leaving no tile
     * touchable until the next show.
     */
    private void select(Button selectedButton) {
        for (int i = 0; i < buttons.size; i++) {
            Button btn = buttons.get(i);
            if (btn == selectedButton) {
                btn.select();
            } else {
                btn.hide();
            }
        }
    }

    /**
     * Position selection button
     */
    public final class Button extends SpriteActor {
        /**
         * Board position this button selects
         */
        private final int selectionX, selectionY;

        public Button(int x, int y) {
            super();
            this.selectionX = x;
            this.selectionY = y;
            setRegion(app.getAssets().gameplayUi.movementTile);
            setOrigin(getWidth() / 2, getHeight() / 2);
            addListener(new TouchListener() {
                @Override public void touched() {
                    listener.onPositionTouched(Button.this);
                    select(Button.this);
                }
            });
        }

        public int getSelectionX() {
            return selectionX;
        }

        public int getSelectionY() {
            return selectionY;
        }

        /**
         * Alpha 0 and touch disabled make the tile invisible and inert while it stays in the
         * group.
         */
        public void setToSetupPose() {
            setScale(1f, 1f);
            getColor().a = 0f;
            setTouchable(Touchable.disabled);
        }

        public void show() {
            clearActions();
            // Touch is enabled only after the 0.5 s fade-in, so taps during the fade are ignored;
            // the tile then pulses 1 s out and 1 s in until cleared.
            addAction(Steps.action(Steps.sequence(
                    ActorSteps.alphaTo(1f, 0.5f, Interpolation.circleOut),
                    ActorSteps.touchable(Touchable.enabled),
                    Steps.repeat(Steps.sequence(ActorSteps
                            .alphaTo(0f, 1f), ActorSteps.alphaTo(1f, 1f))))));
        }

        public void hide() {
            clearActions();
            setTouchable(Touchable.disabled);
            addAction(Steps.action(ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut)));
        }

        /**
         * Grows to twice its size while fading out over 0.5 s, with touch already off so it cannot
         * fire again.
         */
        public void select() {
            clearActions();
            setTouchable(Touchable.disabled);
            addAction(Steps.action(Steps.parallel(
                    ActorSteps.alphaTo(0f, 0.5f, Interpolation.circleOut),
                    ActorSteps.scaleTo(2f, 2f, 0.5f, Interpolation.circleOut))));
        }
    }
}
