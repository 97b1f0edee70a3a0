/*
 * Defines six fixed hero looks. Each look sets body and eye attachments on a Spine skeleton and
 * clears the slots it does not use. Callers pick a look by index into the shared list and call
 * apply once on a skeleton. RenderPlayer does this right after resetting the skeleton to its setup
 * pose.
 */
package com.meltevel.battlegame.game.player;

import com.esotericsoftware.spine.Skeleton;

public interface PlayerAppearance {

    /**
     * The index order is the lookup key: RenderPlayer reads list[player.getBody().index], so
     * inserting or reordering entries changes which look each body index gets.
     */
    PlayerAppearance[] list = {
            new Hero1Appearance(),
            new Hero2Appearance(),
            new Hero3Appearance(),
            new Hero4Appearance(),
            new Hero5Appearance(),
            new Hero6Appearance()
    };

    /**
     * The slot names used must exist in the given skeleton, because the findSlot results are
     * dereferenced directly with no null check.
     */
    void apply(Skeleton skeleton);

    final class Hero1Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody1");
            skeleton.setAttachment("HeroEye1", "HeroEye1");
            skeleton.setAttachment("HeroEye2", "HeroEye1");
            // Two-eye looks hide the third eye slot. Every look clears GunFire so no flash shows
            // until shooting attaches one.
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero2Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody2");
            skeleton.setAttachment("HeroEye1", "HeroEye2");
            skeleton.setAttachment("HeroEye2", "HeroEye2");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero3Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody3");
            // This look uses the single HeroEye3 slot instead, so both two-eye slots are cleared
            // below.
            skeleton.setAttachment("HeroEye3", "HeroEye3");
            skeleton.findSlot("HeroEye1").setAttachment(null);
            skeleton.findSlot("HeroEye2").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero4Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody4");
            skeleton.setAttachment("HeroEye1", "HeroEye4");
            skeleton.setAttachment("HeroEye2", "HeroEye4");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero5Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody5");
            skeleton.setAttachment("HeroEye1", "HeroEye5");
            skeleton.setAttachment("HeroEye2", "HeroEye5");
            skeleton.findSlot("HeroEye3").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

    final class Hero6Appearance implements PlayerAppearance {

        @Override
        public void apply(Skeleton skeleton) {
            skeleton.setAttachment("HeroBody", "HeroBody6");
            skeleton.setAttachment("HeroEye3", "HeroEye6");
            skeleton.findSlot("HeroEye1").setAttachment(null);
            skeleton.findSlot("HeroEye2").setAttachment(null);
            skeleton.findSlot("GunFire").setAttachment(null);
        }
    }

}
