/*
 * Keeps the visual state for one player. It takes a pooled hero skeleton and a pooled
 * poison-effect skeleton, dresses the hero from the player's body, hat and gun, and measures its
 * bounds. Each update advances the poison loop, picks an animation from the player's dominant
 * action state, and computes where to draw the player between its current and target tiles, adding
 * an arc while moving. Renderers read the draw position, size, displacement and transparency
 * through getters, so update must run first each frame. flipTeam must be called when the local
 * side changes so the flip and the bounds stay in step.
 */
package com.meltevel.battlegame.game.player;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.render.TileAlign;
import com.meltevel.utils.SkeletonBoundingBox;
import com.meltevel.utils.SkeletonPool;

public final class RenderPlayer {

    /**
     * Every instance shares this one box. Each use scans and then reads the results at once, so no
     * values are kept in it between calls.
     */
    private static final SkeletonBoundingBox tmpBoundingBox = new SkeletonBoundingBox();
    private final Bone hatsBone;
    private final Player player;
    private final SkeletonPool.PooledSkeleton skeleton;
    private final SkeletonPool.PooledSkeleton poisonSkeleton;
    private final Animation poisonAnimation;
    private final App app;
    private float width, height;
    private float displacementX, displacementY;
    private float drawX, drawY;
    private float jumpHeight;
    private float animationTime;
    private float poisonAnimationStateTime;
    private Animation previousAnimation;
    private float transparency = 1;

    private boolean gunFire;

    private final Animation idleAnimation;
    private final Animation shootAnimation;
    private final Animation hitAnimation;
    private final Animation fallAnimation;
    private final Animation jumpAnimation;

    public RenderPlayer(App app, Player player) {
        this.app = app;
        this.player = player;
        this.skeleton = app.getAssets().gameplay.playerAppearancePool.obtain();
        // The pose and world transform are reset before the look is applied and the bounds are
        // scanned, so size is measured from the setup pose rather than from a pose left over in
        // the pool.
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        PlayerAppearance.list[player.getBody().index].apply(skeleton);
        hatsBone = skeleton.findBone("Hats");
        if (player.getHat() == Hat.None) {
            skeleton.findSlot("Hat1").setAttachment(null);
        } else {
            // Hat and gun attachment names are one-based: for example, a hat with index 0 uses the
            // attachment Hat1.
            skeleton.setAttachment("Hat1", "Hat" + (player.getHat().index + 1));
        }
        skeleton.setAttachment("Gun", "Gun" + (player.getGun().index + 1));
        skeleton.setFlipX(player.getLocalSide() == Side.Left);
        // Bounds are taken after flipping, so displacementX matches the side the player faces.
        tmpBoundingBox.scan(skeleton, true);
        width = tmpBoundingBox.getWidth();
        height = tmpBoundingBox.getHeight();
        displacementX = tmpBoundingBox.getDisplacementX();
        displacementY = tmpBoundingBox.getDisplacementY();
        // Each player gets a random idle animation and a random start time within it, so idle
        // players do not move in lockstep.
        idleAnimation = app.getAssets().gameplay.waitingAnimations[MathUtils.random(0, app.getAssets().gameplay.waitingAnimations.length - 1)];
        shootAnimation = app.getAssets().gameplay.gunAnimations[player.getGun().index];
        hitAnimation = app.getAssets().gameplay.hitAnimation;
        fallAnimation = app.getAssets().gameplay.fallAnimation;
        jumpAnimation = app.getAssets().gameplay.jumpAnimation;
        animationTime = MathUtils.random(0, idleAnimation.getDuration());
        previousAnimation = idleAnimation;
        poisonSkeleton = app.getAssets().gameplay.poisonEffectPool.obtain();
        poisonAnimation = app.getAssets().gameplay.poisonAnimation;
        poisonSkeleton.setToSetupPose();
    }

    public Bone getHatsBone() {
        return hatsBone;
    }

    public SkeletonPool.PooledSkeleton getPoisonSkeleton() {
        return poisonSkeleton;
    }

    public Animation getPoisonAnimation() {
        return poisonAnimation;
    }

    public float getJumpHeight() {
        return jumpHeight;
    }

    /**
     * Reapplies the flip from the player's current local side and measures the bounds again, in
     * the same steps as the constructor.
     */
    public void flipTeam() {
        skeleton.setFlipX(player.getLocalSide() == Side.Left);
        tmpBoundingBox.scan(skeleton, true);
        width = tmpBoundingBox.getWidth();
        height = tmpBoundingBox.getHeight();
        displacementX = tmpBoundingBox.getDisplacementX();
        displacementY = tmpBoundingBox.getDisplacementY();
    }

    public Player getPlayer() {
        return player;
    }

