/*
 * Runs a five-page tutorial as a scene2d group laid over the gameplay UI. tutorial1 must be called
 * first: it resets the page index and stores the gun, slide offset, match mode and flags that
 * later pages and the final hand-off read. Each press on the next button increments the index and
 * shows the next page, and the fifth press saves the tutorial-shown flag and fades to the armory
 * screen. Every page hides all highlight images, reuses the same actors with new regions, lays
 * text and button out against widgets fetched from GameUiImpl, then refits the dark overlay around
 * them.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.player.actions.MovementAction;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class Tutorial  extends Group
{
    // resources
    private final SpriteActor overlay = new SpriteActor();
    /**
     * The next button takes the presses that advance the pages; its region is assigned in
     * tutorial1 and kept for the later pages.
     */
    private final SpriteActor tutorialButton = new SpriteActor();
    private final SpriteActor tutorialImage1 = new SpriteActor();
    private final SpriteActor tutorialImage2 = new SpriteActor();
    private final SpriteActor tutorialImage3 = new SpriteActor();
    private final SpriteActor tutorialImage4 = new SpriteActor();
    private final SpriteActor tutorialImage5 = new SpriteActor();
    private final SpriteActor tutorialImage6 = new SpriteActor();
    /**
     * Pointer hand, visible and animated only on page four; tutorial1 and tutorial5 stop and hide
     * it.
     */
    private final SpriteActor tutorialHand = new SpriteActor();
    private final Label tutorialText;

    /**
     * Set to 0 by tutorial1 and incremented before each dispatch, so a value of n means page n + 1
     * is showing.
     */
    private int tutorialIndex;

    /**
     * Stored by tutorial1 only so it can be passed to the armory screen when the tutorial ends.
     */
    private boolean online;

    private Gun playerGun;
    /**
     * Vertical offset subtracted from movement-grid positions, both for the page-one highlights
     * and for the hand's tile target on page four.
     */
    private float slideSize;
    private GamesInterface.MatchMode matchMode;

    private final App app;
    private final GameUiImpl ui;

    private boolean randomPlayers;

    public Tutorial(final App app, final GameUiImpl ui)
    {
        this.app = app;
        this.ui = ui;

        overlay.setRegion(app.getAssets().block);
        overlay.setColor(0f, 0f, 0f, 0.9f);

        // White label, scaled to 0.6 and centre-aligned; each page sets new text and packs it so
        // its width and height fit the text before layout.
        tutorialText = new Label("", new Label.LabelStyle(app.getAssets().fontSmall, new Color(1f, 1f, 1f,1f)));
        tutorialText.setAlignment(Align.center, Align.center);
        tutorialText.setFontScale(0.6f);

        tutorialHand.setRegion(app.getAssets().gameplayUi.tutorialClickHand);

        // Children are drawn without applying a group transform, so this group should not be
        // rotated or scaled.
        this.setTransform(false);
        // Add order is draw order: the hand is lowest, images 1 to 3 sit beneath the overlay, and
        // images 4 to 6, the text and the button draw on top of it.
        addActor(tutorialHand);

        addActor(tutorialImage1);
        addActor(tutorialImage2);
        addActor(tutorialImage3);
        addActor(overlay);
        addActor(tutorialImage4);
        addActor(tutorialImage5);
        addActor(tutorialImage6);
        addActor(tutorialText);
        addActor(tutorialButton);

        // Display-only actors ignore input, and with childrenOnly the group itself takes no hits;
        // the button and the overlay keep their default touchability.
        tutorialText.setTouchable(Touchable.disabled);
        tutorialImage1.setTouchable(Touchable.disabled);
        tutorialImage2.setTouchable(Touchable.disabled);
        tutorialImage3.setTouchable(Touchable.disabled);
        tutorialImage4.setTouchable(Touchable.disabled);
        tutorialImage5.setTouchable(Touchable.disabled);
        tutorialImage6.setTouchable(Touchable.disabled);
        tutorialHand.setTouchable(Touchable.disabled);
        this.setTouchable(Touchable.childrenOnly);


        tutorialButton.addListener(new TouchListener()
        {
            @Override
            public void touched()
            {
                app.getAudioPlayer().playClick();

                // Incremented before the switch, so the first press (index 0 to 1) shows page two.
                tutorialIndex++;

                switch (tutorialIndex)
                {
                    // Any index past 5 falls through to the empty case 0 branch, so extra presses
                    // after the hand-off do nothing.
                    default:
                    case 0:
                        break;
                    case 1:
                        tutorial2();
                        break;
                    case 2:
                        tutorial3();
                        break;
                    case 3:
                        tutorial4();
                        break;
                    case 4:
                        tutorial5();
                        break;
                    case 5:
                        // The shown flag is persisted before the fade starts.
                        app.getUserData().setTutorialShown(true);
                        app.getUserData().save();
                        app.getScreens().gameScreen.fadeOut(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Inside the fadeOut callback: the armory is configured with the
                                // stored mode and flags, made current, then faded in.
                                app.getScreens().armoryScreen.begin(matchMode, online, randomPlayers);
                                app.getScreens().change(app.getScreens().armoryScreen);
                                app.getScreens().armoryScreen.fadeIn();
                            }
                        });
                        break;
                }

            }
        });
    }

    /**
     * Entry point and page one: stores the run's parameters, resets the index and circles the
     * first four movement-grid buttons with glow images.
     */
    public void tutorial1(Gun playerGun, float slideSize, final GamesInterface.MatchMode matchMode, boolean online, boolean randomPlayers)
    {
        this.tutorialIndex = 0;
        this.playerGun = playerGun;
        this.slideSize = slideSize;
        this.matchMode = matchMode;
        this.online = online;
        this.randomPlayers = randomPlayers;

        tutorialText.setText(Config.strings.tutorial1);
        tutorialText.pack();

        // Stops any hand animation left looping from page four of an earlier run.
        tutorialHand.clearActions();
        tutorialHand.setVisible(false);

        turnOffImages();

        activateImage(tutorialImage1, app.getAssets().gameplayUi.tutorialSelectTileGlow);
        activateImage(tutorialImage2, app.getAssets().gameplayUi.tutorialSelectTileGlow);
        activateImage(tutorialImage3, app.getAssets().gameplayUi.tutorialSelectTileGlow);
        activateImage(tutorialImage4, app.getAssets().gameplayUi.tutorialSelectTileGlow);

        final MovementGrid movementGrid = ui.getMovementGrid();

        // Glow size follows the ratio of the two textures' preferred heights; e.g. glow 120 and
        // tile 100 give 1.2, so a 50-high grid button yields a 60 by 60 glow.
        final float imageScale = app.getAssets().gameplayUi.tutorialSelectTileGlow.getPrefHeight() / app.getAssets().gameplayUi.movementTile.getPrefHeight();
        final float imageSize = movementGrid.getButton(0).getHeight() * imageScale;

        tutorialImage1.setSize(imageSize, imageSize);
        tutorialImage2.setSize(imageSize, imageSize);
        tutorialImage3.setSize(imageSize, imageSize);
        tutorialImage4.setSize(imageSize, imageSize);

        // Passing the grid as parent adds its position, turning each button's grid-local
        // coordinates into this group's coordinates.
        alignToCenter(movementGrid, movementGrid.getButton(0), tutorialImage1);
        alignToCenter(movementGrid, movementGrid.getButton(1), tutorialImage2);
        alignToCenter(movementGrid, movementGrid.getButton(2), tutorialImage3);
        alignToCenter(movementGrid, movementGrid.getButton(3), tutorialImage4);

        tutorialImage1.moveBy(0f, -slideSize);
        tutorialImage2.moveBy(0f, -slideSize);
        tutorialImage3.moveBy(0f, -slideSize);
        tutorialImage4.moveBy(0f, -slideSize);

        tutorialButton.setRegion(app.getAssets().gameplayUi.tutorialNextButton);

        // Text is centred horizontally with its middle at a quarter of the height; e.g. an 800 by
        // 480 group and 200 by 40 text give x 300, y 100.
        tutorialText.setPosition(this.getWidth() * 0.5f - tutorialText.getWidth() / 2f, this.getHeight() * 0.25f - tutorialText.getHeight() / 2f);
        // Button is centred under the text with a gap of two height percents; the same formula is
        // used on every page.
        tutorialButton.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialButton.getWidth() / 2f, tutorialText.getY() - tutorialButton.getHeight() - app.hpercent() * 2f);

        this.alignOverlay();

    }

    public void tutorial2()
    {
        // A gun quantity above one selects the plural wording.
        if(playerGun.quantity > 1)
            this.tutorialText.setText(Config.strings.tutorial2Multi);
        else
            this.tutorialText.setText(Config.strings.tutorial2Single);

        this.tutorialText.pack();

        turnOffImages();

        activateImage(tutorialImage1, app.getAssets().gameplayUi.tutorialActionGlow);

        // Null parent: the choice button's own coordinates are used unchanged.
        alignToCenter(null, ui.getChoiceButton(0), tutorialImage1);



        // On this page the text sits under the highlighted choice button rather than at a fixed
        // height.
        tutorialText.setPosition(this.getWidth() * 0.5f - tutorialText.getWidth() / 2f, tutorialImage1.getY() - tutorialText.getHeight() - app.hpercent() * 2f);
        tutorialButton.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialButton.getWidth() / 2f, tutorialText.getY() - tutorialButton.getHeight() - app.hpercent() * 2f);

        this.alignOverlay();
    }

    public void tutorial3()
    {
        tutorialText.setText(Config.strings.tutorial3);
        tutorialText.pack();

        turnOffImages();

        activateImage(tutorialImage1, app.getAssets().gameplayUi.tutorialActionGlow);
        activateImage(tutorialImage2, app.getAssets().gameplayUi.tutorialActionGlow);
        activateImage(tutorialImage3, app.getAssets().gameplayUi.tutorialActionGlow);
        // Images 4 and 5 swap in the power icon and the shop button, shown side by side under the
        // text.
        activateImage(tutorialImage4, app.getAssets().shared.powerIcon);
        activateImage(tutorialImage5, app.getAssets().armory.shopButton);

        alignToCenter(null, ui.getChoiceButton(1), tutorialImage1);
        alignToCenter(null, ui.getChoiceButton(2), tutorialImage2);
        alignToCenter(null, ui.getChoiceButton(3), tutorialImage3);

        tutorialImage5.setSizeScale(0.65f);

        tutorialText.setPosition(this.getWidth() * 0.5f - tutorialText.getWidth() / 2f, tutorialImage1.getY() - tutorialText.getHeight() - app.hpercent() * 5f);
        // Image 4's right edge sits one width percent left of the text's centre and image 5's left
        // edge one percent right of it, both five height percents below the text.
        tutorialImage4.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialImage4.getWidth() - app.wpercent(), tutorialText.getY() - tutorialImage4.getHeight() - app.hpercent() * 5f);
        tutorialImage5.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f + app.wpercent(), tutorialText.getY() - tutorialImage5.getHeight() - app.hpercent() * 5f);
        // The button is placed relative to image 4, so the overlay fitted afterwards also spans
        // both images.
        tutorialButton.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialButton.getWidth() / 2f, tutorialImage4.getY() - tutorialButton.getHeight() - app.hpercent() * 5f);

        this.alignOverlay();
    }

    public void tutorial4()
    {
        this.tutorialText.setText(Config.strings.tutorial4);
        this.tutorialText.pack();

        turnOffImages();

        tutorialHand.setVisible(true);
        // The hand starts at the centre of the group before its first move.
        tutorialHand.setPosition(this.getWidth() / 2f - tutorialHand.getWidth() / 2f, this.getHeight() / 2f - tutorialHand.getHeight() / 2f);

        final MovementGrid movementGrid = ui.getMovementGrid();
        final ChoiceButton choiceButton = ui.getChoiceButton(0);
        final ActionButton actionButton1 = ui.getActionButton(0);
        final ActionButton actionButton2 = ui.getActionButton(1);
        // Tile for the LEFT movement direction, the hand's second target.
        final MovementGrid.Button movementTile = ui.getMovementGrid().getButton(MovementAction.LEFT.direction.index);

        // Scaling pivots on a point 10% in from the left and 90% up, so presses shrink toward the
        // hand's upper left.
        tutorialHand.setOrigin(tutorialHand.getWidth() * 0.1f,tutorialHand.getHeight() * 0.9f);

        // One move to the choice button, then a repeated loop that presses choice 0, the left
        // tile, action 1 and action 0 before returning. Each press scales to 0.7 over 0.25 s,
        // fires the simulated click, then swings back to 1. Targets are computed now, so later
        // layout changes are not followed. Subtracting the hand height puts its top edge at each
        // target's centre.
        tutorialHand.addAction(Steps.action(Steps.sequence(
                ActorSteps.moveTo(choiceButton.getX() + choiceButton.getWidth() / 2f, choiceButton.getY() + choiceButton.getHeight() / 2f - tutorialHand.getHeight(), 1f),
                Steps.repeat(Steps.sequence(
                        ActorSteps.scaleTo(0.7f, 0.7f, 0.25f, Interpolation.circleOut),
                        Steps.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ui.simChoiceClick(0);
                            }
                        }),
                        ActorSteps.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut),
                        ActorSteps.moveTo(movementGrid.getX() + movementTile.getX() + movementTile.getWidth() / 2f, movementGrid.getY() + movementTile.getY() + movementTile.getHeight() / 2f - tutorialHand.getHeight() - slideSize, 1f),
                        ActorSteps.scaleTo(0.7f, 0.7f, 0.25f, Interpolation.circleOut),
                        Steps.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ui.simMoveBackClick();
                            }
                        }),
                        ActorSteps.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut),

                        ActorSteps.moveTo(actionButton2.getX() + actionButton2.getWidth() / 2f, actionButton2.getY() + actionButton2.getHeight() / 2f - tutorialHand.getHeight(), 1f),
                        ActorSteps.scaleTo(0.7f, 0.7f, 0.25f, Interpolation.circleOut),
                        Steps.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ui.simActionClick(1);
                            }
                        }),
                        ActorSteps.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut),

                        ActorSteps.moveTo(actionButton1.getX() + actionButton1.getWidth() / 2f, actionButton1.getY() + actionButton1.getHeight() / 2f - tutorialHand.getHeight(), 0.5f),
                        ActorSteps.scaleTo(0.7f, 0.7f, 0.25f, Interpolation.circleOut),
                        Steps.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ui.simActionClick(0);
                            }
                        }),
                        ActorSteps.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut),

                        ActorSteps.moveTo(choiceButton.getX() + choiceButton.getWidth() / 2f, choiceButton.getY() + choiceButton.getHeight() / 2f - tutorialHand.getHeight(), 1.2f)


                )

                ))));

        // Text is centred at 30% of the height so it sits away from the widgets the hand visits.
        tutorialText.setPosition(this.getWidth() / 2f - tutorialText.getWidth() / 2f, this.getHeight() * 0.3f - tutorialText.getHeight() / 2f);
        tutorialButton.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialButton.getWidth() / 2f, tutorialText.getY() - tutorialButton.getHeight() - app.hpercent() * 2f);

        this.alignOverlay();
    }

    public void tutorial5()
    {
        this.tutorialText.setText(Config.strings.tutorial5);
        this.tutorialText.pack();

        turnOffImages();

        // Page five highlights the check icon and the round box.
        activateImage(tutorialImage1, app.getAssets().gameplayUi.tutorialCheckButtonGlow);
        activateImage(tutorialImage2, app.getAssets().gameplayUi.tutorialRoundBoxGlow);

        // Round-box glow is 1.25 times the box height; e.g. a 40-high box gives a 50 by 50 glow.
        final float imageSize = ui.getRoundBox().getHeight() * 1.25f;

        // Stops page four's looping animation.
        tutorialHand.clearActions();
        tutorialHand.setVisible(false);

        tutorialImage2.setSize(imageSize, imageSize);

        // Called before alignToCenter reads the check icon's position.
        ui.showCheck();

        alignToCenter(null, ui.getCheckIcon(), tutorialImage1);
        alignToCenter(null, ui.getRoundBox(), tutorialImage2);

        tutorialText.setPosition(this.getWidth() / 2f - tutorialText.getWidth() / 2f, this.getHeight() * 0.5f - tutorialText.getHeight() / 2f);
        tutorialButton.setPosition(tutorialText.getX() + tutorialText.getWidth() / 2f - tutorialButton.getWidth() / 2f, tutorialText.getY() - tutorialButton.getHeight() - app.hpercent() * 2f);

        this.alignOverlay();

    }

    private void alignOverlay()
    {
        // Overlay spans the text width plus four width percents and reaches from two height
        // percents below the button to two above the text top. E.g. text at x 300, 200 wide, with
        // a width percent of 8 gives an overlay at x 284, 232 wide.
        overlay.setSize(tutorialText.getWidth() + app.wpercent() * 4f, tutorialText.getTop() - tutorialButton.getY() + app.hpercent() * 4f);
        overlay.setPosition(tutorialText.getX() - app.wpercent() * 2f , tutorialButton.getY() - app.hpercent() * 2f);
    }

    private void alignToCenter(Actor parent, Actor original, Actor actorToAlign)
    {
        // Centres actorToAlign on original using original's own coordinates; a non-null parent
        // then shifts it by the parent's position.
        actorToAlign.setPosition(original.getX() + original.getWidth() / 2f - actorToAlign.getWidth() / 2f, original.getY() + original.getHeight() / 2f - actorToAlign.getHeight() / 2f);

        if(parent != null)
            actorToAlign.moveBy(parent.getX(), parent.getY());
    }

    private void activateImage(final SpriteActor image, final TextureRegionExt region)
    {
        // Shows a slot and assigns its region; its size and position are left to the caller.
        image.setVisible(true);
        image.setRegion(region);
    }

    private void turnOffImages()
    {
        // Hides all six image slots so no highlight from the previous page remains visible.
        tutorialImage1.setVisible(false);
        tutorialImage2.setVisible(false);
        tutorialImage3.setVisible(false);
        tutorialImage4.setVisible(false);
        tutorialImage5.setVisible(false);
        tutorialImage6.setVisible(false);
    }

    @Override
    public void setSize(final float width, final float height)
    {
        super.setSize(width, height);

    }
}
