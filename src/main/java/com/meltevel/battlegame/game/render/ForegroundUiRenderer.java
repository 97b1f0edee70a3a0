/*
 * Contract for a component that draws onto a batch and exposes its actor.
 */
package com.meltevel.battlegame.game.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ForegroundUiRenderer {
    void render(Batch batch);
    Actor getActor();
}
