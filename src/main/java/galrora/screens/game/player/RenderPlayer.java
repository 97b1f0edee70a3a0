/*
 * Keeps the on-screen state of one player: a pooled Spine skeleton dressed for that player's body,
 * hat and gun, a separate looping poison effect skeleton, and the pixel position where both are
 * drawn. The constructor builds and measures the skeleton once. update then runs every frame to
 * advance the effect, play the animation matching the player's dominant action state, and compute
 * drawX and drawY by interpolating between the current and target tiles. flipTeam must follow any
 * change of side so that mirroring and bounds stay in step.
 */
package galrora.screens.game.player;

import galrora.App;
import galrora.items.Hat;
import galrora.screens.game.GameRoom;
import galrora.screens.game.render.TileAlign;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;

import galmetia.SkeletonBoundingBox;
import galmetia.Space;
import galmetia.resources.SkeletonResource;

public final class RenderPlayer {

    /**
     * Shared scratch object that each scan overwrites, so its results are copied into fields right
     * away.
     */
    private static final SkeletonBoundingBox tmpBoundingBox = new SkeletonBoundingBox();
    private final App app;
    private final Player player;
    private final SkeletonResource.PooledSkeleton skeleton;
    private final Bone hatsBone;
    private float width;
    private float height;
    private float displacementX;
    private float displacementY;
    private final Animation idleAnimation;
    private final Animation shootAnimation;
    private final Animation hitAnimation;
    private final Animation fallAnimation;
    private final Animation jumpAnimation;
    /**
     * Seconds into the current animation; it is reset to 0 whenever the chosen animation changes.
     */
    private float animationTime;
    private float drawX;
    private float drawY;
    private float jumpHeight;
    /**
     * Set once the muzzle flash attachment has been put into the GunFire slot during a shot.
     */
    private boolean gunFire;
    private Animation previousAnimation;
    private float transparency = 1.0f;

    private final SkeletonResource.PooledSkeleton poisonSkeleton;
    private final Animation poisonAnimation;
    private float poisonAnimationStateTime;

    public RenderPlayer(final App app, final Player player) {
        this.app = app;
        this.player = player;

        skeleton = app.assets().mainAnimationsSkeleton.getInstance();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();

        // Applied after the setup pose so that the hero look overrides the default attachments.
        PlayerAppearance.list[player.getBody().index].apply(skeleton);

        hatsBone = skeleton.findBone("Hats");
        if (player.getHat() == Hat.None) {
            skeleton.findSlot("Hat1").setAttachment(null);
        } else {
            // Attachment names are 1-based while item indices are 0-based, so a hat with index 0
            // becomes Hat1 and a gun with index 2 becomes Gun3.
            skeleton.setAttachment("Hat1", "Hat" + (player.getHat().index + 1));
        }
        skeleton.setAttachment("Gun", "Gun" + (player.getGun().index + 1));

        skeleton.setFlipX(player.getLocalSide() == Side.Left);

        // Measured only after attachments and flip are set, since both change the skeleton's
        // bounds; width and height feed the tile alignment in update.
        tmpBoundingBox.scan(skeleton, true);
        width = tmpBoundingBox.getWidth();
        height = tmpBoundingBox.getHeight();
        displacementX = tmpBoundingBox.getDisplacementX();
        displacementY = tmpBoundingBox.getDisplacementY();

        // Each player draws one of the waiting animations at random and gets a random start time
        // within it.
        idleAnimation = app.assets().waitingAnimations[MathUtils.random(0, app.assets().waitingAnimations.length - 1)];
        shootAnimation = app.assets().gunAnimations[player.getGun().index];
        hitAnimation = app.assets().mainAnimations_heroHitAnimation;
        fallAnimation = app.assets().mainAnimations_jump2Animation;
        jumpAnimation = app.assets().mainAnimations_jump1Animation;
        animationTime = MathUtils.random(0, idleAnimation.getDuration());
        previousAnimation = idleAnimation;

        poisonSkeleton = app.assets().poisonRadiationSkeleton.getInstance();
        poisonAnimation = app.assets().poisonRadiation_animationAnimation;
        poisonSkeleton.setToSetupPose();
    }

    public Bone getHatsBone() {
        return hatsBone;
    }

    public SkeletonResource.PooledSkeleton getPoisonSkeleton() {
        return poisonSkeleton;
    }

    public Animation getPoisonAnimation() {
        return poisonAnimation;
    }

    public float getJumpHeight() {
        return jumpHeight;
    }

