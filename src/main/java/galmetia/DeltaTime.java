/*
 * Smooths frame time with a windowed mean of raw frame deltas. Call update once per frame, then
 * read get.
 */
package galmetia;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.WindowedMean;

public final class DeltaTime
{
	private final WindowedMean mean;
	private float current;
	private float rawDeltaTimeScale;

	
	public DeltaTime(int smoothing)
	{
		mean = new WindowedMean(smoothing);
	}
	

	public void update()
	{
		// The scale starts at 0 and reset sets it to 0, so the first sample after construction or
		// reset counts as zero; every later sample uses a scale of 1.
		float deltaTime = Gdx.graphics.getRawDeltaTime() * rawDeltaTimeScale;
		mean.addValue(deltaTime);
		rawDeltaTimeScale = 1;
		// Until the window is full, the unsmoothed value for this frame is used.
		deltaTime = mean.hasEnoughData() ? mean.getMean() : deltaTime;
		current = deltaTime;
	}

	
	public float get()
	{
		return current;
	}
	
	
	public void reset()
	{
		mean.clear();
		current = 0;
		rawDeltaTimeScale = 0;
	}
}
