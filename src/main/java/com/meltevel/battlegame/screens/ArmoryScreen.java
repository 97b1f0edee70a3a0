/*
 * Builds the pre-match loadout screen: a full-screen background plus a Content group holding a
 * hero preview, a stat panel, four section tabs, four item grids and navigation buttons. Tapping
 * an item in a grid calls a SectionListener, which writes the choice into UserData and then
 * refreshes the panels whose contents depend on it. begin stores the match settings that the Go
 * and tutorial buttons later read to start matchmaking, and Content.update rebuilds every panel
 * from UserData. Layout flows top-down: the screen's setSize sizes Content, which places every
 * child relative to the centred preview box.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Assets;
import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.UserData;
import com.meltevel.battlegame.bindings.GamesInterface;
import com.meltevel.battlegame.game.player.PlayerAppearance;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.battlegame.screens.shared.InvitationsButton;
import com.meltevel.battlegame.screens.shared.QuantityBox;
import com.meltevel.utils.SkeletonActor;
import com.meltevel.utils.SkeletonAnimation;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.playback.Playback;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

/**
 * The three match-setting fields are written by begin and read by getSettingsDescription and by
 * Content's Go and tutorial listeners at the moment they fire.
 */
public final class ArmoryScreen extends BaseScreen
{
    /**
     * Defaults that apply until begin replaces them.
     */
    private GamesInterface.MatchMode matchMode = GamesInterface.MatchMode.vs1;
    private boolean online = true;
    private boolean randomPlayers = false;

    private final SpriteActor background = new SpriteActor();
    private final Content content;

    /**
     * Callback that an InventorySection fires with the index given to addItem; updateLists passes
     * each item's position in its enum's values array, so listeners map it back with
     * values[itemIndex].
     */
    private interface SectionListener
    {
        public void onItemClicked(final int itemIndex);
    }

    /**
     * The background is added before content so that it draws behind it.
     */
    public ArmoryScreen(final App app)
    {
        super(app);
        this.background.setRegion(app.getAssets().backgrounds.gameBackground);
        this.content = new Content();

        this.addActor(this.background);
        this.addActor(this.content);
        // Content is also handed to the base screen through contentGroup.
        this.contentGroup = this.content;
    }

    /**
     * Combines the mode text with the team sizes. For example, online with randomPlayers and
     * totalPlayerAmount 4 gives quickPlay + " " + multiplayer + " 2" + vs + "2". Offline play
     * ignores randomPlayers and uses the training text. Integer division halves the total, so an
     * odd total would be truncated.
     */
    private String getSettingsDescription()
    {
        String settingsDescription;

        if(!this.online)
        {
            settingsDescription = Config.strings.training;
        }
        else
        {
            settingsDescription =
                ((this.randomPlayers) ?
                 Config.strings.quickPlay :
                 Config.strings.custom) + " " +
                Config.strings.multiplayer;
        }

        // Division binds tighter than +, so each half is computed as an int before it is appended
        // to the string.
        settingsDescription += " " +
            this.matchMode.totalPlayerAmount / 2 + Config.strings.vs + this.matchMode.totalPlayerAmount / 2;

        return settingsDescription;
    }

    /**
     * The whole content is rebuilt every time the screen is shown, so gold and ownership that
     * changed while it was hidden are reflected.
     */
    public void onShow()
    {
        super.onShow();
        this.app.getAudioPlayer().activateMenuMusic();
        this.content.update();
    }

    /**
     * Same refresh as onShow, without the music call, for callers outside this screen.
     */
    public void updateContent()
    {
        this.content.update();
    }

    /**
     * The settings must be stored before content.update, because update reads them through
     * getSettingsDescription to redraw the settings label.
     */
    public void begin(final GamesInterface.MatchMode matchMode, final boolean online, final boolean randomPlayers)
    {
        this.matchMode = matchMode;
        this.online = online;
        this.randomPlayers = randomPlayers;
        this.content.update();

        this.app.getAudioPlayer().activateMenuMusic();
    }

    /**
     * Content takes 97% of the screen and is centred. For example, 1000x600 gives 970x582 at (15,
     * 9), leaving a border of the screen background visible.
     */
    public void setSize(final float width, final float height)
    {
        super.setSize(width, height);

        this.background.setSize(width, height);
        this.content.setSize(width * 0.97f, height * 0.97f);
        this.content.setPosition(width / 2 - this.content.getWidth() / 2, height / 2 - this.content.getHeight() / 2);
    }

    /**
     * Holds every widget of the screen and the four item listeners. Its setSize does the layout,
     * and update refreshes all the data-driven parts.
     */
    private final class Content extends Group
    {
        private final SpriteActor background = new SpriteActor();

        private final SpriteActor goButton = new SpriteActor();
        private final SpriteActor shopButton = new SpriteActor();
        private final SpriteActor backButton = new SpriteActor();

        private final SpriteActor tutorialButton = new SpriteActor();
        private final Actor tutorialTap = new Actor();

