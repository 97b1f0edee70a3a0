/*
 * Declares the game's image regions, fonts, sounds, music and Spine skeletal animations as final
 * fields, each filled by a loader call inherited from BaseAssets while an instance is being built.
 * Java runs these initializers in textual order after the base constructor returns. So the four
 * atlases load first, the regions are then looked up in them by name, and the fonts and skeletons
 * reuse GameAtlas. The animations are then taken from skeletons loaded just before them. Every
 * asset is resolved at construction time and nothing here loads later on demand.
 */
package galmetia.resources;

import com.esotericsoftware.spine.Animation;

/**
 * Being abstract, this class only gets built through a subclass, and that subclass's super call is
 * what sets off every loader below. The atlases are protected because only the lookups here and in
 * subclasses need them. Regions, fonts, sounds, music and animations are public for the rest of
 * the game. BackgroundsAtlas and BlockAtlas each supply one region, OtherAtlas supplies two, and
 * GameAtlas supplies the rest plus the fonts and skeletons. Each name string repeats the values
 * passed beside it. For sounds and music, the ".volume(x)" suffix matches the float argument in
 * every call: "ak47.volume(0.3f)" goes with 0.3f and "menu.volume(0.2f)" goes with 0.2f. Each
 * skeleton name repeats Resolution.XHDPI and the Game atlas it is given, and each font name
 * repeats "atlas(Game)". Changing only the string or only the argument breaks that agreement.
 * tickSound is the one streamed sound, loaded with no volume argument.
 */
public abstract class RAssets extends BaseAssets{

	/**
	 * The resolution goes straight to the base constructor. That constructor finishes before any
	 * field initializer in this class runs, so whatever it stores is already in place when
	 * loadAtlas and the other loaders are called. The initializers then run in this order:
	 * atlases, regions, fonts, sounds, music, the streamed sound, skeletons, animations.
	 */
	public RAssets(Resolution resolution) {
		// Java requires super to be the first statement, and the compiler places every field
		// initializer right after it, so this body does no other work. If any loader or lookup
		// throws, the exception leaves this constructor and no instance is produced.
		super(resolution);
	}
	
	//Атласы
	
	protected final AtlasResource
		BackgroundsAtlas = loadAtlas("Backgrounds"),
		BlockAtlas = loadAtlas("Block"),
		GameAtlas = loadAtlas("Game"),
		OtherAtlas = loadAtlas("Other");
	
	//Изображения
	
