/*
 * Loads and owns the game's texture atlases, bitmap fonts, Spine skeletons and audio clips,
 * choosing atlas and font files by the resolution's name and scaling regions and fonts by that
 * resolution's scale. The constructor opens the four atlases first, then passes one RegionFetcher
 * to the inner texture groups in turn, switching its atlas between groups. Each group fills its
 * public final fields once, and the rest of the program reads those fields directly. The inner
 * classes are non-static and read the outer atlas fields, so they can only be built after those
 * fields are assigned. dispose frees the fonts, atlases and both audio groups, after which none of
 * the fields may be used.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.meltevel.battlegame.game.Direction;
import com.meltevel.utils.RegionFetcher;
import com.meltevel.utils.Resolution;
import com.meltevel.utils.SkeletonPool;
import com.meltevel.utils.TextureRegionExt;

/**
 * Implements libGDX Disposable because textures and audio hold native resources that garbage
 * collection does not free. Construct it on the thread that owns the GL context, since
 * TextureAtlas uploads its page textures while loading.
 */
public final class Assets implements Disposable {
	/**
	 * Each atlas is loaded from textures/<resolution name>/<Folder>/<Folder>.atlas. They are kept
	 * privately so that dispose can free them and the inner groups can point the fetcher at them.
	 */
	private final TextureAtlas blockAtlas;
	private final TextureAtlas backgroundsAtlas;
	private final TextureAtlas gameAtlas;
	private final TextureAtlas otherAtlas;

	/**
	 * Taken straight from the block atlas without going through the fetcher, so no resolution
	 * scale is applied to it here.
	 */
	public final TextureRegionExt block;

	public final Backgrounds backgrounds;
	public final Shared shared;
	public final Gameplay gameplay;
	public final GameplayUi gameplayUi;
	public final Icons icons;
	public final GameOver gameOver;
	public final Armory armory;
	public final Menu menu;
	public final Multiplayer multiplayer;
	public final Shop shop;
	public final Settings settings;

	/**
	 * The glyph pages for these fonts are regions inside gameAtlas, so the fonts stay drawable
	 * only while gameAtlas has not been disposed.
	 */
	public final BitmapFont fontLarge;
	public final BitmapFont fontSmall;
	public final BitmapFont fontFancySmall;

	public final Musics music;
	public final Sounds sounds;

	public Assets(final Resolution resolution) {
		// With Resolution.XHDPI, the path becomes textures/ plus that constant's name plus
		// /Block/Block.atlas, so every resolution needs its own copy of all four atlas folders.
		blockAtlas = new TextureAtlas(Gdx.files.internal("textures/" + resolution.name + "/Block/Block.atlas"));
		backgroundsAtlas = new TextureAtlas(Gdx.files.internal("textures/" + resolution.name
						+ "/Backgrounds/Backgrounds.atlas"));
		gameAtlas = new TextureAtlas(Gdx.files.internal("textures/" + resolution.name + "/Game/Game.atlas"));
		otherAtlas = new TextureAtlas(Gdx.files.internal("textures/" + resolution.name + "/Other/Other.atlas"));

		block = new TextureRegionExt(blockAtlas.findRegion("Block"));

		// A single fetcher serves all the texture groups. It keeps the atlas and scale that were
		// set last, so each setAtlas call decides which atlas the following fetch calls search for
		// names.
		final RegionFetcher fetcher = new RegionFetcher();
		fetcher.setAtlas(backgroundsAtlas);
		// The scale is set once from the resolution and stays in place for all the groups.
		// GameplayUi derives its reduced sizes from it through getScale.
		fetcher.setScale(resolution.getScale());

		/* Backgrounds atlas. */
		backgrounds = new Backgrounds(fetcher);

		/* Game atlas. */
		fetcher.setAtlas(gameAtlas);
		// Backgrounds leaves the fetcher pointing at otherAtlas, so the switch to gameAtlas must
		// happen before this line. None of the groups built from here on calls setAtlas, so all of
		// them read the game atlas.
		shared = new Shared(fetcher);
		gameplay = new Gameplay(fetcher);
		gameplayUi = new GameplayUi(fetcher);
		icons = new Icons(fetcher);
		gameOver = new GameOver(fetcher);
		armory = new Armory(fetcher);
		menu = new Menu(fetcher);
		multiplayer = new Multiplayer(fetcher);
		shop = new Shop(fetcher);
		settings = new Settings(fetcher);

		// Each .fnt file comes from fonts/<resolution name>/ and is paired with the region of the
		// same name in the game atlas, rather than with a separate image file.
		fontLarge = new BitmapFont(Gdx.files.internal("fonts/" + resolution.name + "/largefont.fnt"),
						gameAtlas.findRegion("largefont"));
		fontSmall = new BitmapFont(Gdx.files.internal("fonts/" + resolution.name + "/smallfont.fnt"),
						gameAtlas.findRegion("smallfont"));
		fontFancySmall = new BitmapFont(Gdx.files.internal("fonts/" + resolution.name + "/fancysmall.fnt"),
						gameAtlas.findRegion("fancysmall"));

		// Fonts get the same factor that was given to the fetcher, so text scales by the same
		// amount as the fetched regions when the resolution changes.
		fontLarge.setScale(resolution.getScale());
		fontSmall.setScale(resolution.getScale());
		fontFancySmall.setScale(resolution.getScale());

		// Audio does not depend on resolution: both groups load from fixed music/ and sounds/
		// paths.
		music = new Musics();
		sounds = new Sounds();
	}