        /**
         * Refresh order after equipping a gun: preview shows the new gun, updateLists greys out
         * the newly equipped gun and re-enables the old one, and info recomputes damage, which
         * depends on the gun.
         */
        private final SectionListener gunInventoryListener = new SectionListener()
        {
            public void onItemClicked(final int itemIndex)
            {
                ArmoryScreen.this.app.getUserData().setDefaultGun(Gun.values[itemIndex]);
                Content.this.preview.update();
                Content.this.updateLists();
                Content.this.info.update();
                ArmoryScreen.this.app.getAudioPlayer().playActionSelect();
            }
        };

        /**
         * Info is not refreshed here, because none of its boxes reads the hat.
         */
        private final SectionListener hatInventoryListener = new SectionListener()
        {
            public void onItemClicked(final int itemIndex)
            {
                ArmoryScreen.this.app.getUserData().setDefaultHat(Hat.values[itemIndex]);
                Content.this.preview.update();
                Content.this.updateLists();
                ArmoryScreen.this.app.getAudioPlayer().playActionSelect();
            }
        };

        /**
         * Info is refreshed because damage modifier, health and miss chance all come from the
         * body.
         */
        private final SectionListener bodyInventoryListener = new SectionListener()
        {
            public void onItemClicked(final int itemIndex)
            {
                ArmoryScreen.this.app.getUserData().setDefaultBody(Body.values[itemIndex]);
                Content.this.preview.update();
                Content.this.updateLists();
                Content.this.info.update();
                ArmoryScreen.this.app.getAudioPlayer().playActionSelect();
            }
        };

        /**
         * Fills the first empty power slot. For example, slots [A, None, None] put the chosen
         * power in slot 1. When every slot is taken, nothing changes and only a click sound plays.
         * updateLists disables powers that are already equipped, so this grid does not put one
         * power into two slots.
         */
        private final SectionListener powerInventoryListener = new SectionListener()
        {
            public void onItemClicked(final int itemIndex)
            {
                // Put the power into the first free slot, if any
                boolean powerAdded = false;
                final Power defaultPowers[] = ArmoryScreen.this.app.getUserData().getDefaultPowers();
                for(int i = 0; i < defaultPowers.length; ++i)
                {
                    if(defaultPowers[i] == Power.None)
                    {
                        defaultPowers[i] = Power.values[itemIndex];
                        powerAdded = true;
                        break;
                    }
                }
                if(powerAdded)
                {
                    ArmoryScreen.this.app.getAudioPlayer().playActionSelect();
                    Content.this.preview.update();
                    Content.this.updateLists();
                }
                else
                {
                    ArmoryScreen.this.app.getAudioPlayer().playClick();
                }
            }
        };

        private final Label settingsDescription;
        private final InvitationsButton invitationsButton;

        private final Label title;

        private final Info info;
        private final Inventory inventory;

        private final Preview preview;
        private final InventorySection gunInventory;
        private final InventorySection hatInventory;
        private final InventorySection bodyInventory;
        private final InventorySection powerInventory;

