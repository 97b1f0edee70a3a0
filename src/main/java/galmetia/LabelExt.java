package galmetia;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import galmetia.steps.Step;
import galmetia.steps.Steps;

/**
 * A label that takes steps. Its own packing can leave the font's descent out of the preferred
 * height, so that a single line centres on its capitals; without custom packing it packs as a
 * plain Label.
 */
public class LabelExt extends Label {
	private boolean customPacking = true;
	private boolean includeDescent = true;

	public LabelExt (CharSequence text, LabelStyle style) {
		super(text, style);
	}

	public void addStep (Step step) {
		addAction(Steps.action(step));
	}

	public void setIncludeDescent (boolean includeDescent) {
		this.includeDescent = includeDescent;
		invalidateHierarchy();
	}

	public void setCustomPackingEnabled (boolean customPacking) {
		this.customPacking = customPacking;
		invalidateHierarchy();
	}

	@Override
	public float getPrefHeight () {
		float height = super.getPrefHeight();
		if (customPacking && !includeDescent) height += getStyle().font.getDescent() * getFontScaleY() * 2;
		return height;
	}
}
