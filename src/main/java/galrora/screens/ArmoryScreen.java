/*
 * Runs the pre-match armory, where the player equips a gun, hat, body and up to three powers, sees
 * the resulting stats and a live hero preview, and then starts a match, starts a tutorial, opens
 * the shop or returns to the menu. onShow takes either a bare transition or a ScreenData carrying
 * match settings, then Content.update refreshes every panel from UserData. Clicking an inventory
 * item writes the choice into UserData and redraws the preview and lists. Tapping a filled hat or
 * power slot in the preview clears it. The matchMode, online and randomPlayers fields are shared
 * state that the Go and tutorial handlers read when they start a match.
 */
package galrora.screens;

import galrora.App;
import galrora.Assets;
import galrora.UserData;
import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.multiplayer.GamesInterface;
import galrora.screens.game.player.PlayerAppearance;
import galrora.screens.shared.AnimatedTouchListener;
import galrora.screens.shared.InvitationsButton;
import galrora.screens.shared.QuantityBox;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonRenderer;

import galmetia.ActorExt;
import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.SkeletonActor;
import galmetia.SkeletonAnimation;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class ArmoryScreen extends BaseScreen {

	/**
	 * Defaults used until onShow receives a ScreenData, which overwrites all three.
	 */
	private GamesInterface.MatchMode matchMode = GamesInterface.MatchMode.vs1;
	private boolean online = true;
	private boolean randomPlayers = false;
	
	private final SpriteActor background = new SpriteActor();
	private final Content content;
	
	public ArmoryScreen(App app) {
		super(app);
		
		background.setRegion(app.assets().gameplayBackgroundRegion);
		
		content = new Content();
		
		addActor(background);
		addActor(content);
		
		contentGroup = content;
		
		// Runs once at construction, so a later ScreenData still replaces this value.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			// iOS only offers random (quick) matches
			randomPlayers = true;
		}
	}
	
	/**
	 * Builds the label under the Go button from the current settings: offline gives "Training",
	 * otherwise "Quick multiplayer" or "Custom multiplayer", then the per-team count twice. For
	 * example, online with randomPlayers false and totalPlayerAmount 4 gives "Custom multiplayer
	 * 2vs2". Integer division halves the count, so an odd total would be truncated.
	 */
	private String getSettingsDescription() {
		String mode;
		if (!online) {
			mode = "Training";
		} else {
			String base = randomPlayers ? "Quick" : "Custom";
			mode = base + " multiplayer";
		}
		
		return mode + " " + matchMode.totalPlayerAmount/2 + "vs" + matchMode.totalPlayerAmount/2;
	}
	
	/**
	 * Data that is neither a ScreenTransition nor a ScreenData (including null) skips super.onShow
	 * and keeps the previous settings, but music and content are still refreshed.
	 */
	@Override
	protected void onShow(Object data) {
		if (data instanceof ScreenTransition)
			super.onShow(data);
		else if (data instanceof ScreenData) {
			ScreenData screenData = (ScreenData)data;
			super.onShow(screenData.transition);
			matchMode = screenData.matchMode;
			online = screenData.online;
			randomPlayers = screenData.randomPlayers;
		}
		
		app.audioPlayer().activateMenuMusic();
		content.update();
	}

	/**
	 * Repeats the refresh done in onShow without touching the match settings or the music.
	 */
	public void updateContent() {
		content.update();
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		
		background.setSize(width, height);
		
		// Content takes 97% of each dimension and is centred. For example, width 1000 gives
		// content width 970 at x = 500 - 485 = 15.
		content.setSize(width * 0.97f, height * 0.97f);
		content.setPosition(width/2 - content.getWidth()/2, height/2 - content.getHeight()/2);
	}
	
	/**
	 * Root panel that owns every widget on the screen, lays them out around the central preview,
	 * and relays refresh requests between the panels.
	 */
	private final class Content extends GroupExt {
		
		private final SpriteActor background = new SpriteActor();
		
		private final SpriteActor goButton = new SpriteActor();
		private final SpriteActor shopButton = new SpriteActor();
		private final SpriteActor backButton = new SpriteActor();
		
		private final SpriteActor tutorialButton = new SpriteActor();
		private final ActorExt tutorialTap = new ActorExt();
		
		private final LabelExt settingsDescription;
		
		private final InvitationsButton invitationsButton;
		
		private final LabelExt title;
		
		private final Info info;
		private final Inventory inventory;
		private final Preview preview;
		
		/**
		 * All four sections share one position, and the show* methods keep exactly one of them
		 * visible.
		 */
		private final InventorySection gunInventory;
		private final InventorySection hatInventory;
		private final InventorySection bodyInventory;
		private final InventorySection powerInventory;
		
		/**
		 * Child add order is also draw and hit order. The background is added first, and
		 * tutorialTap is added after tutorialButton so that it receives touches over the button.
		 */
		public Content() {
			setTransform(false);
			setTouchable(Touchable.childrenOnly);
			
			settingsDescription = new LabelExt(
					"", 
						new Label.LabelStyle(app.assets().smallFont, new Color(0,0,0,1)));
			settingsDescription.setFontScale(0.5f);
			settingsDescription.pack();
			
			invitationsButton = new InvitationsButton(app);
			invitationsButton.setSizeScale(0.75f);
			
			title = new LabelExt(
				"PREPARE FOR BATTLE", 
					new Label.LabelStyle(app.assets().smallFont, new Color(0,0,0,1)));
			title.setIncludeDescent(false);
			title.setFontScale(0.75f);
			title.pack();
			
			tutorialButton.setRegion(app.assets().tutorialButtonRegion);
			
			// The tap area is twice the button size in each direction, which gives a larger hit
			// target. setSize centres the button inside it.
			tutorialTap.setSize(tutorialButton.getWidth() * 2, tutorialButton.getHeight() * 2);
			
			background.setRegion(app.assets().menuBackgroundRegion);
			
			goButton.setRegion(app.assets().goButtonRegion);
			shopButton.setRegion(app.assets().shopButtonRegion);
			backButton.setRegion(app.assets().backButtonRegion);
			
			info = new Info();
			inventory = new Inventory();
			preview = new Preview();
			
			// Java runs the listener field initialisers below before this constructor body, so
			// these listener references are already non-null here.
			gunInventory = new InventorySection(gunInventoryListener);
			hatInventory = new InventorySection(hatInventoryListener);
			bodyInventory = new InventorySection(bodyInventoryListener);
			powerInventory = new InventorySection(powerInventoryListener);
			
			addActor(background);
			addActor(title);
			addActor(preview);
			addActor(info);
			addActor(inventory);
			addActor(gunInventory);
			addActor(hatInventory);
			addActor(bodyInventory);
			addActor(powerInventory);
			addActor(goButton);
			addActor(shopButton);
			addActor(backButton);
			addActor(tutorialButton);
			addActor(tutorialTap);
			addActor(invitationsButton);
			addActor(settingsDescription);
			
			// A section is two icon columns separated by one Space.width() gap. Its height matches
			// the preview so the two line up.
			float inventoryWidth = app.assets().emptyIconRegion.getWidth() * 2 + Space.width();
			float inventoryHeight = preview.getHeight();
			
			gunInventory.setSize(inventoryWidth, inventoryHeight);
			hatInventory.setSize(inventoryWidth, inventoryHeight);
			bodyInventory.setSize(inventoryWidth, inventoryHeight);
			powerInventory.setSize(inventoryWidth, inventoryHeight);
			
			// Lays out all children once at the background's natural size. ArmoryScreen.setSize
			// later resizes the group and repeats the layout.
			setSize(background.getWidth(), background.getHeight());
		
			tutorialTap.addListener(new TouchListener() { 
				@Override
				public void touched() {
					app.audioPlayer().playClick();
					fadeOut(new Runnable() {
						@Override
						public void run() {
							// The tutorial uses the chosen settings but always starts the
							// multiplayer state with both flags false and uses autoMatch, whatever
							// online and randomPlayers hold.
							app.getGameScreen().getGame().setTutorial(true, matchMode, randomPlayers, online);
							GamesInterface.MatchListener matchListener = app.startMultiplayerState(false, false);
							app.activeMultiplayer.autoMatch(matchListener, matchMode);
						}
					});
				}
			});
			
			goButton.addListener(new AnimatedTouchListener(goButton) { 
				@Override
				public void touched() {
					super.touched();
					app.audioPlayer().playClick();
				}

				@Override
				public void performAction() {
					// The match starts only after the fade-out finishes. User data is saved first
					// so the chosen loadout persists.
					fadeOut(new Runnable() {
						@Override
						public void run() {
							app.userData().save();
							app.getGameScreen().removeTutorial();
							// The second flag is the inverse of randomPlayers, and the same field
							// then selects autoMatch or customizedMatch.
							GamesInterface.MatchListener matchListener = app.startMultiplayerState(online, !randomPlayers);
							if (randomPlayers)
								app.activeMultiplayer.autoMatch(matchListener, matchMode);
							else
								app.activeMultiplayer.customizedMatch(matchListener, matchMode);
						}
					});
				}
			});
			backButton.addListener(new AnimatedTouchListener(backButton) { 
				@Override
				public void touched() {
					super.touched();
					app.audioPlayer().playClick();
				}

				@Override
				public void performAction() {
					// Saves the loadout before returning to the menu.
					slideDown(new Runnable() {
						@Override
						public void run() {
							app.userData().save();
							app.screenManager().changeTo(MenuScreen.class, ScreenTransition.Slide);
						}
					});
				}
			});
			shopButton.addListener(new AnimatedTouchListener(shopButton) { 
				@Override
				public void touched() {
					super.touched();
					app.audioPlayer().playClick();
				}

				@Override
				public void performAction() {
					slideDown(new Runnable() {
						@Override
						public void run() {
							app.screenManager().changeTo(ShopScreen.class, ScreenTransition.Slide);
						}
					});
				}
			});
		}
		
		/**
		 * Each show* method makes one section visible and hides the other three. Inventory's tab
		 * listeners call them.
		 */
		private void showGuns() {
			gunInventory.setVisible(true);
			hatInventory.setVisible(false);
			bodyInventory.setVisible(false);
			powerInventory.setVisible(false);
		}
		private void showHats() {
			gunInventory.setVisible(false);
			hatInventory.setVisible(true);
			bodyInventory.setVisible(false);
			powerInventory.setVisible(false);
		}
		private void showBodies() {
			gunInventory.setVisible(false);
			hatInventory.setVisible(false);
			bodyInventory.setVisible(true);
			powerInventory.setVisible(false);
		}
		private void showPowers() {
			gunInventory.setVisible(false);
			hatInventory.setVisible(false);
			bodyInventory.setVisible(false);
			powerInventory.setVisible(true);
		}
		
		/**
		 * Rebuilds all four sections from the full enum lists. The index passed to addItem is the
		 * enum position, which the section listeners turn back into a value with
		 * X.values[itemIndex]. Skipped entries leave gaps in those indices, but layout uses
		 * insertion order, so the grid has no holes. An item is usable only if it is owned and not
		 * already equipped, so the equipped item appears greyed out and ignores touches.
		 */
		public void updateLists() {
			UserData userData = app.userData();
			
			Gun[] guns = Gun.values;
			// clearItems detaches every button, and each ItemButton's setParent override returns
			// it to the pool before new ones are obtained.
			gunInventory.clearItems();
			int i;
			for (i = 0; i < guns.length; i++) {
				final Gun gun = guns[i];
				gunInventory
					.addItem(
							i,
							app.assets().gunIcons[gun.index], 
							userData.getDefaultGun() != gun && userData.ownsGun(gun));
			}
			
			Hat[] hats = Hat.values;
			hatInventory.clearItems();
			for (i = 0; i < hats.length; i++) {
				final Hat hat = hats[i];
				// No icon is shown for None. The hat is removed through the preview's hat slot
				// instead.
				if (hat == Hat.None)
					continue;
				
				hatInventory
					.addItem(
							i,
							app.assets().decorationIcons[hat.index], 
							userData.getDefaultHat() != hat && userData.ownsHat(hat));
			}
			
			Body[] bodies = Body.values;
			bodyInventory.clearItems();
			for (i = 0; i < bodies.length; i++) {
				final Body body = bodies[i];
				
				bodyInventory
					.addItem(
							i,
							app.assets().heroIcons[body.index], 
							userData.getDefaultBody() != body && userData.ownsBody(body));
			}
			
			Power[] powers = Power.values;
			powerInventory.clearItems();
			for (i = 0; i < powers.length; i++) {
				final Power power = powers[i];
				// Shoot and None are never offered as selectable powers.
				if (power == Power.Shoot || power == Power.None)
					continue;
				
				powerInventory
					.addItem(
							i,
							app.assets().powerIcons[power.index-1], 
							!userData.isDefaultPower(power) && userData.ownsPower(power));
			}
		}
		
		/**
		 * Order matters: Info and the lists read UserData, inventory.update forces the body tab to
		 * be selected, and the label is rebuilt last so its new width is known before it is
		 * positioned.
		 */
		public void update() {
			info.update();
			updateLists();
			inventory.update();
			preview.update();
			settingsDescription.setText(getSettingsDescription());
			settingsDescription.pack();
			// Right-aligned with a one-space margin and centred vertically in the strip between
			// the bottom edge and the Go button.
			settingsDescription.setPosition(getWidth() - settingsDescription.getWidth() - Space.width(), goButton.getY()/2 - settingsDescription.getHeight()/2);
		}
		
		/**
		 * Lays out everything relative to the centred preview: the Go button below with Back and
		 * Shop on either side, Info to the left, the stacked sections to the right, the tab bar
		 * above, and the title centred between the tab bar and the top edge.
		 */
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			
			background.setSize(width, height);
			
			// The tap area is inset from the top-right corner by Space.height() on both axes.
			tutorialTap.setPosition(width - tutorialTap.getWidth() - Space.height(), height - tutorialTap.getHeight() - Space.height());
			tutorialButton.setPosition(tutorialTap.getX() + tutorialTap.getWidth()/2 - tutorialButton.getWidth()/2, tutorialTap.getY() + tutorialTap.getHeight()/2 - tutorialButton.getHeight()/2);
			
			preview.setPosition(width/2 - preview.getWidth()/2, height/2 - preview.getHeight()/2);
			
			goButton.setPosition(width/2 - goButton.getWidth()/2, preview.getY() - goButton.getHeight() - Space.height(2.5f));
			
			backButton.setPosition(goButton.getX() - backButton.getWidth() - Space.width(), goButton.getY());
			shopButton.setPosition(goButton.getRight() + Space.width(), goButton.getY());
			
			info.setPosition(preview.getX() - info.getWidth() - Space.width(2), preview.getY() + preview.getHeight() - info.getHeight());
			inventory.setPosition(width/2 - inventory.getWidth()/2, preview.getTop() + Space.height(2.5f));
			
			gunInventory.setPosition(preview.getRight() + Space.width(2), preview.getY());
			hatInventory.setPosition(gunInventory.getX(), gunInventory.getY());
			bodyInventory.setPosition(gunInventory.getX(), gunInventory.getY());
			powerInventory.setPosition(gunInventory.getX(), gunInventory.getY());
			
			title.setPosition(width/2 - title.getWidth()/2, inventory.getTop() + (height-inventory.getTop())/2 - title.getHeight()/2);
		
			invitationsButton.setPosition(Space.width(2), Space.width(2));
			
			// Repeats the placement from update because the label's position depends on the
			// content width and the Go button's position.
			settingsDescription.setPosition(getWidth() - settingsDescription.getWidth() - Space.width(), goButton.getY()/2 - settingsDescription.getHeight()/2);
		}
		
		/**
		 * Refreshes Info as well, because the damage figure depends on the gun.
		 */
		private final SectionListener gunInventoryListener = new SectionListener() {
			
			@Override
			public void onItemClicked(int itemIndex) {
				app.userData().setDefaultGun(Gun.values[itemIndex]);
				preview.update();
				updateLists();
				info.update();
				
				app.audioPlayer().playActionSelect();
			}
		};
		/**
		 * Hats do not feed any Info figure, so Info is not refreshed here.
		 */
		private final SectionListener hatInventoryListener = new SectionListener() {
			
			@Override
			public void onItemClicked(int itemIndex) {
				app.userData().setDefaultHat(Hat.values[itemIndex]);
				preview.update();
				updateLists();
				
				app.audioPlayer().playActionSelect();
			}
		};
		/**
		 * The body drives damage modifier, max health and miss chance, so Info is refreshed.
		 */
		private final SectionListener bodyInventoryListener = new SectionListener() {
			
			@Override
			public void onItemClicked(int itemIndex) {
				app.userData().setDefaultBody(Body.values[itemIndex]);
				preview.update();
				updateLists();
				info.update();
				
				app.audioPlayer().playActionSelect();
			}
		};
		/**
		 * Places the chosen power in the first empty (None) slot of the array from
		 * getDefaultPowers. When all slots are filled nothing changes, and a plain click sounds
		 * instead of the select sound.
		 */
		private final SectionListener powerInventoryListener = new SectionListener() {
			
			@Override
			public void onItemClicked(int itemIndex) {
				boolean changed = false;
				Power[] defaultPowers = app.userData().getDefaultPowers();
				for (int i = 0; i < defaultPowers.length; i++) {
					if (defaultPowers[i] == Power.None) {
						defaultPowers[i] = Power.values[itemIndex];
						changed = true;
						break;
					}
				}
				
				if (changed) {
					app.audioPlayer().playActionSelect();
					preview.update();
					updateLists();
				}
				else 
					app.audioPlayer().playClick();
			}
		};
	}
	
	
	/**
	 * Tab bar that switches which inventory section is visible. It holds one button per category,
	 * and only the selected button shows its highlighted region.
	 */
	private final class Inventory extends GroupExt {
		
		private final SpriteActor gunsSectionButton = new SpriteActor();
		private final SpriteActor hatsSectionButton = new SpriteActor();
		private final SpriteActor bodySectionButton = new SpriteActor();
		private final SpriteActor powersSectionButton = new SpriteActor();
		
		public Inventory() {
			setTouchable(Touchable.childrenOnly);
			setTransform(false);
			
			// Sets each button's region before the width calculation below reads
			// gunsSectionButton's size.
			turnOffButtons();
			
			addActor(gunsSectionButton);
			addActor(hatsSectionButton);
			addActor(bodySectionButton);
			addActor(powersSectionButton);
			
			gunsSectionButton.addListener(
				new TouchListener() { 
				@Override
				public void touched() {
					turnOffButtons();
					gunsSectionButton.setRegion(app.assets().gunsButtonSelectedRegion);
					content.showGuns();
					app.audioPlayer().playClick();
				}
			});
			hatsSectionButton.addListener(
				new TouchListener() { 
				@Override
				public void touched() {
					turnOffButtons();
					hatsSectionButton.setRegion(app.assets().decorationsButtonSelectedRegion);
					content.showHats();
					app.audioPlayer().playClick();
				}
			});
			bodySectionButton.addListener(
				new TouchListener() { 
				@Override
				public void touched() {
					turnOffButtons();
					bodySectionButton.setRegion(app.assets().herosButtonSelectedRegion);
					content.showBodies();
					app.audioPlayer().playClick();
				}
			});
			powersSectionButton.addListener(
				new TouchListener() { 
				@Override
				public void touched() {
					turnOffButtons();
					powersSectionButton.setRegion(app.assets().powersButtonSelectedRegion);
					content.showPowers();
					app.audioPlayer().playClick();
				}
			});
			// The width assumes all four tabs are as wide as the guns tab: four tabs plus three
			// gaps.
			float width = gunsSectionButton.getWidth()*4 + Space.width(3f);
			setSize(width, gunsSectionButton.getHeight());
		}
		
		/**
		 * Resets all four tabs to their unselected regions so that a touch listener can then
		 * highlight only the tab it handles.
		 */
		private void turnOffButtons() {
			gunsSectionButton.setRegion(app.assets().gunsButtonRegion);
			hatsSectionButton.setRegion(app.assets().decorationsButtonRegion);
			bodySectionButton.setRegion(app.assets().herosButtonRegion);
			powersSectionButton.setRegion(app.assets().powersButtonRegion);
		}
		
		/**
		 * Always reselects the body tab, so every Content.update returns the player to the body
		 * section.
		 */
		public void update() {
			turnOffButtons();
			bodySectionButton.setRegion(app.assets().herosButtonSelectedRegion);
			content.showBodies();
		}
		
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			
			// The visual order from left to right is bodies, powers, guns, hats, which differs
			// from the field and add order.
			bodySectionButton.setX(0);
			powersSectionButton.setX(bodySectionButton.getRight()+Space.width());
			gunsSectionButton.setX(powersSectionButton.getRight()+Space.width());			
			hatsSectionButton.setX(gunsSectionButton.getRight()+Space.width());
		}
	}
	
	/**
	 * Two-column grid of item buttons for one category. Buttons are drawn from a pool and returned
	 * to it when detached, and each click is forwarded to the category's SectionListener.
	 */
	private final class InventorySection extends GroupExt {
		
		private final Array<ItemButton> items = new Array<ItemButton>();
		private final Pool<ItemButton> itemButtonPool = new Pool<ItemButton>() {
			@Override
			protected ItemButton newObject() {
				return new ItemButton();
			}
		};
		
		private final SectionListener listener;
		
		public InventorySection(SectionListener listener) {
			this.listener = listener;
			
			setTransform(false);
			setTouchable(Touchable.childrenOnly);
		}
		
		public void addItem(
			int index,
			TextureRegionExt icon,
			boolean usable
		) {
			ItemButton itemButton = itemButtonPool.obtain();
			itemButton.init(index, icon, usable);
			items.add(itemButton);
			addActor(itemButton);
			// Re-runs setSize with the current size so the grid includes the new button.
			setSize(getWidth(), getHeight());
		}
		
		/**
		 * Relies on ItemButton.setParent(null) to remove each button from items and free it. Only
		 * the section's own item buttons are children, so nothing else is detached.
		 */
		public void clearItems() {
			clearChildren();
		}
		
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			
			// The horizontal gap between the two columns is reused as the vertical gap between
			// rows. For example, width 220 with 100×100 icons gives spacing 20 and jumpSize 120.
			// Item 3 then goes in the right column, row 1, at y = height - 100 - 120.
			float spacing = width - app.assets().emptyIconRegion.getWidth()*2;
			float jumpSize = app.assets().emptyIconRegion.getHeight() + spacing;
			
			for (int i = 0; i < items.size; i++)  {
				ItemButton itemButton = items.get(i);
				
				if (i % 2 == 0) // is even
					itemButton.setX(0);
				else
					itemButton.setX(width - itemButton.getWidth());
	
				itemButton.setY(height - itemButton.getHeight() - (i/2) * jumpSize);
			}
		}
		
		/**
		 * Pooled icon button that reports its enum position to the section listener when touched.
		 */
		private final class ItemButton extends SpriteActor {
			
			private int index;
			
			public ItemButton() {
				// The listener reads the index field when touched, so a recycled button reports
				// the index from its latest init.
				this.addListener(new TouchListener() {
					@Override
					public void touched() {
						listener.onItemClicked(index);
					}
				});
			}
			
			/**
			 * Unusable items are tinted to half grey and stop receiving touches. Usable items get
			 * full colour and touch, which matters because pooled buttons keep their state from
			 * earlier use.
			 */
			public void init(int index, TextureRegionExt icon, boolean usable) {
				this.index = index;
				setRegion(icon);
				if (usable) {
					setColor(1,1,1, 1);
					setTouchable(Touchable.enabled);
				}
				else {
					setColor(0.5f,0.5f,0.5f, 1);
					setTouchable(Touchable.disabled);
				}
			}
			
			@Override
			public void setParent(Group parent) {
				super.setParent(parent);
				// Detaching from the group is the recycle point: the button leaves items and goes
				// back to the pool.
				if (parent == null) {
					InventorySection.this.items.removeValue(this, true);
					itemButtonPool.free(this);
				}
			}
		}
	}
	
	/**
	 * Read-only stat column showing gold, damage, life and miss chance, derived from the current
	 * loadout. It is not touchable, so touches pass through.
	 */
	private final class Info extends GroupExt {
		private final QuantityBox goldBox;
		private final QuantityBox damageBox;
		private final QuantityBox lifeBox;
		private final QuantityBox missChanceBox;
		
		public Info() {
			setTouchable(Touchable.disabled);
			setTransform(false);
			goldBox = new QuantityBox(app, app.assets().goldRegion);
			damageBox = new QuantityBox(app, app.assets().shootIconRegion);
			lifeBox = new QuantityBox(app, app.assets().lifeIconRegion);
			missChanceBox = new QuantityBox(app, app.assets().missChanceRegion);
			missChanceBox.setPercentAmount(true);
			
			addActor(goldBox);
			addActor(damageBox);
			addActor(lifeBox);
			addActor(missChanceBox);
			
			// Four boxes with three gaps of Space.height(2.5f) between them.
			float height = goldBox.getHeight() + damageBox.getHeight() + lifeBox.getHeight() + missChanceBox.getHeight() + Space.height(2.5f) * 3;
			
			setSize(goldBox.getWidth(), height);
		}
		
		public void update() {
			goldBox.setQuantity(app.userData().getGold());
			// Damage is the gun's base damage scaled by the body's modifier and truncated to an
			// int. For example, 10 × 1.25 = 12.5 shows as 12.
			damageBox.setQuantity((int)(app.userData().getDefaultGun().baseDamage * app.userData().getDefaultBody().damageModifier));
			lifeBox.setQuantity(app.userData().getDefaultBody().maxHealth);
			// Converts the fraction to a whole percentage. For example, 0.25 shows as 25, and the
			// box was set to percent display in the constructor.
			missChanceBox.setQuantity((int)(app.userData().getDefaultBody().missChance * 100));
		}
		
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			
			float space = Space.height(2.5f);
			
			// Stacks bottom-up, so gold ends up at the top and miss chance at the bottom.
			missChanceBox.setPosition(0, 0);
			lifeBox.setPosition(0, missChanceBox.getTop() + space);
			damageBox.setPosition(0, lifeBox.getTop() + space);
			goldBox.setPosition(0, damageBox.getTop() + space);
		}
	}
	
	/**
	 * Central hero box: an animated skeleton dressed in the current loadout, the player's name,
	 * and slot icons for gun, body, hat and three powers. Tapping a filled hat or power slot
	 * clears it, and tapping any other slot shakes it.
	 */
	private final class Preview extends GroupExt {
		
		private final SpriteActor background = new SpriteActor();
		
		private final SpriteActor gun = new SpriteActor();
		private final SpriteActor hat = new SpriteActor();
		private final SpriteActor body = new SpriteActor();
		private final SpriteActor power1 = new SpriteActor();
		private final SpriteActor power2 = new SpriteActor();
		private final SpriteActor power3 = new SpriteActor();
		
		private final SkeletonActor hero = new SkeletonActor();
		private final LabelExt name;
		
		public Preview() {
			setTouchable(Touchable.childrenOnly);
			setTransform(false);
			
			name = new LabelExt(
				" ", 
					new Label.LabelStyle(app.assets().smallFont, new Color(0,0,0,1)));
			name.setEllipsis(true);
			name.setIncludeDescent(false);
			name.setFontScale(0.6f);
			name.setAlignment(1);
			
			hero.setRenderer(new SkeletonRenderer());
			// Starts the skeleton in its setup pose with unit scale on the root and "Hats" bones,
			// then loops the first waiting animation.
			hero.setAnimation(new SkeletonAnimation(app.assets().waitingAnimations[0]));
			hero.setSkeleton(app.assets().mainAnimationsSkeleton.getInstance());
			hero.getSkeleton().setToSetupPose();
			hero.getSkeleton().getRootBone().setScale(1);
			hero.getSkeleton().findBone("Hats").setScale(1);
			hero.getSkeleton().updateWorldTransform();
			hero.getAnimation().getPlayback().addLoop();
			
			background.setRegion(app.assets().heroBoxRegion);
			gun.setRegion(app.assets().emptyIconRegion);
			hat.setRegion(app.assets().emptyIconRegion);
			body.setRegion(app.assets().emptyIconRegion);
			power1.setRegion(app.assets().emptyIconRegion);
			power2.setRegion(app.assets().emptyIconRegion);
			power3.setRegion(app.assets().emptyIconRegion);
			
			addActor(background);
			addActor(hero);
			addActor(name);
			addActor(gun);
			addActor(hat);
			addActor(body);
			addActor(power1);			
			addActor(power2);			
			addActor(power3);			
			
			// The gun and body cannot be unequipped, so touching them only shakes the icon.
			gun.addListener(new TouchListener() { 
				@Override
				public void touched() {
					app.audioPlayer().playClick();
					wiggleIcon(gun);
				}
			});
			
			body.addListener(new TouchListener() { 
				@Override
				public void touched() {
					app.audioPlayer().playClick();
					wiggleIcon(body);
				}
			});
			hat.addListener(new TouchListener() { 
				@Override
				public void touched() {
					// A filled hat slot is cleared to None, and the lists are rebuilt so the
					// removed hat becomes selectable again. An empty slot only shakes.
					if (app.userData().getDefaultHat() != Hat.None) {
						app.audioPlayer().playActionCancel();
						app.userData().setDefaultHat(Hat.None);
						update();
						content.updateLists();
					}
					else {
						app.audioPlayer().playClick();
						wiggleIcon(hat);
					}
				}
			});
			power1.addListener(new TouchListener() { 
				@Override
				public void touched() {
					// Power slots 1 to 3 map to indices 0 to 2 of getDefaultPowers and follow the
					// same rule as the hat: clear when filled, shake when empty.
					if (app.userData().getDefaultPowers()[0] != Power.None) {
						app.audioPlayer().playActionCancel();
						app.userData().getDefaultPowers()[0] = Power.None;
						update();
						content.updateLists();
					}
					else {
						app.audioPlayer().playClick();
						wiggleIcon(power1);
					}
				}
			});
			power2.addListener(new TouchListener() { 
				@Override
				public void touched() {
					if (app.userData().getDefaultPowers()[1] != Power.None) {
						app.audioPlayer().playActionCancel();
						app.userData().getDefaultPowers()[1] = Power.None;
						update();
						content.updateLists();
					}
					else {
						app.audioPlayer().playClick();
						wiggleIcon(power2);
					}
				}
			});
			power3.addListener(new TouchListener() { 
				@Override
				public void touched() {
					if (app.userData().getDefaultPowers()[2] != Power.None) {
						app.audioPlayer().playActionCancel();
						app.userData().getDefaultPowers()[2] = Power.None;
						update();
						content.updateLists();
					}
					else {
						app.audioPlayer().playClick();
						wiggleIcon(power3);
					}
				}
			});
			
			setSize(background.getWidth(), background.getHeight());
		}
		
		/**
		 * Shakes the icon left and right twice over 0.4 s. The moves sum to zero (-1 +2 -1 -1 +2
		 * -1 spaces), so the icon returns to its starting x. Touch is disabled during the shake so
		 * repeated taps cannot stack moves, and the last step re-enables it.
		 */
		private void wiggleIcon(ActorExt icon) {
			icon.setTouchable(Touchable.disabled);
			icon.addStep(
					Steps.sequence(
							ActorSteps.moveBy(-Space.width(), 0f, 0.05f), 
							ActorSteps.moveBy(Space.width(2), 0f, 0.1f), 
							ActorSteps.moveBy(-Space.width(), 0f, 0.05f),
							ActorSteps.moveBy(-Space.width(), 0f, 0.05f), 
							ActorSteps.moveBy(Space.width(2), 0f, 0.1f), 
							ActorSteps.moveBy(-Space.width(), 0f, 0.05f),
							ActorSteps.touchable(Touchable.enabled)));
		}
		
		public void update() {
			UserData userData = app.userData();
			Assets assets = app.assets();
			
			// Applies the body's appearance to the skeleton first. The gun and hat attachments are
			// then set on top.
			PlayerAppearance.list[userData.getDefaultBody().index].apply(hero.getSkeleton());
			
			gun.setRegion(assets.gunIcons[userData.getDefaultGun().index]);
			body.setRegion(assets.heroIcons[userData.getDefaultBody().index]);
			
			// Attachment names are one-based, so gun index 0 uses "Gun1".
			hero.getSkeleton().setAttachment("Gun", "Gun" + (userData.getDefaultGun().index + 1));
			
			if (userData.getDefaultHat() != Hat.None) {
				hat.setRegion(assets.decorationIcons[userData.getDefaultHat().index]);
				hero.getSkeleton().setAttachment("Hat1", "Hat" + (userData.getDefaultHat().index + 1));
			}
			else {
				hat.setRegion(assets.emptyIconRegion);
				// Without a hat, the Hat1 slot's attachment is removed rather than left showing
				// the previous hat.
				hero.getSkeleton().findSlot("Hat1").setAttachment(null);
			}
			
			if (userData.getDefaultPowers()[0] == Power.None)
				power1.setRegion(assets.emptyIconRegion);
			else
				power1.setRegion(assets.powerIcons[userData.getDefaultPowers()[0].index-1]);
			
			if (userData.getDefaultPowers()[1] == Power.None)
				power2.setRegion(assets.emptyIconRegion);
			else
				power2.setRegion(assets.powerIcons[userData.getDefaultPowers()[1].index-1]);
			
			if (userData.getDefaultPowers()[2] == Power.None)
				power3.setRegion(assets.emptyIconRegion);
			else
				power3.setRegion(assets.powerIcons[userData.getDefaultPowers()[2].index-1]);
			
			// The name changes only when signed in. Otherwise it keeps its previous text,
			// initially a single space.
			if (app.onlineMultiplayer.isSignedIn()) {
				name.setText(app.onlineMultiplayer.getDisplayName());
				name.pack();
			}
			
			// Re-runs layout because the new name and regions can change sizes.
			setSize(getWidth(), getHeight());
		}
		
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			
			// Bottom row: gun and powers
			float iconSpace = Space.width(1.5f);
			// Four equal icons and three gaps, centred horizontally. For example, 80-wide icons
			// with a 10 gap give 350, so gun.x = width/2 - 175.
			float iconsWidth = gun.getWidth()*4f + iconSpace*3f;
			
			gun.setPosition(width/2 - iconsWidth/2, Space.height(3f));
			power1.setPosition(gun.getRight() + iconSpace, gun.getY());
			power2.setPosition(power1.getRight() + iconSpace, gun.getY());
			power3.setPosition(power2.getRight() + iconSpace, gun.getY());
			
			// Top row: body, name and hat
			
			body.setPosition(gun.getY(), height - body.getHeight() - gun.getY());
			// The gun row's y offset is reused as the inset from the top and sides, so the corners
			// have the same margins as the bottom row.
			hat.setPosition(width - hat.getWidth() - gun.getY(), height - hat.getHeight() - gun.getY());
			float freeNameSpace = hat.getX() - body.getRight();
			
			// The name gets 90% of the gap between the body and hat icons and is centred in it.
			// Ellipsis truncates longer names.
			name.setWidth(freeNameSpace * 0.90f);
			name.setPosition(body.getRight()+freeNameSpace/2-name.getWidth()/2, body.getY()+body.getHeight()/2 - name.getHeight()/2);
			
			hero.setPosition(width/2, height*0.5f);
		}
	}
	
	/**
	 * Receives the enum position that updateLists passed to addItem for the clicked button.
	 */
	private static interface SectionListener {
		public void onItemClicked(int itemIndex);
	}
	
	/**
	 * Settings passed to onShow to choose the match type. The transition is forwarded to
	 * BaseScreen, and the other fields replace the screen's current settings.
	 */
	public static final class ScreenData {
		public final ScreenTransition transition;
		public final GamesInterface.MatchMode matchMode;
		public final boolean online;
		public final boolean randomPlayers;
		
		public ScreenData(
				ScreenTransition transition, 
				GamesInterface.MatchMode matchMode,
				boolean online, boolean randomPlayers) {
			this.transition = transition;
			this.matchMode = matchMode;
			this.online = online;
			this.randomPlayers = randomPlayers;
		}
	}
}