        /**
         * setTransform(false) draws the children without applying a group transform, and
         * childrenOnly lets only the children receive touches.
         */
        public Content()
        {
            this.setTransform(false);
            this.setTouchable(Touchable.childrenOnly);

            this.settingsDescription =
                new Label("", new Label.LabelStyle(app.getAssets().fontSmall, new Color(0.0f, 0.0f, 0.0f, 1.0f)));
            this.settingsDescription.setFontScale(0.5f);
            this.settingsDescription.pack();

            this.invitationsButton = new InvitationsButton(app);
            this.invitationsButton.setSizeScale(0.75f);

            this.title = new Label(
                Config.strings.prepareForBattle,
                new Label.LabelStyle(app.getAssets().fontSmall, new Color(0.0f, 0.0f, 0.0f, 1.0f)));
            this.title.setFontScale(0.75f);
            this.title.pack();

            this.tutorialButton.setRegion(app.getAssets().gameplayUi.tutorialButton);
            // The invisible tap area is twice the button's size. setSize centres it over the
            // button, so it widens the touch target.
            this.tutorialTap.setSize(this.tutorialButton.getWidth() * 2, this.tutorialButton.getHeight() * 2);
            this.background.setRegion(app.getAssets().backgrounds.menuBackground);
            this.goButton.setRegion(app.getAssets().armory.goButton);
            this.shopButton.setRegion(app.getAssets().armory.shopButton);
            this.backButton.setRegion(app.getAssets().shared.backButton);

            this.info = new Info();
            this.inventory = new Inventory();
            this.preview = new Preview();

            this.gunInventory = new InventorySection(this.gunInventoryListener);
            this.hatInventory = new InventorySection(this.hatInventoryListener);
            this.bodyInventory = new InventorySection(this.bodyInventoryListener);
            this.powerInventory = new InventorySection(this.powerInventoryListener);

            // Add order is draw and hit order. tutorialTap comes after tutorialButton, so the
            // larger invisible actor sits on top and receives the taps.
            this.addActor(this.background);
            this.addActor(this.title);
            this.addActor(this.preview);
            this.addActor(this.info);
            this.addActor(this.inventory);
            this.addActor(this.gunInventory);
            this.addActor(this.hatInventory);
            this.addActor(this.bodyInventory);
            this.addActor(this.powerInventory);
            this.addActor(this.goButton);
            this.addActor(this.shopButton);
            this.addActor(this.backButton);
            this.addActor(this.tutorialButton);
            this.addActor(this.tutorialTap);
            this.addActor(this.invitationsButton);
            this.addActor(this.settingsDescription);

            // Two icon widths plus a wpercent gap. InventorySection.setSize recovers that gap as
            // width minus two icon widths, e.g. icons 64 wide and wpercent 10 give 138 and a
            // spacing of 10.
            final float prefInventorySectionWidth =
                app.getAssets().icons.empty.getPrefWidth() * 2 + app.wpercent();

            // Preview must already exist here, because its height comes from its background
            // region, set in its constructor.
            final float prefInventorySectionHeight = this.preview.getHeight();

            this.gunInventory.setSize(prefInventorySectionWidth, prefInventorySectionHeight);
            this.hatInventory.setSize(prefInventorySectionWidth, prefInventorySectionHeight);
            this.bodyInventory.setSize(prefInventorySectionWidth, prefInventorySectionHeight);
            this.powerInventory.setSize(prefInventorySectionWidth, prefInventorySectionHeight);

            // Sets up an initial layout from the background's natural size; the screen's setSize
            // later replaces it with the real size.
            this.setSize(this.background.getWidth(), this.background.getHeight());

            // After the fade, the game screen is set up for a tutorial using the current match
            // settings, and then an auto match is started with startMultiplayerState(false,
            // false).
            this.tutorialTap.addListener(new TouchListener()
            {
                public void touched()
                {
                    app.getAudioPlayer().playClick();
                    fadeOut(new Runnable() {
                        public void run()
                        {
                            app.getScreens().gameScreen.getGame().
                                setTutorial(true, matchMode, randomPlayers, online);
                            final GamesInterface.MatchListener matchListener =
                                    app.startMultiplayerState(false, false);
                            app.activeMultiplayer.autoMatch(matchListener, matchMode);
                        }
                    });
                }
            });

            // touched plays the click, while the matchmaking work lives in performAction, which
            // AnimatedTouchListener invokes.
            this.goButton.addListener(new AnimatedTouchListener(this.goButton)
            {
                public void touched()
                {
                    super.touched();
                    app.getAudioPlayer().playClick();
                }

                public void performAction()
                {
                    fadeOut(new Runnable() {
                        @Override
                        public void run() {
                            // The loadout is saved before matchmaking starts.
                            app.getUserData().save();

                            // removeTutorial on the game screen is the counterpart of the
                            // setTutorial call made by the tutorial button.
                            ArmoryScreen.this.app.getScreens().gameScreen.removeTutorial();

                            // The second flag passed is the inverse of randomPlayers.
                            // randomPlayers then selects auto matching, and otherwise a customized
                            // match is used.
                            final GamesInterface.MatchListener matchListener =
                                    app.startMultiplayerState(online, !randomPlayers);
                            if (randomPlayers) {
                                app.activeMultiplayer.autoMatch(matchListener, matchMode);
                            } else {
                                app.activeMultiplayer.customizedMatch(matchListener, matchMode);
                            }
                        }
                    });
                }
            });

            // Back saves the loadout, switches to the menu screen and slides it up once this
            // screen has slid down.
            this.backButton.addListener(new AnimatedTouchListener(this.backButton)
            {
                public void touched()
                {
                    super.touched();
                    app.getAudioPlayer().playClick();
                }

                public void performAction()
                {
                    slideDown(new Runnable() {
                        public void run() {
                            app.getUserData().save();
                            ArmoryScreen.this.app.getScreens().change(ArmoryScreen.this.app.getScreens().menuScreen);
                            ArmoryScreen.this.app.getScreens().menuScreen.slideUp();
                        }
                    });
                }
            });

            // Unlike back, the shop path does not call save before changing screens.
            this.shopButton.addListener(new AnimatedTouchListener(this.shopButton)
            {
                public void touched()
                {
                    super.touched();
                    app.getAudioPlayer().playClick();
                }

                public void performAction()
                {
                    slideDown(new Runnable() {
                        public void run() {
                            app.getScreens().change(ArmoryScreen.this.app.getScreens().shopScreen);
                            ArmoryScreen.this.app.getScreens().shopScreen.slideUp();
                        }
                    });
                }
            });
        }

        /**
         * Each show method makes exactly one of the four sections visible. All four share one
         * position, so they act as pages in the same spot.
         */
        private void showGuns()
        {
            this.gunInventory.setVisible(true);
            this.hatInventory.setVisible(false);
            this.bodyInventory.setVisible(false);
            this.powerInventory.setVisible(false);
        }

        private void showHats()
        {
            this.gunInventory.setVisible(false);
            this.hatInventory.setVisible(true);
            this.bodyInventory.setVisible(false);
            this.powerInventory.setVisible(false);
        }

        private void showBodies()
        {
            this.gunInventory.setVisible(false);
            this.hatInventory.setVisible(false);
            this.bodyInventory.setVisible(true);
            this.powerInventory.setVisible(false);
        }

        private void showPowers()
        {
            this.gunInventory.setVisible(false);
            this.hatInventory.setVisible(false);
            this.bodyInventory.setVisible(false);
            this.powerInventory.setVisible(true);
        }

