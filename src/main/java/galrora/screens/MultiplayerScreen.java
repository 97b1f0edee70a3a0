/*
 * Shows a two-button screen that walks the player through a small tree of match options, one level
 * per visit. Each tap on the left or right option asks the current OptionState for its successor.
 * An inner state reloads this same screen with a slide and the new state. A leaf state either
 * starts the tutorial, when the user data says it has not been shown, or opens the armory with the
 * leaf's settings. onShow must receive a ScreenData, because it casts its argument and stores the
 * state that every listener reads.
 */
package galrora.screens;

import galrora.App;
import galrora.multiplayer.GamesInterface;
import galrora.screens.shared.AnimatedTouchListener;
import galrora.screens.shared.InvitationsButton;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;

public final class MultiplayerScreen extends BaseScreen {

    /**
     * Nodes of the choice tree. typeOption marks the quick-or-custom level and quantityOption
     * marks the vs1-or-vs2 level. The six entries with neither flag set are the leaves, and only
     * they carry a non-null matchMode. For example, Multiplayer, then left, gives
     * QuickMultiplayer; then right gives QuickMultiplayerVs2, which is online, not custom and vs2.
     */
    public static enum OptionState {
         // leaves
        QuickMultiplayerVs1(false, false, false, true, GamesInterface.MatchMode.vs1) {
            // Leaves have no successor. The listeners never re-show this screen with a leaf,
            // because a leaf goes to the tutorial or the armory instead.
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },
        QuickMultiplayerVs2(false, false, false, true, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },
        CustomMultiplayerVs1(false, false, true,  true, GamesInterface.MatchMode.vs1) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },
        CustomMultiplayerVs2(false, false, true,  true, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },
        SinglePlayerVs1(false, false, false, false, GamesInterface.MatchMode.vs1) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },
        SinglePlayerVs2(false, false, false, false, GamesInterface.MatchMode.vs2) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return null; }
        },

        // 2nd level
        QuickMultiplayer(false, true, false, true, null) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return choiceLeft ? QuickMultiplayerVs1 : QuickMultiplayerVs2; }
        },
        CustomMultiplayer(false, true, true,  true, null) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return choiceLeft ? CustomMultiplayerVs1  : CustomMultiplayerVs2;  }
        },
        Multiplayer(true, false, false, true, null) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return choiceLeft ? QuickMultiplayer :   CustomMultiplayer; }
        },
        /**
         * Single player skips the type level and goes straight to the quantity choice, ending in
         * offline leaves.
         */
        SinglePlayer(false, true, false, false, null) {
            @Override public OptionState nextAfterChoice(final boolean choiceLeft) { return choiceLeft ? SinglePlayerVs1 :   SinglePlayerVs2; }
        },

        ;

        public final boolean typeOption;
        public final boolean quantityOption;
        /**
         * Passed negated to both the tutorial setup and ArmoryScreen.ScreenData.
         */
        public final boolean customPlayers;
        public final boolean online;
        /**
         * Null on every inner level; read only from leaves, by launchTutorial and launchArmory.
         */
        public final GamesInterface.MatchMode matchMode;

        OptionState(final boolean typeOption, final boolean quantityOption, final boolean customPlayers, final boolean online, final GamesInterface.MatchMode matchMode)
        {
            this.typeOption = typeOption;
            this.quantityOption = quantityOption;
            this.customPlayers = customPlayers;
            this.online = online;
            this.matchMode = matchMode;
        }

        /**
         * True exactly for the six leaves, where the walk stops and play is set up.
         */
        public boolean isLastOption()
        {
            return !typeOption && !quantityOption;
        }

        public abstract OptionState nextAfterChoice(final boolean choiceLeft);
    }

    /**
     * Payload expected by onShow: the transition is forwarded to the base screen, and optionState
     * picks the level to display.
     */
    public static final class ScreenData {

        public final ScreenTransition transition;
        public final OptionState optionState;

        public ScreenData(final ScreenTransition transition, final OptionState optionState) {
            this.transition = transition;
            this.optionState = optionState;
        }
    }

    private final SpriteActor background = new SpriteActor();
    private final SpriteActor overlay = new SpriteActor();
    private final SpriteActor backButton = new SpriteActor();
    private final SpriteActor option1 = new SpriteActor();
    private final SpriteActor option2 = new SpriteActor();
    private final GroupExt content = new GroupExt();
    private final GroupExt choiceGroup = new GroupExt();
    private final InvitationsButton invitations;
    private final LabelExt orLabel, titleLabel;

    /**
     * Assigned in onShow and read by all three listeners; it is null until the first onShow.
     */
    private OptionState optionState;

    public MultiplayerScreen(final App app)
    {
        super(app);
        invitations = new InvitationsButton(app);
        // With transform disabled, libGDX draws the children by offsetting their positions instead
        // of pushing a new batch matrix, so scaling or rotating this group has no effect.
        content.setTransform(false);
        orLabel = new LabelExt("OR", new Label.LabelStyle(app.assets().smallFont, new Color(0,0,0,1.f)));
        titleLabel = new LabelExt("BATTLE MODE", new Label.LabelStyle(app.assets().smallFont, new Color(0,0,0,1.f)));
        // Packing sizes each label to its text, so the centering math in setSize has real widths
        // and heights.
        orLabel.pack();
        titleLabel.pack();
        background.setRegion(app.assets().gameplayBackgroundRegion);
        overlay.setRegion(app.assets().menuBackgroundRegion);
        backButton.setRegion(app.assets().backButtonRegion);
        // Default images for the type level; onShow swaps them to match the level being shown.
        option1.setRegion(app.assets().quickPlayRegion);
        option2.setRegion(app.assets().customRegion);
        addActor(background);
        addActor(content);
        content.addActor(overlay);
        content.addActor(backButton);
        content.addActor(invitations);
        content.addActor(choiceGroup);
        content.addActor(titleLabel);
        // choiceGroup covers the whole content area and sits above backButton and invitations.
        // childrenOnly lets taps on its empty area fall through to them.
        choiceGroup.setTouchable(Touchable.childrenOnly);
        choiceGroup.setTransform(false);
        choiceGroup.addActor(orLabel);
        choiceGroup.addActor(option1);
        choiceGroup.addActor(option2);
        option1.addListener(new AnimatedTouchListener(option1, 1.25f) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // Left choice. The tutorial check runs before any animation, so the tutorial path
                // fades out instead of sliding.
                final OptionState next = optionState.nextAfterChoice(true);
                if (next.isLastOption() && !app.userData().isTutorialShown()) launchTutorial(next);
                else slideDown(new Runnable() {
                    @Override public void run() {
                        // Runs only after the slide-down finishes: a leaf opens the armory, and an
                        // inner state reopens this screen one level deeper.
                        if (next.isLastOption()) launchArmory(next);
                        else app.screenManager().changeTo(MultiplayerScreen.class, new ScreenData(ScreenTransition.Slide, next));
                    }
                });
            }
        });
        option2.addListener(new AnimatedTouchListener(option2, 1.25f) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // Same flow as the left option, but takes the right branch of the current state.
                final OptionState next = optionState.nextAfterChoice(false);
                if (next.isLastOption() && !app.userData().isTutorialShown()) launchTutorial(next);
                else slideDown(new Runnable() {
                    @Override public void run() {
                        if (next.isLastOption()) launchArmory(next);
                        else app.screenManager().changeTo(MultiplayerScreen.class, new ScreenData(ScreenTransition.Slide, next));
                    }
                });
            }
        });
        backButton.addListener(new AnimatedTouchListener(backButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                slideDown(new Runnable() {
                    @Override public void run() {
                        // The top levels return to the menu, and on iOS QuickMultiplayer does too.
                        // Every other state, such as CustomMultiplayer or QuickMultiplayer
                        // elsewhere, goes back up to the Multiplayer level.
                        if (optionState == OptionState.SinglePlayer || optionState == OptionState.Multiplayer) app.screenManager().changeTo(MenuScreen.class, ScreenTransition.Slide);
                        else if (optionState == OptionState.QuickMultiplayer && Gdx.app.getType() == Application.ApplicationType.iOS) app.screenManager().changeTo(MenuScreen.class, ScreenTransition.Slide);
                        else app.screenManager().changeTo(MultiplayerScreen.class, new ScreenData(ScreenTransition.Slide, OptionState.Multiplayer));
                    }
                });
            }
        });
        contentGroup = content;
    }

    /**
     * Marks single-player tutorial mode at once. After the fade it configures the game screen's
     * game as a tutorial with the leaf's mode, inverted custom flag and online flag. It then
     * starts a multiplayer state and auto-matches with that mode; no screen change is requested
     * here.
     */
    private void launchTutorial(final OptionState next)
    {
        app.singlePlayer.setTutorial(true);
        fadeOut(new Runnable() {
            @Override public void run() {
                app.getGameScreen().getGame().setTutorial(true, next.matchMode, !next.customPlayers, next.online);
                final GamesInterface.MatchListener ml = app.startMultiplayerState(false, false);
                app.activeMultiplayer.autoMatch(ml, next.matchMode);

             }
        });
    }

    /**
     * Example: CustomMultiplayerVs1 passes vs1, online true, and false for the negated custom
     * flag.
     */
    private void launchArmory(final OptionState next)
    {
        app.screenManager().changeTo(ArmoryScreen.class, new ArmoryScreen.ScreenData(ScreenTransition.Slide, next.matchMode, next.online, !next.customPlayers));
    }

    /**
     * A non-ScreenData argument throws ClassCastException, and null throws NullPointerException on
     * the transition read. Leaves set neither flag, so they keep whichever images are already set.
     */
    @Override public void onShow(final Object data)
    {
        final ScreenData screenData = (ScreenData)data;
        super.onShow(screenData.transition);
        optionState = screenData.optionState;
        if (optionState.typeOption) {
            option1.setRegion(app.assets().quickPlayRegion);
            option2.setRegion(app.assets().customRegion);
        } else if (optionState.quantityOption) {
            option1.setRegion(app.assets().battleVs1Region);
            option2.setRegion(app.assets().battleVs2Region);
        }
    }

    /**
     * Example: a 1000x600 screen gives a 970x582 overlay, and content is centered at (15, 9). The
     * options sit either side of the horizontal center with a Space.width(6) gap each and are
     * vertically centered.
     */
    @Override public void setSize(final float width, final float height)
    {
        super.setSize(width, height);
        background.setSize(width, height);
        overlay.setSize(width * .97f, height * .97f);
        content.setSize(overlay.getWidth(), overlay.getHeight());
        content.setPosition(width / 2 - content.getWidth() / 2, height / 2 - content.getHeight() / 2);
        final float cX = content.getWidth(), cY = content.getHeight();
        choiceGroup.setSize(cX, cY);
        option1.setPosition(cX / 2 - option1.getWidth() - Space.width(6), cY / 2 - option1.getHeight() / 2);
        option2.setPosition(cX / 2 + Space.width(6), cY / 2 - option2.getHeight() / 2);
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            // Outside iOS, back and invitations share the band under the options, left and right
            // of center. On iOS only the back button is centered there, and invitations keeps its
            // current position.
            backButton.setPosition(cX / 2 - backButton.getWidth() - Space.width(3), option1.getY() / 2 - backButton.getHeight() / 2);
            invitations.setPosition(cX / 2 + Space.width(3), overlay.getY() + (option1.getY() - overlay.getY()) / 2 - invitations.getHeight() / 2);
        } else {
            backButton.setPosition(cX / 2 - backButton.getWidth() / 2, option1.getY() / 2 - backButton.getHeight() / 2);
        }
        // Centers the title in the band between the options' top and the content's top.
        titleLabel.setPosition(cX / 2 - titleLabel.getWidth() / 2, option1.getTop() + (cY - option1.getTop()) / 2 - titleLabel.getHeight() / 2);
        // Places "OR" midway between the two options, level with option1's vertical center.
        orLabel.setPosition(cX / 2 - orLabel.getWidth() / 2, option1.getY() + option1.getHeight() / 2 - orLabel.getHeight() / 2);
    }
}