	public final TextureRegionExt
		gameplayBackgroundRegion = BackgroundsAtlas.find("gameplayBackground"),
		blockRegion = BlockAtlas.find("block"),
		blood1Region = GameAtlas.find("Blood1"),
		blood10Region = GameAtlas.find("Blood10"),
		blood11Region = GameAtlas.find("Blood11"),
		blood12Region = GameAtlas.find("Blood12"),
		blood13Region = GameAtlas.find("Blood13"),
		blood14Region = GameAtlas.find("Blood14"),
		blood15Region = GameAtlas.find("Blood15"),
		blood2Region = GameAtlas.find("Blood2"),
		blood3Region = GameAtlas.find("Blood3"),
		blood4Region = GameAtlas.find("Blood4"),
		blood5Region = GameAtlas.find("Blood5"),
		blood8Region = GameAtlas.find("Blood8"),
		blood9Region = GameAtlas.find("Blood9"),
		bulletRegion = GameAtlas.find("Bullet"),
		connecting1Region = GameAtlas.find("Connecting1"),
		connecting2Region = GameAtlas.find("Connecting2"),
		connecting3Region = GameAtlas.find("Connecting3"),
		connecting4Region = GameAtlas.find("Connecting4"),
		connecting5Region = GameAtlas.find("Connecting5"),
		connecting6Region = GameAtlas.find("Connecting6"),
		deadEff1Region = GameAtlas.find("DeadEff1"),
		deadEff2Region = GameAtlas.find("DeadEff2"),
		deadEff3Region = GameAtlas.find("DeadEff3"),
		fire1Region = GameAtlas.find("Fire1"),
		fire2Region = GameAtlas.find("Fire2"),
		fire3Region = GameAtlas.find("Fire3"),
		fire4Region = GameAtlas.find("Fire4"),
		fire5Region = GameAtlas.find("Fire5"),
		gun1Region = GameAtlas.find("Gun1"),
		gun1FireRegion = GameAtlas.find("Gun1Fire"),
		gun2Region = GameAtlas.find("Gun2"),
		gun2FireRegion = GameAtlas.find("Gun2Fire"),
		gun3Region = GameAtlas.find("Gun3"),
		gun3FireRegion = GameAtlas.find("Gun3Fire"),
		gun4Region = GameAtlas.find("Gun4"),
		gun4FireRegion = GameAtlas.find("Gun4Fire"),
		gun5Region = GameAtlas.find("Gun5"),
		gun5FireRegion = GameAtlas.find("Gun5Fire"),
		gun5Fire2Region = GameAtlas.find("Gun5Fire2"),
		hammerRegion = GameAtlas.find("Hammer"),
		hat1Region = GameAtlas.find("Hat1"),
		hat2Region = GameAtlas.find("Hat2"),
		hat3Region = GameAtlas.find("Hat3"),
		hat4Region = GameAtlas.find("Hat4"),
		hat5Region = GameAtlas.find("Hat5"),
		hat6Region = GameAtlas.find("Hat6"),
		hat7Region = GameAtlas.find("Hat7"),
		hat8Region = GameAtlas.find("Hat8"),
		hat9Region = GameAtlas.find("Hat9"),
		heroBody1Region = GameAtlas.find("HeroBody1"),
		heroBody2Region = GameAtlas.find("HeroBody2"),
		heroBody3Region = GameAtlas.find("HeroBody3"),
		heroBody4Region = GameAtlas.find("HeroBody4"),
		heroBody5Region = GameAtlas.find("HeroBody5"),
		heroBody6Region = GameAtlas.find("HeroBody6"),
		heroEye1Region = GameAtlas.find("HeroEye1"),
		heroEye2Region = GameAtlas.find("HeroEye2"),
		heroEye3Region = GameAtlas.find("HeroEye3"),
		heroEye4Region = GameAtlas.find("HeroEye4"),
		heroEye5Region = GameAtlas.find("HeroEye5"),
		heroEye6Region = GameAtlas.find("HeroEye6"),
		power1Region = GameAtlas.find("Power1"),
		power2_1Region = GameAtlas.find("Power2-1"),
		power2_2Region = GameAtlas.find("Power2-2"),
		power2_3Region = GameAtlas.find("Power2-3"),
		power3_1Region = GameAtlas.find("Power3-1"),
		power4_1Region = GameAtlas.find("Power4-1"),
		power4_2Region = GameAtlas.find("Power4-2"),
		power4_3Region = GameAtlas.find("Power4-3"),
		power6_1Region = GameAtlas.find("Power6-1"),
		power6_2Region = GameAtlas.find("Power6-2"),
		power6_3Region = GameAtlas.find("Power6-3"),
		power6_4Region = GameAtlas.find("Power6-4"),
		power6_5Region = GameAtlas.find("Power6-5"),
		power6_6Region = GameAtlas.find("Power6-6"),
		power6_7Region = GameAtlas.find("Power6-7"),
		power6_8Region = GameAtlas.find("Power6-8"),
		power6_9Region = GameAtlas.find("Power6-9"),
		power7_1Region = GameAtlas.find("Power7-1"),
		power7_2Region = GameAtlas.find("Power7-2"),
		power7_3Region = GameAtlas.find("Power7-3"),
		actionRegion = GameAtlas.find("action"),
		activeIconRegion = GameAtlas.find("activeIcon"),
		armoryQuantityBarRegion = GameAtlas.find("armoryQuantityBar"),
		arrowDownRegion = GameAtlas.find("arrowDown"),
		arrowLeftRegion = GameAtlas.find("arrowLeft"),
		arrowRightRegion = GameAtlas.find("arrowRight"),
		arrowUpRegion = GameAtlas.find("arrowUp"),
		backButtonRegion = GameAtlas.find("backButton"),
		barGlowRegion = GameAtlas.find("barGlow"),
		battleVs1Region = GameAtlas.find("battleVs1"),
		battleVs2Region = GameAtlas.find("battleVs2"),
		buyButtonRegion = GameAtlas.find("buyButton"),
		checkButtonGlowRegion = GameAtlas.find("checkButtonGlow"),
		circleRegion = GameAtlas.find("circle"),
		clickRegion = GameAtlas.find("click"),
		continueButtonRegion = GameAtlas.find("continueButton"),
		customRegion = GameAtlas.find("custom"),
		damagesRegion = GameAtlas.find("damages"),
		deathIconRegion = GameAtlas.find("deathIcon"),
		decoIcon1Region = GameAtlas.find("decoIcon1"),
		decoIcon2Region = GameAtlas.find("decoIcon2"),
		decoIcon3Region = GameAtlas.find("decoIcon3"),
		decoIcon4Region = GameAtlas.find("decoIcon4"),
		decoIcon5Region = GameAtlas.find("decoIcon5"),
		decoIcon6Region = GameAtlas.find("decoIcon6"),
		decoIcon7Region = GameAtlas.find("decoIcon7"),
		decoIcon8Region = GameAtlas.find("decoIcon8"),
		decoIcon9Region = GameAtlas.find("decoIcon9"),
		decorationsButtonRegion = GameAtlas.find("decorationsButton"),
		decorationsButtonSelectedRegion = GameAtlas.find("decorationsButtonSelected"),
		defeatRegion = GameAtlas.find("defeat"),
		defeatImageRegion = GameAtlas.find("defeatImage"),
		drawRegion = GameAtlas.find("draw"),
		drawImageRegion = GameAtlas.find("drawImage"),
		earnedRegion = GameAtlas.find("earned"),
		emptyIconRegion = GameAtlas.find("emptyIcon"),
		exitButtonRegion = GameAtlas.find("exitButton"),
		friendsNoRegion = GameAtlas.find("friendsNo"),
		friendsYesRegion = GameAtlas.find("friendsYes"),
		gameOverGlowRegion = GameAtlas.find("gameOverGlow"),
		gamePlayItemChoiseBoxNumber1Region = GameAtlas.find("gamePlayItemChoiseBoxNumber1"),
		gamePlayItemChoiseBoxNumber2Region = GameAtlas.find("gamePlayItemChoiseBoxNumber2"),
		gamePlayItemChoiseBoxNumber3Region = GameAtlas.find("gamePlayItemChoiseBoxNumber3"),
		goRegion = GameAtlas.find("go"),
		goButtonRegion = GameAtlas.find("goButton"),
		goldRegion = GameAtlas.find("gold"),
		gunIcon1Region = GameAtlas.find("gunIcon1"),
		gunIcon2Region = GameAtlas.find("gunIcon2"),
		gunIcon3Region = GameAtlas.find("gunIcon3"),
		gunIcon4Region = GameAtlas.find("gunIcon4"),
		gunIcon5Region = GameAtlas.find("gunIcon5"),
		gunsButtonRegion = GameAtlas.find("gunsButton"),
		gunsButtonSelectedRegion = GameAtlas.find("gunsButtonSelected"),
		heroBoxRegion = GameAtlas.find("heroBox"),
		heroIcon1Region = GameAtlas.find("heroIcon1"),
		heroIcon2Region = GameAtlas.find("heroIcon2"),
		heroIcon3Region = GameAtlas.find("heroIcon3"),
		heroIcon4Region = GameAtlas.find("heroIcon4"),
		heroIcon5Region = GameAtlas.find("heroIcon5"),
		heroIcon6Region = GameAtlas.find("heroIcon6"),
		herosButtonRegion = GameAtlas.find("herosButton"),
		herosButtonSelectedRegion = GameAtlas.find("herosButtonSelected"),
		hitsRegion = GameAtlas.find("hits"),
		iconHighlightRegion = GameAtlas.find("iconHighlight"),
		iconStrokeRegion = GameAtlas.find("iconStroke"),
		largeRegion = GameAtlas.find("large"),
		leaderboardRegion = GameAtlas.find("leaderboard"),
		menuLeaderboardRegion = GameAtlas.find("menuLeaderboard"),
		lifeIconRegion = GameAtlas.find("lifeIcon"),
		lineHRegion = GameAtlas.find("lineH"),
		lineVRegion = GameAtlas.find("lineV"),
		localHighlightRegion = GameAtlas.find("localHighlight"),
		lockIconRegion = GameAtlas.find("lockIcon"),
		logoRegion = GameAtlas.find("logo"),
		menuMultiplayerRegion = GameAtlas.find("menuMultiplayer"),
		menuOptionsRegion = GameAtlas.find("menuOptions"),
		menuRateRegion = GameAtlas.find("menuRate"),
		menuShareRegion = GameAtlas.find("menuShare"),
		shareRegion = GameAtlas.find("share"),
		menuSinglePlayerRegion = GameAtlas.find("menuSinglePlayer"),
		messageBoxRegion = GameAtlas.find("messageBox"),
		messageBoxNoENRegion = GameAtlas.find("messageBoxNoEN"),
		messageBoxYesENRegion = GameAtlas.find("messageBoxYesEN"),
		missChanceRegion = GameAtlas.find("missChance"),
		moveDownIconRegion = GameAtlas.find("moveDownIcon"),
		moveLeftIconRegion = GameAtlas.find("moveLeftIcon"),
		moveRightIconRegion = GameAtlas.find("moveRightIcon"),
		moveUpIconRegion = GameAtlas.find("moveUpIcon"),
		musicOffRegion = GameAtlas.find("musicOff"),
		musicOnRegion = GameAtlas.find("musicOn"),
		notificationBoxRegion = GameAtlas.find("notificationBox"),
		ownedButtonRegion = GameAtlas.find("ownedButton"),
		playerBarRegion = GameAtlas.find("playerBar"),
		playerBarFillRegion = GameAtlas.find("playerBarFill"),
		powerIconRegion = GameAtlas.find("powerIcon"),
		powerIcon1Region = GameAtlas.find("powerIcon1"),
		powerIcon2Region = GameAtlas.find("powerIcon2"),
		powerIcon3Region = GameAtlas.find("powerIcon3"),
		powerIcon4Region = GameAtlas.find("powerIcon4"),
		powerIcon5Region = GameAtlas.find("powerIcon5"),
		powerIcon6Region = GameAtlas.find("powerIcon6"),
		powersButtonRegion = GameAtlas.find("powersButton"),
		powersButtonSelectedRegion = GameAtlas.find("powersButtonSelected"),
		quantityBoxRegion = GameAtlas.find("quantityBox"),
		quickPlayRegion = GameAtlas.find("quickPlay"),
		readyRegion = GameAtlas.find("ready"),
		readyButtonRegion = GameAtlas.find("readyButton"),
		selectTileRegion = GameAtlas.find("selectTile"),
		selectTileGlowRegion = GameAtlas.find("selectTileGlow"),
		setRegion = GameAtlas.find("set"),
		settingsRegion = GameAtlas.find("settings"),
		shadowRegion = GameAtlas.find("shadow"),
		shootIconRegion = GameAtlas.find("shootIcon"),
		shopBoxRegion = GameAtlas.find("shopBox"),
		shopButtonRegion = GameAtlas.find("shopButton"),
		signoutButtonRegion = GameAtlas.find("signoutButton"),
		smallRegion = GameAtlas.find("small"),
		smallShadowRegion = GameAtlas.find("smallShadow"),
		soundsOffRegion = GameAtlas.find("soundsOff"),
		soundsOnRegion = GameAtlas.find("soundsOn"),
		stoneRegion = GameAtlas.find("stone"),
		tile1Region = GameAtlas.find("tile1"),
		tile2Region = GameAtlas.find("tile2"),
		tile3Region = GameAtlas.find("tile3"),
		tile4Region = GameAtlas.find("tile4"),
		tile5Region = GameAtlas.find("tile5"),
		tile6Region = GameAtlas.find("tile6"),
		tile7Region = GameAtlas.find("tile7"),
		tileDestructionRegion = GameAtlas.find("tileDestruction"),
		tilesBackgroundRegion = GameAtlas.find("tilesBackground"),
		timeRoundBoxRegion = GameAtlas.find("timeRoundBox"),
		timeRoundBoxGlowRegion = GameAtlas.find("timeRoundBoxGlow"),
		timeRoundBoxStrokeRegion = GameAtlas.find("timeRoundBoxStroke"),
		topBarRegion = GameAtlas.find("topBar"),
		tutorialActionGlowRegion = GameAtlas.find("tutorialActionGlow"),
		tutorialButtonRegion = GameAtlas.find("tutorialButton"),
		tutorialNextButtonENRegion = GameAtlas.find("tutorialNextButtonEN"),
		tutorialPlayButtonENRegion = GameAtlas.find("tutorialPlayButtonEN"),
		unselectedActionRegion = GameAtlas.find("unselectedAction"),
		unselectedActionIndicatorRegion = GameAtlas.find("unselectedActionIndicator"),
		unselectedActionStrokeRegion = GameAtlas.find("unselectedActionStroke"),
		victoryRegion = GameAtlas.find("victory"),
		victorytImageRegion = GameAtlas.find("victorytImage"),
		glowRegion = OtherAtlas.find("glow"),
		menuBackgroundRegion = OtherAtlas.find("menuBackground");
	