        /**
         * Rebuilds all four grids from scratch. An item is enabled only if the user owns it and it
         * is not currently equipped. Hat.None is skipped, and so are Power.Shoot and Power.None.
         * Every item keeps its values-array position as its index, even when skipped entries make
         * the button order differ from that index.
         */
        public void updateLists()
        {
            final UserData userData = app.getUserData();

            final Gun guns[] = Gun.values;
            this.gunInventory.clearItems();
            for(int i = 0; i < guns.length; ++i)
            {
                final Gun gun = guns[i];
                this.gunInventory.addItem(
                    i, app.getAssets().icons.gunIcons[gun.index],
                    userData.getDefaultGun() != gun && userData.ownsGun(gun));
            }

            final Hat hats[] = Hat.values;
            this.hatInventory.clearItems();
            for(int i = 0; i < hats.length; ++i)
            {
                final Hat hat = hats[i];
                if(hat != Hat.None)
                {
                    this.hatInventory.addItem(
                        i, app.getAssets().icons.decorationIcons[hat.index],
                        userData.getDefaultHat() != hat && userData.ownsHat(hat));
                }
            }

            final Body bodies[] = Body.values;
            this.bodyInventory.clearItems();
            for(int i = 0; i < bodies.length; ++i)
            {
                final Body body = bodies[i];
                this.bodyInventory.addItem(
                    i, app.getAssets().icons.heroIcons[body.index],
                    userData.getDefaultBody() != body && userData.ownsBody(body));
            }

            final Power powers[] = Power.values;
            this.powerInventory.clearItems();
            for(int i = 0; i < powers.length; ++i)
            {
                final Power power = powers[i];
                if(power != Power.Shoot && power != Power.None)
                {
                    // Power icons are indexed by index - 1, the same offset Preview.update uses.
                    this.powerInventory.addItem(
                        i, app.getAssets().icons.powerIcons[power.index - 1],
                        !userData.isDefaultPower(power) && userData.ownsPower(power));
                }
            }
        }

        /**
         * inventory.update also resets the tabs to the body section. The settings label is
         * repacked and repositioned after setText, because its width depends on the new text.
         */
        public void update()
        {
            this.info.update();
            this.updateLists();
            this.inventory.update();
            this.preview.update();

            this.settingsDescription.setText(ArmoryScreen.this.getSettingsDescription());
            this.settingsDescription.pack();
            // The label is right-aligned with a wpercent margin and vertically centred between
            // Content's bottom edge and the Go button's bottom edge.
            this.settingsDescription.setPosition(
                this.getWidth() - this.settingsDescription.getWidth() - app.wpercent(),
                this.goButton.getY() / 2 - this.settingsDescription.getHeight() / 2);
        }

        /**
         * Everything is anchored on the preview, which sits at the centre. The buttons, info, tabs
         * and sections are offset from the preview's edges, so the preview must be placed first.
         */
        public void setSize(final float width, final float height)
        {
            super.setSize(width, height);
            this.background.setSize(width, height);

            // The tap area sits in the top-right corner with an hpercent margin, and the button is
            // centred inside it.
            this.tutorialTap.setPosition(
                width - this.tutorialTap.getWidth() - app.hpercent(), height - this.tutorialTap.getHeight() - app.hpercent());
            this.tutorialButton.setPosition(
                this.tutorialTap.getX() + this.tutorialTap.getWidth() / 2 - this.tutorialButton.getWidth() / 2,
                this.tutorialTap.getY() + this.tutorialTap.getHeight() / 2 - this.tutorialButton.getHeight() / 2);

            this.preview.setPosition(width / 2 - this.preview.getWidth() / 2, height / 2 - this.preview.getHeight() / 2);
            // Go is centred 2.5 hpercent below the preview, with back to its left and shop to its
            // right, each separated by one wpercent.
            this.goButton.setPosition(
                width / 2 - this.goButton.getWidth() / 2,
                this.preview.getY() - this.goButton.getHeight() - app.hpercent() * 2.5f);
            this.backButton.setPosition(this.goButton.getX() - this.backButton.getWidth() - app.wpercent() * 1, this.goButton.getY());
            this.shopButton.setPosition(this.goButton.getRight() + app.wpercent() * 1, this.goButton.getY());
            // Info sits left of the preview with a 2-wpercent gap, top-aligned with it.
            this.info.setPosition(
                this.preview.getX() - this.info.getWidth() - app.wpercent() * 2, this.preview.getY() + this.preview.getHeight() - this.info.getHeight());
            this.inventory.setPosition(
                width / 2 - this.inventory.getWidth() / 2, this.preview.getTop() + app.hpercent() * 2.5f);

            // The sections sit right of the preview and are bottom-aligned with it. All four share
            // one position because only one is visible at a time.
            this.gunInventory.setPosition(this.preview.getRight() + app.wpercent() * 2, this.preview.getY());
            this.hatInventory.setPosition(this.gunInventory.getX(), this.gunInventory.getY());
            this.bodyInventory.setPosition(this.gunInventory.getX(), this.gunInventory.getY());
            this.powerInventory.setPosition(this.gunInventory.getX(), this.gunInventory.getY());

            // The title is centred vertically in the band between the top of the tabs and the top
            // of Content.
            this.title.setPosition(
                width / 2 - this.title.getWidth() / 2,
                this.inventory.getTop() + (height - this.inventory.getTop()) / 2 - this.title.getHeight() / 2);

            this.invitationsButton.setPosition(app.wpercent() * 2, app.wpercent() * 2);

            // This repeats update's placement, so the label is right whichever of update or
            // setSize runs last.
            this.settingsDescription.setPosition(
                this.getWidth() - this.settingsDescription.getWidth() - app.wpercent(),
                this.goButton.getY() / 2 - this.settingsDescription.getHeight() / 2);
        }
    }

