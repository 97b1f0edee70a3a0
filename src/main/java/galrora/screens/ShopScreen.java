/*
 * Builds the in-game shop, where the player browses and buys bodies, guns, hats and powers with
 * gold. ShopBar holds four category buttons. Each button shows one selector, a group of ShopItem
 * icons placed at fixed fractions of the selector's size. Picking an item goes through a
 * SelectorListener to ShopBar.shopItemInfo, which updates ActionView's buy button and InfoView's
 * name, description and cost. A purchase writes to userData, saves, then refreshes every
 * selector's prices and states. The madePurchases flag is shared across these classes and decides
 * whether leaving through the back button also triggers app.saveToCloud().
 */
package galrora.screens;

import galrora.App;
import galrora.Config;
import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.screens.shared.AnimatedTouchListener;
import galrora.screens.shared.QuantityBox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.TouchListener;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

/**
 * Top-level screen actor: a full-size gameplay background with a centered Content panel on top.
 * The inner classes all reach app and content through this outer instance.
 */
public final class ShopScreen extends BaseScreen {

    /**
     * Set by a successful purchase and cleared when the screen is shown or when the back button
     * has saved to the cloud. A cloud save happens only if at least one purchase was made since
     * the last show.
     */
    private boolean madePurchases;
    private final SpriteActor background = new SpriteActor();
    /**
     * Created in the constructor, so Content's assets come from app.assets() after super(app) has
     * run.
     */
    private final Content content;

    /**
     * The background is added before content, so it is drawn first and sits behind the panel.
     */
    public ShopScreen(App app) {
        super(app);

        background.setRegion(app.assets().gameplayBackgroundRegion);

        content = new Content();

        addActor(background);
        addActor(content);

        // Also handed to BaseScreen through its contentGroup field.
        contentGroup = content;
    }

    @Override
    protected void onShow(Object arg) {
        super.onShow(arg);
        // Recomputes prices, states and gold before the screen appears, since gold or owned items
        // may have changed elsewhere. Then the purchase flag is cleared for this visit.
        updateContent();
        madePurchases = false;
    }

    /**
     * Public entry point that refreshes the gold box first and then the shop bar, which reselects
     * the first category.
     */
    public void updateContent() {
        content.update();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        background.setSize(width, height);
        // The panel takes 97% of each dimension, leaving a thin border of background visible.
        content.setSize(width * 0.97f, height * 0.97f);

        // Centers the panel. For a 1280x720 screen the panel is 1241.6x698.4 and sits at (19.2,
        // 10.8).
        content.setPosition(width / 2.0f - content.getWidth() / 2.0f, height / 2.0f - content.getHeight() / 2.0f);

        // Runs after content.setSize, so the scale factors use the freshly laid-out sizes.
        updateScaling();
    }

    /**
     * Shrinks the shop bar and the info view uniformly when they are wider than the panel minus a
     * Space.width(4) margin.
     */
    private void updateScaling() {
        float maxContentWidth = content.getWidth() - Space.width(4.0f);
        // The shop bar is only ever scaled down, never reset to 1. For example, a 1000-wide bar
        // with a 900 limit gets scale 0.9.
        if (content.shopBar.getWidth() > maxContentWidth) {
            content.shopBar.setScale(maxContentWidth / content.shopBar.getWidth());
        }

        // The info view is scaled by the description label's width, because that label is the
        // widest text. It resets to 1 when the text fits, so a short description after a long one
        // restores full size. InfoView.setSize sets its origin to its center, so scaling happens
        // around the middle.
        if (content.infoView.descriptionLabel.getWidth() > maxContentWidth) {
            content.infoView.setScale(maxContentWidth / content.infoView.descriptionLabel.getWidth());
        } else {
            content.infoView.setScale(1.0f);
        }
    }

    /**
     * Panel that stacks the shop bar at the top, the action row at the bottom and the info view in
     * the space between. The order of addActor calls is the draw order.
     */
    private final class Content extends GroupExt {
        private final SpriteActor background = new SpriteActor();
        private final ShopBar shopBar;
        private final InfoView infoView;
        private final ActionView actionView;

        public Content() {
            background.setRegion(app.assets().menuBackgroundRegion);

            shopBar = new ShopBar();
            infoView = new InfoView();
            actionView = new ActionView();

            addActor(background);
            addActor(shopBar);
            addActor(infoView);
            addActor(actionView);
        }

