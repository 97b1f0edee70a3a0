package galmetia.resources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A bitmap font whose glyph page is an atlas region. */
public class FontResource extends BitmapFont {
	public FontResource (FileHandle fontFile, TextureRegion page, float scale) {
		super(fontFile, page);
		getData().setScale(scale);
	}
}
