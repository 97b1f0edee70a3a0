/*
 * Shows the logo centred on a full-screen group, then after half a second builds the game's Assets
 * and fades out both the logo and the white overlay level held by App. When the fade ends, it
 * frees the logo atlas, detaches itself and passes the assets to app.init, which starts the rest
 * of the game.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.meltevel.utils.RegionFetcher;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.steps.FloatStep;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class LoadingScreen extends Group {
    private final App app;
    private final SpriteActor logo;
    private final TextureAtlas logoAtlas;
    private Assets assets;

    public LoadingScreen(final App app) {
        this.logo = new SpriteActor();

        this.app = app;
        this.logoAtlas = new TextureAtlas(Gdx.files.internal("textures/" + app.getResolution().name + "/Logo/Logo.atlas"));
        logo.setRegion(new RegionFetcher(logoAtlas, app.getResolution().getScale()).fetch("Logo"));
        addActor(logo);

        // Starts fully white; the listener below lowers this value to 0 during the fade.
        app.setWhiteInterpolation(1.0f);

        addAction(Steps.action(Steps.delay(0.5f, Steps.run(new Runnable() {
            @Override
            public void run() {
                assets = new Assets(app.getResolution());
                // Reset once Assets is built and before the fades begin.
                app.deltaTime.reset();
                logo.addAction(Steps.action(ActorSteps.alphaTo(0.0f, 0.5f, Interpolation.pow2Out)));
                // Runs alongside the 0.5-second logo fade. The sequence reaches the disposal step
                // only after the float step ends, so the atlas is not freed while the logo still
                // draws from it.
                addAction(Steps.action(Steps.sequence(Steps._float(1.0f, 0.0f, 0.5f, Interpolation.pow2Out, listener),
                        Steps.run(new Runnable() {
                            @Override
                            public void run() {
                                logoAtlas.dispose();
                                remove();
                                app.init(assets);
                            }
                        }))));
            }
        }))));

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        logo.setPosition(getWidth() / 2.0f - logo.getWidth() / 2.0f, getHeight() / 2.0f - logo.getHeight() / 2.0f);
    }

    /**
     * Declared after the constructor, but as a field initializer it is assigned before the
     * constructor body runs, so the step above never sees it as null.
     */
    private final FloatStep.Listener listener = new FloatStep.Listener() {
        @Override
        public void onChange(FloatStep floatStep, float value) {
            app.setWhiteInterpolation(value);
        }
    };
}