    /**
     * Re-mirrors the skeleton for the player's current side and measures it again, because
     * flipping changes the displacement values.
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

    public SkeletonResource.PooledSkeleton getSkeleton() {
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

    public void update(final float delta, final float tileSize, final GameRoom gameState) {
        // The poison skeleton runs on its own clock and always loops, whatever the player is
        // doing.
        float lastPoisonAnimationTime = poisonAnimationStateTime;
        poisonAnimationStateTime += delta;
        poisonAnimation.apply(poisonSkeleton, lastPoisonAnimationTime, poisonAnimationStateTime, true, null, 1f, false, false);
        poisonSkeleton.updateWorldTransform();

        transparency = 1.0f - player.getInvisiblePercent();

        Animation animation;
        final PlayerActionState actionState = player.getDominantAnimationState();
        switch (actionState) {
            case Idle: {
                // Every non-shooting state empties the GunFire slot so the muzzle flash does not
                // linger.
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                    gunFire = false;
                }
                animation = idleAnimation;
            }
            break;
            case Jumping: {
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                    gunFire = false;
                }
                animation = jumpAnimation;
            }
            break;
            case Falling: {
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                    gunFire = false;
                }
                animation = fallAnimation;
            }
            break;
            case Damaged: {
                if (gunFire) {
                    skeleton.findSlot("GunFire").setAttachment(null);
                    gunFire = false;
                }
                animation = hitAnimation;
            }
            break;
            case Shooting: {
                animation = shootAnimation;
                if (!gunFire) {
                    gunFire = true;
                    skeleton.setAttachment("GunFire", player.getGun().fireSlotName);
                }
            }
            break;
            default:
                animation = null;
                break;
        }
        // Switching animations restarts playback from time 0, while staying on the same one keeps
        // advancing it.
        if (animation != previousAnimation) {
            animationTime = 0;
        }
        previousAnimation = animation;
        final float lastTime = animationTime;
        animationTime += delta;
        // Temporal states play once without looping and are removed from the player as soon as
        // their time passes the animation's duration, which lets the next dominant state take
        // over.
        animation.apply(skeleton, lastTime, animationTime, !actionState.temporal, null, 1f, false, false);
        skeleton.updateWorldTransform();
        if (actionState.temporal) {
            if (animationTime > animation.getDuration()) {
                player.removeActionState(actionState);
            }
        }

        // Alignment is resolved at both ends of the move, from the players found at the current
        // tile and at the target tile, so the start and end positions can differ in slot as well
        // as in tile.
        final TileAlign startSlot = TileAlign.resolve(player, gameState.fetchPlayersAt(player.getX(), player.getY(), player.getLocalSide(), false));
        final TileAlign endSlot = TileAlign.resolve(player, gameState.fetchPlayersAt(player.getTargetX(), player.getTargetY(), player.getLocalSide(), true));
        final float startX = startSlot.alignX(player.getX() * tileSize, tileSize, width);
        final float startY = startSlot.alignY(player.getY() * tileSize, tileSize, height);
        final float endX = endSlot.alignX(player.getTargetX() * tileSize, tileSize, width);
        final float endY = endSlot.alignY(player.getTargetY() * tileSize, tileSize, height);
        final float percent = player.getMovementPercent();
        final float distHeight = Space.width(2.0f);
        final float jumpHeight = Space.height(5.0f);
        this.jumpHeight = 0;
        float x;
        float y;
        if (player.getTargetX() != player.getX()) {
            final float localPercent;
            // localPercent rises from 0 at the start to 1 at the midpoint and falls back to 0 at
            // the end, mirrored around 0.5. For example, percent 0.25 gives circleOut(0.5), and
            // percent 0.75 gives circleOut((0.5 - 0.25) / 0.5), which is also circleOut(0.5),
            // about 0.87.
            if (percent >= 0.5f) {
                localPercent = Interpolation.circleOut.apply((0.5f - (percent - 0.5f)) / 0.5f);
            } else {
                localPercent = Interpolation.circleOut.apply(percent / 0.5f);
            }
            // Horizontal moves travel linearly in x while y is lifted along the arc, peaking at
            // the full jump height halfway through.
            x = startX + ((endX - startX) * percent);
            this.jumpHeight = jumpHeight * localPercent;
            y = startY + this.jumpHeight;
        } else if (player.getTargetY() != player.getY()) {
            final float localPercent;
            if (percent >= 0.5f) {
                localPercent = Interpolation.circleOut.apply((0.5f - (percent - 0.5f)) / 0.5f);
            } else {
                localPercent = Interpolation.circleOut.apply(percent / 0.5f);
            }
            // Vertical moves travel linearly in y while x bows leftward by up to distHeight at the
            // midpoint.
            x = startX - (distHeight * localPercent);
            y = startY + ((endY - startY) * percent);
        } else {
            x = startX;
            y = startY;
        }
        drawX = x;
        drawY = y;
    }

    /**
     * Hands the main and poison skeletons back through their free methods; call it once the player
     * is no longer rendered.
     */
    public void free() {
        skeleton.free();
        poisonSkeleton.free();
    }
}
