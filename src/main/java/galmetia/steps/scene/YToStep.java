/*
 * Tweens an actor's y from its position at begin to a stored target y. Instances come from the
 * Step pool through obtain or from the constructors; begin captures the start, update writes the
 * interpolated y each frame, and reset zeroes the target so a pooled step starts clean.
 */
package galmetia.steps.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import galmetia.steps.Step;

public class YToStep extends TemporalActorStep {
	
	protected float start,end;
	
	public static YToStep obtain(){
		return obtain(YToStep.class);
	}
	
	public static YToStep obtain(float end){
		return obtain(end, 0f, null);
	}
	
	public static YToStep obtain(float end,float duration){
		return obtain(end, duration, null);
	}

	public static YToStep obtain(float end,float duration,Interpolation interpolation){
		YToStep s = Step.obtain(YToStep.class); 
		s.end = end;
		s.duration = duration;
		s.interpolation = interpolation;
		return s;
	}
	
	public YToStep(){
		this(0,null,null);
	}
	
	public YToStep(float duration){
		this(duration,null,null);
	}
	
	public YToStep(float duration,Interpolation interpolation){
		this(duration,interpolation,null);
	}
	
	public YToStep(float duration,Interpolation interpolation,Actor actor){
		super(duration,interpolation,actor);
	}

	@Override
	public YToStep getPooledCopy(){
		// Leaves out the bound actor, whereas getCopy keeps it; the start is never copied, since
		// begin sets it again.
		return YToStep.obtain(end,duration,interpolation);
	}
	
	@Override
	public YToStep getCopy() {
		YToStep s = new YToStep(duration,interpolation,actor);
		s.end = end;
		return s;
	}

	@Override
	protected void begin(Actor actor) {
		super.begin(actor);
		// Taken at begin, so a pooled or copied step moves from the actor's current y, not from a
		// value left by an earlier run.
		start = actor.getY();
	}

	@Override
	protected void update(float time, float percent, Actor object) {
		// Example: start 100, end 40, percent 0.5 gives 100 + (-60) * 0.5 = 70; a falling target
		// works the same way.
		object.setY(start + (end - start) * percent);
	}
	
	public void setY(float end){
		this.end = end;
	}
	
	public float getY(){
		return end;
	}
	
	@Override
	public void reset() {
		super.reset();
		end = 0f;
	}
}