    public SkeletonPool.PooledSkeleton getSkeleton() {
        return skeleton;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDisplacementX() {
        return displacementX;
    }

    public float getDisplacementY() {
        return displacementY;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }

    public float getTransparency() {
        return transparency;
    }

    public void update(float delta, float tileSize, GameRoom gameState) {
        float lastPoisonAnimationTime = poisonAnimationStateTime;
        poisonAnimationStateTime += delta;
        // The poison effect loops on its own clock, whatever the player's action state is.
        poisonAnimation.apply(poisonSkeleton, lastPoisonAnimationTime, poisonAnimationStateTime, true, null);
        poisonSkeleton.updateWorldTransform();
        // For example, an invisible percent of 0.7 gives a transparency of 0.3.
        transparency = 1f - player.getInvisiblePercent();
        PlayerActionState actionState = player.getDominantAnimationState();
        Animation animation;
        // States other than Shooting clear the GunFire slot once gunFire has been set. Shooting
        // attaches the gun's fire attachment only while gunFire is still false.
        switch (actionState) {
            case Idle:
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                }
                animation = idleAnimation;
                break;
            case Jumping:
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                }
                animation = jumpAnimation;
                break;
            case Falling:
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                }
                animation = fallAnimation;
                break;
            case Damaged:
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                }
                animation = hitAnimation;
                break;
            case Shooting:
                animation = shootAnimation;
                if (!gunFire) {
                    gunFire = true;
                    skeleton.setAttachment("GunFire", player.getGun().fireSlotName);
                }
                break;
            default:
                animation = null;
                break;
        }
        if (actionState != PlayerActionState.Shooting) {
            gunFire = false;
        }
        // Restarts from time zero whenever the chosen animation changes, for example when
        // switching from idle to shooting.
        if (animation != previousAnimation) {
            animationTime = 0f;
        }
        previousAnimation = animation;
        float lastTime = animationTime;
        animationTime += delta;
        // Non-temporal states loop; temporal ones play once.
        animation.apply(skeleton, lastTime, animationTime, !actionState.temporal, null);
        skeleton.updateWorldTransform();
        // A temporal state removes itself once its animation has run past its duration, letting
        // the next dominant state take over on a later update.
        if (actionState.temporal && animationTime > animation.getDuration()) {
            player.removeActionState(actionState);
        }
        // Alignment at the current and target tiles depends on which other players stand there on
        // the same side. The last flag differs between the two lookups.
        TileAlign startSlot = TileAlign.resolve(player, gameState.fetchPlayersAt(player.getX(), player.getY(), player.getLocalSide(), false));
        TileAlign endSlot = TileAlign.resolve(player, gameState.fetchPlayersAt(player.getTargetX(), player.getTargetY(), player.getLocalSide(), true));
        float startX = startSlot.alignX(player.getX() * tileSize, tileSize, width);
        float startY = startSlot.alignY(player.getY() * tileSize, tileSize, height);
        float endX = endSlot.alignX(player.getTargetX() * tileSize, tileSize, width);
        float endY = endSlot.alignY(player.getTargetY() * tileSize, tileSize, height);
        float percent = player.getMovementPercent();
        float x, y;
        // Arc sizes scale with the screen: the sideways bow is 2 wpercent units and the jump peak
        // is 5 hpercent units.
        float distHeight = app.wpercent() * 2f;
        float jumpHeight = app.hpercent() * 5f;
        this.jumpHeight = 0f;
        // moves follow an arc that peaks halfway through the movement
        if (player.getTargetX() != player.getX()) {
            float localPercent;
            // Maps movement progress onto a 0-to-1-to-0 curve. Percent 0.25 and 0.75 both feed 0.5
            // into circleOut, and percent 0.5 feeds 1, the peak.
            if (percent >= 0.5f) {
                localPercent = Interpolation.circleOut.apply((0.5f - (percent - 0.5f)) / 0.5f);
            } else {
                localPercent = Interpolation.circleOut.apply(percent / 0.5f);
            }
            x = startX + (endX - startX) * percent;
            // Horizontal moves interpolate x and lift y by the arc, while y stays on the start
            // row.
            this.jumpHeight = jumpHeight * localPercent;
            y = startY + this.jumpHeight;
        } else if (player.getTargetY() != player.getY()) {
            float localPercent;
            if (percent >= 0.5f) {
                localPercent = Interpolation.circleOut.apply((0.5f - (percent - 0.5f)) / 0.5f);
            } else {
                localPercent = Interpolation.circleOut.apply(percent / 0.5f);
            }
            // Vertical moves interpolate y and bow x to the left by up to distHeight.
            x = startX - distHeight * localPercent;
            y = startY + (endY - startY) * percent;
        } else {
            // With no change of target, the player is drawn at the start position with zero jump
            // height.
            x = startX; y = startY;
        }
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Hands the hero and poison-effect skeletons back to their pools.
     */
    public void free() {
        skeleton.free();
        poisonSkeleton.free();
    }
}
