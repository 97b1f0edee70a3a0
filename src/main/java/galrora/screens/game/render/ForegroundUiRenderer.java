/*
 * Draws foreground UI with a Batch and exposes its scene2d Actor.
 */
package galrora.screens.game.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ForegroundUiRenderer {

	void render(Batch batch);

	Actor getActor();
}
