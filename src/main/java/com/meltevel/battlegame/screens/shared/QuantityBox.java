/*
 * Non-touchable badge with a background image, an icon and a white number. setSize does all the
 * layout: it stretches the background, insets the icon and places the label just right of it.
 * setQuantity changes the label text, optionally adding a percent sign. It then calls setSize with
 * the current size only to rerun that layout, because the label's width has changed.
 */
package com.meltevel.battlegame.screens.shared;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;

public final class QuantityBox extends Group
{
	private final App app;
	private final SpriteActor background;
	private final SpriteActor icon;
	private final Label quantity;
	/**
	 * When true, setQuantity writes the number followed by "%", for example 25 shows as "25%".
	 */
	private boolean percentAmount;
	
	
	public QuantityBox(App app, TextureRegionExt icon)
	{
		this.app = app;
		background = new SpriteActor();
		this.icon = new SpriteActor();
		
		// Disabled touch means neither the group nor its children receive touch events.
		setTouchable(Touchable.disabled);
		setTransform(false);
		
		background.setRegion(app.getAssets().shared.quantityBox);
		this.icon.setRegion(icon);
		quantity = new Label(String.valueOf(0), new Label.LabelStyle(app.getAssets().fontSmall,
			new Color(1, 1, 1, 1)));
		quantity.setFontScale(0.45f);
		quantity.pack();
		
		addActor(background);
		addActor(this.icon);
		addActor(quantity);
		
		// The box takes the background art's size, and this call also performs the first layout of
		// the children.
		setSize(background.getWidth(), background.getHeight());
	}
	
	
	public void setPercentAmount(boolean percentAmount)
	{
		this.percentAmount = percentAmount;
	}
	
	public void setQuantity(int amount)
	{
		quantity.setText(amount + (percentAmount? "%" : ""));
		// pack resizes the label to fit the new text before the layout reads its height.
		quantity.pack();
		setSize(getWidth(), getHeight());
	}
	
	
	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		background.setSize(width, height);
		icon.setY(height / 2 - icon.getHeight() / 2);
		// The left margin is copied from the vertical margin, so the icon sits equally far from
		// the left and bottom edges. For example, a height of 40 and an icon of 24 give y = 8 and
		// x = 8.
		icon.setX(icon.getY());
		// The label starts half a wpercent unit right of the icon and is centered vertically in
		// the box.
		quantity.setPosition(icon.getRight() + app.wpercent() * 0.5f, height / 2 - quantity.getHeight() / 2);
	}
}
