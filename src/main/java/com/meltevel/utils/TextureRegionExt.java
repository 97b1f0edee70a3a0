package com.meltevel.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Adds more properties to {@link TextureRegion}. */
public final class TextureRegionExt extends TextureRegion {
	private float prefWidth;
	private float prefHeight;
	/**
	 * When true, callers are expected to round the preferred metrics to whole numbers; this class
	 * only stores the flag.
	 */
	private boolean usesIntMetrics;
	private Color prefColor;

	public TextureRegionExt () {
		super();
	}

	public TextureRegionExt (TextureRegion region) {
		super(region);
		if (region != null) {
			// Preferred size starts as the region's pixel size; prefColor and usesIntMetrics keep
			// their defaults.
			prefWidth = region.getRegionWidth();
			prefHeight = region.getRegionHeight();
		}
	}

	public TextureRegionExt (TextureRegionExt region) {
		super(region);
		if (region != null) {
			// Copies only the preferred size from another TextureRegionExt, not usesIntMetrics or
			// prefColor.
			prefWidth = region.getPrefWidth();
			prefHeight = region.getPrefHeight();
		}
	}

	public void setPrefWidth (float prefWidth) {
		this.prefWidth = prefWidth;
	}

	public float getPrefWidth () {
		return prefWidth;
	}

	public void setPrefHeight (float prefHeight) {
		this.prefHeight = prefHeight;
	}

	public float getPrefHeight () {
		return prefHeight;
	}

	public void setPrefSize (float prefWidth, float prefHeight) {
		this.prefWidth = prefWidth;
		this.prefHeight = prefHeight;
	}

	public void setUsesIntMetrics (boolean usesIntMetrics) {
		this.usesIntMetrics = usesIntMetrics;
	}

	public boolean getUsesIntMetrics () {
		return usesIntMetrics;
	}

	public void setPrefColor (Color prefColor) {
		this.prefColor = prefColor;
	}

	public Color getPrefColor () {
		return prefColor;
	}
}
