/*
 * A waiting indicator with an optional centred "WAITING" label and two small black dots circling
 * the centre on opposite sides, turning half a circle per second. act advances a phase that wraps
 * every second, and draw places the dots from it after drawing the label.
 */
package galrora.screens.game.ui;

import galrora.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.resources.TextureRegionExt;

public final class LoadingAnimation extends GroupExt {
	
	private float percent;
	
	private final Vector2 vector = new Vector2();

	private final LabelExt label;
	
	private final App app;
	
	public LoadingAnimation(App app){
		this.app = app; 
		
		label = new LabelExt("WAITING", new Label.LabelStyle(app.assets().smallFont, new Color(0.0f, 0.0f, 0.0f, 1.0f)));
		label.setIncludeDescent(false);
		label.setFontScale(0.4f);
		label.pack();
		this.addActor(label);
		
		this.setTransform(false);
	}
	
	public void showText(){
		label.setVisible(true);
	}
	
	public void hideText(){
		label.setVisible(false);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// percent counts seconds and wraps to stay below 1: after 1.3 s in total it holds 0.3.
		percent += delta;
		percent %= 1.0f;
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		label.setPosition(width / 2.0f - label.getWidth() / 2.0f, height / 2.0f - label.getHeight() / 2.0f);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Children are drawn first, so the dots lie on top of the label.
		super.draw(batch, parentAlpha);

		vector.x = 0;
		vector.y = getHeight() / 2.0f;
		// The radius is half the group height; a phase of 0.3 rotates it by 54 degrees. When the
		// phase wraps from 1 to 0 the two dots, 180 degrees apart, trade places, so the motion
		// shows no jump.
		vector.rotate(percent * 180.0f);

		TextureRegionExt region = app.assets().circleRegion;
		
		float w = region.getWidth();
		float h = region.getHeight();

		// Dots are drawn at half the circle region's size.
		w *= 0.5f;
		h *= 0.5f;

		// Dot alpha follows the group's alpha times the parent alpha, so the dots fade with the
		// indicator.
		batch.setColor(0.0f, 0.0f, 0.0f, getColor().a * parentAlpha);
		batch.draw(region,
				getX() + getWidth() / 2.0f + vector.x - w / 2.0f,
				getY() + getHeight() / 2.0f + vector.y - h / 2.0f,
				w, h
				);

		vector.x = 0;
		vector.y = getHeight() / 2.0f;
		vector.rotate(percent * 180.0f + 180.0f);

		batch.draw(region,
				getX() + getWidth() / 2.0f + vector.x - w / 2.0f,
				getY() + getHeight() / 2.0f + vector.y - h / 2.0f,
				w, h
				);
	}
}