	@Override
	public void dispose() {
		fontLarge.dispose();
		fontSmall.dispose();
		fontFancySmall.dispose();

		otherAtlas.dispose();
		backgroundsAtlas.dispose();
		gameAtlas.dispose();
		blockAtlas.dispose();

		music.dispose();
		sounds.dispose();
	}

	/**
	 * Regions used outside a single group. Each category button comes as a plain region and a
	 * Selected region, and all of them are read from the game atlas at the resolution scale.
	 */
	public final class Shared {
		public final TextureRegionExt cloudButton;
		public final TextureRegionExt invitationsOnButton;
		public final TextureRegionExt invitationsOffButton;
		public final TextureRegionExt quantityBox;

		public final TextureRegionExt bodyButton;
		public final TextureRegionExt bodyButtonSelected;
		public final TextureRegionExt hatButton;
		public final TextureRegionExt hatButtonSelected;
		public final TextureRegionExt gunButton;
		public final TextureRegionExt gunButtonSelected;
		public final TextureRegionExt powersButton;
		public final TextureRegionExt powersButtonSelected;

		public final TextureRegionExt goldIcon;
		public final TextureRegionExt shootIcon;
		public final TextureRegionExt lifeIcon;
		public final TextureRegionExt powerIcon;
		public final TextureRegionExt backButton;

		/**
		 * Private, so only the Assets constructor can create this group. Field names do not match
		 * atlas names, for example bodyButton reads HerosButton and quantityBox reads
		 * ArmoryQuantityBar.
		 */
		private Shared(final RegionFetcher fetcher) {
			cloudButton = fetcher.fetch("CloudIcon");
			invitationsOnButton = fetcher.fetch("FriendsYes");
			invitationsOffButton = fetcher.fetch("FriendsNo");
			quantityBox = fetcher.fetch("ArmoryQuantityBar");

			bodyButton = fetcher.fetch("HerosButton");
			bodyButtonSelected = fetcher.fetch("HerosButtonSelected");
			hatButton = fetcher.fetch("DecorationsButton");
			hatButtonSelected = fetcher.fetch("DecorationsButtonSelected");
			gunButton = fetcher.fetch("GunsButton");
			gunButtonSelected = fetcher.fetch("GunsButtonSelected");
			powersButton = fetcher.fetch("PowersButton");
			powersButtonSelected = fetcher.fetch("PowersButtonSelected");

			goldIcon = fetcher.fetch("Gold");
			shootIcon = fetcher.fetch("ShootIcon");
			lifeIcon = fetcher.fetch("LifeIcon");
			powerIcon = fetcher.fetch("PowerIcon");
			backButton = fetcher.fetch("BackButton");
		}
	}

	/**
	 * Reads from two atlases: gameBackground and connectionBackground come from the backgrounds
	 * atlas, while menuBackground and glow come from the other atlas.
	 */
	public final class Backgrounds {
		public final TextureRegionExt gameBackground;
		public final TextureRegionExt connectionBackground;
		public final TextureRegionExt menuBackground;

		public final TextureRegionExt glow;

