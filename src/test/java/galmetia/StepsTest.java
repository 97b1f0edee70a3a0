/*
 * Tests the step system that runs on actors: sequences, delays, parallel groups, repeats, frame
 * waits, the steps that change an actor, and a looping playback position. Each test moves time by
 * calling act a fixed number of times with a fixed delta, and run steps record what happened in a
 * per-test log.
 */
package galmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.playback.Playback;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StepsTest {
    private final List<String> log = new ArrayList<>();

    private Runnable note(String s) {
        return () -> log.add(s);
    }

    /**
     * Advances time by frames times delta; for example 4 frames of 0.1 move the actor 0.4 s on.
     */
    private static void act(ActorExt actor, int frames, float delta) {
        for (int i = 0; i < frames; i++) actor.act(delta);
    }

    @Test
    public void sequenceRunsInOrderAndDelayWaits() {
        ActorExt actor = new ActorExt();
        // After 5 frames (0.5 s) only "a" has run, so the 0.5 s delay has not yet passed; by 7
        // frames "b" and "c" have run, the run step with null between them is passed without
        // error, and the finished sequence leaves no action on the actor.
        actor.addStep(Steps.sequence(Steps.run(note("a")), Steps.delay(0.5f, Steps.run(note("b"))), Steps.run(null), Steps.run(note("c"))));
        act(actor, 1, 0.1f);
        assertEquals(List.of("a"), log);
        act(actor, 4, 0.1f);
        assertEquals(List.of("a"), log);
        act(actor, 2, 0.1f);
        assertEquals(List.of("a", "b", "c"), log);
        assertEquals(0, actor.getActions().size);
    }

    @Test
    public void parallelEndsWithItsLongestStepAndClearActionsCancels() {
        ActorExt actor = new ActorExt();
        actor.addStep(Steps.sequence(Steps.parallel(ActorSteps.moveTo(100, 0, 1f), ActorSteps.alphaTo(0, 0.5f)), Steps.run(note("done"))));
        // At 0.6 s the 0.5 s fade has reached 0 and the 1 s move is 60% along, x = 60, so "done"
        // still waits for the longer step; at 1.1 s x is 100 and "done" has run.
        act(actor, 6, 0.1f);
        assertEquals(0f, actor.getColor().a, 0.001f);
        assertEquals(60f, actor.getX(), 0.01f);
        assertTrue(log.isEmpty());
        act(actor, 5, 0.1f);
        assertEquals(100f, actor.getX(), 0.01f);
        assertEquals(List.of("done"), log);

        actor.addStep(Steps.delay(1f, Steps.run(note("cancelled"))));
        // Clearing actions drops the pending delay, so 2 s later "cancelled" has never been
        // logged.
        actor.clearActions();
        act(actor, 20, 0.1f);
        assertEquals(List.of("done"), log);
    }

    @Test
    public void repeatRestartsRelativeMovesFromWhereTheyEnded() {
        ActorExt actor = new ActorExt();
        actor.addStep(Steps.repeat(Steps.sequence(ActorSteps.moveBy(10, 0, 0.2f), Steps.run(note("lap")))));
        // 10 frames of 0.1 s give 1 s; each lap takes 0.2 s, so 5 laps each move by 10 from where
        // the last ended, x = 50, and the repeat stays as one action.
        act(actor, 10, 0.1f);
        assertEquals(50f, actor.getX(), 0.01f);
        assertEquals(5, log.size());
        assertEquals(1, actor.getActions().size);
    }

    @Test
    public void waitLetsFramesPassBeforeItsStep() {
        ActorExt actor = new ActorExt();
        actor.addStep(Steps.wait(1, Steps.run(note("next frame"))));
        // Wait counts frames, not time: even a 5 s frame does not run the step, while the next
        // frame does with zero delta.
        act(actor, 1, 5f);
        assertTrue(log.isEmpty());
        act(actor, 1, 0f);
        assertEquals(List.of("next frame"), log);
    }

    @Test
    public void actorStepsChangeTheActorTheyRunOn() {
        Group parent = new Group();
        ActorExt actor = new ActorExt();
        ActorExt other = new ActorExt();
        parent.addActor(actor);
        parent.addActor(other);
        actor.addStep(Steps.sequence(ActorSteps.scaleTo(2, 3, 0.2f), ActorSteps.colorTo(Color.RED, 0.2f), ActorSteps.xTo(5, 0.2f, null),
                ActorSteps.yTo(7, 0.2f, null), ActorSteps.touchable(Touchable.disabled), ActorSteps.visible(false),
                ActorSteps.remove(other), ActorSteps.remove()));
        // 0.3 s covers the 0.2 s scale step; 10 more frames (1.3 s in all) cover the three further
        // 0.2 s steps and the instant ones, which end by detaching the other actor and then this
        // one.
        act(actor, 3, 0.1f);
        assertEquals(2f, actor.getScaleX(), 0.001f);
        assertEquals(3f, actor.getScaleY(), 0.001f);
        act(actor, 10, 0.1f);
        assertEquals(Color.RED, actor.getColor());
        assertEquals(5f, actor.getX(), 0.001f);
        assertEquals(7f, actor.getY(), 0.001f);
        assertEquals(Touchable.disabled, actor.getTouchable());
        assertFalse(actor.isVisible());
        assertNull(other.getParent());
        assertNull(actor.getParent());
    }

    @Test
    public void loopedPlaybackWrapsToTheStart() {
        // With a loop added, two steps of 0.6 leave the position at 0 rather than 1.2, and a
        // further 0.3 step leaves it at 0.3.
        Playback playback = new Playback().addLoop();
        playback.step(0.6f, 0.6f);
        playback.step(0.6f, 0.6f);
        assertEquals(0f, playback.getPosition(), 0.001f);
        playback.step(0.3f, 0.3f);
        assertEquals(0.3f, playback.getPosition(), 0.001f);
    }
}