        /**
         * Refreshes the gold display before the selectors recompute their affordability states.
         */
        public void update() {
            actionView.update();
            shopBar.update();
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // isKeyPressed is true on every frame while the key is held, so the item fractions are
            // printed once per frame during the hold.
            if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
                shopBar.printPositions();
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            background.setSize(width, height);

            // The shop bar keeps its own box size. It is centered horizontally and its top sits
            // Space.height(3) below the panel's top edge.
            shopBar.setPosition(width / 2.0f - shopBar.getWidth() / 2.0f, height - shopBar.getHeight() - Space.height(3.0f));
            // The action row uses the shop bar's left edge and width, so both line up.
            actionView.setPosition(shopBar.getX(), Space.height(4));
            actionView.setSize(shopBar.getWidth(), actionView.getBaseHeight());
            // The info view starts at the top of the action row and its height stretches up to the
            // bottom of the shop bar. It gets whatever vertical space the other two leave.
            infoView.setPosition(actionView.getX(), actionView.getTop());
            infoView.setSize(actionView.getWidth(), shopBar.getY() - actionView.getTop());
        }
    }

    /**
     * Bottom row holding the back button, the buy/owned button and the player's gold count. It
     * tracks the currently shown item so the buy button knows what to purchase.
     */
    private final class ActionView extends GroupExt {
        private final SpriteActor actionButton = new SpriteActor();
        private final SpriteActor backButton = new SpriteActor();
        private final QuantityBox quantityBox;

        /**
         * Copied from the current item's state in matchItemState. clickable decides whether a
         * press does anything, and purchable decides between buying and flashing the cost.
         */
        private boolean clickable;
        private boolean purchable;
        private ShopItem shopItem;