    /**
     * A non-touchable column of four quantity boxes showing gold and the stats of the equipped gun
     * and body.
     */
    private final class Info extends Group
    {
        private final QuantityBox goldBox;
        private final QuantityBox damageBox;
        private final QuantityBox lifeBox;
        private final QuantityBox missChanceBox;

        public Info()
        {
            this.setTouchable(Touchable.disabled);
            this.setTransform(false);

            this.goldBox = new QuantityBox(app, app.getAssets().shared.goldIcon);
            this.damageBox = new QuantityBox(app, app.getAssets().shared.shootIcon);
            this.lifeBox = new QuantityBox(app, app.getAssets().shared.lifeIcon);
            this.missChanceBox = new QuantityBox(app, app.getAssets().armory.missChance);
            // The miss-chance box is set to percent mode to go with the ×100 conversion in update.
            this.missChanceBox.setPercentAmount(true);

            this.addActor(this.goldBox);
            this.addActor(this.damageBox);
            this.addActor(this.lifeBox);
            this.addActor(this.missChanceBox);

            // The height is the four box heights plus three gaps of 2.5 hpercent, which matches
            // the stacking done in setSize.
            final float height =
                this.goldBox.getHeight() +
                this.damageBox.getHeight() +
                this.lifeBox.getHeight() +
                this.missChanceBox.getHeight() +
                app.hpercent() * 2.5f * 3;
            this.setSize(this.goldBox.getWidth(), height);
        }

        /**
         * Damage is the gun's base damage times the body's modifier, truncated to an int, e.g. 10
         * × 1.5 gives 15. Miss chance is a fraction scaled to a percent, e.g. 0.25 gives 25.
         */
        public void update()
        {
            this.goldBox.setQuantity(app.getUserData().getGold());
            this.damageBox.setQuantity((int)(app.getUserData().getDefaultGun().baseDamage *
                                             app.getUserData().getDefaultBody().damageModifier));
            this.lifeBox.setQuantity(app.getUserData().getDefaultBody().maxHealth);
            this.missChanceBox.setQuantity((int)(app.getUserData().getDefaultBody().missChance * 100.0f));
        }

        /**
         * Stacks the boxes bottom-up: miss chance at the origin, then life, damage and gold on
         * top, each one gap above the previous box's top. Only the positions change; the width and
         * height are just passed to super.
         */
        @Override
        public void setSize(final float width, final float height)
        {
            super.setSize(width, height);
            final float space = app.hpercent() * 2.5f;
            this.missChanceBox.setPosition(0.0f, 0.0f);
            this.lifeBox.setPosition(0.0f, this.missChanceBox.getTop() + space);
            this.damageBox.setPosition(0.0f, this.lifeBox.getTop() + space);
            this.goldBox.setPosition(0.0f, this.damageBox.getTop() + space);
        }
    }

    /**
     * A row of four tab buttons. Tapping one resets all four to their unselected regions,
     * highlights the tapped one and shows the matching section.
     */
    private final class Inventory extends Group
    {
        private final SpriteActor gunsSectionButton = new SpriteActor();
        private final SpriteActor hatsSectionButton = new SpriteActor();
        private final SpriteActor bodySectionButton = new SpriteActor();
        private final SpriteActor powersSectionButton = new SpriteActor();

        public Inventory()
        {
            this.setTouchable(Touchable.childrenOnly);
            this.setTransform(false);

            // turnOffButtons runs before the width is measured below, so each button already has a
            // region when its width is read.
            this.turnOffButtons();

            this.addActor(this.gunsSectionButton);
            this.addActor(this.hatsSectionButton);
            this.addActor(this.bodySectionButton);
            this.addActor(this.powersSectionButton);

            this.gunsSectionButton.addListener(new TouchListener()
            {
                public void touched()
                {
                    turnOffButtons();
                    gunsSectionButton.setRegion(app.getAssets().shared.gunButtonSelected);
                    content.showGuns();
                    app.getAudioPlayer().playClick();
                }
            });

            this.hatsSectionButton.addListener(new TouchListener()
            {
                public void touched()
                {
                    turnOffButtons();
                    hatsSectionButton.setRegion(app.getAssets().shared.hatButtonSelected);
                    content.showHats();
                    app.getAudioPlayer().playClick();
                }
            });

            this.bodySectionButton.addListener(new TouchListener()
            {
                public void touched()
                {
                    turnOffButtons();
                    bodySectionButton.setRegion(app.getAssets().shared.bodyButtonSelected);
                    content.showBodies();
                    app.getAudioPlayer().playClick();
                }
            });

            this.powersSectionButton.addListener(new TouchListener()
            {
                public void touched()
                {
                    turnOffButtons();
                    powersSectionButton.setRegion(app.getAssets().shared.powersButtonSelected);
                    content.showPowers();
                    app.getAudioPlayer().playClick();
                }
            });

            // Four button widths plus three wpercent gaps, which matches the placement in setSize.
            // It assumes all four tabs are as wide as the guns tab.
            final float sectionButtonWidth = this.gunsSectionButton.getWidth() * 4 + app.wpercent() * 3;
            this.setSize(sectionButtonWidth, this.gunsSectionButton.getHeight());
        }

