/*
 * Adapts a timed step to scene2d actors by sending each begin, update and end callback to an
 * overload that takes an Actor. The Actor used is the one set on the step if there is one, and
 * otherwise the object the step is run on. Subclasses must implement update(time, percent, Actor)
 * and may override begin or end.
 */
package galmetia.steps.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import galmetia.steps.TemporalStep;

public abstract class TemporalActorStep extends TemporalStep {

	protected Actor actor;
	
	public TemporalActorStep(){
		this(0,null,null);
	}
	
	public TemporalActorStep(float duration){
		this(duration,null,null);
	}
	
	public TemporalActorStep(float duration,Interpolation interpolation){
		this(duration,interpolation,null);
	}
	
	public TemporalActorStep(float duration,Interpolation interpolation,Actor actor){
		super(duration,interpolation);
		this.actor = actor;
	}
	
	public void setActor(Actor actor){
		this.actor = actor;
	}
	
	public Actor getActor(){
		return actor;
	}

	@Override
	protected void begin(Object object) {
		// A set actor always wins over the passed object; if none is set, the cast throws
		// ClassCastException for any object that is not an Actor.
		if(actor != null){
			begin(actor);
		}else{
			begin((Actor)object);
		}
	}
	
	@Override
	protected void end(Object object) {
		if(actor != null){
			end(actor);
		}else{
			end((Actor)object);
		}
	}
	
	protected void begin(Actor actor){
		
	}
	protected void end(Actor actor){
		
	}

	@Override
	protected void update(float time, float percent, Object object) {
		if(actor != null){
			update(time,percent,actor);
		}else{
			update(time,percent,(Actor)object);
		}
	}
	
	protected abstract void update(float time, float percent, Actor object);
	
	@Override
	public void reset() {
		super.reset();
		// Clears the bound actor so a pooled instance falls back to the run-time object when it is
		// reused.
		actor = null;
	}
}
