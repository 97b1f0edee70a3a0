/*
 * Runs a menu that walks the player through a small tree of two-button choices held in the nested
 * OptionState enum. begin(state) stores the current node and swaps the two button images to match
 * it. Each option press asks that node for its successor through nextAfterChoice. A successor that
 * is not a leaf is shown by sliding down and calling begin again. A leaf (isLastOption) launches
 * the tutorial on first use, or the armory screen otherwise. The back button returns to the menu
 * from a root node, or to Multiplayer from a middle node, and setSize lays everything out inside a
 * centred content group.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.battlegame.screens.shared.InvitationsButton;
import com.meltevel.utils.SpriteActor;

public final class MultiplayerScreen extends BaseScreen {

    //Images
    private final SpriteActor
        background = new SpriteActor(),
        overlay = new SpriteActor(),
        backButton = new SpriteActor();
    private final SpriteActor
        option1 = new SpriteActor(),
        option2 = new SpriteActor();
    private final Group
        content = new Group(), //Common container
        choiceGroup = new Group();
    private final InvitationsButton invitations;
    private final Label
        orLabel,
        titleLabel;

    /**
     * Current node of the choice tree; it stays null until begin is first called, and both option
     * listeners dereference it, so begin must run before an option can be pressed.
     */
    private OptionState optionState;

    //Constructor
    //------------------------------------------------------------------------------------------------------------------
    public MultiplayerScreen(final App app) {
        super(app);

        // Added to content like the back button, but setSize positions it only off iOS.
        this.invitations = new InvitationsButton(app);

        //Common settings
        content.setTransform(false);

        //Labels
        orLabel = new Label(Config.strings.or,
                new Label.LabelStyle( app.getAssets().fontSmall, new Color(0,0,0,1) ));
        titleLabel = new Label(Config.strings.battleMode,
                new Label.LabelStyle( app.getAssets().fontSmall, new Color(0,0,0,1) ));
        // Packing sizes each label to its text, so setSize can centre the labels using getWidth
        // and getHeight.
        orLabel.pack();
        titleLabel.pack();

        //Common images
        background.setRegion(app.getAssets().backgrounds.gameBackground);
        overlay.setRegion(app.getAssets().backgrounds.menuBackground);
        backButton.setRegion(app.getAssets().shared.backButton);

        //Other images
        option1.setRegion(app.getAssets().multiplayer.quickPlayButton);
        // These starting images match the typeOption layout; begin replaces them for quantity
        // nodes.
        option2.setRegion(app.getAssets().multiplayer.customPlayButton);

        //The scene graph
        this.addActor(background);
        // The background is a direct child and fills the whole screen; everything else sits in
        // content, which setSize shrinks and centres.
        this.addActor(content);

        content.addActor(overlay);
        content.addActor(backButton);
        content.addActor(invitations);
        content.addActor(choiceGroup);
        content.addActor(titleLabel);

        // choiceGroup covers the whole content area and is drawn above backButton and invitations;
        // childrenOnly lets touches that miss its children fall through to the buttons underneath
        // instead of being swallowed by the group.
        choiceGroup.setTouchable(Touchable.childrenOnly);
        choiceGroup.setTransform(false);
        choiceGroup.addActor(orLabel);
        choiceGroup.addActor(option1);
        choiceGroup.addActor(option2);

        //Listeners
        option1.addListener(new AnimatedTouchListener(option1, 1.25f) {
            @Override public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }
            @Override public void performAction() {
                // option1 passes true. Example: from Multiplayer it yields QuickMultiplayer, which
                // still has quantityOption, so the screen slides down and begin swaps in the vs1
                // and vs2 images; pressing option1 again yields QuickMultiplayerVs1, a leaf, which
                // leads to the armory or the tutorial.
                final OptionState next = optionState.nextAfterChoice(true);
                // The tutorial check comes before slideDown, so the first leaf reached while the
                // tutorial is unseen fades out instead of sliding.
                if (next.isLastOption() && !app.getUserData().isTutorialShown()) {
                    launchTutorial(next);
                } else {
                    slideDown(new Runnable() {
                        @Override public void run() {
                            // The captured final next is tested inside the Runnable handed to
                            // slideDown, choosing between the armory for a leaf and another round
                            // of begin.
                            if (next.isLastOption())
                                launchArmory(next);
                            else
                                begin(next);
                        }
                    });
                }
            }
        });
        option2.addListener(new AnimatedTouchListener(option2, 1.25f) {
            @Override public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }
            @Override public void performAction() {
                // option2 passes false, so Multiplayer leads to CustomMultiplayer and SinglePlayer
                // leads to SinglePlayerVs2.
                final OptionState next = optionState.nextAfterChoice(false);
                if (next.isLastOption() && !app.getUserData().isTutorialShown()) {
                    launchTutorial(next);
                } else {
                    slideDown(new Runnable() {
                        @Override public void run() {
                            if (next.isLastOption())
                                launchArmory(next);
                            else
                                begin(next);
                        }
                    });
                }
            }
        });
        backButton.addListener(new AnimatedTouchListener(backButton) {
            @Override public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }
            @Override public void performAction() {
                slideDown(new Runnable() {
                    @Override public void run() {
                        // SinglePlayer and Multiplayer are the roots and lead back to the menu;
                        // QuickMultiplayer and CustomMultiplayer step back up to Multiplayer.
                        if (optionState==OptionState.SinglePlayer || optionState==OptionState.Multiplayer) {
                            app.getScreens().change(app.getScreens().menuScreen);
                            app.getScreens().menuScreen.slideUp();
                        } else {
                            begin(OptionState.Multiplayer);
                        }
                    }
                });
            }
        });

        this.contentGroup = content;
    }

    //Private
    //------------------------------------------------------------------------------------------------------------------
    private void launchTutorial(final OptionState next) {
        // The singlePlayer tutorial flag is set at once, while the game's tutorial setup, the
        // multiplayer state and the auto-match are deferred until the fade-out's Runnable.
        app.singlePlayer.setTutorial(true);
        fadeOut(new Runnable() {
            @Override public void run() {
                // The third argument is the negation of customPlayers, so quick leaves pass true
                // and custom leaves pass false.
                app.getScreens().gameScreen.getGame().setTutorial(true, next.matchMode, !next.customPlayers, next.online);
                GamesInterface.MatchListener matchListener = app.startMultiplayerState(false, false);
                app.activeMultiplayer.autoMatch(matchListener, next.matchMode);
            }
        });
    }
    private void launchArmory(final OptionState next) {
        // The armory is configured with the leaf's mode, online flag and negated customPlayers
        // before change swaps it onto the stage.
        app.getScreens().armoryScreen.begin(next.matchMode, next.online, !next.customPlayers);
        app.getScreens().change(app.getScreens().armoryScreen);
        app.getScreens().armoryScreen.slideUp();
    }

    //Public
    //------------------------------------------------------------------------------------------------------------------
    public void begin(final OptionState optionState) {
        this.optionState = optionState;

        if (optionState.typeOption) {
            option1.setRegion(app.getAssets().multiplayer.quickPlayButton);
            option2.setRegion(app.getAssets().multiplayer.customPlayButton);
        } else
        if (optionState.quantityOption) {
            option1.setRegion(app.getAssets().multiplayer.vs1Button);
            option2.setRegion(app.getAssets().multiplayer.vs2Button);
        }

        // The screen slides up only if it is already attached; otherwise begin just prepares state
        // and images.
        if (hasParent()) slideUp();
    }

    @Override public void onShow() {
        super.onShow();
    }

    @Override public void setSize(final float width, final float height) {
        super.setSize(width, height);

        background.setSize(width, height);

        // The overlay is 97% of the screen, and content is given the same size and centred.
        // Example: for 1000x600, content is 970x582 at (15, 9).
        overlay.setSize(0.97f * width, 0.97f * height);

        content.setSize(overlay.getWidth(), overlay.getHeight());
        content.setPosition(width/2f - content.getWidth()/2f, height/2f - content.getHeight()/2f);

        float w = content.getWidth();
        float h = content.getHeight();

        choiceGroup.setSize(w, h);
        // The options sit on either side of the horizontal centre with a gap of 6 wpercent units
        // each, and are centred vertically. Example: w=970, option width 200 and wpercent 10 give
        // option1 x=225 and option2 x=545.
        option1.setPosition(w/2f - option1.getWidth() - app.wpercent()*6f, h/2f - option1.getHeight()/2f);
        option2.setPosition(w/2f + app.wpercent()*6f, h/2f - option2.getHeight()/2f);

        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            // These positions use the content width and the content-local option1 Y, because
            // backButton is a child of content. The vertical value places it halfway between the
            // content bottom and the options.
            backButton.setPosition(w/2f - backButton.getWidth() - app.wpercent()*3f,
                    (option1.getY())/2f - backButton.getHeight()/2f);

            // The invitations button's Y is the midpoint between the overlay's bottom and
            // option1's bottom, centred on its own height.
            invitations.setPosition(w/2f + app.wpercent()*3f,
                    overlay.getY() + (option1.getY() - overlay.getY())/2f - invitations.getHeight()/2f);
        } else {
            // On iOS only the back button is placed, centred alone on the content's horizontal
            // middle.
            backButton.setPosition(w/2f - backButton.getWidth()/2f,
                    (option1.getY())/2f - backButton.getHeight()/2f);
        }

        // The title is centred in the band between the options' top and the content's top.
        // Example: h=582 and option1 top 391 put its centre at 486.5.
        titleLabel.setPosition(w/2f - titleLabel.getWidth()/2f,
                option1.getTop() + (h - option1.getTop())/2f - titleLabel.getHeight()/2f);
        // "or" is centred horizontally in the gap between the two options, at their vertical
        // middle.
        orLabel.setPosition(w/2f - orLabel.getWidth()/2f,
                option1.getY() + option1.getHeight()/2f - orLabel.getHeight()/2f);
    }


    /**
     * Each constant is a node of the choice tree. The six constants with a matchMode have both
     * option flags false and are the leaves; the other four have a null matchMode.
     */
    public static enum OptionState {
        QuickMultiplayerVs1( false, false, false, true, GamesInterface.MatchMode.vs1) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },
        QuickMultiplayerVs2( false, false, false, true, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },
        CustomMultiplayerVs1( false, false, true, true, GamesInterface.MatchMode.vs1) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },
        CustomMultiplayerVs2( false, false, true, true, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },
        SinglePlayerVs1( false, false, false, false, GamesInterface.MatchMode.vs1) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },
        SinglePlayerVs2( false, false, false, false, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) { return null; }
        },

        QuickMultiplayer( false, true, false, true, null) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) {
                return choice1 ? QuickMultiplayerVs1 : QuickMultiplayerVs2;
            }
        },
        CustomMultiplayer( false, true, true, true, null) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) {
                return choice1 ? CustomMultiplayerVs1 : CustomMultiplayerVs2;
            }
        },
        Multiplayer( true, false, false, true, null) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) {
                return choice1 ? QuickMultiplayer : CustomMultiplayer;
            }
        },
        SinglePlayer( false, true, false, false, null) {
            @Override public OptionState nextAfterChoice( boolean choice1 ) {
                return choice1 ? SinglePlayerVs1 : SinglePlayerVs2;
            }
        };
        ;

        /**
         * When true, the buttons show the quick and custom images; only Multiplayer sets it.
         */
        public final boolean typeOption;
        /**
         * When true, the buttons show the vs1 and vs2 images.
         */
        public final boolean quantityOption;
        /**
         * True on the Custom branch; it is passed negated to the game and the armory.
         */
        public final boolean customPlayers;
        /**
         * False only on the SinglePlayer branch.
         */
        public final boolean online;
        public final GamesInterface.MatchMode matchMode;

        OptionState( boolean typeOption, boolean quantityOption, boolean customPlayers, boolean online,
                     GamesInterface.MatchMode matchMode) {
            this.typeOption = typeOption;
            this.quantityOption = quantityOption;
            this.customPlayers = customPlayers;
            this.online = online;
            this.matchMode = matchMode;
        }

        /**
         * option1 maps to true. Leaves return null, since no further choice follows them.
         */
        public abstract OptionState nextAfterChoice( boolean choice1 );
        /**
         * A node is a leaf when neither image set applies; this holds for exactly the six
         * constants that carry a matchMode.
         */
        public boolean isLastOption() { return !typeOption && !quantityOption; }
    }
}
