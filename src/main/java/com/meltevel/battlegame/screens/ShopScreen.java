/*
 * Builds and runs the in-game shop: a full-screen background and a Content group holding a
 * category bar (ShopBar), an info panel (InfoView) and a bottom action row (ActionView). Each of
 * four category buttons shows one BaseSelector grid of ShopItem icons. Touching an icon goes
 * through that selector's SelectorListener, which unselects its siblings, marks the icon and
 * pushes it to ActionView and InfoView. Selector update() methods derive each item's cost and
 * ShopItemState from the user's gold and owned items. A purchase writes to user data, recomputes
 * all selectors and refreshes the panels, and the shared madePurchases flag decides whether
 * leaving the screen triggers a cloud save.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Assets;
import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.battlegame.screens.shared.QuantityBox;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.TouchListener;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

public final class ShopScreen extends BaseScreen {
    
    /**
     * Full-screen backdrop drawn behind the content panel; setSize stretches it to the whole
     * screen.
     */
    private final SpriteActor background;
    private final Content content;
    /**
     * Set by a successful purchase and cleared on show or when the back button starts the cloud
     * save, so leaving without buying skips saveToCloud.
     */
    private boolean madePurchases;
    
    public ShopScreen(App app) {
        super(app);
        background = new SpriteActor();
        background.setRegion(app.getAssets().backgrounds.gameBackground);
        
        content = new Content();
        
        addActor(background);
        addActor(content);
        
        contentGroup = content;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshing recomputes every price and state from current user data and reopens the body
        // category with its first item selected, so each visit starts from the same view.
        updateContent();
        madePurchases = false;
    }

    public void updateContent() {
        content.update();
    }

    /**
     * Content takes 97% of each dimension and is centred; e.g. a 1000x600 screen gives a 970x582
     * panel at (15, 9). Scaling is rechecked afterwards because the panel's width limits the bar
     * and the info panel.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setSize(width, height);
        content.setSize(width * 0.97f, height * 0.97f);
        content.setPosition(width / 2 - content.getWidth() / 2, height / 2 - content.getHeight() / 2);
        updateScaling();
    }

    /**
     * Fits the shop bar and info panel into the content width less a 4-percent margin. For
     * example, content 970 wide with wpercent 10 gives maxWidth 930, so a 1000-wide bar gets scale
     * 0.93. The info panel's factor follows the description label's width, which changes whenever
     * showInfo sets new text, and it returns to 1 when the text fits. The bar only receives a
     * scale when it is too wide. Both scale around the centre origins they set in their own
     * setSize.
     */
    private void updateScaling() {
        float maxWidth = content.getWidth() - app.wpercent() * 4;
        if( content.shopBar.getWidth() > maxWidth ) {
            content.shopBar.setScale(maxWidth / content.shopBar.getWidth());
        }
        if( content.infoView.descriptionLabel.getWidth() > maxWidth ) {
            content.infoView.setScale(maxWidth / content.infoView.descriptionLabel.getWidth());
        } else {
            content.infoView.setScale(1f);
        }
    }

    /**
     * Holds the panel background and the three sub-views and stacks them: bar at the top, action
     * row at the bottom, info panel filling the gap.
     */
    private final class Content extends Group {
        private final SpriteActor background;
        private final ShopBar shopBar;
        private final InfoView infoView;
        private final ActionView actionView;
        
        public Content() {
            background = new SpriteActor();
            background.setRegion(app.getAssets().backgrounds.menuBackground);
            
            shopBar = new ShopBar();
            infoView = new InfoView();
            actionView = new ActionView();
            
            addActor(background);
            addActor(shopBar);
            addActor(infoView);
            addActor(actionView);
        }
        
        /**
         * Gold display first, then the shop bar, whose update ends by selecting the default body
         * item and so pushes it into the action and info views.
         */
        public void update() {
            actionView.update();
            shopBar.update();
        }
        
        @Override
        public void act(float delta) {
            super.act(delta);
            // Holding the space key dumps every item's relative position to standard output, in
            // the width * / height * form used by the selector setSize overrides.
            if( Gdx.input.isKeyPressed(Input.Keys.SPACE) ) {
                shopBar.printPositions();
            }
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            background.setSize(width, height);
            
            // The bar keeps the size of its container texture and is centred horizontally, 3
            // height-percent below the top edge.
            shopBar.setPosition(width / 2 - shopBar.getWidth() / 2, height - shopBar.getHeight() - app.hpercent() * 3);
            // Action row sits 4 height-percent above the bottom, aligned with the bar's left edge,
            // as wide as the bar and as tall as the buy button.
            actionView.setPosition(shopBar.getX(), app.hpercent() * 4);
            actionView.setSize(shopBar.getWidth(), actionView.getBaseHeight());
            
            // Info panel spans from the top of the action row up to the bottom of the bar; e.g.
            // bar y 400 and action row top 100 give it a height of 300. It reads shopBar.getY()
            // and actionView.getTop(), so those two must be placed first.
            infoView.setPosition(actionView.getX(), actionView.getTop());
            infoView.setSize(actionView.getWidth(), shopBar.getY() - actionView.getTop());
        }
    }
    
    /**
     * Category bar: a container image with a column of four buttons on its left and, to their
     * right, four overlapping selectors of which only the clicked button's one is visible.
     */
    private final class ShopBar extends Group {
        
        private final SpriteActor box;
        private final Array<BaseSelector> selectors;
        private final SelectorListener bodyListener;
        private final SelectorListener gunListener;
        private final SelectorListener hatListener;
        private final SelectorListener powerListener;
        private final Array<Button> buttons;
        
        private final BodySelector bodySelector;
        private final GunSelector gunSelector;
        private final HatSelector hatSelector;
        private final PowerSelector powerSelector;
        
        private final Button bodyButton;
        private final Button gunButton;
        private final Button hatButton;
        private final Button powerButton;
        
        public ShopBar() {
            selectors = new Array<BaseSelector>();
            buttons = new Array<Button>();
            
            // Each listener keeps one marked item per category: it clears marks in its own
            // selector only, marks the touched item and sends it to the info and action views. The
            // listeners read the selector fields when they run, which is after the constructor has
            // assigned them.
            bodyListener = new SelectorListener() {
                @Override
                public void onSelected(ShopItem shopItem) {
                    bodySelector.unselectAll();
                    shopItem.select();
                    shopItemInfo(shopItem);
                }
            };
            gunListener = new SelectorListener() {
                @Override
                public void onSelected(ShopItem shopItem) {
                    gunSelector.unselectAll();
                    shopItem.select();
                    shopItemInfo(shopItem);
                }
            };
            hatListener = new SelectorListener() {
                @Override
                public void onSelected(ShopItem shopItem) {
                    hatSelector.unselectAll();
                    shopItem.select();
                    shopItemInfo(shopItem);
                }
            };
            powerListener = new SelectorListener() {
                @Override
                public void onSelected(ShopItem shopItem) {
                    powerSelector.unselectAll();
                    shopItem.select();
                    shopItemInfo(shopItem);
                }
            };
            
            box = new SpriteActor();
            box.setRegion(app.getAssets().shop.container);
            
            addActor(box);
            
            bodySelector = new BodySelector();
            gunSelector = new GunSelector();
            hatSelector = new HatSelector();
            powerSelector = new PowerSelector();
            
            bodySelector.setListener(bodyListener);
            gunSelector.setListener(gunListener);
            hatSelector.setListener(hatListener);
            powerSelector.setListener(powerListener);
            
            selectors.add(bodySelector);
            selectors.add(gunSelector);
            selectors.add(hatSelector);
            selectors.add(powerSelector);
            
            for( int i = 0; i < selectors.size; ++i ) {
                addActor(selectors.get(i));
            }
            
            Assets.Shared shared = app.getAssets().shared;
            // Each button owns the selector it reveals; both textures come from the shared asset
            // group.
            bodyButton = new Button(shared.bodyButton, shared.bodyButtonSelected, bodySelector);
            gunButton = new Button(shared.gunButton, shared.gunButtonSelected, gunSelector);
            hatButton = new Button(shared.hatButton, shared.hatButtonSelected, hatSelector);
            powerButton = new Button(shared.powersButton, shared.powersButtonSelected, powerSelector);
            
            // List order decides layout and the default: index 0 (body) is drawn at the top and is
            // the category update() opens, followed by power, gun and hat, an order that differs
            // from the selector list.
            buttons.add(bodyButton);
            buttons.add(powerButton);
            buttons.add(gunButton);
            buttons.add(hatButton);
            
            for( int i = 0; i < buttons.size; ++i ) {
                addActor(buttons.get(i));
            }
            
            // Sizing to the container texture also runs the button and selector layout in setSize
            // below.
            setSize(box.getWidth(), box.getHeight());
        }
        
        public void printPositions() {
            System.out.println("============== BODY ===============");
            bodySelector.printPositions();
            System.out.println("============== GUN ===============");
            gunSelector.printPositions();
            System.out.println("============== HAT ===============");
            hatSelector.printPositions();
            System.out.println("============== POWER ===============");
            powerSelector.printPositions();
        }
        
        /**
         * Reaches the views through the outer content field, which is assigned only after
         * Content's constructor returns, so this may run only once the screen is built, as it does
         * from touches and update().
         */
        private void shopItemInfo(ShopItem shopItem) {
            content.actionView.matchItemState( shopItem );
            content.infoView.showInfo( shopItem );
        }
        
        /**
         * Returning every button to idle also hides and unmarks every selector, leaving nothing
         * shown until one button is set to clicked.
         */
        private void resetStates() {
            for( int i = 0; i < buttons.size; ++i ) {
                Button button = buttons.get(i);
                button.setToIdleState();
            }
        }
        
        public void updateSelectors() {
            for( int i = 0; i < selectors.size; ++i ) {
                selectors.get(i).update();
            }
        }
        
        /**
         * Order matters: hide all selectors, recompute costs and states, then click the first
         * button, so that selectDefault reports the body item with its fresh state to the action
         * and info views.
         */
        public void update() {
            resetStates();
            updateSelectors();
            
            Button button = buttons.get(0); 
            button.setToClickedState();
        }
        
        /**
         * Category button that swaps between two textures and shows or hides its selector to
         * match.
         */
        private final class Button extends SpriteActor {
            private final TextureRegionExt idleState;
            private final TextureRegionExt clickedState;
            private final BaseSelector selector;
            
            public Button(TextureRegionExt idleState, TextureRegionExt clickedState, final BaseSelector selector) {
                this.idleState = idleState;
                this.clickedState = clickedState;
                this.selector = selector;
                
                setRegion(idleState);
                
                addListener(new TouchListener() {
                    @Override
                    public void touched() {
                        // Resetting all buttons before clicking this one keeps exactly one
                        // selector visible and one texture highlighted.
                        app.getAudioPlayer().playClick();
                        resetStates();
                        setToClickedState();
                    }
                });
            }
            
            public void setToIdleState() {
                setRegion(idleState);
                selector.unselectAll();
                selector.setVisible(false);
            }
            
            /**
             * Selecting the default reports the selector's first item through its listener, so the
             * info and action views switch to the newly opened category.
             */
            public void setToClickedState() {
                setRegion(clickedState);
                selector.selectDefault();
                selector.setVisible(true);
            }
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            setOrigin(width / 2, height / 2);
            // Buttons share the height left after 2 height-percent of padding at top and bottom;
            // e.g. height 400 and hpercent 5 give padding 10 and four slots of 95.
            float padding = app.hpercent() * 2;
            float buttonSlotHeight = (height - padding * 2) / buttons.size;
            // Buttons
            for( int i = buttons.size - 1; i >= 0; --i ) {
                Button button = buttons.get(i);
                // Index i goes in slot (size - i - 1) counting from the bottom, centred in it, so
                // index 0 takes the top slot: with the numbers above its centre is at 3 * 95 + 10
                // + 47.5 = 342.5. All buttons share a left margin of 2.5% of the bar width.
                button.setPosition(width * 0.025f, (buttons.size - i - 1) * buttonSlotHeight + padding + buttonSlotHeight / 2 - button.getHeight() / 2);
            }
            // Selectors
            for( int i = 0; i < selectors.size; ++i ) {
                BaseSelector selector = selectors.get(i);
                // getRight() plus getX() puts the selectors one left margin past the first
                // button's right edge; each selector fills the rest of the width and the full
                // height.
                float left = buttons.get(0).getRight() + buttons.get(0).getX();
                selector.setSize(width - left, height);
                selector.setPosition(left, 0);
            }
        }
    }
    
    /**
     * Body grid: every Body value in declaration order, then four lock placeholders. setSize
     * addresses ten slots, so it needs at least ten items. The 900 passed to the base is stored as
     * baseCost, but update prices items from the balance table instead.
     */
    private final class BodySelector extends BaseSelector {
        
        public BodySelector() {
            super(900);
            
            for( int i = 0; i < Body.values.length; ++i ) {
                Body body = Body.values[i];
                addItem(body);
            }
            addLocked();
            addLocked();
            addLocked();
            addLocked();
        }
        
        @Override
        public void update() {
            // Every body costs the same amount, looked up by how many are already owned: owning
            // one body reads bodyPrices[0], owning two reads bodyPrices[1].
            final int baseCost = Config.Balance.bodyPrices[app.getUserData().getOwnedBodyCount() - 1];
            int i;
            // Lock placeholders receive the cost too but keep their initial state because the
            // state loop below skips them.
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                item.setCost( baseCost );
            }
            int gold = app.getUserData().getGold();
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                if( item.inactive ) {
                    continue;
                }
                if( app.getUserData().ownsBody((Body)item.getItem())) {
                    item.setState(ShopItemState.Owned);
                } else {
                    // A cost equal to the gold amount counts as affordable; only a strictly
                    // greater cost marks the item TooExpensive, e.g. cost 900 with 900 gold gives
                    // Unowned.
                    if( item.getCost() > gold ) {
                        item.setState(ShopItemState.TooExpensive);
                    } else {
                        item.setState(ShopItemState.Unowned);
                    }
                }
            }
        }
        
        /**
         * Places each slot at fixed fractions of the selector size so the layout scales with it;
         * e.g. width 800 puts the first item at x = 800 * 0.1409, about 112.7. The fractions have
         * the form printPositions prints.
         */
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            ShopItem body1 = items.get(0);
            ShopItem body2 = items.get(1);
            ShopItem body3 = items.get(2);
            ShopItem body4 = items.get(3);
            ShopItem body5 = items.get(4);
            ShopItem body6 = items.get(5);
            ShopItem body7 = items.get(6);
            ShopItem body8 = items.get(7);
            ShopItem body9 = items.get(8);
            ShopItem body10 = items.get(9);
            
            body1.setPosition(width * 0.14089122f, height * 0.5652801f);
            body2.setPosition(width * 0.5382700f, height * 0.18984772f);
            body3.setPosition(width * 0.82555705f, height * 0.16531448f);
            body4.setPosition(width * 0.25692442f, height * 0.18744302f);
            body5.setPosition(width * 0.34849277f, height * 0.6330078f);
            body6.setPosition(width * 0.78326780f, height * 0.6363546f);
            body7.setPosition(width * 0.56723464f, height * 0.6472081f);
            body8.setPosition(width * 0.68571424f, height * 0.28172588f);
            body9.setPosition(width * 0.40786370f, height * 0.30710658f);
            body10.setPosition(width * 0.050327655f, height * 0.19289342f);
        }
    }
    
    /**
     * Gun grid: every Gun value followed by five lock placeholders, priced like bodies from
     * gunPrices by the owned gun count minus one; setSize places ten slots.
     */
    private final class GunSelector extends BaseSelector {
        
        public GunSelector() {
            super(700);
            
            for( int i = 0; i < Gun.values.length; ++i ) {
                Gun gun = Gun.values[i];
                addItem(gun);
            }
            addLocked();
            addLocked();
            addLocked();
            addLocked();
            addLocked();
        }
        
        @Override
        public void update() {
            final int baseCost = Config.Balance.gunPrices[app.getUserData().getOwnedGunCount() - 1];
            int i;
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                item.setCost( baseCost );
            }
            int gold = app.getUserData().getGold();
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                if( item.inactive ) {
                    continue;
                }
                if( app.getUserData().ownsGun((Gun)item.getItem())) {
                    item.setState(ShopItemState.Owned);
                } else {
                    if( item.getCost() > gold ) {
                        item.setState(ShopItemState.TooExpensive);
                    } else {
                        item.setState(ShopItemState.Unowned);
                    }
                }
            }
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            ShopItem gun1 = items.get(0);
            ShopItem gun2 = items.get(1);
            ShopItem gun3 = items.get(2);
            ShopItem gun4 = items.get(3);
            ShopItem gun5 = items.get(4);
            ShopItem gun6 = items.get(5);
            ShopItem gun7 = items.get(6);
            ShopItem gun8 = items.get(7);
            ShopItem gun9 = items.get(8);
            ShopItem gun10 = items.get(9);
            
            gun1.setPosition(width * 0.037439924f, height * 0.5601308f);
            gun2.setPosition(width * 0.62494534f, height * 0.22116496f);
            gun3.setPosition(width * 0.7385321f, height * 0.6007571f);
            gun4.setPosition(width * 0.28593272f, height * 0.23734407f);
            gun5.setPosition(width * 0.3855395f, height * 0.5238665f);
            gun6.setPosition(width * 0.8010485f, height * 0.30203047f);
            gun7.setPosition(width * 0.55884665f, height * 0.56345177f);
            gun8.setPosition(width * 0.4498034f, height * 0.14467005f);
            gun9.setPosition(width * 0.2180865f, height * 0.66243654f);
            gun10.setPosition(width * 0.13001311f, height * 0.29441625f);
        }
    }
    
    /**
     * Power grid: all Power values except None and Shoot, then three lock placeholders; setSize
     * places nine slots. Unlike bodies and guns, each power carries its own price.
     */
    private final class PowerSelector extends BaseSelector {
        
        public PowerSelector() {
            super(100);
            
            for( int i = 0; i < Power.values.length; ++i ) {
                Power power = Power.values[i];
                if( power == Power.None || power == Power.Shoot ) {
                    continue;
                }
                addItem(power);
            }
            addLocked();
            addLocked();
            addLocked();
        }
        
        @Override
        public void update() {
            int i;
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                if( item.inactive ) {
                    continue;
                }
                // The cost comes from the power itself, so this loop must skip lock placeholders,
                // whose item is null and would throw on reading price.
                item.setCost( ((Power)item.getItem()).price );
            }
            int gold = app.getUserData().getGold();
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                if( item.inactive ) {
                    continue;
                }
                if( app.getUserData().ownsPower((Power)item.getItem())) {
                    item.setState(ShopItemState.Owned);
                } else {
                    if( item.getCost() > gold ) {
                        item.setState(ShopItemState.TooExpensive);
                    } else {
                        item.setState(ShopItemState.Unowned);
                    }
                }
            }
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            ShopItem power1 = items.get(0);
            ShopItem power2 = items.get(1);
            ShopItem power3 = items.get(2);
            ShopItem power4 = items.get(3);
            ShopItem power5 = items.get(4);
            ShopItem power6 = items.get(5);
            ShopItem power7 = items.get(6);
            ShopItem power8 = items.get(7);
            ShopItem power9 = items.get(8);
            
            power1.setPosition(width * 0.06959372f, height * 0.5069044f);
            power2.setPosition(width * 0.4931848f, height * 0.29390863f);
            power3.setPosition(width * 0.7207078f, height * 0.18561904f);
            power4.setPosition(width * 0.22651814f, height * 0.6189151f);
            power5.setPosition(width * 0.27929226f, height * 0.23199256f);
            power6.setPosition(width * 0.6102665f, height * 0.5576744f);
            power7.setPosition(width * 0.4057667f, height * 0.6218274f);
            power8.setPosition(width * 0.8115334f, height * 0.5913706f);
            power9.setPosition(width * 0.072346f, height * 0.16243654f);
        }
    }
    
    /**
     * Hat grid: every Hat value except None, with no lock placeholders; setSize places nine slots,
     * so nine hats besides None are needed.
     */
    private final class HatSelector extends BaseSelector {
        
        public HatSelector() {
            super(300);
            
            for( int i = 0; i < Hat.values.length; ++i ) {
                Hat hat = Hat.values[i];
                if( hat == Hat.None ) {
                    continue;
                }
                addItem(hat);
            }
        }
        
        @Override
        public void update() {
            // Unlike the body and gun tables, the hat table is indexed by the owned count itself,
            // so a user with no hats reads hatPrices[0].
            final int baseCost = Config.Balance.hatPrices[app.getUserData().getOwnedHatCount()];
            int i;
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                item.setCost( baseCost );
            }
            int gold = app.getUserData().getGold();
            for( i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                if( item.inactive ) {
                    continue;
                }
                if( app.getUserData().ownsHat((Hat)item.getItem())) {
                    item.setState(ShopItemState.Owned);
                } else {
                    if( item.getCost() > gold ) {
                        item.setState(ShopItemState.TooExpensive);
                    } else {
                        item.setState(ShopItemState.Unowned);
                    }
                }
            }
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            ShopItem hat1 = items.get(0);
            ShopItem hat2 = items.get(1);
            ShopItem hat3 = items.get(2);
            ShopItem hat4 = items.get(3);
            ShopItem hat5 = items.get(4);
            ShopItem hat6 = items.get(5);
            ShopItem hat7 = items.get(6);
            ShopItem hat8 = items.get(7);
            ShopItem hat9 = items.get(8);
            
            hat1.setPosition(width * 0.058409795f, height * 0.5669491f);
            hat2.setPosition(width * 0.3034076f, height * 0.29991394f);
            hat3.setPosition(width * 0.549453850f, height * 0.18576528f);
            hat4.setPosition(width * 0.725251140f, height * 0.14496256f);
            hat5.setPosition(width * 0.818567040f, height * 0.5118644f);
            hat6.setPosition(width * 0.1195718800f, height * 0.1983051f);
            hat7.setPosition(width * 0.2513324600f, height * 0.6396498700f);
            hat8.setPosition(width * 0.4547400500f, height * 0.5271358500f);
            hat9.setPosition(width * 0.6158584400f, height * 0.6220339000f);
        }
    }
    
    /**
     * Bottom row: back button, the buy or owned button in the centre and the gold balance on its
     * right. shopItem, clickable and purchable mirror the item last passed to matchItemState and
     * decide what the buy button does.
     */
    private final class ActionView extends Group {
        private final SpriteActor actionButton;
        private final QuantityBox quantityBox;
        private final SpriteActor backButton;
        private ShopItem shopItem;
        private boolean clickable, purchable;
        
        public ActionView() {
            setTransform(false);
            
            actionButton = new SpriteActor();
            actionButton.setRegion(app.getAssets().shop.buyButton);
            
            backButton = new SpriteActor();
            backButton.setRegion(app.getAssets().shared.backButton);
            
            quantityBox = new QuantityBox(app, app.getAssets().shared.goldIcon);
            
            addActor(actionButton);
            addActor(backButton);
            addActor(quantityBox);
            
            actionButton.addListener(new AnimatedTouchListener(actionButton, true) {
                @Override
                public void performAction() {
                    // An Owned item makes the button untouchable; a TooExpensive one leaves it
                    // clickable but not purchable, so a tap only shakes the cost display.
                    if( clickable ) {
                        if( purchable ) {
                            app.getAudioPlayer().playCoins();
                            // Gives the item to the user by its type, then deducts the cost and
                            // saves, so the stored data holds both changes together.
                            Object item = shopItem.getItem();
                            if( item instanceof Body ) {
                                app.getUserData().addBody((Body)item);
                            } else if( item instanceof Gun ) {
                                app.getUserData().addGun((Gun)item);
                            } else if( item instanceof Power ) {
                                app.getUserData().addPower((Power)item);
                            } else if( item instanceof Hat ) {
                                app.getUserData().addHat((Hat)item);
                            }
                            app.getUserData().removeGold(shopItem.getCost());
                            app.getUserData().save();
                            madePurchases = true;
                            // Selectors are recomputed first because prices depend on owned counts
                            // and states on the reduced gold. This item is now Owned, so
                            // matchItemState switches to the owned texture and disables the
                            // button, and showInfo hides the cost. update() then shows the new
                            // gold total.
                            content.shopBar.updateSelectors();
                            matchItemState(shopItem);
                            content.infoView.showInfo(shopItem);
                            update();
                        } else {
                            content.infoView.highlightCost();
                        }
                    }
                }
            });
            
            backButton.addListener(new AnimatedTouchListener(backButton) {
                @Override
                public void touched() {
                    super.touched();
                    app.getAudioPlayer().playClick();
                }
                @Override
                public void performAction() {
                    // The screen change runs when the slide-down finishes. The armory is refreshed
                    // before it is shown so it can list the new purchases, and the cloud save
                    // happens once per visit with purchases.
                    slideDown(new Runnable() {
                        @Override
                        public void run() {
                            if( madePurchases ) {
                                madePurchases = false;
                                app.saveToCloud();
                            }
                            app.getScreens().armoryScreen.updateContent();
                            app.getScreens().change(app.getScreens().armoryScreen);
                            app.getScreens().armoryScreen.slideUp();
                        }
                    });
                }
            });
        }
        
        public void update() {
            quantityBox.setQuantity(app.getUserData().getGold());
        }
        
        /**
         * Row height equals the buy button texture's height; Content sizes this row with it.
         */
        public float getBaseHeight() {
            return actionButton.getHeight();
        }
        
        /**
         * Caches the state flags, so the buy handler acts on the item as it was when last matched;
         * callers must match again after the item's state changes.
         */
        public void matchItemState(ShopItem shopItem) {
            this.shopItem = shopItem;
            if( shopItem.getState().actionClickable ) {
                actionButton.setRegion(app.getAssets().shop.buyButton);
                actionButton.setTouchable(Touchable.enabled);
            } else {
                actionButton.setRegion(app.getAssets().shop.ownedButton);
                actionButton.setTouchable(Touchable.disabled);
            }
            clickable = shopItem.getState().actionClickable;
            purchable = shopItem.getState().purchable;
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // Buy button centred; back button 2 width-percent to its left and gold box 2
            // width-percent to its right, all vertically centred.
            actionButton.setPosition(width / 2 - actionButton.getWidth() / 2, height / 2 - actionButton.getHeight() / 2);
            backButton.setPosition(actionButton.getX() - backButton.getWidth() - app.wpercent() * 2, height / 2 - backButton.getHeight() / 2);
            quantityBox.setPosition(actionButton.getRight() + app.wpercent() * 2, height / 2 - quantityBox.getHeight() / 2);
        }
    }
    
    /**
     * Text panel for the selected item: a centred name, a description under it, and a gold icon
     * plus cost to the right of the name. goldIconX and goldIconY keep the icon's laid-out
     * position so the shake in highlightCost can restart from it.
     */
    private final class InfoView extends Group {
        private final SpriteActor goldIcon;
        private final Label nameLabel;
        private final Label descriptionLabel;
        private final Label goldLabel;
        private boolean hasDescription;
        private float goldIconX, goldIconY;
        
        public InfoView() {
            goldIcon = new SpriteActor();
            
            nameLabel = new Label("NAME", new Label.LabelStyle(app.getAssets().fontSmall, new Color(0,0,0,1)));
            nameLabel.setFontScale(0.7f);
            descriptionLabel = new Label("DESCRIPTION", new Label.LabelStyle(app.getAssets().fontSmall, new Color(0,0,0,1)));
            descriptionLabel.setAlignment(Align.center, Align.center);
            // The style's white font colour is tinted by the actor colour, so setColor here and
            // colorTo in highlightCost decide the visible cost colour.
            goldLabel = new Label("0", new Label.LabelStyle(app.getAssets().fontSmall, new Color(1,1,1,1)));
            goldLabel.setColor(0, 0, 0, 1);
            
            goldIcon.setRegion(app.getAssets().shared.goldIcon);
            goldIcon.setSizeScale(0.7f);
            descriptionLabel.setFontScale(0.5f);
            goldLabel.setFontScale(0.5f);
            
            // Packing sizes each label to its text so the layout can centre on getWidth();
            // showInfo repeats it after each text change.
            nameLabel.pack();
            descriptionLabel.pack();
            goldLabel.pack();
            
            addActor(nameLabel);
            addActor(descriptionLabel);
            addActor(goldLabel);
            addActor(goldIcon);
        }
        
        /**
         * Highlight cost
         */
        public void highlightCost() {
            app.getAudioPlayer().playActionCancel();
            // Restoring the stored position and clearing actions first means a tap during a
            // running shake starts from the laid-out spot instead of a shifted one.
            goldIcon.setPosition(goldIconX, goldIconY);
            goldIcon.clearActions();
            // Offsets of -1, +2, -1, -1, +2 and -1 width-percent sum to zero, so the icon ends
            // where it started after 0.4 seconds.
            goldIcon.addAction(Steps.action(Steps.sequence(
                    ActorSteps.moveBy(-app.wpercent(), 0, 0.05f),
                    ActorSteps.moveBy(app.wpercent() * 2, 0, 0.1f),
                    ActorSteps.moveBy(-app.wpercent(), 0, 0.05f),
                    ActorSteps.moveBy(-app.wpercent(), 0, 0.05f),
                    ActorSteps.moveBy(app.wpercent() * 2, 0, 0.1f),
                    ActorSteps.moveBy(-app.wpercent(), 0, 0.05f)
                    )));
            goldLabel.clearActions();
            // The cost flashes red over 0.1 s, holds 0.2 s and returns to black over 0.1 s.
            goldLabel.addAction(Steps.action(Steps.sequence(
                    ActorSteps.colorTo(Color.RED, 0.1f),
                    Steps.delay(0.2f),
                    ActorSteps.colorTo(Color.BLACK, 0.1f)
                    )));
        }
        
        /**
         * After packing the new texts, layout runs again through setSize with the current size,
         * and updateScaling then refits the panel to the new description width. Owned items hide
         * the cost and icon.
         */
        public void showInfo(ShopItem shopItem) {
            nameLabel.setText(shopItem.getName());
            descriptionLabel.setText(shopItem.getDescription());
            goldLabel.setText(shopItem.getCost() + "");
            
            nameLabel.pack();
            descriptionLabel.pack();
            goldLabel.pack();
            
            if( shopItem.getState() == ShopItemState.Owned ) {
                goldLabel.setVisible(false);
                goldIcon.setVisible(false);
            } else {
                goldLabel.setVisible(true);
                goldIcon.setVisible(true);
            }
            
            // Only a null description centres the name vertically; an empty string still counts as
            // a description.
            hasDescription = shopItem.description != null;
            
            setSize(getWidth(), getHeight());
            updateScaling();
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            setOrigin(width / 2, height / 2);
            nameLabel.setX(width / 2 - nameLabel.getWidth() / 2);
            // With a description the name is placed so a fifth of its height rises above the
            // panel's top edge, leaving the space below for the description.
            if( !hasDescription ) {
                nameLabel.setY(height / 2 - nameLabel.getHeight() / 2);
            } else {
                nameLabel.setY( height - nameLabel.getHeight() * 0.8f );
            }
            // The description is centred below the name, half its own height plus 4 height-percent
            // lower.
            descriptionLabel.setPosition( width / 2 - descriptionLabel.getWidth() / 2, nameLabel.getY() - descriptionLabel.getHeight() * 0.5f - app.hpercent() * 4);
            goldIcon.setPosition( nameLabel.getRight() + app.wpercent() * 3, nameLabel.getY() + nameLabel.getHeight() / 2 - goldIcon.getHeight() / 2 );
            // Stored after every layout, so highlightCost shakes around the current position.
            goldIconX = goldIcon.getX();
            goldIconY = goldIcon.getY();
            goldLabel.setPosition( goldIcon.getRight() + app.wpercent() * 0.5f, nameLabel.getY() + nameLabel.getHeight() / 2 - goldLabel.getHeight() / 2 );
        }
    }
    
    /**
     * Base for the four grids: builds ShopItems from game items, keeps them in items in insertion
     * order (which the setSize overrides index) and forwards touches to the listener set by
     * ShopBar. Subclasses define update() to assign each item's cost and state.
     */
    private abstract class BaseSelector extends Group {
        protected final Array<ShopItem> items;
        private SelectorListener listener;
        protected final int baseCost;
        
        public BaseSelector(int baseCost) {
            items = new Array<ShopItem>();
            this.baseCost = baseCost;
            setTransform(false);
        }
        
        public void setListener(SelectorListener listener) {
            this.listener = listener;
        }
        
        /**
         * Prints each item's position as a fraction of the selector size, the numbers used in the
         * subclasses' setSize.
         */
        public void printPositions() {
            for( int i = 0; i < items.size; ++i ) {
                ShopItem item = items.get(i);
                System.out.println("Item: width * " + item.getX() / getWidth() + ", height * " + item.getY() / getHeight() );
            }
        }
        
        /**
         * Picks the icon, name and description by item type; powers index their icon array with
         * index minus one, the other types with index directly. Any other type throws.
         */
        protected void addItem(Object item) {
            final ShopItem shopItem;
            TextureRegionExt icon;
            String name, description;
            
            if( item instanceof Power ) {
                Power power = (Power)item;
                icon = app.getAssets().icons.powerIcons[power.index - 1];
                name = power.name;
                description = power.description;
            } else if( item instanceof Gun ) {
                Gun gun = (Gun)item;
                icon = app.getAssets().icons.gunIcons[gun.index];
                name = gun.name;
                description = gun.description;
            } else if( item instanceof Hat ) {
                Hat hat = (Hat)item;
                icon = app.getAssets().icons.decorationIcons[hat.index];
                name = hat.name;
                description = hat.description;
            } else if( item instanceof Body ) {
                Body body = (Body)item;
                icon = app.getAssets().icons.heroIcons[body.index];
                name = body.name;
                description = body.description;
            } else  {
                throw new RuntimeException("Invalid item type");
            }
            
            shopItem = new ShopItem(name, description, item, icon);
            // listener is read at touch time, so setListener only has to run before the first
            // touch, not before addItem.
            shopItem.addListener( new TouchListener() {
                @Override
                public void touched() {
                    app.getAudioPlayer().playClick();
                    listener.onSelected(shopItem);
                }
            });
            items.add(shopItem);
            addActor(shopItem);
        }
        
        /**
         * Placeholders get the lock icon, empty texts and a null item, and are deactivated so
         * update loops skip their state; having no touch listener, they cannot be selected.
         */
        protected void addLocked() {
            ShopItem shopItem = new ShopItem("", "", null, app.getAssets().icons.lock);
            items.add(shopItem);
            shopItem.deactivate();
            addActor(shopItem);
        }
        
        public void unselectAll() {
            for( int i = 0; i < items.size; ++i ) {
                ShopItem item = (ShopItem)items.get(i);
                item.unselect();
            }
        }
        
        /**
         * Needs the listener set and at least one item; item 0 is the first real item whenever the
         * grid has any, because real items are added before lock placeholders.
         */
        public void selectDefault() {
            listener.onSelected((ShopItem)items.get(0));
        }
        
        public abstract void update();
    }
    
    private interface SelectorListener {
        void onSelected(ShopItem shopItem);
    }
    
    /**
     * One grid cell: the item's icon, dimmed or not by state, and a bobbing marker above it that
     * select and unselect show or hide. cost and state are written by the selector update methods
     * and read by the action and info views.
     */
    private final class ShopItem extends Group {
        
        private final SpriteActor appearance;
        private final SpriteActor activeIcon;
        public final String name, description;
        public final Object item;
        public int cost;
        private ShopItemState state;
        private boolean inactive;
        
        public ShopItem(String name, String description, Object item, TextureRegionExt icon) {
            appearance = new SpriteActor();
            activeIcon = new SpriteActor();
            state = ShopItemState.Unowned;
            
            this.name = name;
            this.description = description;
            this.item = item;
            
            setTransform(false);
            appearance.setRegion(icon);
            activeIcon.setRegion(app.getAssets().shop.activeIcon);
            activeIcon.setSizeScale(0.7f);
            
            addActor(appearance);
            addActor(activeIcon);
            // The marker moves up and down by 2 height-percent, 0.2 s each way, repeated forever;
            // it starts visible until ShopBar.update unselects everything.
            activeIcon.addAction(Steps.action(Steps.repeat(Steps.sequence(
                    ActorSteps.moveBy(0, app.hpercent() * 2, 0.2f),
                    ActorSteps.moveBy(0, -app.hpercent() * 2, 0.2f)
                    ))));
            
            // Cell size follows the icon texture, and setSize also places the marker.
            setSize(appearance.getWidth(), appearance.getHeight());
        }
        
        public void deactivate() {
            inactive = true;
        }
        
        /**
         * Overrides the actor name accessor to return the item's display name.
         */
        @Override
        public String getName() {
            return name;
        }
        
        public String getDescription() {
            return description;
        }
        
        public void setState(ShopItemState state) {
            this.state = state;
            // Owned items show at full brightness; affordable and too-expensive ones are drawn at
            // half brightness.
            if( state.darken ) {
                appearance.setColor(0.5f, 0.5f, 0.5f, 1);
            } else {
                appearance.setColor(1f, 1f, 1f, 1);
            }
        }
        
        public void setCost(int cost) {
            this.cost = cost;
        }
        
        public int getCost() {
            return cost;
        }
        
        public Object getItem() {
            return item;
        }
        
        public ShopItemState getState() {
            return state;
        }
        
        public void select() {
            activeIcon.setVisible(true);
        }
        
        public void unselect() {
            activeIcon.setVisible(false);
        }
        
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // Marker centred horizontally, 1 height-percent above the cell's top.
            activeIcon.setPosition(width / 2 - activeIcon.getWidth() / 2, height + app.hpercent());
        }
    }
    
    /**
     * darken dims the icon, actionClickable enables the buy button and purchable allows the
     * purchase. Only Unowned is purchable; TooExpensive stays clickable so a tap can shake the
     * cost.
     */
    public enum ShopItemState {
        TooExpensive(true, true, false),
        Owned(false, false, false),
        Unowned(true, true, true);
        
        public final boolean darken;
        public final boolean actionClickable;
        public final boolean purchable;
        
        private ShopItemState(boolean darken, boolean actionClickable, boolean purchable) {
            this.darken = darken;
            this.actionClickable = actionClickable;
            this.purchable = purchable;
        }
    }
}
