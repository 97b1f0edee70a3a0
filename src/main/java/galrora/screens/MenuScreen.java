/*
 * Builds the main menu: a full-screen background behind a centered content group that holds the
 * overlay, logo and menu buttons. Each button gets an AnimatedTouchListener that plays a click on
 * touch and then runs its action. These actions sign out, switch screens after a slide or fade,
 * open the rate link, share, or show the leaderboard after sign-in. setSize lays every child out
 * inside the content group, and initialAnimation reads those laid-out positions as animation
 * targets, so layout has to happen before it runs. act polls the back and escape keys to exit, and
 * refreshes the sign-out button every half second.
 */
package galrora.screens;

import galrora.App;
import galrora.Config;
import galrora.screens.shared.AnimatedTouchListener;
import galrora.screens.shared.InvitationsButton;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;

import galmetia.GroupExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class MenuScreen extends BaseScreen {

    /**
     * Only the background spans the whole screen; the overlay and every button live in the content
     * group, so their positions are relative to that group.
     */
    private final SpriteActor background = new SpriteActor();
    private final SpriteActor overlay = new SpriteActor();
    private final GroupExt content = new GroupExt();

    private final SpriteActor multiplayerButton = new SpriteActor();
    private final SpriteActor singlePlayerButton = new SpriteActor();
    private final SpriteActor shareButton = new SpriteActor();
    private final SpriteActor rateButton = new SpriteActor();
    private final SpriteActor leaderboardButton = new SpriteActor();
    private final SpriteActor settingsButton = new SpriteActor();
    private final SpriteActor logo = new SpriteActor();
    private final SpriteActor signOutButton = new SpriteActor();

    /**
     * Created in the constructor because it needs the app, and drawn at half its normal size
     * scale.
     */
    private final InvitationsButton invitationsButton;

    /**
     * Seconds accumulated since the last sign-in check in act; it resets once it passes 0.5.
     */
    private float signOutCheckTimer;

    public MenuScreen(final App app) {
        super(app);

        setTransform(false);

        invitationsButton = new InvitationsButton(app);
        invitationsButton.setSizeScale(0.5f);

        content.setTransform(false);

        background.setRegion(app.assets().gameplayBackgroundRegion);
        overlay.setRegion(app.assets().menuBackgroundRegion);
        multiplayerButton.setRegion(app.assets().menuMultiplayerRegion);
        singlePlayerButton.setRegion(app.assets().menuSinglePlayerRegion);
        shareButton.setRegion(app.assets().menuShareRegion);
        rateButton.setRegion(app.assets().menuRateRegion);
        leaderboardButton.setRegion(app.assets().menuLeaderboardRegion);
        settingsButton.setRegion(app.assets().menuOptionsRegion);
        logo.setRegion(app.assets().logoRegion);
        signOutButton.setRegion(app.assets().signoutButtonRegion);

        // Besides signing out, the button hides itself at once instead of waiting for the next
        // poll in act. The cleared sign-in preference is saved so it persists.
        signOutButton.addListener(new AnimatedTouchListener(signOutButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                app.onlineMultiplayer.signOut();
                signOutButton.setVisible(false);

                app.userData().setSignInToGooglePlayGames(false);
                app.userData().save();
            }
        });

        multiplayerButton.addListener(new AnimatedTouchListener(multiplayerButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // The slide-down and screen change run only inside the callback handed to
                // signInToGooglePlayGames, so multiplayer is reached through that sign-in path.
                app.signInToGooglePlayGames(new Runnable() {
                    @Override public void run() {
                        slideDown(new Runnable() {
                            @Override public void run() {
                                MultiplayerScreen.OptionState optionState;
                                // iOS opens the multiplayer screen in QuickMultiplayer mode; every
                                // other platform opens it in Multiplayer mode.
                                if (Gdx.app.getType() == Application.ApplicationType.iOS)
                                    optionState = MultiplayerScreen.OptionState.QuickMultiplayer;
                                else
                                    optionState = MultiplayerScreen.OptionState.Multiplayer;

                                app.screenManager().changeTo(MultiplayerScreen.class, new MultiplayerScreen.ScreenData(ScreenTransition.Slide, optionState));
                            }
                        });
                    }
                });
            }
        });

        singlePlayerButton.addListener(new AnimatedTouchListener(singlePlayerButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // Single player reuses the multiplayer screen with the SinglePlayer option state
                // and skips the sign-in step.
                slideDown(new Runnable() {
                    @Override public void run() {
                        app.screenManager().changeTo(MultiplayerScreen.class, new MultiplayerScreen.ScreenData(ScreenTransition.Slide, MultiplayerScreen.OptionState.SinglePlayer));
                    }
                });
            }
        });

        settingsButton.addListener(new AnimatedTouchListener(settingsButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // Settings leaves with a fade on both sides, unlike the slide used for the
                // multiplayer screen.
                fadeOut(new Runnable() {
                    @Override public void run() {
                        app.screenManager().changeTo(SettingsScreen.class, ScreenTransition.Fade);
                    }
                });
            }
        });

        rateButton.addListener(new AnimatedTouchListener(rateButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                Gdx.net.openURI(Config.rateUrl());
            }
        });

        shareButton.addListener(new AnimatedTouchListener(shareButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                app.share.share(Config.shareUrl());
            }
        });

        leaderboardButton.addListener(new AnimatedTouchListener(leaderboardButton) {
            @Override public void touched() {
                super.touched();
                app.audioPlayer().playClick();
            }
            @Override public void performAction() {
                // The leaderboard, like multiplayer, is opened only from the sign-in callback.
                app.signInToGooglePlayGames(new Runnable() {
                    @Override public void run() {
                        app.onlineMultiplayer.showLeaderboard(Config.LeaderboardId.toString());
                    }
                });
            }
        });

        // The background is added first so the content group draws over it. Inside content, later
        // children draw over earlier ones, putting the overlay at the bottom and the invitations
        // button on top.
        addActor(background);
        addActor(content);

        content.addActor(overlay);
        content.addActor(multiplayerButton);
        content.addActor(singlePlayerButton);
        content.addActor(shareButton);
        content.addActor(rateButton);
        content.addActor(leaderboardButton);
        content.addActor(settingsButton);
        content.addActor(logo);
        content.addActor(signOutButton);
        content.addActor(invitationsButton);

        // Stores the content group in the base class field contentGroup.
        contentGroup = content;
    }

    @Override public void onShow(final Object data) {
        super.onShow(data);

        // On Android the button starts hidden, but only until act's next half-second poll. That
        // poll applies the sign-in state on every platform except iOS.
        if (Gdx.app.getType() != Application.ApplicationType.Android)
            signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());
        else
            signOutButton.setVisible(false);

        app.audioPlayer().activateMenuMusic();
    }

    public void initialAnimation() {
        // Music is started here only when the screen is already attached to a parent.
        if (hasParent())
            app.audioPlayer().activateMenuMusic();

        signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());

        // logo
        final float logoY = logo.getY();
        // The logo starts one height below its laid-out Y and fully transparent. For example, a
        // logo laid out at y 500 with height 100 starts at 400 and rises back to 500 over 0.3 s
        // while fading in.
        logo.setY(logoY - logo.getHeight());
        logo.getColor().a = 0;

        // Clearing first stops steps left from an earlier run of the animation from playing
        // alongside the new ones.
        logo.clearActions();
        logo.addStep(Steps.parallel(
            ActorSteps.yTo(logoY, 0.3f, Interpolation.circleOut),
            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
        ));

        // buttons
        multiplayerButton.getColor().a = 0;
        // Every button begins invisible and is revealed by its own step, so the menu appears in
        // stages. The logo plays from 0 to 0.3 s, multiplayer from 0.3 to 0.7 s, single player
        // from 0.7 to 1.0 s, and the remaining buttons from 1.1 to 1.4 s.
        singlePlayerButton.getColor().a = 0;
        leaderboardButton.getColor().a = 0;
        settingsButton.getColor().a = 0;
        rateButton.getColor().a = 0;
        shareButton.getColor().a = 0;
        signOutButton.getColor().a = 0;
        invitationsButton.getColor().a = 0;

        multiplayerButton.clearActions();
        singlePlayerButton.clearActions();
        leaderboardButton.clearActions();
        settingsButton.clearActions();
        rateButton.clearActions();
        shareButton.clearActions();
        signOutButton.clearActions();
        invitationsButton.clearActions();

        // Sign-out and invitations only fade in after the 1.1 s delay; their positions are left
        // unchanged.
        signOutButton.addStep(
            Steps.delay(1.1f, ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)));
        invitationsButton.addStep(
                Steps.delay(1.1f, ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)));

        // multiplayer button
        final float multiplayerY = multiplayerButton.getY();
        multiplayerButton.setY(multiplayerY - multiplayerButton.getHeight());
        // Putting the origin at the center makes the scale grow outward from the middle of the
        // button instead of from its corner.
        multiplayerButton.setOrigin(multiplayerButton.getWidth()/2, multiplayerButton.getHeight()/2);
        multiplayerButton.setScale(0.2f);

        // Multiplayer grows from 0.2 past full size to 1.25 over 0.3 s and then settles to 1 in
        // 0.1 s, ending at 0.7 s. That end point is exactly when single player's delay expires.
        multiplayerButton.addStep(Steps.sequence(
            Steps.delay(0.3f),
            Steps.parallel(
                ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
                ActorSteps.yTo(multiplayerY, 0.3f, Interpolation.circleOut),
                Steps.sequence(
                    ActorSteps.scaleTo(1.25f, 1.25f, 0.3f, Interpolation.linear),
                    ActorSteps.scaleTo(1, 1, 0.1f)
                )
            )
        ));

        // single player button
        final float singlePlayerY = singlePlayerButton.getY();
        singlePlayerButton.setY(singlePlayerY - singlePlayerButton.getHeight());
        singlePlayerButton.setOrigin(singlePlayerButton.getWidth()/2, singlePlayerButton.getHeight()/2);
        singlePlayerButton.setScale(0.2f);

        singlePlayerButton.addStep(Steps.sequence(
            Steps.delay(0.7f),
            Steps.parallel(
                ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
                ActorSteps.yTo(singlePlayerY, 0.3f, Interpolation.circleOut),
                ActorSteps.scaleTo(1, 1, 0.3f, Interpolation.linear)
            )
        ));

        // settings button
        final float settingsX = settingsButton.getX();
        // Each side button starts one width further out on the side it sits on, then slides back.
        // Settings and share come in from the left, leaderboard and rate from the right.
        settingsButton.setX(settingsX - settingsButton.getWidth());

        settingsButton.addStep(Steps.delay(1.1f, Steps.parallel(
            ActorSteps.xTo(settingsX, 0.3f, Interpolation.circleOut),
            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
        )));

        // leaderboard
        final float leaderboardX = leaderboardButton.getX();
        leaderboardButton.setX(leaderboardButton.getWidth() + leaderboardX);

        leaderboardButton.addStep(Steps.delay(1.1f, Steps.parallel(
            ActorSteps.xTo(leaderboardX, 0.3f, Interpolation.circleOut),
            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
        )));

        // share button
        final float shareX = shareButton.getX();
        shareButton.setX(shareX - shareButton.getWidth());

        shareButton.addStep(Steps.delay(1.1f, Steps.parallel(
            ActorSteps.xTo(shareX, 0.3f, Interpolation.circleOut),
            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
        )));

        // rate button
        final float rateX = rateButton.getX();
        rateButton.setX(rateButton.getWidth() + rateX);

        rateButton.addStep(Steps.delay(1.1f, Steps.parallel(
            ActorSteps.xTo(rateX, 0.3f, Interpolation.circleOut),
            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
        )));
    }

    @Override public void act(float delta) {
        super.act(delta);

        // isKeyJustPressed fires once per press, so holding the key does not call exit on every
        // frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE))
            Gdx.app.exit();

        signOutCheckTimer += delta;
        // Sign-in state is polled at most about twice per second, not every frame, to keep the
        // sign-out button's visibility current.
        if (signOutCheckTimer > 0.5f) {
            signOutCheckTimer = 0;
            if (Gdx.app.getType() != Application.ApplicationType.iOS)
                signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());
        }
    }

    @Override public void setSize(float width, float height) {
        super.setSize(width, height);

        background.setSize(width, height);

        // The overlay, and with it the content group, takes 97% of the screen and is centered. On
        // a 1000×600 screen, content is 970×582 at (15, 9).
        overlay.setSize(width * 0.97f, height * 0.97f);

        content.setSize(overlay.getWidth(), overlay.getHeight());
        content.setPosition(width/2 - content.getWidth()/2, height/2 - content.getHeight()/2);
        
        final float contentWidth = content.getWidth();
        final float contentHeight = content.getHeight();
        
        // Multiplayer sits just above the line at 45% of the content height and single player just
        // below it. Each is Space.height(3) away from the line, leaving a gap of twice that
        // between them. With a content height of 1000 the line is at y 450.
        multiplayerButton.setPosition(contentWidth / 2 - multiplayerButton.getWidth() / 2, contentHeight * 0.45f + Space.height(3f));
        singlePlayerButton.setPosition(contentWidth / 2 - singlePlayerButton.getWidth() / 2, contentHeight * 0.45f - singlePlayerButton.getHeight() - Space.height(3f));

        // Settings and leaderboard are vertically centered on the gap between single player's top
        // and multiplayer's bottom. They sit Space.width(15) to the left and right of single
        // player, so both main buttons must be placed before them.
        settingsButton.setPosition(
            singlePlayerButton.getX() - settingsButton.getWidth() - Space.width(15f),
            singlePlayerButton.getTop() + (multiplayerButton.getY() - singlePlayerButton.getTop())/2 - settingsButton.getHeight()/2);
        leaderboardButton.setPosition(
            singlePlayerButton.getRight() + Space.width(15f),
            singlePlayerButton.getTop() + (multiplayerButton.getY() - singlePlayerButton.getTop())/2 - leaderboardButton.getHeight()/2);
        // Share and rate form a lower row whose top is Space.height(6) below single player. They
        // are set in closer, only Space.width(3) outside its left and right edges.
        shareButton.setPosition(
            singlePlayerButton.getX() - shareButton.getWidth() - Space.width(3f),
            singlePlayerButton.getY() - Space.height(6f) - shareButton.getHeight());
        rateButton.setPosition(
            singlePlayerButton.getRight() + Space.width(3f),
            singlePlayerButton.getY() - Space.height(6f) - rateButton.getHeight());

        logo.setPosition(contentWidth / 2 - logo.getWidth() / 2, contentHeight - logo.getHeight() - Space.height(3f));
        // The sign-out button shares that lower row's height and is centered between share and
        // rate.
        signOutButton.setPosition(contentWidth / 2 - signOutButton.getWidth() / 2, singlePlayerButton.getY() - signOutButton.getHeight() - Space.height(6f));
        // Invitations is inset by Space.width() on both axes from the content group's bottom-left
        // corner.
        invitationsButton.setPosition(Space.width(), Space.width());
    }
}