		private Backgrounds(final RegionFetcher fetcher) {
			// Sets its own starting atlas instead of relying on whatever the caller left in the
			// fetcher.
			fetcher.setAtlas(backgroundsAtlas);

			gameBackground = fetcher.fetch("GameplayBackground2");
			connectionBackground = fetcher.fetch("MeniuBackground");

			// From this line the fetcher stays on otherAtlas until the caller switches it again,
			// which is why the Assets constructor resets it afterward.
			fetcher.setAtlas(otherAtlas);

			menuBackground = fetcher.fetch("GameplayBackground");

			glow = fetcher.fetch("Glow");
		}
	}

	/**
	 * Holds the match's textures together with parsed Spine data. Each SkeletonPool is built
	 * around one parsed SkeletonData, and the Animation fields are looked up by name from that
	 * same data.
	 */
	public final class Gameplay {
		public final TextureRegionExt[] gunFires;
		public final TextureRegionExt[] tiles;
		public final Animation[] waitingAnimations;
		public final Animation[] gunAnimations;
		public final TextureRegionExt playerShadow;
		public final TextureRegionExt stoneItem;
		public final TextureRegionExt tilesBackground;
		public final TextureRegionExt destroyedTile;
		public final SkeletonPool[] powerUpPools;
		public final Animation[] powerUpAnimations;

		public final SkeletonPool poisonEffectPool;
		public final Animation poisonAnimation;

		public final Animation angelAnimation;

		public final SkeletonData connectingSkeleton;
		public final com.esotericsoftware.spine.Animation connectingAnimation;

		public final SkeletonPool playerAppearancePool;
		public final SkeletonPool bloodEffectPool;
		public final SkeletonPool angelEffectPool;


		public final Animation deathAnimation;
		public final Animation hitAnimation;
		public final Animation jumpAnimation;
		public final Animation fallAnimation;


		public final Animation bloodHitAnimation;
		public final Animation bloodDeadAnimation;

		/**
		 * Private constructor. It must run after the fetcher is set to gameAtlas, because the
		 * SkeletonJson created below reads attachments from gameAtlas directly.
		 */
		private Gameplay(final RegionFetcher fetcher) {
			// Atlas names are 1-based while slots are 0-based: gunFires[0] holds Fire1 and
			// gunFires[4] holds Fire5. The tiles loop works the same way, from Tile1 to Tile7.
			gunFires = new TextureRegionExt[5];
			for (int i = 0; i < gunFires.length; i++) {
				gunFires[i] = fetcher.fetch("Fire" + (i + 1));
			}

			tiles = new TextureRegionExt[7];
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = fetcher.fetch("Tile" + (i + 1));
			}

			waitingAnimations = new Animation[2];
			gunAnimations = new Animation[5];
			powerUpPools = new SkeletonPool[6];
			// Sized from powerUpPools so that slot i in both arrays comes from the same file, for
			// example slot 2 from Power3.json.
			powerUpAnimations = new Animation[powerUpPools.length];

			playerShadow = fetcher.fetch("Shadow");
			stoneItem = fetcher.fetch("Stone");
			tilesBackground = fetcher.fetch("TilesBackground");
			destroyedTile = fetcher.fetch("TileDestruction");

			// Skeleton data is scaled by the fixed XHDPI factor, not by the resolution passed to
			// Assets, so skeleton sizes do not follow the chosen texture set. Attachments are
			// resolved against the game atlas.
			final SkeletonJson skeletonJson = new SkeletonJson(gameAtlas);
			skeletonJson.setScale(Resolution.XHDPI.getScale());

			// This is the player rig. Its waiting, gun, hit, death and jump animations are looked
			// up by name further down, after its pool is created.
			final SkeletonData playerAppearance =
							skeletonJson.readSkeletonData(Gdx.files.internal("animations/MainAnimations.json"));

			skeletonJson.setScale(Resolution.XHDPI.getScale());

			final SkeletonData poisonEffect =
							skeletonJson.readSkeletonData(Gdx.files.internal("animations/PoisonRadiation.json"));

			poisonEffectPool = new SkeletonPool(poisonEffect);
			// Spine's findAnimation returns null when no animation has that name, so a renamed
			// animation in the JSON leaves this field null instead of failing here.
			poisonAnimation = poisonEffect.findAnimation("animation");

