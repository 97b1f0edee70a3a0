/*
 * Builds and runs the main menu: a full-screen background plus a centred content group that holds
 * the logo, the two mode buttons, share, rate, leaderboard, settings, sign-out and invitations
 * buttons. The constructor assigns each sprite its texture region, attaches touch listeners that
 * play a click and then change screens, open links or sign in before acting, and builds the actor
 * tree. setSize lays the widgets out relative to the content group and to each other.
 * initialAnimation reads those laid-out positions as its tween destinations, so layout has to run
 * before the entrance animation starts. Each frame, act polls the exit keys and refreshes sign-out
 * visibility from the sign-in state.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.battlegame.screens.shared.InvitationsButton;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class MenuScreen extends BaseScreen {

    /**
     * Seconds since the sign-in state was last polled in act; reset to zero once it passes half a
     * second.
     */
    private           float                 signOutCheckTimer;

    /**
     * The background covers the whole screen, while the overlay lives inside the content group and
     * is sized to 97% of the screen in setSize.
     */
    private final SpriteActor       background          = new SpriteActor(),
                                    overlay             = new SpriteActor();

    /**
     * Holds every menu widget so one position centres them all; it is handed to the base screen as
     * contentGroup at the end of the constructor.
     */
    private final Group             content             = new Group();

    private final SpriteActor       multiplayerButton   = new SpriteActor(),
                                    singlePlayerButton  = new SpriteActor(),
                                    shareButton         = new SpriteActor(),
                                    rateButton          = new SpriteActor(),
                                    leaderboardButton   = new SpriteActor(),
                                    settingsButton      = new SpriteActor(),
                                    logo                = new SpriteActor(),
                                    signOutButton       = new SpriteActor();
    private final InvitationsButton invitationsButton;

    public MenuScreen(final App app) {
        super(app);

        // With transform off, scene2d draws children without applying this group's own scale or
        // rotation, which avoids flushing the batch.
        setTransform(false);

        invitationsButton = new InvitationsButton(app);
        invitationsButton.setSizeScale(0.5f);

        content.setTransform(false);

        background.setRegion(app.getAssets().backgrounds.gameBackground);
        overlay.setRegion(app.getAssets().backgrounds.menuBackground);
        multiplayerButton.setRegion(app.getAssets().menu.multiplayerButton);
        singlePlayerButton.setRegion(app.getAssets().menu.singleplayerButton);
        shareButton.setRegion(app.getAssets().menu.shareButton);
        rateButton.setRegion(app.getAssets().menu.rateButton);
        leaderboardButton.setRegion(app.getAssets().menu.leaderboardsButton);
        settingsButton.setRegion(app.getAssets().menu.settingsButton);
        logo.setRegion(app.getAssets().menu.logo);
        signOutButton.setRegion(app.getAssets().menu.signOutButton);

        // Each listener below plays the click sound on touch through touched, and does its real
        // work in performAction.
        signOutButton.addListener(new AnimatedTouchListener(signOutButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // Signs out, hides the button at once instead of waiting for the next poll in act,
                // then stores and saves the preference as false.
                app.onlineMultiplayer.signOut();
                signOutButton.setVisible(false);

                app.getUserData().setSignInToGooglePlayGames(false);
                app.getUserData().save();
            }
        });

        multiplayerButton.addListener(new AnimatedTouchListener(multiplayerButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // The slide and screen change happen only inside the callback passed to
                // signInToGooglePlayGames, so multiplayer is gated behind sign-in.
                app.signInToGooglePlayGames(new Runnable() {
                    @Override
                    public void run() {
                        slideDown(new Runnable() {
                            @Override
                            public void run() {
                                // begin sets the option state before the screen becomes current,
                                // and slideUp runs only after the change so it animates the
                                // visible screen.
                                app.getScreens().multiplayerScreen.begin(MultiplayerScreen.OptionState.Multiplayer);
                                app.getScreens().change(app.getScreens().multiplayerScreen);
                                app.getScreens().multiplayerScreen.slideUp();
                            }
                        });
                    }
                });
            }
        });

        singlePlayerButton.addListener(new AnimatedTouchListener(singlePlayerButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // Single player reuses the multiplayer screen with the SinglePlayer state and
                // skips the sign-in step.
                slideDown(new Runnable() {
                    @Override
                    public void run() {
                        app.getScreens().multiplayerScreen.begin(MultiplayerScreen.OptionState.SinglePlayer);
                        app.getScreens().change(app.getScreens().multiplayerScreen);
                        app.getScreens().multiplayerScreen.slideUp();
                    }
                });
            }
        });

        settingsButton.addListener(new AnimatedTouchListener(settingsButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // The screen change is deferred until the fade-out finishes, by passing it as the
                // completion callback.
                fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        app.getScreens().change(app.getScreens().settingsScreen);
                    }
                });
            }
        });

         rateButton.addListener(new AnimatedTouchListener(rateButton) {
             @Override
             public void touched() {
                 super.touched();
                 app.getAudioPlayer().playClick();
             }

             @Override
             public void performAction() {
                 Gdx.net.openURI(Config.PlatformDependent.rateUrl());
             }
         });

         shareButton.addListener(new AnimatedTouchListener(shareButton) {
             @Override
             public void touched() {
                 super.touched();
                 app.getAudioPlayer().playClick();
             }

             @Override
             public void performAction() {
                 app.shareInterface.share(Config.PlatformDependent.appUrl());
             }
         });

         leaderboardButton.addListener(new AnimatedTouchListener(leaderboardButton) {
             @Override
             public void touched() {
                 super.touched();
                 app.getAudioPlayer().playClick();
             }

             @Override
             public void performAction() {
                 // Like multiplayer, the leaderboard is opened only from the sign-in callback.
                 app.signInToGooglePlayGames(new Runnable() {
                     @Override
                     public void run() {
                         app.onlineMultiplayer.showLeaderboard(Config.PlatformDependent.globalVictoriesLeaderboardId());
                     }
                 });
             }
         });

        // Children draw in insertion order, so the background sits under everything and, inside
        // content, the overlay sits under the buttons while the invitations button is on top.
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

        contentGroup = content;
    }

    @Override
    public void onShow() {
        super.onShow();

        // On Android the button starts hidden on show; elsewhere it follows the sign-in state. The
        // periodic check in act later sets it from the sign-in state on every platform.
        if (Gdx.app.getType() != Application.ApplicationType.Android)
            signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());
        else
            signOutButton.setVisible(false);

        app.getAudioPlayer().activateMenuMusic();
    }

    /**
     * Plays the entrance: each widget is moved away from its laid-out position, made transparent
     * and tweened back. Timeline: logo 0 to 0.3 s, multiplayer from 0.3 s, single player 0.7 to
     * 1.0 s, then the side buttons, sign-out and invitations from 1.1 to 1.4 s.
     */
    public void initialAnimation() {
        fadeIn();

        // Music is switched on here only when the screen is already attached; onShow switches it
        // on as well.
        if ( hasParent() )
            app.getAudioPlayer().activateMenuMusic();

        signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());

        { // logo
            // The current Y is the layout result from setSize, used as the tween target; the logo
            // then starts one height lower.
            float dstY = logo.getY();
            logo.setY(dstY - logo.getHeight());
            logo.getColor().a = 0f;

            // Clearing first stops tweens left over from an earlier call from fighting the new
            // ones.
            logo.clearActions();

            logo.addAction(
                    Steps.action(
                        Steps.parallel(
                            ActorSteps.yTo(dstY, 0.3f, Interpolation.circleOut),
                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                        )
                    )
            );
        }

        { // initial alphas
            // Every button, including the invitations button, starts fully transparent; each one
            // gets its own fade-in below.
            multiplayerButton.getColor().a = singlePlayerButton.getColor().a
                        = leaderboardButton.getColor().a = settingsButton.getColor().a
                        = rateButton.getColor().a        = shareButton.getColor().a
                        = signOutButton.getColor().a     = invitationsButton.getColor().a = 0f;

            multiplayerButton.clearActions();
            singlePlayerButton.clearActions();
            leaderboardButton.clearActions();
            settingsButton.clearActions();
            rateButton.clearActions();
            shareButton.clearActions();
            signOutButton.clearActions();
            invitationsButton.clearActions();

            // alpha
            signOutButton.addAction(
                    Steps.action(
                        Steps.delay(1.1f,
                                ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                        )
                    )
            );

            invitationsButton.addAction(
                    Steps.action(
                            Steps.delay(1.1f,
                                    ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                            )
                    )
            );
        }

        { // multiplayer button
            // The origin is moved to the centre so scaling grows from the middle. Scale goes 0.2
            // to 1.25 over 0.3 s, then back to 1 over 0.1 s, an overshoot that ends 0.7 s in.
            float dstY = multiplayerButton.getY();
            multiplayerButton.setY(dstY - multiplayerButton.getHeight());
            multiplayerButton.setOrigin(multiplayerButton.getWidth() / 2f, multiplayerButton.getHeight() / 2f);
            multiplayerButton.setScale(0.2f);

            multiplayerButton.addAction(
                    Steps.action(
                            Steps.sequence(
                                    Steps.delay(0.3f),
                                    Steps.parallel(
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
                                            ActorSteps.yTo(dstY, 0.3f, Interpolation.circleOut),
                                            Steps.sequence(
                                                    ActorSteps.scaleTo(1.25f, 1.25f, 0.3f, Interpolation.linear),
                                                    ActorSteps.scaleTo(1f, 1f, 0.1f)
                                            )
                                    )
                            )
                    )
            );
        }

        { // singleplayer button
            // Starts 0.7 s in, after the multiplayer button's overshoot has ended, and scales
            // straight to 1 without overshoot.
            float dstY = singlePlayerButton.getY();
            singlePlayerButton.setY(dstY - singlePlayerButton.getHeight());
            singlePlayerButton.setOrigin(singlePlayerButton.getWidth() / 2f, singlePlayerButton.getHeight() / 2f);
            singlePlayerButton.setScale(0.2f);

            singlePlayerButton.addAction(
                    Steps.action(
                            Steps.sequence(
                                    Steps.delay(0.7f),
                                    Steps.parallel(
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
                                            ActorSteps.yTo(dstY, 0.3f, Interpolation.circleOut),
                                            ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.linear)
                                    )
                            )
                    )
            );
        }

        { // others buttons
            // Settings and share start one width to the left of their targets, and leaderboard and
            // rate one width to the right, so they slide inward. dstX is reused for each button in
            // turn.
            float dstX = settingsButton.getX();
            settingsButton.setX(dstX - settingsButton.getWidth());

            settingsButton.addAction(
                    Steps.action(
                            Steps.delay(1.1f,
                                    Steps.parallel(
                                            ActorSteps.xTo(dstX, 0.3f, Interpolation.circleOut),
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                                    )
                            )
                    )
            );

            dstX = leaderboardButton.getX();
            leaderboardButton.setX(leaderboardButton.getWidth() + dstX);

            leaderboardButton.addAction(
                    Steps.action(
                            Steps.delay(1.1f,
                                    Steps.parallel(
                                            ActorSteps.xTo(dstX, 0.3f, Interpolation.circleOut),
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                                    )
                            )
                    )
            );

            dstX = shareButton.getX();
            shareButton.setX(dstX - shareButton.getWidth());

            shareButton.addAction(
                    Steps.action(
                            Steps.delay(1.1f,
                                    Steps.parallel(
                                            ActorSteps.xTo(dstX, 0.3f, Interpolation.circleOut),
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                                    )
                            )
                    )
            );

            dstX = rateButton.getX();
            rateButton.setX(rateButton.getWidth() + dstX);

            rateButton.addAction(
                    Steps.action(
                            Steps.delay(1.1f,
                                    Steps.parallel(
                                            ActorSteps.xTo(dstX, 0.3f, Interpolation.circleOut),
                                            ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)
                                    )
                            )
                    )
            );
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // 4 is the Android back key
        if ( Gdx.input.isKeyJustPressed(4) || Gdx.input.isKeyJustPressed(131)) {
            // Either key exits the whole application straight from the menu.
            Gdx.app.exit();
        }

        // Polling is throttled. At 60 fps, delta is about 0.0167, so the sign-in state is read
        // roughly every 30 frames instead of every frame.
        signOutCheckTimer += delta;

        if (signOutCheckTimer > 0.5f) {
            signOutCheckTimer = 0f;
            signOutButton.setVisible(app.onlineMultiplayer.isSignedIn());
        }
    }

    @Override
    public void setSize(float width, float height) {
        // Layout order matters: later positions read the positions of the mode buttons set just
        // before them.
        super.setSize(width, height);

        background.setSize(width, height);
        // Example: on a 1000x600 screen the overlay and content become 970x582, and content is
        // placed at (15, 9) so it is centred.
        overlay.setSize(width * 0.97f, height * 0.97f);
        content.setSize(overlay.getWidth(), overlay.getHeight());

        content.setPosition(width / 2f - content.getWidth() / 2f, height / 2f - content.getHeight() / 2f);

        final float width2  = content.getWidth(),
                    height2 = content.getHeight();

        // The two mode buttons straddle a line at 45% of the content height. Multiplayer's bottom
        // edge sits 3 hpercent above it, and single player's top edge sits 3 hpercent below it.
        multiplayerButton.setPosition(width2 / 2f - multiplayerButton.getWidth() / 2f, height2 * 0.45f + app.hpercent() * 3f);
        singlePlayerButton.setPosition(width2 / 2f - singlePlayerButton.getWidth() / 2f, height2 * 0.45f - singlePlayerButton.getHeight() - app.hpercent() * 3f);
        // Settings and leaderboard are centred vertically in the gap between single player's top
        // and multiplayer's bottom, 15 wpercent outside single player's left and right edges.
        settingsButton.setPosition(singlePlayerButton.getX() - settingsButton.getWidth() - app.wpercent() * 15f, singlePlayerButton.getTop() + ( multiplayerButton.getY() - singlePlayerButton.getTop() ) / 2f - settingsButton.getHeight() / 2f);
        leaderboardButton.setPosition(singlePlayerButton.getRight() + app.wpercent() * 15f, singlePlayerButton.getTop() + ( multiplayerButton.getY() - singlePlayerButton.getTop() ) / 2f - leaderboardButton.getHeight() / 2f);
        // Share and rate hang 6 hpercent below single player, 3 wpercent outside its edges. The
        // sign-out button's top edge lines up with theirs.
        shareButton.setPosition(singlePlayerButton.getX() - shareButton.getWidth() - app.wpercent() * 3f, singlePlayerButton.getY() - app.hpercent() * 6f - shareButton.getHeight());
        rateButton.setPosition(singlePlayerButton.getRight() + app.wpercent() * 3f, singlePlayerButton.getY() - app.hpercent() * 6f - rateButton.getHeight());
        // The logo's top edge sits 3 hpercent below the top of the content group, centred
        // horizontally.
        logo.setPosition(width2 / 2f - logo.getWidth() / 2f, height2 - logo.getHeight() - app.hpercent() * 3f);
        signOutButton.setPosition(width2 / 2f - signOutButton.getWidth() / 2f, singlePlayerButton.getY() - signOutButton.getHeight() - app.hpercent() * 6f);
        // Both offsets use wpercent, so the button keeps an equal gap from the left and bottom
        // edges of the content group.
        invitationsButton.setPosition(app.wpercent(), app.wpercent());
    }
}