	//Шрифты
	
	public final FontResource
		largeFont = loadFont("large.atlas(Game)", "large", GameAtlas),
		smallFont = loadFont("small.atlas(Game)", "small", GameAtlas),
		smallShadowFont = loadFont("smallShadow.atlas(Game)", "smallShadow", GameAtlas);
	
	//Звуки
	
	public final SoundResource
		actionSelectSound = loadSound("actionSelect.volume(0.5f)", 0.5f),
		ak47Sound = loadSound("ak47.volume(0.3f)", 0.3f),
		blockSound = loadSound("block"),
		cancelSound = loadSound("cancel.volume(0.3f)", 0.3f),
		clickSound = loadSound("click.volume(0.7f)", 0.7f),
		coinsSound = loadSound("coins"),
		countdownSound = loadSound("countdown.volume(0.2f)", 0.2f),
		deadSound = loadSound("dead.volume(0.5f)", 0.5f),
		exitTableSound = loadSound("exitTable"),
		goSound = loadSound("go.volume(0.2f)", 0.2f),
		healSound = loadSound("heal"),
		healingSound = loadSound("healing"),
		hitSound = loadSound("hit.volume(0.5f)", 0.5f),
		invisibilitySound = loadSound("invisibility"),
		jumpSound = loadSound("jump.volume(0.5f)", 0.5f),
		landSound = loadSound("land"),
		messageSound = loadSound("message.volume(0.5f)", 0.5f),
		missSound = loadSound("miss"),
		notificationSound = loadSound("notification"),
		nuclearSound = loadSound("nuclear.volume(0.2f)", 0.2f),
		pistolSound = loadSound("pistol.volume(0.3f)", 0.3f),
		poisonSound = loadSound("poison.volume(0.7f)", 0.7f),
		protectionSound = loadSound("protection.volume(0.2f)", 0.2f),
		rpgSound = loadSound("rpg.volume(0.3f)", 0.3f),
		shotgunSound = loadSound("shotgun.volume(0.3f)", 0.3f),
		tileDestroySound = loadSound("tileDestroy.volume(0.5f)", 0.5f),
		uziSound = loadSound("uzi.volume(0.3f)", 0.3f);
	