        public ActionView() {
            // With transform off, children are drawn without this group's scale or rotation, so
            // this row is never scaled.
            setTransform(false);

            actionButton.setRegion(app.assets().buyButtonRegion);
            backButton.setRegion(app.assets().backButtonRegion);

            quantityBox = new QuantityBox(app, app.assets().goldRegion);

            addActor(actionButton);
            addActor(backButton);
            addActor(quantityBox);

            // The buy handler relies on matchItemState having run first. Otherwise shopItem is
            // null, but clickable is false until then, so the check below guards it.
            actionButton.addListener(new AnimatedTouchListener(actionButton, true) {
                @Override
                public void performAction() {
                    if (clickable) {
                        // A TooExpensive item is clickable but not purchable, so pressing buy on
                        // it lands in the else branch and shakes the cost.
                        if (purchable) {
                            app.audioPlayer().playCoins();

                            // Adds the item to the matching collection by its runtime type. An
                            // object of any other type adds nothing but is still charged.
                            Object item = shopItem.getItem();
                            if (item instanceof Body) {
                                app.userData().addBody((Body) item);
                            } else if (item instanceof Gun) {
                                app.userData().addGun((Gun) item);
                            } else if (item instanceof Power) {
                                app.userData().addPower((Power) item);
                            } else if (item instanceof Hat) {
                                app.userData().addHat((Hat) item);
                            }

                            // Gold is removed after the item is added, and both are persisted in
                            // one save.
                            app.userData().removeGold(shopItem.getCost());
                            app.userData().save();

                            madePurchases = true;

                            // All four selectors refresh, not just the current one. Prices depend
                            // on how many items of a kind are owned, and lower gold can make items
                            // in other categories too expensive.
                            content.shopBar.updateSelectors();

                            // Runs after updateSelectors so it reads the item's new Owned state.
                            // That swaps in the owned button and disables touch on it.
                            matchItemState(shopItem);

                            // Re-shows the info so the cost label and icon are hidden now that the
                            // item is owned. The update call that follows shows the reduced gold.
                            content.infoView.showInfo(shopItem);
                            ActionView.this.update();
                        } else {
                            // Shakes the gold icon and flashes the cost red to show there is not
                            // enough gold.
                            content.infoView.highlightCost();
                        }
                    }
                }
            });

            // Back button with its own click sound on touch. It leaves for ArmoryScreen after the
            // slide-down animation.
            backButton.addListener(new AnimatedTouchListener(backButton) {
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
                            // The flag is cleared before saving so a second pass through this
                            // callback does not save again.
                            if (madePurchases) {
                                madePurchases = false;
                                app.saveToCloud();
                            }

                            app.screenManager().changeTo(ArmoryScreen.class, ScreenTransition.Slide);
                        }
                    });
                }
            });
        }

        /**
         * Shows the user's current gold in the quantity box.
         */
        public void update() {
            quantityBox.setQuantity(app.userData().getGold());
        }

        /**
         * Used by Content.setSize as this row's height, so the row is exactly as tall as the buy
         * button.
         */
        public float getBaseHeight() {
            return actionButton.getHeight();
        }

        /**
         * Stores the item for the buy handler and sets the button to match its state. Clickable
         * states show the buy region with touch enabled, and Owned shows the owned region with
         * touch disabled.
         */
        public void matchItemState(ShopItem shopItem) {
            this.shopItem = shopItem;
            if (shopItem.getState().actionClickable) {
                actionButton.setRegion(app.assets().buyButtonRegion);
                actionButton.setTouchable(Touchable.enabled);
            } else {
                actionButton.setRegion(app.assets().ownedButtonRegion);
                actionButton.setTouchable(Touchable.disabled);
            }

            clickable = shopItem.getState().actionClickable;
            purchable = shopItem.getState().purchable;
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            // The buy button is centered. The back button sits to its left and the gold box to its
            // right, each with a Space.width(2) gap and each vertically centered in the row.
            actionButton.setPosition(width / 2.0f - actionButton.getWidth() / 2.0f, height / 2.0f - actionButton.getHeight() / 2.0f);
            backButton.setPosition(actionButton.getX() - backButton.getWidth() - Space.width(2.0f), height / 2.0f - backButton.getHeight() / 2.0f);
            quantityBox.setPosition(actionButton.getRight() + Space.width(2.0f), height / 2.0f - quantityBox.getHeight() / 2.0f);
        }
    }

    /**
     * Shows the selected item's name, description and cost. The cost is drawn as a gold icon plus
     * a number to the right of the name.
     */
    private final class InfoView extends GroupExt {
        private final SpriteActor goldIcon = new SpriteActor();
        private final LabelExt nameLabel = new LabelExt("NAME", new Label.LabelStyle(app.assets().smallFont, new Color(0, 0, 0, 1.0f)));
        private final LabelExt descriptionLabel;
        private final LabelExt goldLabel;

        /**
         * Rest position of the gold icon, recorded in setSize. highlightCost snaps back to it
         * before shaking, so an interrupted shake cannot leave the icon offset.
         */
        private float goldIconX, goldIconY;
        /**
         * Chooses the name's vertical position in setSize. It is true when the item's description
         * is non-null, including an empty string.
         */
        private boolean hasDescription;

        public InfoView() {
            // Name
            nameLabel.setFontScale(0.7f);
            nameLabel.setIncludeDescent(false);

            // Description, centered
            descriptionLabel = new LabelExt("DESCRIPTION", new Label.LabelStyle(app.assets().smallFont, new Color(0, 0, 0, 1.0f)));
            // 1 is libGDX Align.center, used both for the text inside the label and for line
            // alignment.
            descriptionLabel.setAlignment(1, 1);
            descriptionLabel.setCustomPackingEnabled(false);

            // Gold
            goldLabel = new LabelExt("0", new Label.LabelStyle(app.assets().smallFont, new Color(1, 1, 1, 1.0f)));
            goldLabel.setColor(0, 0, 0, 1.0f);
            goldLabel.setIncludeDescent(false);

            goldIcon.setRegion(app.assets().goldRegion);
            goldIcon.setSizeScale(0.7f);

            descriptionLabel.setFontScale(0.5f);
            goldLabel.setFontScale(0.5f);

            // Packing sizes each label to its text. setSize reads these widths and heights for
            // centering.
            nameLabel.pack();
            descriptionLabel.pack();
            goldLabel.pack();

            addActor(nameLabel);
            addActor(descriptionLabel);
            addActor(goldLabel);
            addActor(goldIcon);
        }

        /**
         * Plays a cancel sound and runs two short animations: a horizontal shake of the gold icon
         * and a red flash of the cost.
         */
        public void highlightCost() {
            app.audioPlayer().playActionCancel();

            // Resets to the stored rest position and drops any shake already running, so repeated
            // presses do not add up offsets.
            goldIcon.setPosition(goldIconX, goldIconY);
            goldIcon.clearActions();

            // Each group of three moves goes -1, +2, -1 Space.width over 0.2 s. The net movement
            // is zero, and the two groups together give a 0.4 s double shake.
            goldIcon.addStep(Steps.sequence(
                    ActorSteps.moveBy(-Space.width(), 0.0f, 0.05f),
                    ActorSteps.moveBy(Space.width(2.0f), 0.0f, 0.1f),
                    ActorSteps.moveBy(-Space.width(), 0.0f, 0.05f),

                    ActorSteps.moveBy(-Space.width(), 0.0f, 0.05f),
                    ActorSteps.moveBy(Space.width(2.0f), 0.0f, 0.1f),
                    ActorSteps.moveBy(-Space.width(), 0.0f, 0.05f)));

            // The flash takes 0.1 s to red, holds 0.2 s, then takes 0.1 s back to black. Clearing
            // first stops an earlier flash from overriding this one.
            goldLabel.clearActions();
            goldLabel.addStep(Steps.sequence(
                    ActorSteps.colorTo(Color.RED, 0.1f),
                    Steps.delay(0.2f),
                    ActorSteps.colorTo(Color.BLACK, 0.1f)
            ));
        }

        /**
         * Fills the labels from the item, re-packs them, and re-runs layout and screen scaling for
         * the new text sizes.
         */
        public void showInfo(ShopItem shopItem) {
            nameLabel.setText(shopItem.getName());
            descriptionLabel.setText(shopItem.getDescription());
            // The cost is shown as a plain integer string.
            goldLabel.setText(shopItem.getCost() + "");

            nameLabel.pack();
            descriptionLabel.pack();
            goldLabel.pack();

            // Only Owned hides the cost. TooExpensive and Unowned items both show it.
            if (shopItem.getState() == ShopItemState.Owned) {
                goldLabel.setVisible(false);
                goldIcon.setVisible(false);
            } else {
                goldLabel.setVisible(true);
                goldIcon.setVisible(true);
            }

            hasDescription = shopItem.description != null;
            // Calls setSize with the current size only to re-run the label layout for the new
            // text.
            setSize(getWidth(), getHeight());

            // This is ShopScreen.updateScaling, because the description width can change the info
            // view's scale.
            updateScaling();
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // The center origin makes the scaling from updateScaling shrink the view around its
            // middle.
            setOrigin(width / 2.0f, height / 2.0f);

            nameLabel.setX(width / 2.0f - nameLabel.getWidth() / 2.0f);
            // Without a description, the name's top edge sits at the vertical middle. With one,
            // the name is pinned to the top and the description goes below it.
            if (!hasDescription) {
                nameLabel.setY(height / 2.0f - nameLabel.getHeight());
            } else {
                nameLabel.setY(height - nameLabel.getHeight());
            }

            // The description is centered horizontally, Space.height(2) below the name.
            descriptionLabel.setPosition(width / 2.0f - descriptionLabel.getWidth() / 2.0f, nameLabel.getY() - descriptionLabel.getHeight() - Space.height(2.0f));

            // The gold icon sits Space.width(3) to the right of the name and is centered
            // vertically on the name's midline.
            goldIcon.setPosition(nameLabel.getRight() + Space.width(3.0f), nameLabel.getY() + nameLabel.getHeight() / 2.0f - goldIcon.getHeight() / 2.0f);
            goldIconX = goldIcon.getX();
            goldIconY = goldIcon.getY();

            // The cost number follows the icon after a Space.width(0.5) gap and shares the name's
            // midline.
            goldLabel.setPosition(goldIcon.getRight() + Space.width(0.5f), nameLabel.getY() + nameLabel.getHeight() / 2.0f - goldLabel.getHeight() / 2.0f);

        }
    }

    /**
     * Shop box with a column of four category buttons on the left and four overlapping selectors
     * to their right. Only the selector whose button is clicked is visible.
     */
    private final class ShopBar extends GroupExt {
        private final SpriteActor box = new SpriteActor();

        /**
         * Order is body, gun, hat, power. This order is used for refreshing and laying out the
         * selectors, and it is separate from the button order.
         */
        private final Array<BaseSelector> selectors = new Array<BaseSelector>();

        /**
         * Each category listener keeps one marked item per selector. It clears every marker in its
         * own selector, marks the picked item, then updates the action row and info view. The four
         * listeners differ only in which selector they clear.
         */
        private final SelectorListener bodyListener = new SelectorListener() {
            @Override
            public void onSelected(ShopItem shopItem) {
                bodySelector.unselectAll();
                shopItem.select();
                shopItemInfo(shopItem);
            }
        };

        private final SelectorListener gunListener = new SelectorListener() {
            @Override
            public void onSelected(ShopItem shopItem) {
                gunSelector.unselectAll();
                shopItem.select();
                shopItemInfo(shopItem);
            }
        };

        private final SelectorListener hatListener = new SelectorListener() {
            @Override
            public void onSelected(ShopItem shopItem) {
                hatSelector.unselectAll();
                shopItem.select();
                shopItemInfo(shopItem);
            }
        };

        private final SelectorListener powerListener = new SelectorListener() {
            @Override
            public void onSelected(ShopItem shopItem) {
                powerSelector.unselectAll();
                shopItem.select();
                shopItemInfo(shopItem);
            }
        };

        /**
         * Order is body, power, gun, hat. Index 0 is drawn at the top and is the category clicked
         * by update().
         */
        private final Array<Button> buttons = new Array<Button>();

        private final BodySelector bodySelector;
        private final GunSelector gunSelector;
        private final HatSelector hatSelector;
        private final PowerSelector powerSelector;

        private final Button bodyButton;
        private final Button gunButton;
        private final Button hatButton;
        private final Button powerButton;

        public ShopBar() {
            box.setRegion(app.assets().shopBoxRegion);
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

            for (int i = 0; i < selectors.size; i++) {
                addActor(selectors.get(i));
            }

            // Each button is bound to the selector it shows and hides.
            bodyButton = new Button(app.assets().herosButtonRegion, app.assets().herosButtonSelectedRegion, bodySelector);
            gunButton = new Button(app.assets().gunsButtonRegion, app.assets().gunsButtonSelectedRegion, gunSelector);
            hatButton = new Button(app.assets().decorationsButtonRegion, app.assets().decorationsButtonSelectedRegion, hatSelector);
            powerButton = new Button(app.assets().powersButtonRegion, app.assets().powersButtonSelectedRegion, powerSelector);

            buttons.add(bodyButton);
            buttons.add(powerButton);
            buttons.add(gunButton);
            buttons.add(hatButton);

            for (int i = 0; i < buttons.size; i++) {
                addActor(buttons.get(i));
            }

            // The bar takes the box texture's size, which positions every button and selector
            // through the override below.
            setSize(box.getWidth(), box.getHeight());
        }

        /**
         * Prints each selector's item positions as size fractions, in the form used by the
         * selectors' setSize overrides.
         */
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
         * Shared tail of the four category listeners. The button state is set before the info is
         * shown.
         */
        private void shopItemInfo(ShopItem shopItem) {
            content.actionView.matchItemState(shopItem);
            content.infoView.showInfo(shopItem);
        }

        /**
         * Idles every button, which clears the markers in its selector and hides it, so no
         * category stays visible.
         */
        private void resetStates() {
            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).setToIdleState();
            }
        }

        /**
         * Recomputes every selector's prices and item states from the current user data.
         */
        public void updateSelectors() {
            for (int i = 0; i < selectors.size; i++) {
                selectors.get(i).update();
            }
        }

        public void update() {
            resetStates();
            updateSelectors();

            // Opens the first button's category (body) after the states are reset. This also
            // selects that selector's first item and shows its info.
            buttons.get(0).setToClickedState();
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            setOrigin(width / 2.0f, height / 2.0f);

            // The column height minus top and bottom padding is split into equal slots, one per
            // button. For example, with height 400 and padding 10, each of the 4 slots is 95 high.
            float paddingHeight = Space.height(2.0f);
            float availableButtonHeight = height - paddingHeight * 2.0f;
            float buttonSize = availableButtonHeight / buttons.size;
            for (int i = buttons.size - 1; i >= 0; i--) {
                Button button = buttons.get(i);
                // Button i goes into slot (size - i - 1) counted from the bottom, centered in that
                // slot. So button 0 takes the top slot, and with the numbers above its center is
                // at 10 + 285 + 47.5. The x position is 2.5% of the bar width.
                button.setPosition(width * 0.025f, paddingHeight + buttonSize * (buttons.size - i - 1f) + buttonSize / 2.0f - button.getHeight() / 2.0f);
            }

            for (int i = 0; i < selectors.size; i++) {
                BaseSelector selector = selectors.get(i);
                // getRight() plus getX() adds the button's left margin a second time as the gap.
                // For a 1000-wide bar with 100-wide buttons this is 125 + 25 = 150, and every
                // selector then spans 850 by the full bar height.
                float x = buttons.get(0).getRight() + buttons.get(0).getX();
                selector.setSize(width - x, height);
                selector.setPosition(x, 0.0f);
            }
        }

        /**
         * Category button that swaps between its idle and clicked regions and shows or hides its
         * selector to match.
         */
        private final class Button extends SpriteActor {
            private final TextureRegionExt idleState;
            private final TextureRegionExt clickedState;
            private final BaseSelector selector;

            public Button(TextureRegionExt idleState, TextureRegionExt clickedState, BaseSelector selector) {
                this.idleState = idleState;
                this.clickedState = clickedState;
                this.selector = selector;
                setRegion(idleState);

                // A touch idles all four buttons, then activates this one. Activating it picks its
                // selector's first item through the listener.
                addListener(new TouchListener() {
                    @Override
                    public void touched() {
                        app.audioPlayer().playClick();
                        resetStates();
                        setToClickedState();
                    }
                });
            }

            /**
             * Clearing the markers before hiding means a category shows no leftover selection when
             * it is opened again.
             */
            public void setToIdleState() {
                setRegion(idleState);
                selector.unselectAll();
                selector.setVisible(false);
            }

            /**
             * selectDefault needs the selector's listener to be set, which the ShopBar constructor
             * does before any button exists.
             */
            public void setToClickedState() {
                setRegion(clickedState);
                selector.selectDefault();
                selector.setVisible(true);
            }
        }

    }

    /**
     * Hat category. Every hat except Hat.None is listed, with no locked placeholders.
     */
    private final class HatSelector extends BaseSelector {

        public HatSelector() {
            super(300);

            for (Hat hat : Hat.values) {
                if (hat != Hat.None) {
                    addItem(hat);
                }
            }
        }

        /**
         * All hats share one price, and it is taken from Config.Balance.HatPrices at an index
         * equal to the number of hats owned.
         */
        @Override
        public void update() {
            // With zero hats owned the first price is used. The array must have an entry for every
            // count that can occur here, or the lookup throws.
            int cost = Config.Balance.HatPrices[app.userData().getOwnedHatCount()];
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);
                shopItem.setCost(cost);
            }

            int gold = app.userData().getGold();
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);

                // Inactive items are skipped so they keep their current state.
                if (shopItem.inactive) {
                    continue;
                }

                if (app.userData().ownsHat((Hat) shopItem.getItem())) {
                    shopItem.setState(ShopItemState.Owned);
                } else {
                    // An item is too expensive only when its cost is strictly greater than gold.
                    // For example, cost 500 with 500 gold is still Unowned.
                    if (shopItem.getCost() > gold) {
                        shopItem.setState(ShopItemState.TooExpensive);
                    } else {
                        shopItem.setState(ShopItemState.Unowned);
                    }
                }
            }
        }

        /**
         * Each item is placed at hand-tuned fractions of the selector's size, so the layout scales
         * with the shop bar.
         */
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            // Needs at least nine items. libGDX Array.get throws for an index at or beyond the
            // size.
            ShopItem item1 = items.get(0);
            ShopItem item2 = items.get(1);
            ShopItem item3 = items.get(2);
            ShopItem item4 = items.get(3);
            ShopItem item5 = items.get(4);
            ShopItem item6 = items.get(5);
            ShopItem item7 = items.get(6);
            ShopItem item8 = items.get(7);
            ShopItem item9 = items.get(8);

            item1.setPosition(width * 0.058409795f, height * 0.5669491f);
            item2.setPosition(width * 0.3034076f, height * 0.29991394f);
            item3.setPosition(width * 0.54945385f, height * 0.18576528f);
            item4.setPosition(width * 0.72525114f, height * 0.14496256f);
            item5.setPosition(width * 0.81856704f, height * 0.5118644f);
            item6.setPosition(width * 0.11957188f, height * 0.19830510f);
            item7.setPosition(width * 0.25133246f, height * 0.63964987f);
            item8.setPosition(width * 0.45474005f, height * 0.52713585f);
            item9.setPosition(width * 0.61585844f, height * 0.62203390f);
        }
    }

    /**
     * Power category. Every power except None and Shoot is listed, followed by three locked
     * placeholders.
     */
    private final class PowerSelector extends BaseSelector {

        public PowerSelector() {
            super(100);

            for (Power power : Power.values) {
                if (power != Power.None && power != Power.Shoot) {
                    addItem(power);
                }
            }

            // Placeholders come after the real items, so items.get(0), the default selection, is
            // always a real power.
            addLocked();
            addLocked();
            addLocked();
        }

        /**
         * Unlike the other selectors, each power carries its own price field instead of a shared
         * count-based price.
         */
        @Override
        public void update() {
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);

                // Placeholders hold a null item, so reading price from them would throw. They must
                // be skipped here.
                if (shopItem.inactive) {
                    continue;
                }

                shopItem.setCost(((Power) shopItem.getItem()).price);
            }


            int gold = app.userData().getGold();
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);

                if (shopItem.inactive) {
                    continue;
                }

                if (app.userData().ownsPower((Power) shopItem.getItem())) {
                    shopItem.setState(ShopItemState.Owned);
                } else {
                    if (shopItem.getCost() > gold) {
                        shopItem.setState(ShopItemState.TooExpensive);
                    } else {
                        shopItem.setState(ShopItemState.Unowned);
                    }
                }
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            ShopItem item1 = items.get(0);
            ShopItem item2 = items.get(1);
            ShopItem item3 = items.get(2);
            ShopItem item4 = items.get(3);
            ShopItem item5 = items.get(4);
            ShopItem item6 = items.get(5);
            ShopItem item7 = items.get(6);
            ShopItem item8 = items.get(7);
            ShopItem item9 = items.get(8);

            item1.setPosition(width * 0.06959372f, height * 0.50690440f);
            item2.setPosition(width * 0.49318480f, height * 0.29390863f);
            item3.setPosition(width * 0.72070780f, height * 0.18561904f);
            item4.setPosition(width * 0.22651814f, height * 0.61891510f);
            item5.setPosition(width * 0.27929226f, height * 0.23199256f);
            item6.setPosition(width * 0.61026650f, height * 0.55767440f);
            item7.setPosition(width * 0.40576670f, height * 0.62182740f);
            item8.setPosition(width * 0.81153340f, height * 0.59137060f);
            item9.setPosition(width * 0.07234600f, height * 0.16243654f);
        }
    }

    /**
     * Gun category. Every gun is listed, followed by five locked placeholders.
     */
    private final class GunSelector extends BaseSelector {

        public GunSelector() {
            super(700);

            for (Gun gun : Gun.values) {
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
            // All guns share one price from Config.Balance.GunPrices, indexed by the owned gun
            // count minus one. With one gun owned the first price applies, and a count of zero
            // would give index -1 and throw.
            int cost = Config.Balance.GunPrices[app.userData().getOwnedGunCount() - 1];
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);
                shopItem.setCost(cost);
            }

            int gold = app.userData().getGold();
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);

                if (shopItem.inactive) {
                    continue;
                }

                if (app.userData().ownsGun((Gun) shopItem.getItem())) {
                    shopItem.setState(ShopItemState.Owned);
                } else {
                    if (shopItem.getCost() > gold) {
                        shopItem.setState(ShopItemState.TooExpensive);
                    } else {
                        shopItem.setState(ShopItemState.Unowned);
                    }
                }
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            ShopItem item1 = items.get(0);
            ShopItem item2 = items.get(1);
            ShopItem item3 = items.get(2);
            ShopItem item4 = items.get(3);
            ShopItem item5 = items.get(4);
            ShopItem item6 = items.get(5);
            ShopItem item7 = items.get(6);
            ShopItem item8 = items.get(7);
            ShopItem item9 = items.get(8);
            ShopItem item10 = items.get(9);

            // The ten positions cover the guns and placeholders in insertion order. This needs at
            // least ten items.
            item1.setPosition(width * 0.037439924f, height * 0.56013080f);
            item2.setPosition(width * 0.62494534f, height * 0.22116496f);
            item3.setPosition(width * 0.73853210f, height * 0.60075710f);
            item4.setPosition(width * 0.28593272f, height * 0.23734407f);
            item5.setPosition(width * 0.38553950f, height * 0.52386650f);
            item6.setPosition(width * 0.80104850f, height * 0.30203047f);
            item7.setPosition(width * 0.55884665f, height * 0.56345177f);
            item8.setPosition(width * 0.44980340f, height * 0.14467005f);
            item9.setPosition(width * 0.21808650f, height * 0.66243654f);
            item10.setPosition(width * 0.13001311f, height * 0.29441625f);
        }
    }

    /**
     * Body category. Every body is listed, followed by four locked placeholders.
     */
    private final class BodySelector extends BaseSelector {

        public BodySelector() {
            super(900);

            for (Body body : Body.values) {
                addItem(body);
            }

            addLocked();
            addLocked();
            addLocked();
            addLocked();
        }

        @Override
        public void update() {
            // All bodies share one price from Config.Balance.BodyPrices, indexed by the owned body
            // count minus one. For example, owning two bodies selects the second price.
            int cost = Config.Balance.BodyPrices[app.userData().getOwnedBodyCount() - 1];
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);
                shopItem.setCost(cost);
            }

            int gold = app.userData().getGold();
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);

                if (shopItem.inactive) {
                    continue;
                }

                if (app.userData().ownsBody((Body) shopItem.getItem())) {
                    shopItem.setState(ShopItemState.Owned);
                } else {
                    if (shopItem.getCost() > gold) {
                        shopItem.setState(ShopItemState.TooExpensive);
                    } else {
                        shopItem.setState(ShopItemState.Unowned);
                    }
                }
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            ShopItem item1 = items.get(0);
            ShopItem item2 = items.get(1);
            ShopItem item3 = items.get(2);
            ShopItem item4 = items.get(3);
            ShopItem item5 = items.get(4);
            ShopItem item6 = items.get(5);
            ShopItem item7 = items.get(6);
            ShopItem item8 = items.get(7);
            ShopItem item9 = items.get(8);
            ShopItem item10 = items.get(9);

            item1.setPosition(width * 0.14089122f, height * 0.56528010f);
            item2.setPosition(width * 0.53827000f, height * 0.18984772f);
            item3.setPosition(width * 0.82555705f, height * 0.16531448f);
            item4.setPosition(width * 0.25692442f, height * 0.18744302f);
            item5.setPosition(width * 0.34849277f, height * 0.63300780f);
            item6.setPosition(width * 0.78326780f, height * 0.63635460f);
            item7.setPosition(width * 0.56723464f, height * 0.64720810f);
            item8.setPosition(width * 0.68571424f, height * 0.28172588f);
            item9.setPosition(width * 0.40786370f, height * 0.30710658f);
            item10.setPosition(width * 0.050327655f, height * 0.19289342f);
        }
    }

    /**
     * Shared base of the four category groups. It builds ShopItem icons from item objects,
     * forwards touches to one listener, and handles marking and default selection.
     */
    private abstract class BaseSelector extends GroupExt {
        /**
         * Must be set before any item is touched or selectDefault is called, since both call it
         * without a null check.
         */
        private SelectorListener listener;
        protected final Array<ShopItem> items = new Array<ShopItem>();
        protected final int baseCost;

        public BaseSelector(int baseCost) {
            this.baseCost = baseCost;
            // Items are drawn without this group's transform, so the group itself is never scaled.
            setTransform(false);
        }

        public void setListener(SelectorListener listener) {
            this.listener = listener;
        }

        public void printPositions() {
            for (int i = 0; i < items.size; i++) {
                ShopItem shopItem = items.get(i);
                // Prints x divided by width and y divided by height, the fractions used in the
                // setSize overrides.
                System.out.println("Item: width * " + shopItem.getX() / getWidth() + ", height * " + shopItem.getY() / getHeight());
            }
        }

        /**
         * Reads the icon, name and description from the item's own type. Power icons are looked up
         * at index - 1, while guns, hats and bodies use their index directly.
         */
        protected void addItem(Object item) {
            String name;
            String description;
            TextureRegionExt icon;

            if (item instanceof Power) {
                Power power = (Power) item;
                icon = app.assets().powerIcons[power.index - 1];
                name = power.name;
                description = power.description;
            } else if (item instanceof Gun) {
                Gun gun = (Gun) item;
                icon = app.assets().gunIcons[gun.index];
                name = gun.name;
                description = gun.description;
            } else if (item instanceof Hat) {
                Hat hat = (Hat) item;
                icon = app.assets().decorationIcons[hat.index];
                name = hat.name;
                description = hat.description;
            } else if (item instanceof Body) {
                Body body = (Body) item;
                icon = app.assets().heroIcons[body.index];
                name = body.name;
                description = body.description;
            } else {
                // Only the four item types are accepted. Anything else fails while the selector is
                // being built.
                throw new RuntimeException("Invalid item type");
            }

            final ShopItem shopItem = new ShopItem(name, description, item, icon);
            // The touch handler captures this item so the listener receives exactly the icon that
            // was tapped.
            shopItem.addListener(new TouchListener() {
                @Override
                public void touched() {
                    app.audioPlayer().playClick();
                    listener.onSelected(shopItem);
                }
            });

            items.add(shopItem);
            addActor(shopItem);
        }

        /**
         * Adds a lock-icon placeholder with an empty name and description and a null item. It gets
         * no touch listener, and it is marked inactive so state and price updates can skip it.
         */
        protected void addLocked() {
            ShopItem item = new ShopItem("", "", null, app.assets().lockIconRegion);
            items.add(item);
            item.deactivate();
            addActor(item);
        }

        /**
         * Hides the selection marker on every item, placeholders included.
         */
        public void unselectAll() {
            for (int i = 0; i < items.size; i++) {
                items.get(i).unselect();
            }
        }

        /**
         * Routes the first item through the same listener as a touch, so the marker, action button
         * and info all update together. The items list must not be empty.
         */
        public void selectDefault() {
            listener.onSelected(items.get(0));
        }

        /**
         * Each category sets its items' cost and state from user data.
         */
        public abstract void update();
    }

    /**
     * Callback a selector uses when one of its items is picked, either by touch or by
     * selectDefault.
     */
    private interface SelectorListener {
        public void onSelected(ShopItem shopItem);
    }

    /**
     * One shop slot: an item icon with a bobbing marker above it. It also holds the item object,
     * the computed cost and the ownership state.
     */
    private final class ShopItem extends GroupExt {
        public final String name;
        public final String description;
        /**
         * True only for locked placeholders. It is never cleared.
         */
        private boolean inactive;
        /**
         * Stays Unowned until a selector's update sets it. Inactive items keep it permanently.
         */
        private ShopItemState state = ShopItemState.Unowned;
        private final SpriteActor appearance = new SpriteActor();
        private final SpriteActor activeIcon = new SpriteActor();
        public final Object item;
        public int cost;

        public ShopItem(String name, String description, Object item, TextureRegionExt icon) {
            this.name = name;
            this.description = description;
            this.item = item;
            setTransform(false);

            appearance.setRegion(icon);
            activeIcon.setRegion(app.assets().activeIconRegion);
            activeIcon.setSizeScale(0.7f);

            addActor(appearance);
            addActor(activeIcon);

            // The marker bobs up and down forever by Space.height(2), 0.2 s each way. Visibility
            // alone decides whether it is seen.
            activeIcon.addStep(Steps.repeat(Steps.sequence(
                    ActorSteps.moveBy(0, Space.height(2.0f), 0.2f),
                    ActorSteps.moveBy(0, -Space.height(2.0f), 0.2f)
            )));

            // The slot is sized to its icon, which also places the marker through the override
            // below.
            setSize(appearance.getWidth(), appearance.getHeight());
        }

        public void deactivate() {
            this.inactive = true;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Both TooExpensive and Unowned are drawn at half brightness, while Owned is drawn at full
         * color.
         */
        public void setState(ShopItemState state) {
            this.state = state;

            if (state.darken) {
                appearance.setColor(0.5f, 0.5f, 0.5f, 1.0f);
            } else {
                appearance.setColor(1.0f, 1.0f, 1.0f, 1.0f);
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

        /**
         * Only shows the marker. The listeners call unselectAll on the selector first, so one
         * marker per selector stays visible.
         */
        public void select() {
            activeIcon.setVisible(true);
        }

        public void unselect() {
            activeIcon.setVisible(false);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            // Centers the marker horizontally and places it Space.height() above the top of the
            // icon. The bob animation moves relative to this spot.
            activeIcon.setPosition(width / 2.0f - activeIcon.getWidth() / 2.0f, height + Space.height());
        }
    }

    /**
     * Per-state flags read by ShopItem.setState (darken) and by ActionView (actionClickable,
     * purchable).
     */
    public enum ShopItemState {
        /**
         * TooExpensive keeps the buy button pressable but not purchasable, so a press shakes the
         * cost. Owned disables the button. Unowned allows buying.
         */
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
