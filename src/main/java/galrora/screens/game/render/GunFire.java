/*
 * A pooled gun shot that moves its x linearly from start to target over the given duration at a
 * fixed y, fades near the end and reports when done.
 */
package galrora.screens.game.render;

import com.badlogic.gdx.utils.Pool;

import galmetia.resources.TextureRegionExt;

public final class GunFire implements Pool.Poolable {

  /**
   * speed holds the flight duration in seconds, as computed by the caller, not a velocity.
   */
  private float startX, targetX, x, stateTime, transparency, y, speed;
  private TextureRegionExt region;

  public void init(TextureRegionExt region, float startX, float targetX, float y, float speed) {
    this.region = region;
    this.startX = startX;
    this.targetX = targetX;
    this.speed = speed;
    this.y = y;
  }

  /**
   * True when the shot travels right to left.
   */
  public boolean flip() {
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
   * Returns true once the elapsed time reaches the duration. With a duration of 0.2 s, 0.1 s
   * elapsed gives percent 0.5 and an x halfway between start and target.
   */
  public boolean update(float delta) {
    stateTime += delta;
    float percent = stateTime / speed;

    if (percent > 1)
      percent = 1;

    // Transparency holds at 1 up to 70% of the flight and then fades from 1 to 0. At percent
    // 0.85, for example, it is 0.5.
    if (percent >= .7f)
      transparency = 1f - (percent - .7f) / .3f;
    else
      transparency = 1;

    x = startX + ((targetX - startX) * percent);
    return percent == 1;
  }

  @Override
  public void reset() {
    region = null;
    transparency = 0;
    startX = 0;
    targetX = 0;
    speed = 0;
    x = 0;
    stateTime = 0;
    y = 0;
  }
}
