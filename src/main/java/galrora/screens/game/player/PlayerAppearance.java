/*
 * Dresses a player's Spine skeleton as one of six heroes by swapping the attachments in its body
 * and eye slots. RenderPlayer picks an entry from list by the player's body index and calls apply
 * once, after the skeleton is reset to its setup pose and before hat, gun and bounds are set. The
 * order of list is therefore what links a body index to a look. Every variant also empties the
 * GunFire slot, so the muzzle flash stays hidden until RenderPlayer attaches it for a shot.
 */
package galrora.screens.game.player;

import com.esotericsoftware.spine.Skeleton;

public interface PlayerAppearance {

    /**
     * Position matters here: index 0 is Hero1 and index 5 is Hero6, and a body index outside 0 to
     * 5 throws when it is looked up.
     */
    final PlayerAppearance[] list = {
        new Hero1Appearance(),
        new Hero2Appearance(),
        new Hero3Appearance(),
        new Hero4Appearance(),
        new Hero5Appearance(),
        new Hero6Appearance()
    };

    void apply(final Skeleton skeleton);

    final class Hero1Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody1");
            // Two-eyed look: both eye slots get the same attachment, and HeroEye3 is emptied so
            // the single-eye slot cannot show through.
            skeleton.setAttachment("HeroEye1", "HeroEye1");
            skeleton.setAttachment("HeroEye2", "HeroEye1");
            // Clearing goes through the slot because it sets a null attachment instead of looking
            // one up by name.
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero2Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody2");
            skeleton.setAttachment("HeroEye1", "HeroEye2");
            skeleton.setAttachment("HeroEye2", "HeroEye2");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero3Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody3");
            // Single-eye variant, the reverse of Hero1: only HeroEye3 is filled and both two-eye
            // slots are emptied, as Hero6 also does.
            skeleton.setAttachment("HeroEye3", "HeroEye3");
            skeleton.findSlot("HeroEye1").setAttachment(null);
            skeleton.findSlot("HeroEye2").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero4Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody4");
            skeleton.setAttachment("HeroEye1", "HeroEye4");
            skeleton.setAttachment("HeroEye2", "HeroEye4");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero5Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody5");
            skeleton.setAttachment("HeroEye1", "HeroEye5");
            skeleton.setAttachment("HeroEye2", "HeroEye5");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero6Appearance implements PlayerAppearance {

        @Override
        public void apply(final Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody6");
            skeleton.setAttachment("HeroEye3", "HeroEye6");
            skeleton.findSlot("HeroEye1").setAttachment(null);
            skeleton.findSlot("HeroEye2").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }
}