        /**
         * Resets all four tabs to their unselected regions. The touch handlers and update call it
         * before highlighting a single tab.
         */
        private void turnOffButtons()
        {
            this.gunsSectionButton.setRegion(app.getAssets().shared.gunButton);
            this.hatsSectionButton.setRegion(app.getAssets().shared.hatButton);
            this.bodySectionButton.setRegion(app.getAssets().shared.bodyButton);
            this.powersSectionButton.setRegion(app.getAssets().shared.powersButton);
        }

        /**
         * Each refresh returns to the body tab, keeping the highlighted tab and the visible
         * section in step.
         */
        public void update()
        {
            this.turnOffButtons();
            this.bodySectionButton.setRegion(app.getAssets().shared.bodyButtonSelected);
            content.showBodies();
        }

        /**
         * The tabs run left to right as body, powers, guns, hats, which is not the order of the
         * fields.
         */
        public void setSize(final float width, final float height)
        {
            super.setSize(width, height);
            this.bodySectionButton.setX(0.0f);
            this.powersSectionButton.setX(this.bodySectionButton.getRight() + app.wpercent());
            this.gunsSectionButton.setX(this.powersSectionButton.getRight() + app.wpercent());
            this.hatsSectionButton.setX(this.gunsSectionButton.getRight() + app.wpercent());
        }
    }

    /**
     * A two-column grid of pooled ItemButtons. The items array mirrors the children, in layout
     * order, and items forward taps to the section's listener.
     */
    private final class InventorySection extends Group
    {
        /**
         * A pooled icon button that remembers the index it was given and reports it on tap.
         */
        private final class ItemButton extends SpriteActor
        {
            private int index;

            public ItemButton()
            {
                this.addListener(new TouchListener()
                {
                    public void touched()
                    {
                        listener.onItemClicked(ItemButton.this.index);
                    }
                });
            }

            /**
             * Unusable items are drawn at half brightness and take no touches, so only owned,
             * unequipped items can fire the listener.
             */
            public void init(final int index, final TextureRegionExt icon, final boolean usable)
            {
                this.index = index;
                this.setRegion(icon);
                if(usable)
                {
                    this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    this.setTouchable(Touchable.enabled);
                }
                else
                {
                    this.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                    this.setTouchable(Touchable.disabled);
                }
            }

            // Once removed from the section, the button goes back to the pool
            public void setParent(final Group parent)
            {
                super.setParent(parent);
                if(parent == null)
                {
                    InventorySection.this.items.removeValue(this, true);
                    InventorySection.this.itemButtonPool.free(this);
                }
            }
        }

        private final Array<ItemButton> items = new Array<ItemButton>();
        private final Pool<ItemButton> itemButtonPool = new Pool<ItemButton>()
        {
            protected ItemButton newObject()
            {
                return new ItemButton();
            }
        };

        private final SectionListener listener;

        public InventorySection(final SectionListener listener)
        {
            this.listener = listener;

            this.setTransform(false);
            this.setTouchable(Touchable.childrenOnly);
        }

        /**
         * Takes a button from the pool, appends it and re-runs setSize at the current size, so
         * every button, including the new one, is laid out again.
         */
        public void addItem(final int index, final TextureRegionExt icon, final boolean touchable)
        {
            final ItemButton itemButton = this.itemButtonPool.obtain();
            itemButton.init(index, icon, touchable);
            this.items.add(itemButton);
            this.addActor(itemButton);
            this.setSize(this.getWidth(), this.getHeight());
        }

        /**
         * Each detached child runs its setParent(null) override, which empties items and returns
         * the button to the pool.
         */
        public void clearItems()
        {
            this.clearChildren();
        }

        @Override
        public void setSize(final float width, final float height)
        {
            super.setSize(width, height);

            // Two columns, laid out from the top down
            final float spacing = width - app.getAssets().icons.empty.getPrefWidth() * 2;
            // Worked example: width 138 with 64x64 icons gives spacing 10 and jumpSize 74. Item 0
            // lands at (0, h-64), item 1 at (74, h-64) and item 2 at (0, h-138).
            final float jumpSize = app.getAssets().icons.empty.getPrefHeight() + spacing;
            for(int i = 0; i < this.items.size; ++i)
            {
                final ItemButton itemButton = this.items.get(i);
                if(i % 2 == 0)
                {
                    itemButton.setX(0.0f);
                }
                else
                {
                    itemButton.setX(width - itemButton.getWidth());
                }
                // i / 2 is the row, so each pair of items shares one row, and rows step downward
                // from the top edge.
                itemButton.setY(height - itemButton.getHeight() - (i / 2) * jumpSize);
            }
        }
    }

