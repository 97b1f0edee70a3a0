/*
 * Tweens an actor's x from wherever it stands at begin to a stored target x. The obtain factories
 * take a pooled instance and fill in the target, duration and interpolation; begin records the
 * start x, update writes the blended value, and reset clears the target before reuse.
 */
package galmetia.steps.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import galmetia.steps.Step;

public class XToStep extends TemporalActorStep {
	
	private float start,end;
	
	public static XToStep obtain(){
		return obtain(XToStep.class);
	}
	
	public static XToStep obtain(float end){
		return obtain(end, 0f, null);
	}
	
	public static XToStep obtain(float end,float duration){
		return obtain(end, duration, null);
	}

	public static XToStep obtain(float end,float duration,Interpolation interpolation){
		XToStep s = Step.obtain(XToStep.class); 
		s.end = end;
		s.duration = duration;
		s.interpolation = interpolation;
		return s;
	}
	
	public XToStep(){
		this(0,null,null);
	}
	
	public XToStep(float duration){
		this(duration,null,null);
	}
	
	public XToStep(float duration,Interpolation interpolation){
		this(duration,interpolation,null);
	}
	
	public XToStep(float duration,Interpolation interpolation,Actor actor){
		super(duration,interpolation,actor);
	}

	@Override
	public XToStep getPooledCopy(){
		// Copies the target, duration and interpolation but not the actor, unlike getCopy, so the
		// copy acts on whatever object it runs on.
		return XToStep.obtain(end,duration,interpolation);
	}
	
	@Override
	public XToStep getCopy() {
		XToStep s = new XToStep(duration,interpolation,actor);
		s.end = end;
		return s;
	}

	@Override
	protected void begin(Actor actor) {
		super.begin(actor);
		// Start is read here rather than at construction, so a reused step moves from the actor's
		// current x.
		start = actor.getX();
	}

	@Override
	protected void update(float time, float percent, Actor object) {
		// Example: start 10, end 50, percent 0.25 gives 10 + 40 * 0.25 = 20, and percent 1 lands
		// exactly on end.
		object.setX(start + (end - start) * percent);
	}
	
	public void setX(float end){
		this.end = end;
	}
	
	public float getX(){
		return end;
	}
	
	@Override
	public void reset() {
		super.reset();
		end = 0f;
	}
}
