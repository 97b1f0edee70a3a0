/*
 * Holds one pooled projectile sprite that moves horizontally from startX to targetX at a fixed y
 * over a given duration. The view calls init after obtaining it, then calls update each frame
 * until it returns true, then frees it. Freeing calls reset, which clears stateTime for the next
 * use.
 */
package com.meltevel.battlegame.game.render;

import com.badlogic.gdx.utils.Pool;
import com.meltevel.utils.TextureRegionExt;

public final class GunFire implements Pool.Poolable{

    private TextureRegionExt region;
    private float x, y;
    private float startX, targetX;
    private float speed;
    private float stateTime;
    private float transparency;

    public void init(TextureRegionExt region, float startX, float targetX, float y, float speed) {
        this.region = region;
        this.startX = startX;
        this.targetX = targetX;
        this.speed = speed;
        this.y = y;
    }

    public boolean flip(){
        return startX > targetX;
    }

    public TextureRegionExt getRegion() {
        return region;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * speed is the flight duration, so perc is elapsed time over it, capped at 1. Example: speed
     * 0.3 and stateTime 0.255 give perc 0.85 and transparency 0.5.
     */
    public boolean update(float delta){
        stateTime += delta;
        float perc = stateTime / speed;
        if (perc > 1f)
            perc = 1f;
        // fade out over the last 30% of the flight
        if (perc >= 0.7f)
            transparency = 1f - (perc - 0.7f) / 0.3f;
        else
            transparency = 1f;
        x = startX + (targetX - startX) * perc;
        return perc == 1f;
    }

    @Override
    public void reset() {
        region = null;
        transparency = 0f;
        startX = 0f;
        targetX = 0f;
        speed = 0f;
        x = 0f;
        stateTime = 0f;
        y = 0f;
    }
}
