/*
 * A splash actor that shows a full-size block background with a centred logo while the real Assets
 * are built. It loads two small atlases for itself. After a 0.5 delay it constructs the Assets on
 * the rendering thread and resets app.deltaTime. It then fades out over 0.5, disposes its atlases,
 * removes itself and passes the Assets to the listener.
 */
package galrora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class Loader extends GroupExt {
    private final App app;

    private final TextureAtlas blockAtlas;
    private final TextureAtlas logoAtlas;

    private final SpriteActor background = new SpriteActor();
    private final SpriteActor logo = new SpriteActor();

    public Loader(final App app, final Listener listener) {
        this.app = app;

        // Both atlas paths include the current resolution name, so each resolution has its own
        // splash textures.
        blockAtlas = new TextureAtlas(Gdx.files.internal("textures/" + app.resolution().name + "/Block/Block.atlas"));
        logoAtlas = new TextureAtlas(Gdx.files.internal("textures/" + app.resolution().name + "/Logo.ignore/Logo.ignore.atlas"));

        background.setRegion(new TextureRegionExt(blockAtlas.findRegion("block")));
        logo.setRegion(new TextureRegionExt(logoAtlas.findRegion("Logo")));

        // Construction is delayed so the splash is drawn before the blocking Assets construction
        // begins.
        addStep(Steps.delay(0.5f, Steps.run(new Runnable() {
            @Override
            public void run() {
                final Assets assets = new Assets(app.resolution());

                app.deltaTime.reset();

                addStep(Steps.sequence(
                        ActorSteps.alphaTo(0.0f, 0.5f, Interpolation.pow2Out),
                        Steps.run(new Runnable() {
                            @Override
                            public void run() {
                                // The atlases are disposed only after the fade, because the
                                // background and logo draw from them until then.
                                blockAtlas.dispose();
                                logoAtlas.dispose();
                                // The splash leaves the stage before the listener runs, so it does
                                // not cover the menu the listener shows.
                                remove();

                                listener.onLoaded(assets);
                            }
                        })
                ));
            }
        })));

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        addActor(background);
        addActor(logo);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        background.setSize(getWidth(), getHeight());
        // Centres the logo; for example, a 1280-wide group with a 400-wide logo gives x = 640 -
        // 200 = 440.
        logo.setPosition(getWidth() / 2.0f - logo.getWidth() / 2.0f, getHeight() / 2.0f - logo.getHeight() / 2.0f);
    }

    public interface Listener {
        void onLoaded(Assets assets);
    }
}