    /**
     * Shows the equipped hero as an animated skeleton, together with slot icons for gun, hat, body
     * and three powers, plus the player's name. Tapping a filled hat or power slot unequips it.
     */
    private final class Preview extends Group
    {
        private final SpriteActor background = new SpriteActor();
        private final SpriteActor gun = new SpriteActor();
        private final SpriteActor hat = new SpriteActor();
        private final SpriteActor body = new SpriteActor();
        private final SpriteActor power1 = new SpriteActor();
        private final SpriteActor power2 = new SpriteActor();
        private final SpriteActor power3 = new SpriteActor();
        private final SkeletonActor hero = new SkeletonActor();
        private final Label name;

        public Preview()
        {
            this.setTouchable(Touchable.childrenOnly);
            this.setTransform(false);

            this.name = new Label(
                "", new Label.LabelStyle(app.getAssets().fontSmall, new Color(0.0f, 0.0f, 0.0f, 1.0f)));
            this.name.setEllipsis(true);
            this.name.setFontScale(0.6f);
            // centered
            this.name.setAlignment(1);

            this.hero.setRenderer(new SkeletonRenderer());
            this.hero.setAnimation(new SkeletonAnimation(app.getAssets().gameplay.waitingAnimations[0], new Playback().addLoop()));
            // The skeleton comes from the shared appearance pool and is reset to its setup pose,
            // with root and Hats bones at scale 1, before its first world transform is computed.
            this.hero.setSkeleton(app.getAssets().gameplay.playerAppearancePool.obtain());
            this.hero.getSkeleton().setToSetupPose();
            this.hero.getSkeleton().getRootBone().setScale(1.0f);
            this.hero.getSkeleton().findBone("Hats").setScale(1.0f);
            this.hero.getSkeleton().updateWorldTransform();

            this.background.setRegion(app.getAssets().armory.heroBox);
            this.gun.setRegion(app.getAssets().icons.empty);
            this.hat.setRegion(app.getAssets().icons.empty);
            this.body.setRegion(app.getAssets().icons.empty);
            this.power1.setRegion(app.getAssets().icons.empty);
            this.power2.setRegion(app.getAssets().icons.empty);
            this.power3.setRegion(app.getAssets().icons.empty);

            this.addActor(this.background);
            this.addActor(this.hero);
            this.addActor(this.name);
            this.addActor(this.gun);
            this.addActor(this.hat);
            this.addActor(this.body);
            this.addActor(this.power1);
            this.addActor(this.power2);
            this.addActor(this.power3);

            // Gun and body slots cannot be emptied from here; tapping them only plays a click and
            // a wiggle.
            this.gun.addListener(new TouchListener()
            {
                public void touched()
                {
                    app.getAudioPlayer().playClick();
                    Preview.this.wiggleIcon(Preview.this.gun);
                }
            });

            this.body.addListener(new TouchListener()
            {
                public void touched()
                {
                    app.getAudioPlayer().playClick();
                    Preview.this.wiggleIcon(Preview.this.body);
                }
            });

            this.hat.addListener(new TouchListener()
            {
                public void touched()
                {
                    // An equipped hat is removed by setting Hat.None. The preview and grids are
                    // then refreshed, so the hat becomes selectable again. With no hat equipped,
                    // the icon only wiggles.
                    if(app.getUserData().getDefaultHat() != Hat.None)
                    {
                        app.getAudioPlayer().playActionCancel();
                        app.getUserData().setDefaultHat(Hat.None);
                        Preview.this.update();
                        content.updateLists();
                    }
                    else
                    {
                        app.getAudioPlayer().playClick();
                        Preview.this.wiggleIcon(Preview.this.hat);
                    }
                }
            });

            this.power1.addListener(new TouchListener()
            {
                public void touched()
                {
                    // The same unequip-or-wiggle rule as the hat, applied to power slot 0 by
                    // writing Power.None into the array that getDefaultPowers returns.
                    if(app.getUserData().getDefaultPowers()[0] != Power.None)
                    {
                        app.getAudioPlayer().playActionCancel();
                        app.getUserData().getDefaultPowers()[0] = Power.None;
                        Preview.this.update();
                        content.updateLists();
                    }
                    else
                    {
                        app.getAudioPlayer().playClick();
                        Preview.this.wiggleIcon(Preview.this.power1);
                    }
                }
            });

            this.power2.addListener(new TouchListener()
            {
                public void touched()
                {
                    if(app.getUserData().getDefaultPowers()[1] != Power.None)
                    {
                        app.getAudioPlayer().playActionCancel();
                        app.getUserData().getDefaultPowers()[1] = Power.None;
                        Preview.this.update();
                        content.updateLists();
                    }
                    else
                    {
                        app.getAudioPlayer().playClick();
                        Preview.this.wiggleIcon(Preview.this.power2);
                    }
                }
            });

            this.power3.addListener(new TouchListener()
            {
                public void touched()
                {
                    if(app.getUserData().getDefaultPowers()[2] != Power.None)
                    {
                        app.getAudioPlayer().playActionCancel();
                        app.getUserData().getDefaultPowers()[2] = Power.None;
                        Preview.this.update();
                        content.updateLists();
                    }
                    else
                    {
                        app.getAudioPlayer().playClick();
                        Preview.this.wiggleIcon(Preview.this.power3);
                    }
                }
            });

            // The preview takes the size of its background box; Content uses that height for the
            // section heights.
            this.setSize(this.background.getWidth(), this.background.getHeight());
        }