	//Музыка
	
	public final StreamedAudioResource
		gameMusic = loadMusic("game.volume(0.3f)", 0.3f),
		menuMusic = loadMusic("menu.volume(0.2f)", 0.2f);
	
	//Потоковые звуки
	
	public final StreamedAudioResource
		tickSound = loadStreamedSound("tick.sound");
	
	//Скелеты
	
	public final SkeletonResource
		connectionSkeleton = loadSkeleton("connection.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		deadAngelSkeleton = loadSkeleton("deadAngel.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		hitDeadSkeleton = loadSkeleton("hitDead.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		mainAnimationsSkeleton = loadSkeleton("mainAnimations.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		poisonRadiationSkeleton = loadSkeleton("poisonRadiation.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power1Skeleton = loadSkeleton("power1.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power2Skeleton = loadSkeleton("power2.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power3Skeleton = loadSkeleton("power3.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power4Skeleton = loadSkeleton("power4.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power5Skeleton = loadSkeleton("power5.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI),
		power6Skeleton = loadSkeleton("power6.res(Resolution.XHDPI).atlas(Game)", GameAtlas, Resolution.XHDPI);
	
	//Анимации
	
	public final Animation connection_animationAnimation = connectionSkeleton.findAnimation("animation");
	/**
	 * Like the connection lookup above, this asks deadAngelSkeleton for an animation named
	 * "animation". The skeleton field must be declared earlier in the class: reading it by simple
	 * name before its declaration is a compile error, and that is what keeps the order correct.
	 */
	public final Animation deadAngel_animationAnimation = deadAngelSkeleton.findAnimation("animation");
	/**
	 * This lookup and the next both use the hitDead skeleton. The string "Dead" is capitalized
	 * while the field says dead, so the quoted string, not the field name, is what gets passed to
	 * the lookup.
	 */
	public final Animation hitDead_deadAnimation = hitDeadSkeleton.findAnimation("Dead");
	/**
	 * The animation name "Hit 1" contains a space and a capital H. The field name turns these into
	 * an underscore and lowercase hit_1. Any change to the animation's name has to be made in this
	 * string.
	 */
	public final Animation hitDead_hit_1Animation = hitDeadSkeleton.findAnimation("Hit 1");
	/**
	 * Gun1 through Gun5 are five separate name lookups on the same mainAnimations skeleton. Their
	 * numbering runs parallel to gun1Region–gun5Region and gunIcon1Region–gunIcon5Region declared
	 * above.
	 */
	public final Animation mainAnimations_gun1Animation = mainAnimationsSkeleton.findAnimation("Gun1");
	/**
	 * Because the field is final and set once during construction, every caller holding this
	 * assets object shares this same Animation reference.
	 */
	public final Animation mainAnimations_gun2Animation = mainAnimationsSkeleton.findAnimation("Gun2");
	/**
	 * The prefix before the underscore in each of these field names is the skeleton field the
	 * animation came from, here mainAnimationsSkeleton.
	 */
	public final Animation mainAnimations_gun3Animation = mainAnimationsSkeleton.findAnimation("Gun3");
	/**
	 * A misspelled or renamed entry here is not checked at compile time, because the animation
	 * name is only a string handed to findAnimation.
	 */
	public final Animation mainAnimations_gun4Animation = mainAnimationsSkeleton.findAnimation("Gun4");
	/**
	 * Gun5 gets a single animation, even though two fire regions, Gun5Fire and Gun5Fire2, are
	 * declared for it above.
	 */
	public final Animation mainAnimations_gun5Animation = mainAnimationsSkeleton.findAnimation("Gun5");
	/**
	 * HeroDead comes from mainAnimations and is separate from the "Dead" animation taken from the
	 * hitDead skeleton. Each of the two fields holds its own lookup result.
	 */
	public final Animation mainAnimations_heroDeadAnimation = mainAnimationsSkeleton.findAnimation("HeroDead");
	/**
	 * HeroHit likewise sits apart from hitDead's "Hit 1", being read from a different skeleton
	 * under a different name.
	 */
	public final Animation mainAnimations_heroHitAnimation = mainAnimationsSkeleton.findAnimation("HeroHit");
	/**
	 * Jump1 and Jump2 are two separate lookups. jumpSound and landSound are loaded as independent
	 * sound resources, and no code in this class ties them to these animations.
	 */
	public final Animation mainAnimations_jump1Animation = mainAnimationsSkeleton.findAnimation("Jump1");
	/**
	 * Second jump lookup on the same skeleton. Like the others, it is resolved once here rather
	 * than looked up again at each use.
	 */
	public final Animation mainAnimations_jump2Animation = mainAnimationsSkeleton.findAnimation("Jump2");
	/**
	 * Waiting1 and Waiting2 are the last two names read from mainAnimationsSkeleton, so that
	 * skeleton serves thirteen lookups in total in this class.
	 */
	public final Animation mainAnimations_waiting1Animation = mainAnimationsSkeleton.findAnimation("Waiting1");
	/**
	 * Same lookup pattern as Waiting1, using the name "Waiting2".
	 */
	public final Animation mainAnimations_waiting2Animation = mainAnimationsSkeleton.findAnimation("Waiting2");
	/**
	 * poisonRadiation has a skeleton of its own, queried for "animation". The poisonSound declared
	 * above is a separate sound resource.
	 */
	public final Animation poisonRadiation_animationAnimation = poisonRadiationSkeleton.findAnimation("animation");
	/**
	 * power1 through power6 each have their own skeleton, and all six are asked for the same name,
	 * "animation". So the skeleton field is the only thing that tells these six results apart.
	 */
	public final Animation power1_animationAnimation = power1Skeleton.findAnimation("animation");
	/**
	 * Reads "animation" from power2Skeleton, which is the skeleton loaded from the "power2" entry.
	 */
	public final Animation power2_animationAnimation = power2Skeleton.findAnimation("animation");
	/**
	 * Reads "animation" from power3Skeleton. Moving this line above that skeleton's declaration
	 * would not compile.
	 */
	public final Animation power3_animationAnimation = power3Skeleton.findAnimation("animation");
	/**
	 * Reads "animation" from power4Skeleton. The power4 image regions above come from GameAtlas
	 * and are separate fields from this Animation.
	 */
	public final Animation power4_animationAnimation = power4Skeleton.findAnimation("animation");
	/**
	 * Reads "animation" from power5Skeleton. Like every skeleton here, it was loaded with
	 * Resolution.XHDPI and GameAtlas.
	 */
	public final Animation power5_animationAnimation = power5Skeleton.findAnimation("animation");
	/**
	 * This is the textually last initializer, so it runs last. Once it completes, the constructor
	 * returns an object whose assets are all resolved.
	 */
	public final Animation power6_animationAnimation = power6Skeleton.findAnimation("animation");
	


}
