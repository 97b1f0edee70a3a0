package galmetia.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Loads the assets of one resolution. An asset is named by its file name without extension, with
 * tags after the first dot (such as ".volume(0.3f)"), which the loaders also take as arguments:
 * textures/RES/NAME/NAME.atlas, textures/RES/fonts/NAME.fnt, sounds/NAME.wav, music/NAME.wav and
 * animations/NAME.json.
 */
public abstract class BaseAssets implements Disposable {
	public final AudioStream audioStream = new AudioStream();
	protected final Resolution resolution;
	private final Array<TextureAtlas> atlases = new Array<TextureAtlas>();
	private final Array<FontResource> fonts = new Array<FontResource>();
	private final Array<SoundResource> sounds = new Array<SoundResource>();

	public BaseAssets (Resolution resolution) {
		this.resolution = resolution;
	}

	protected AtlasResource loadAtlas (String name) {
		TextureAtlas atlas = new TextureAtlas(file("textures/" + resolution.name + "/" + baseName(name) + "/", name, ".atlas"));
		atlases.add(atlas);
		return new AtlasResource(atlas, resolution.getScale());
	}

	protected FontResource loadFont (String id, String region, AtlasResource atlas) {
		FontResource font = new FontResource(file("textures/" + resolution.name + "/fonts/", id, ".fnt"), atlas.getAtlas().findRegion(region),
				resolution.getScale());
		fonts.add(font);
		return font;
	}

	protected SoundResource loadSound (String id) {
		return loadSound(id, 1);
	}

	protected SoundResource loadSound (String id, float volume) {
		SoundResource sound = new SoundResource(Gdx.audio.newSound(file("sounds/", id, ".wav")), volume, audioStream);
		sounds.add(sound);
		return sound;
	}

	protected StreamedAudioResource loadMusic (String id, float volume) {
		return stream(file("music/", id, ".wav"), volume, true);
	}

	protected StreamedAudioResource loadStreamedSound (String id) {
		return stream(file("sounds/", id, ".wav"), 1, false);
	}

	protected SkeletonResource loadSkeleton (String id, AtlasResource atlas, Resolution resolution) {
		SkeletonJson json = new SkeletonJson(atlas.getAtlas());
		json.setScale(resolution.getScale());
		return new SkeletonResource(json.readSkeletonData(file("animations/", id, ".json")));
	}

	private StreamedAudioResource stream (FileHandle file, float volume, boolean isMusic) {
		StreamedAudioResource stream = new StreamedAudioResource(Gdx.audio.newMusic(file), volume, isMusic, audioStream);
		audioStream.streams.add(stream);
		return stream;
	}

	/** The file of an asset id: its name before the first dot, in the folder, with the extension. */
	private static FileHandle file (String folder, String id, String extension) {
		return Gdx.files.internal(folder + baseName(id) + extension);
	}

	/** An asset id's name before its first dot, without the tags. */
	private static String baseName (String id) {
		int dot = id.indexOf('.');
		return dot < 0 ? id : id.substring(0, dot);
	}

	@Override
	public void dispose () {
		for (StreamedAudioResource stream : audioStream.streams)
			stream.dispose();
		for (SoundResource sound : sounds)
			sound.dispose();
		for (FontResource font : fonts)
			font.dispose();
		for (TextureAtlas atlas : atlases)
			atlas.dispose();
	}
}
