/*
 * Waiting overlay shown while a multiplayer connection is being set up. It shows a full-screen
 * background, a looping skeleton animation and a back button. Pressing back leaves the active
 * multiplayer and clears its reference. It then fades out, switches to the armory screen with menu
 * music, and fades that screen in. begin() resets the background and fades the overlay in. setSize
 * lays out the children.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.utils.SkeletonActor;
import com.meltevel.utils.SkeletonAnimation;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.playback.Playback;

public final class ConnectingOverlay extends BaseOverlay {

    private final SpriteActor background = new SpriteActor();
    private final SkeletonActor animation = new SkeletonActor();
    private final SpriteActor backButton = new SpriteActor();

    public ConnectingOverlay(final App app) {
        super(app);

        background.setRegion(app.getAssets().backgrounds.connectionBackground);

        backButton.setRegion(app.getAssets().shared.backButton);


        animation.setSkeleton(new Skeleton(app.getAssets().gameplay.connectingSkeleton));
        // The animation loops until the overlay is replaced.
        animation.setAnimation(new SkeletonAnimation(app.getAssets().gameplay.connectingAnimation, new Playback().addLoop()));
        animation.setRenderer(new SkeletonRenderer());

        backButton.addListener(new AnimatedTouchListener(backButton) {

            @Override
            public void touched() {
                // Keeps the press animation from the base listener and adds a click sound.
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // The multiplayer is left at once, and the screen change waits for the fade-out to
                // finish.
                app.activeMultiplayer.leave();
                app.activeMultiplayer = null;
                ConnectingOverlay.this.fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        app.getAudioPlayer().activateMenuMusic();
                        app.getScreens().change(app.getScreens().armoryScreen);
                        app.getScreens().armoryScreen.fadeIn();
                    }
                });
            }
        });

        // Order of adding sets draw order, so the button sits on top of the animation and
        // background.
        addActor(background);
        addActor(animation);
        addActor(backButton);
    }

    @Override
    protected void onShow() {
        // Calls super so a leftover transition sprite is removed.
        super.onShow();
        System.out.println("onShow " + this.toString());
    }

    public void begin() {
        // Resets the background to untinted and fully opaque before fading in.
        background.setColor(Color.WHITE);
        background.getColor().a = 1;
        fadeIn();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setSize(width, height);
        animation.setPosition(width / 2, height / 2);
        // Centres the button horizontally: with width 800 and a button 100 wide, x is 350.
        backButton.setPosition(width / 2 - backButton.getWidth() / 2, app.hpercent() * 5);
    }
}