			final SkeletonData bloodEffect =
							skeletonJson.readSkeletonData(Gdx.files.internal("animations/HitDead.json"));

			final SkeletonData angelEffect =
							skeletonJson.readSkeletonData(Gdx.files.internal("animations/DeadAngel.json"));

			angelAnimation = angelEffect.findAnimation("animation");

			// The only skeleton in this group exposed as raw SkeletonData rather than wrapped in a
			// SkeletonPool.
			connectingSkeleton = skeletonJson.readSkeletonData(Gdx.files.internal("animations/Connection.json"));
			connectingAnimation = connectingSkeleton.findAnimation("animation");


			// Reads Power1.json through Power6.json, and in each file looks up the animation named
			// animation.
			for (int i = 0; i < powerUpPools.length; i++) {
				final SkeletonData powerUpSkeleton =
								skeletonJson.readSkeletonData(Gdx.files.internal("animations/Power" + (i + 1)
												+ ".json"));
				final Animation animation = powerUpSkeleton.findAnimation("animation");

				powerUpPools[i] = new SkeletonPool(powerUpSkeleton);
				powerUpAnimations[i] = animation;
			}

			playerAppearancePool = new SkeletonPool(playerAppearance);
			bloodEffectPool = new SkeletonPool(bloodEffect);
			angelEffectPool = new SkeletonPool(angelEffect);

			// waitingAnimations[0] is Waiting1 and waitingAnimations[1] is Waiting2.
			for (int i = 0; i < waitingAnimations.length; i++) {
				waitingAnimations[i] = playerAppearance.findAnimation("Waiting" + (i + 1));
			}

			deathAnimation = playerAppearance.findAnimation("HeroDead");
			hitAnimation = playerAppearance.findAnimation("HeroHit");
			// The two phases of one jump are stored separately: Jump1 as the rise and Jump2 as the
			// fall.
			jumpAnimation = playerAppearance.findAnimation("Jump1");
			fallAnimation = playerAppearance.findAnimation("Jump2");

			// The same 1-based naming again: gunAnimations[0] is Gun1 and gunAnimations[4] is
			// Gun5.
			for (int i = 0; i < gunAnimations.length; i++) {
				gunAnimations[i] = playerAppearance.findAnimation("Gun" + (i + 1));
			}