        /**
         * Touches are disabled during the shake and re-enabled by the final step, so repeated taps
         * cannot stack moves. The offsets -1, +2, -1, -1, +2, -1 wpercent sum to zero, returning
         * the icon to its start after 0.4 s.
         */
        private void wiggleIcon(final Actor icon)
        {
            icon.setTouchable(Touchable.disabled);
            icon.addAction(Steps.action(Steps.sequence(
                ActorSteps.moveBy(-app.wpercent(), 0.0f, 0.05f),
                ActorSteps.moveBy(app.wpercent() * 2.0f, 0.0f, 0.1f),
                ActorSteps.moveBy(-app.wpercent(), 0.0f, 0.05f),
                ActorSteps.moveBy(-app.wpercent(), 0.0f, 0.05f),
                ActorSteps.moveBy(app.wpercent() * 2.0f, 0.0f, 0.1f),
                ActorSteps.moveBy(-app.wpercent(), 0.0f, 0.05f),
                ActorSteps.touchable(Touchable.enabled))));
        }

        /**
         * Applies the body's appearance to the skeleton, then sets the attachments and icons from
         * the equipped items. Attachment names are 1-based, e.g. gun index 0 selects "Gun1" in the
         * "Gun" slot.
         */
        public void update()
        {
            final UserData userData = app.getUserData();
            final Assets assets = app.getAssets();

            PlayerAppearance.list[userData.getDefaultBody().index].apply(this.hero.getSkeleton());

            this.gun.setRegion(assets.icons.gunIcons[userData.getDefaultGun().index]);
            this.body.setRegion(assets.icons.heroIcons[userData.getDefaultBody().index]);

            this.hero.getSkeleton().setAttachment("Gun", "Gun" + (userData.getDefaultGun().index + 1));

            if(userData.getDefaultHat() != Hat.None)
            {
                this.hat.setRegion(assets.icons.decorationIcons[userData.getDefaultHat().index]);
                this.hero.getSkeleton().setAttachment("Hat1", "Hat" + (userData.getDefaultHat().index + 1));
            }
            else
            {
                this.hat.setRegion(assets.icons.empty);
                // With no hat, the Hat1 slot's attachment is cleared, so a previously shown hat
                // disappears from the skeleton.
                this.hero.getSkeleton().findSlot("Hat1").setAttachment(null);
            }

            // Empty power slots show the empty icon. Filled ones use index - 1, matching
            // updateLists.
            if(userData.getDefaultPowers()[0] == Power.None)
                this.power1.setRegion(assets.icons.empty);
            else
                this.power1.setRegion(assets.icons.powerIcons[userData.getDefaultPowers()[0].index - 1]);

            if(userData.getDefaultPowers()[1] == Power.None)
                this.power2.setRegion(assets.icons.empty);
            else
                this.power2.setRegion(assets.icons.powerIcons[userData.getDefaultPowers()[1].index - 1]);

            if(userData.getDefaultPowers()[2] == Power.None)
                this.power3.setRegion(assets.icons.empty);
            else
                this.power3.setRegion(assets.icons.powerIcons[userData.getDefaultPowers()[2].index - 1]);

            // The name is only set while signed in; otherwise the label keeps whatever text it had
            // before.
            if(app.onlineMultiplayer.isSignedIn())
            {
                this.name.setText(app.onlineMultiplayer.getDisplayName());
                this.name.pack();
            }

            // Re-runs the layout at the current size, because the new regions and name text can
            // change the sizes of the children.
            this.setSize(this.getWidth(), this.getHeight());
        }


        /**
         * Gun and the three powers form a row centred at 3 hpercent from the bottom. For example,
         * icons 64 wide and wpercent 10 give 15-wide gaps and a 301-wide row. Body and hat take
         * the top corners, using the gun's y as their margin.
         */
        @Override
        public void setSize(final float width, final float height)
        {
            super.setSize(width, height);

            final float iconSpace = app.wpercent() * 1.5f;
            final float iconsWidth = this.gun.getWidth() * 4 + iconSpace * 3;
            this.gun.setPosition(
                width / 2 - iconsWidth / 2,
                app.hpercent() * 3.0f);
            this.power1.setPosition(this.gun.getRight() + iconSpace, this.gun.getY());
            this.power2.setPosition(this.power1.getRight() + iconSpace, this.gun.getY());
            this.power3.setPosition(this.power2.getRight() + iconSpace, this.gun.getY());

            this.body.setPosition(this.gun.getY(), height - this.body.getHeight() - this.gun.getY());
            this.hat.setPosition(width - this.hat.getWidth() - this.gun.getY(), height - this.hat.getHeight() - this.gun.getY());

            // The name gets 90% of the gap between the body and hat icons. setEllipsis shortens
            // longer names, and the label is centred in that gap at the body's mid-height.
            final float freeNameSpace = this.hat.getX() - this.body.getRight();
            this.name.setWidth(freeNameSpace * 0.9f);
            this.name.setPosition(
                this.body.getRight() + freeNameSpace / 2 - this.name.getWidth() / 2,
                this.body.getY() + this.body.getHeight() / 2 - this.name.getHeight() / 2);

            // The hero is placed at the box's centre point.
            this.hero.setPosition(width / 2.0f, height * 0.5f);
        }
    }
}
