/*
 * Extends the resource set from RAssets by grouping single sounds, regions, animations and
 * skeletons into arrays so other code can look them up by index. Gun sounds and direction regions
 * are placed by the enum's `index` in the constructor. The other arrays take the order of their
 * initializers, so position 0 holds the resource numbered 1. Because field initializers run after
 * the superclass constructor returns, the inherited fields are already set when these arrays are
 * built. The constructor also shrinks the two timer box regions to 0.8 scale.
 */
package galrora;

import galrora.items.Gun;
import galrora.screens.game.Direction;

import com.esotericsoftware.spine.Animation;

import galmetia.resources.RAssets;
import galmetia.resources.Resolution;
import galmetia.resources.SkeletonResource;
import galmetia.resources.SoundResource;
import galmetia.resources.TextureRegionExt;

public final class Assets extends RAssets {
    /**
     * Sized for five guns and filled by Gun.index in the constructor; each Gun index must be
     * distinct and below 5.
     */
    public final SoundResource[] gunShots = new SoundResource[5];
    /**
     * Filled by Direction.index for the four directions, as is movementIcons below.
     */
    public final TextureRegionExt[] movementArrows = new TextureRegionExt[4];
    public final TextureRegionExt[] movementIcons = new TextureRegionExt[4];
    /**
     * Built from inherited fields, which are already set because this initializer runs after the
     * RAssets constructor.
     */
    public final TextureRegionExt[] gunFires = new TextureRegionExt[]{
            fire1Region, fire2Region, fire3Region, fire4Region, fire5Region
    };
    public final TextureRegionExt[] tiles = new TextureRegionExt[]{
            tile1Region, tile2Region, tile3Region, tile4Region, tile5Region, tile6Region, tile7Region
    };

    /**
     * Two variants; callers can pick one by index 0 or 1.
     */
    public final Animation[] waitingAnimations = new Animation[]{
            mainAnimations_waiting1Animation,
            mainAnimations_waiting2Animation
    };

    public final Animation[] gunAnimations = new Animation[]{
            mainAnimations_gun1Animation,
            mainAnimations_gun2Animation,
            mainAnimations_gun3Animation,
            mainAnimations_gun4Animation,
            mainAnimations_gun5Animation
    };

    /**
     * powerUpSkeletons and powerUpAnimations both have six entries in the same order, so one index
     * selects a matching skeleton and animation.
     */
    public final SkeletonResource[] powerUpSkeletons = new SkeletonResource[]{
            power1Skeleton,
            power2Skeleton,
            power3Skeleton,
            power4Skeleton,
            power5Skeleton,
            power6Skeleton
    };

    public final Animation[] powerUpAnimations = new Animation[]{
            power1_animationAnimation,
            power2_animationAnimation,
            power3_animationAnimation,
            power4_animationAnimation,
            power5_animationAnimation,
            power6_animationAnimation
    };

    public final TextureRegionExt[] heroIcons = new TextureRegionExt[]{
            heroIcon1Region,
            heroIcon2Region,
            heroIcon3Region,
            heroIcon4Region,
            heroIcon5Region,
            heroIcon6Region
    };

    public final TextureRegionExt[] powerIcons = new TextureRegionExt[]{
            powerIcon1Region,
            powerIcon2Region,
            powerIcon3Region,
            powerIcon4Region,
            powerIcon5Region,
            powerIcon6Region
    };

    /**
     * Nine decoration icons, against six hero and power icons and five gun icons.
     */
    public final TextureRegionExt[] decorationIcons = new TextureRegionExt[]{
            decoIcon1Region,
            decoIcon2Region,
            decoIcon3Region,
            decoIcon4Region,
            decoIcon5Region,
            decoIcon6Region,
            decoIcon7Region,
            decoIcon8Region,
            decoIcon9Region
    };

    public final TextureRegionExt[] gunIcons = new TextureRegionExt[]{
            gunIcon1Region,
            gunIcon2Region,
            gunIcon3Region,
            gunIcon4Region,
            gunIcon5Region
    };

    public Assets(Resolution resolution) {
        super(resolution);

        // The stroke and fill regions of the timer box get the same 0.8 scale so they stay
        // aligned.
        timeRoundBoxStrokeRegion.scale(0.8f);
        timeRoundBoxRegion.scale(0.8f);

        // Each gun's sound is stored at that gun's own index, which is what
        // AudioPlayer.playGunShot reads.
        gunShots[Gun.AK47.index] = ak47Sound;
        gunShots[Gun.Pistol.index] = pistolSound;
        gunShots[Gun.RPG.index] = rpgSound;
        gunShots[Gun.Shotgun.index] = shotgunSound;
        gunShots[Gun.Uzi.index] = uziSound;

        movementArrows[Direction.DOWN.index] = arrowDownRegion;
        movementArrows[Direction.UP.index] = arrowUpRegion;
        movementArrows[Direction.LEFT.index] = arrowLeftRegion;
        movementArrows[Direction.RIGHT.index] = arrowRightRegion;

        movementIcons[Direction.DOWN.index] = moveDownIconRegion;
        movementIcons[Direction.UP.index] = moveUpIconRegion;
        movementIcons[Direction.LEFT.index] = moveLeftIconRegion;
        movementIcons[Direction.RIGHT.index] = moveRightIconRegion;
    }
}