			// The name Hit 1 contains a space and must match the JSON exactly, or findAnimation
			// returns null.
			bloodHitAnimation = bloodEffect.findAnimation("Hit 1");
			bloodDeadAnimation = bloodEffect.findAnimation("Dead");
		}
	}

	/**
	 * In-match interface regions. Names with Config.strings appended, such as Victory followed by
	 * that value, pick a text variant according to that config field, while the other names are
	 * fixed.
	 */
	public final class GameplayUi {
		public final TextureRegionExt shieldIndicator;

		public final TextureRegionExt victoryText;
		public final TextureRegionExt drawText;
		public final TextureRegionExt defeatText;
		public final TextureRegionExt defeatImage;
		public final TextureRegionExt drawImage;
		public final TextureRegionExt victorytImage;

		public final TextureRegionExt[] movementArrows;
		public final TextureRegionExt actionText;
		public final TextureRegionExt countdownReadyText;
		public final TextureRegionExt countdownSetText;
		public final TextureRegionExt countdownGoText;

		public final TextureRegionExt choiceStroke;
		public final TextureRegionExt choiceQuantityBox;
		public final TextureRegionExt iconHighlight;

		public final TextureRegionExt actionStroke;
		public final TextureRegionExt unselectedActionBackground;
		public final TextureRegionExt removeActionIndicator;

		public final TextureRegionExt actionNumber1;
		public final TextureRegionExt actionNumber2;
		public final TextureRegionExt actionNumber3;
		public final TextureRegionExt topBar;

		public final TextureRegionExt roundBoxStroke;
		public final TextureRegionExt roundBox;
		public final TextureRegionExt playerBar;
		public final TextureRegionExt playerBarFill;
		public final TextureRegionExt gameOverGlow;
		public final TextureRegionExt playerBarGlow;
		public final TextureRegionExt messageBox;
		public final TextureRegionExt messageBoxYesButton;
		public final TextureRegionExt messageBoxNoButton;
		public final TextureRegionExt notificationBox;
		public final TextureRegionExt exitButton;
		public final TextureRegionExt tutorialButton;
		public final TextureRegionExt dot;
		public final TextureRegionExt checkButton;

		public final TextureRegionExt tutorialClickHand;
		public final TextureRegionExt tutorialRoundBoxGlow;
		public final TextureRegionExt tutorialCheckButtonGlow;
		public final TextureRegionExt tutorialActionGlow;
		public final TextureRegionExt tutorialSelectTileGlow;
		public final TextureRegionExt tutorialNextButton;
		public final TextureRegionExt tutorialPlayButton;
		public final TextureRegionExt movementTile;

		private GameplayUi(final RegionFetcher fetcher) {
			final SkeletonJson skeletonJson = new SkeletonJson(gameAtlas);
			skeletonJson.setScale(Resolution.XHDPI.getScale());

			shieldIndicator = fetcher.fetch("Power7-2");

			victoryText = fetcher.fetch("Victory" + Config.strings);
			drawText = fetcher.fetch("Draw" + Config.strings);
			defeatText = fetcher.fetch("Defeat" + Config.strings);
			defeatImage = fetcher.fetch("DefeatImage");
			drawImage = fetcher.fetch("DrawImage");
			victorytImage = fetcher.fetch("VictorytImage");
			actionText = fetcher.fetch("Action" + Config.strings);

			countdownReadyText = fetcher.fetch("Ready" + Config.strings);
			countdownSetText = fetcher.fetch("Set" + Config.strings);
			countdownGoText = fetcher.fetch("Go" + Config.strings);

			choiceStroke = fetcher.fetch("IconStroke");
			choiceQuantityBox = fetcher.fetch("QuantityBox");
			iconHighlight = fetcher.fetch("IconHighlight");

			actionStroke = fetcher.fetch("UnselectedActionStroke");
			unselectedActionBackground = fetcher.fetch("UnselectedAction");
			removeActionIndicator = fetcher.fetch("UnselectedActionIndicator");

			actionNumber1 = fetcher.fetch("GamePlayItemChoiseBoxNumber1");
			actionNumber2 = fetcher.fetch("GamePlayItemChoiseBoxNumber2");
			actionNumber3 = fetcher.fetch("GamePlayItemChoiseBoxNumber3");

			topBar = fetcher.fetch("TopBar");
			// These two are fetched at 0.8 of the current scale, so a fetcher scale of 1.5 gives
			// 1.2. The stroke and the box use the same factor, so the outline keeps matching its
			// fill.
			roundBoxStroke = fetcher.fetch("TimeRoundBoxStroke", fetcher.getScale() * 0.8f);
			roundBox = fetcher.fetch("TimeRoundBox", fetcher.getScale() * 0.8f);
			playerBar = fetcher.fetch("PlayerBar");
			playerBarFill = fetcher.fetch("PlayerBarFill");
			gameOverGlow = fetcher.fetch("GameOverGlow");
			playerBarGlow = fetcher.fetch("BarGlow");
			messageBox = fetcher.fetch("MessageBox");
			messageBoxYesButton = fetcher.fetch("MessageBoxYes" + Config.strings);
			messageBoxNoButton = fetcher.fetch("MessageBoxNo" + Config.strings);
			notificationBox = fetcher.fetch("NotificationBox");
			exitButton = fetcher.fetch("ExitButton");
			tutorialButton = fetcher.fetch("TutorialButton");
			dot = fetcher.fetch("Circle");
			checkButton = fetcher.fetch("CheckButton");

			tutorialClickHand = fetcher.fetch("Click");
			tutorialRoundBoxGlow = fetcher.fetch("TimeRoundBoxGlow");
			tutorialCheckButtonGlow = fetcher.fetch("CheckButtonGlow");
			tutorialActionGlow = fetcher.fetch("TutorialActionGlow");
			tutorialSelectTileGlow = fetcher.fetch("SelectTileGlow");
			tutorialNextButton = fetcher.fetch("TutorialNextButton" + Config.strings);
			tutorialPlayButton = fetcher.fetch("TutorialPlayButton" + Config.strings);

			// Slots are filled by Direction.index rather than by position. The four Direction
			// constants used must map to distinct indices from 0 to 3; otherwise a slot stays null
			// or the write throws.
			movementArrows = new TextureRegionExt[4];
			movementArrows[Direction.DOWN.index] = fetcher.fetch("ArrowDown");
			movementArrows[Direction.UP.index] = fetcher.fetch("ArrowUp");
			movementArrows[Direction.LEFT.index] = fetcher.fetch("ArrowLeft");
			movementArrows[Direction.RIGHT.index] = fetcher.fetch("ArrowRight");

			movementTile = fetcher.fetch("SelectTile");
		}
	}

	/**
	 * Labels and buttons for the result screen. The constructor is public, but creating it still
	 * needs an enclosing Assets instance, and it reads whichever atlas the passed fetcher
	 * currently holds.
	 */
	public final class GameOver {
		public final TextureRegionExt damages;
		public final TextureRegionExt earned;
		public final TextureRegionExt hits;
		public final TextureRegionExt localGlow;

		public final TextureRegionExt continueButton;
		public final TextureRegionExt shareButton;
		public final TextureRegionExt leaderboardButton;

		public GameOver(final RegionFetcher fetcher) {
			damages = fetcher.fetch("Damages" + Config.strings);
			earned = fetcher.fetch("Earned" + Config.strings);
			hits = fetcher.fetch("Hits" + Config.strings);
			localGlow = fetcher.fetch("LocalHighlight");

			continueButton = fetcher.fetch("Continue" + Config.strings);
			shareButton = fetcher.fetch("Share");
			leaderboardButton = fetcher.fetch("Leaderboard");
		}
	}

	/**
	 * Main-menu regions. Only the two play buttons and the sign-out button use the Config.strings
	 * suffix.
	 */
	public final class Menu {
		public final TextureRegionExt multiplayerButton;
		public final TextureRegionExt singleplayerButton;
		public final TextureRegionExt settingsButton;
		public final TextureRegionExt shareButton;
		public final TextureRegionExt rateButton;
		public final TextureRegionExt leaderboardsButton;
		public final TextureRegionExt logo;
		public final TextureRegionExt signOutButton;

		public Menu(final RegionFetcher fetcher) {
			multiplayerButton = fetcher.fetch("MenuMultiplayer" + Config.strings);
			singleplayerButton = fetcher.fetch("MenuSinglePlayer" + Config.strings);
			settingsButton = fetcher.fetch("MenuOptions");
			shareButton = fetcher.fetch("MenuShare");
			rateButton = fetcher.fetch("MenuRate");
			leaderboardsButton = fetcher.fetch("MenuLeaderboard");
			logo = fetcher.fetch("Logo");
			signOutButton = fetcher.fetch("SignoutButton" + Config.strings);
		}
	}

	/**
	 * Buy and owned states are separate suffixed regions, so each text state is its own image.
	 */
	public final class Shop {
		public final TextureRegionExt buyButton;
		public final TextureRegionExt container;
		public final TextureRegionExt ownedButton;
		public final TextureRegionExt activeIcon;

		public Shop(final RegionFetcher fetcher) {
			buyButton = fetcher.fetch("BuyButton" + Config.strings);
			container = fetcher.fetch("ShopBox");
			ownedButton = fetcher.fetch("OwnedButton" + Config.strings);
			activeIcon = fetcher.fetch("ActiveIcon");
		}
	}

	/**
	 * Every field here carries the Config.strings suffix, including the on and off states for
	 * sounds and music.
	 */
	public final class Settings {
		public final TextureRegionExt soundsOff;
		public final TextureRegionExt soundsOn;
		public final TextureRegionExt musicOff;
		public final TextureRegionExt musicOn;
		public final TextureRegionExt title;

		public Settings(final RegionFetcher fetcher) {
			soundsOff = fetcher.fetch("SoundsOff" + Config.strings);
			soundsOn = fetcher.fetch("SoundsOn" + Config.strings);
			musicOff = fetcher.fetch("MusicOff" + Config.strings);
			musicOn = fetcher.fetch("MusicOn" + Config.strings);
			title = fetcher.fetch("Settings" + Config.strings);
		}
	}

	/**
	 * The names 1vs1 and 2vs2 start with digits and are still joined with the Config.strings
	 * suffix.
	 */
	public final class Multiplayer {
		public final TextureRegionExt quickPlayButton;
		public final TextureRegionExt customPlayButton;
		public final TextureRegionExt vs1Button;
		public final TextureRegionExt vs2Button;

		public Multiplayer(final RegionFetcher fetcher) {
			quickPlayButton = fetcher.fetch("QuickPlay" + Config.strings);
			customPlayButton = fetcher.fetch("Custom" + Config.strings);
			vs1Button = fetcher.fetch("1vs1" + Config.strings);
			vs2Button = fetcher.fetch("2vs2" + Config.strings);
		}
	}

	/**
	 * Fixed-size icon sets: six hero, six power, nine decoration, five gun and four movement
	 * icons. The numbered loops start at 1, so heroIcons[5] holds HeroIcon6 and decorationIcons[8]
	 * holds DecoIcon9.
	 */
	public final class Icons {
		public final TextureRegionExt[] heroIcons;
		public final TextureRegionExt[] powerIcons;
		public final TextureRegionExt[] decorationIcons;
		public final TextureRegionExt[] gunIcons;
		public final TextureRegionExt[] movementIcons;
		public final TextureRegionExt empty;
		public final TextureRegionExt death;
		public final TextureRegionExt lock;

		private Icons(final RegionFetcher fetcher) {
			heroIcons = new TextureRegionExt[6];
			powerIcons = new TextureRegionExt[6];
			decorationIcons = new TextureRegionExt[9];
			gunIcons = new TextureRegionExt[5];
			movementIcons = new TextureRegionExt[4];

			empty = fetcher.fetch("EmptyIcon");
			death = fetcher.fetch("DeathIcon");
			lock = fetcher.fetch("LockIcon");

			for (int i = 0; i < heroIcons.length; i++) {
				heroIcons[i] = fetcher.fetch("HeroIcon" + (i + 1));
			}
			for (int i = 0; i < powerIcons.length; i++) {
				powerIcons[i] = fetcher.fetch("PowerIcon" + (i + 1));
			}
			for (int i = 0; i < decorationIcons.length; i++) {
				decorationIcons[i] = fetcher.fetch("DecoIcon" + (i + 1));
			}
			for (int i = 0; i < gunIcons.length; i++) {
				gunIcons[i] = fetcher.fetch("GunIcon" + (i + 1));
			}

			// These are written in a different order than movementArrows, which has no effect
			// because each slot is addressed by Direction.index.
			movementIcons[Direction.DOWN.index] = fetcher.fetch("MoveDownIcon");
			movementIcons[Direction.LEFT.index] = fetcher.fetch("MoveLeftIcon");
			movementIcons[Direction.UP.index] = fetcher.fetch("MoveUpIcon");
			movementIcons[Direction.RIGHT.index] = fetcher.fetch("MoveRightIcon");
		}
	}

	/**
	 * Armory screen regions. Only goButton uses the Config.strings suffix.
	 */
	public final class Armory {
		public final TextureRegionExt heroBox;
		public final TextureRegionExt goButton;
		public final TextureRegionExt shopButton;
		public final TextureRegionExt missChance;

		public Armory(final RegionFetcher fetcher) {
			heroBox = fetcher.fetch("HeroBox");
			goButton = fetcher.fetch("GoButton" + Config.strings);
			shopButton = fetcher.fetch("ShopButton");
			missChance = fetcher.fetch("MissChance");
		}
	}

	/**
	 * Two background tracks that libGDX streams instead of loading fully. Both are set to loop
	 * when created, so playback repeats until it is stopped.
	 */
	public final class Musics implements Disposable {
		public final Music gameMusic;
		public final Music menuMusic;

		public Musics() {
			gameMusic = Gdx.audio.newMusic(Gdx.files.internal("music/GameMusic.mp3"));
			gameMusic.setLooping(true);

			menuMusic = Gdx.audio.newMusic(Gdx.files.internal("music/MenuMusic.mp3"));
			menuMusic.setLooping(true);
		}

		@Override
		public void dispose() {
			gameMusic.dispose();
			menuMusic.dispose();
		}
	}

	/**
	 * Short effects are loaded as Sound and kept in memory. tick is the one clip loaded as Music,
	 * which gives it a single playback that can be paused or stopped.
	 */
	public final class Sounds implements Disposable {
		public final Sound[] gunShots;
		public final Music tick;
		public final Sound click;
		public final Sound death;
		public final Sound healing;
		public final Sound hit;
		public final Sound invisibility;
		public final Sound nuke;
		public final Sound poison;
		public final Sound shield;
		public final Sound tileDestroy;
		public final Sound actionSelect;
		public final Sound block;
		public final Sound actionCancel;
		public final Sound coins;
		public final Sound exitTable;
		public final Sound heal;
		public final Sound jump;
		public final Sound land;
		public final Sound miss;
		public final Sound notification;
		public final Sound message;
		public final Sound countdown;
		public final Sound go;

		public Sounds() {
			// Five slots addressed by Gun.index. The five Gun constants used must cover indices 0
			// to 4 exactly, because dispose walks the whole array and would hit a null slot
			// otherwise.
			gunShots = new Sound[5];

			gunShots[Gun.AK47.index] = Gdx.audio.newSound(Gdx.files.internal("sounds/Ak47.mp3"));
			gunShots[Gun.Pistol.index] = Gdx.audio.newSound(Gdx.files.internal("sounds/Pistol.mp3"));
			gunShots[Gun.RPG.index] = Gdx.audio.newSound(Gdx.files.internal("sounds/Rpg.mp3"));
			gunShots[Gun.Shotgun.index] = Gdx.audio.newSound(Gdx.files.internal("sounds/Shotgun.mp3"));
			gunShots[Gun.Uzi.index] = Gdx.audio.newSound(Gdx.files.internal("sounds/Uzi.mp3"));

			tick = Gdx.audio.newMusic(Gdx.files.internal("sounds/Tick.mp3"));
			click = Gdx.audio.newSound(Gdx.files.internal("sounds/Click.mp3"));
			death = Gdx.audio.newSound(Gdx.files.internal("sounds/Dead.mp3"));
			healing = Gdx.audio.newSound(Gdx.files.internal("sounds/Healing.mp3"));
			hit = Gdx.audio.newSound(Gdx.files.internal("sounds/Hit.mp3"));
			invisibility = Gdx.audio.newSound(Gdx.files.internal("sounds/Invisibility.mp3"));
			nuke = Gdx.audio.newSound(Gdx.files.internal("sounds/Nuclear.mp3"));
			poison = Gdx.audio.newSound(Gdx.files.internal("sounds/Poison.mp3"));
			shield = Gdx.audio.newSound(Gdx.files.internal("sounds/Protection.mp3"));
			tileDestroy = Gdx.audio.newSound(Gdx.files.internal("sounds/TileDestroy.mp3"));
			actionSelect = Gdx.audio.newSound(Gdx.files.internal("sounds/ActionSelect.mp3"));
			block = Gdx.audio.newSound(Gdx.files.internal("sounds/Block.mp3"));
			actionCancel = Gdx.audio.newSound(Gdx.files.internal("sounds/Cancel.mp3"));
			coins = Gdx.audio.newSound(Gdx.files.internal("sounds/Coins.mp3"));
			exitTable = Gdx.audio.newSound(Gdx.files.internal("sounds/ExitTable.mp3"));
			heal = Gdx.audio.newSound(Gdx.files.internal("sounds/Heal.mp3"));
			jump = Gdx.audio.newSound(Gdx.files.internal("sounds/Jump.mp3"));
			land = Gdx.audio.newSound(Gdx.files.internal("sounds/Land.mp3"));
			miss = Gdx.audio.newSound(Gdx.files.internal("sounds/Miss.mp3"));
			notification = Gdx.audio.newSound(Gdx.files.internal("sounds/Notification.mp3"));
			message = Gdx.audio.newSound(Gdx.files.internal("sounds/Message.mp3"));
			countdown = Gdx.audio.newSound(Gdx.files.internal("sounds/Countdown.mp3"));
			go = Gdx.audio.newSound(Gdx.files.internal("sounds/Go.mp3"));
		}

		@Override
		public void dispose() {
			for (final Sound gunShot : gunShots) {
				gunShot.dispose();
			}

			message.dispose();
			tick.dispose();
			click.dispose();
			death.dispose();
			healing.dispose();
			hit.dispose();
			invisibility.dispose();
			nuke.dispose();
			poison.dispose();
			shield.dispose();
			tileDestroy.dispose();
			actionSelect.dispose();
			block.dispose();
			actionCancel.dispose();
			coins.dispose();
			exitTable.dispose();
			heal.dispose();
			jump.dispose();
			land.dispose();
			miss.dispose();
			notification.dispose();
			countdown.dispose();
			go.dispose();
		}
	}
}
