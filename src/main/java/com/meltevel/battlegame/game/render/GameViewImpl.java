/*
 * Draws a two-sided battle board as a scene2d actor: two square tile grids side by side, the right
 * one mirrored so its column 0 sits at its right edge, with tile items, player skeletons and
 * shadows, pooled skeleton effects, pooled gun fire sprites and player boxes on top. begin must
 * run first, because it sets the players and calls setSize, which only computes the layout once
 * begun. act then advances effects, gun fires and players by a time-scaled delta. draw shifts the
 * boards and the foreground UI down by slidePercent of slideSize, which makeSpaceForUi and
 * fullScreen animate.
 */
package com.meltevel.battlegame.game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.GameRoom;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.RenderPlayer;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.game.stage.Stage;
import com.meltevel.battlegame.game.stage.Tile;
import com.meltevel.battlegame.game.stage.TileItem;
import com.meltevel.battlegame.game.ui.PlayerBox;
import com.meltevel.utils.SkeletonPool;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.FloatStep;
import com.meltevel.utils.steps.Steps;

public final class GameViewImpl extends Actor implements GameView{

    private final App app;
    private final ForegroundUiRenderer foregroundUiRenderer;

    /**
     * Layout in screen units, set by setSize: gridSize is the side of one square board, tileSize
     * is gridSize divided by the board's tile count, and leftGridX, rightGridX and gridY are the
     * lower-left corners of the two boards before any slide.
     */
    private float tileSize, leftGridX, rightGridX, gridY, gridSize;
    /**
     * Eased between 0 (full screen) and 1 (space made for UI) by slideListener; draw moves the
     * boards down by slidePercent times slideSize.
     */
    private float slidePercent;
    /**
     * Vertical offset already applied to the foreground UI actor, so draw can move that actor by
     * only the change since the last applied offset.
     */
    private float lastUiTranslate;
    private RenderPlayer[] renderPlayers;
    private float slideSize;
    private boolean fullScreen;
    /**
     * False until begin runs. While it is false, act and draw return early and setSize skips the
     * layout, since renderPlayers has not been set yet.
     */
    private boolean began;
    /**
     * Multiplies every delta in act, including the delta given to actions, so the slide animation
     * also runs at this rate; begin resets it to 1.
     */
    private float timeScale;
    private final GameRoom gameState;

    /**
     * Objects obtained from these pools are added to the arrays below. They are freed back when
     * their update reports them finished, or when begin clears the arrays.
     */
    private final Pool<SkeletonEffect> skeletonEffectPool = new Pool<SkeletonEffect>() {
        @Override
        protected SkeletonEffect newObject() {
            return new SkeletonEffect();
        }
    };
    private final Pool<GunFire> gunFirePool = new Pool<GunFire>() {
        @Override
        protected GunFire newObject() {
            return new GunFire();
        }
    };
    private final Array<GunFire> gunFires = new Array<GunFire>();

    /**
     * Effects stored in board-local coordinates. The back layer is drawn before the players, and
     * the front layer after the players and gun fires.
     */
    private final Array<SkeletonEffect> frontLayerSkeletonEffects = new Array<SkeletonEffect>();
    private final Array<SkeletonEffect> backLayerSkeletonEffects = new Array<SkeletonEffect>();

    private final SkeletonRenderer skeletonRenderer = new SkeletonRenderer();

    public GameViewImpl(App app, ForegroundUiRenderer foregroundUiRenderer, GameRoom gameState){
        this.app = app;
        this.foregroundUiRenderer = foregroundUiRenderer;
        this.gameState = gameState;
    }

    @Override
    public float getSlideSize() {
        return slideSize;
    }

    /**
     * Receives each eased value of a slide step. The step runs as an action on this actor, so
     * clearActions in the methods below stops a slide still in progress.
     */
    private final FloatStep.Listener slideListener = new FloatStep.Listener() {
        @Override public void onChange(FloatStep object, float val) {
            slidePercent = val;
        }
    };

    /**
     * Starts from the current slidePercent rather than from 0, so reversing mid-slide continues
     * from where the board is; the step lasts 0.3 seconds with circleOut easing.
     */
    @Override public void makeSpaceForUi() {
        fullScreen = false;
        clearActions();
        addAction(Steps.action(Steps._float(slidePercent, 1f, 0.3f, Interpolation.circleOut, slideListener)));
    }

    /**
     * Counterpart of makeSpaceForUi that eases slidePercent back to 0, returning the boards to
     * their layout position.
     */
    @Override public void fullScreen() {
        fullScreen = true;
        clearActions();
        addAction(Steps.action(Steps._float(slidePercent, 0f, 0.3f, Interpolation.circleOut, slideListener)));
    }

    @Override public float getTileSize() {
        return tileSize;
    }

    @Override public float getLeftGridX() {
        return leftGridX;
    }

    @Override public float getRightGridX() {
        return rightGridX;
    }

    @Override public float getGridY() {
        return gridY;
    }

    @Override public float getGridSize() {
        return gridSize;
    }

    /**
     * Resets all per-match view state. Pooled effects and gun fires go back to their pools, the
     * slide and UI offset return to zero, and the foreground UI actor is put back at y 0 so it
     * agrees with lastUiTranslate.
     */
    @Override
    public void begin(RenderPlayer[] renderPlayers) {
        this.renderPlayers = renderPlayers;
        fullScreen = true;
        timeScale = 1f;
        lastUiTranslate = 0f;
        foregroundUiRenderer.getActor().setY(0f);
        began = true;
        slidePercent = 0f;
        clearActions();
        clearSkeletonEffects(frontLayerSkeletonEffects);
        clearSkeletonEffects(backLayerSkeletonEffects);
        for (int i = 0;i < gunFires.size;i ++){
            gunFirePool.free(gunFires.get(i));
        }
        gunFires.clear();
        // Reapplies the current size now that began is true, because setSize skips the layout
        // before begin; without this the grid fields would keep stale or zero values.
        setSize(getWidth(), getHeight());
    }

    private void clearSkeletonEffects(Array<SkeletonEffect> skeletonEffects){
        for (int i = 0;i < skeletonEffects.size;i ++){
            skeletonEffectPool.free(skeletonEffects.get(i));
        }
        skeletonEffects.clear();
    }

    /**
     * Returns the left edge of column x in screen space; on the right board, columns count from
     * the right edge. Example: rightGridX 800, gridSize 400 and tileSize 100 put column 0 at 1100
     * and column 3 at 800. Neither this nor getTileY includes the slide offset.
     */
    @Override
    public float getTileX(int x, Side side) {
        return side == Side.Left ? leftGridX + x * tileSize : rightGridX + gridSize - x * tileSize - tileSize;
    }

    @Override
    public float getTileY(int y) {
        return gridY + y * tileSize;
    }

    /**
     * Starts a pooled gun fire and returns the value GunFire uses as the whole flight's duration.
     * It is distance divided by view width, divided by 3, so crossing the full width takes a third
     * of a second. Example: 600 units on a 1200-wide view gives 0.5 / 3, about 0.167.
     */
    @Override
    public float animateGunFire(float startX, float targetX, float y, Gun gun) {
        GunFire gunFire = gunFirePool.obtain();
        float dist = Math.abs(targetX - startX);
        float speed = dist / getWidth() / 3f;
        gunFire.init(app.getAssets().gameplay.gunFires[gun.index], startX, targetX, y,  speed);
        gunFires.add(gunFire);
        return speed;
    }

    @Override
    public float animateDamage(Player player) {
        return createSkeletonEffect(frontLayerSkeletonEffects, app.getAssets().gameplay.bloodEffectPool, app.getAssets().gameplay.bloodHitAnimation, player);
    }

    /**
     * Plays the blood and angel effects together on the front layer and returns the longer of the
     * two durations.
     */
    @Override
    public float animateDeath(Player player) {
        float dur1 = createSkeletonEffect(frontLayerSkeletonEffects, app.getAssets().gameplay.bloodEffectPool, app.getAssets().gameplay.bloodDeadAnimation, player);
        float dur2 = createSkeletonEffect(frontLayerSkeletonEffects, app.getAssets().gameplay.angelEffectPool, app.getAssets().gameplay.angelAnimation, player);
        return dur1 > dur2 ? dur1 : dur2;
    }

    @Override public float animateHeal(Player player) {
        return animatePowerUp(player, Power.HealthPotion);
    }

    @Override public float animateInvisibility(Player player) {
        return animatePowerUp(player, Power.Invisibility);
    }

    @Override public float animateShield(Player player) {
        return animatePowerUp(player, Power.Shield);
    }

    @Override public float animateTileBreak(int targetX, int targetY, Side side) {
        return animatePowerUp(targetX, targetY, side, Power.TileBreak);
    }

    @Override public float animatePoison(int targetX, int targetY, Side side) {
        return animatePowerUp(targetX, targetY, side, Power.PoisonPotion);
    }

    @Override public float animatePoison(Player player) {
        return animatePowerUp(player, Power.PoisonPotion);
    }

    @Override public float animateNuke(int targetX, int targetY, Side side) {
        return animatePowerUp(targetX, targetY, side, Power.Nuke);
    }

    /**
     * Both animatePowerUp overloads read the power-up pool and animation arrays at power.index -
     * 1.
     */
    private float animatePowerUp(int x, int y, Side side, Power power){
        return createSkeletonEffect(frontLayerSkeletonEffects, app.getAssets().gameplay.powerUpPools[power.index - 1], app.getAssets().gameplay.powerUpAnimations[power.index - 1], x, y, side);
    }

    private float animatePowerUp(Player player, Power power){
        return createSkeletonEffect(frontLayerSkeletonEffects, app.getAssets().gameplay.powerUpPools[power.index - 1], app.getAssets().gameplay.powerUpAnimations[power.index - 1], player);
    }

    /**
     * Takes a skeleton from the given pool, flips it for right-side players, resets its pose and
     * places it in board-local coordinates; renderSkeletonEffects adds the grid origin and mirrors
     * right-aligned effects at draw time. Returns the animation's duration, which the animate
     * methods pass on to their callers.
     */
    private float createSkeletonEffect(Array<SkeletonEffect> out, SkeletonPool skeletonPool, Animation animation, Player target){
        SkeletonEffect skeletonEffect = skeletonEffectPool.obtain();
        SkeletonPool.PooledSkeleton skeleton = skeletonPool.obtain();
        skeleton.setFlipX(target.getLocalSide() == Side.Right);
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        // The alignment is resolved from the target and the players fetched at its tile and side,
        // and it offsets the effect within that tile's square.
        TileAlign tileAlign = TileAlign.resolve(target, gameState.fetchPlayersAt(target.getX(), target.getY(), target.getLocalSide(), false));
        skeleton.setPosition(tileAlign.alignX(tileSize * target.getX(), tileSize, 0f), tileAlign.alignY(tileSize * target.getY(), tileSize, 0f));
        skeletonEffect.init(skeleton, animation, target.getLocalSide() == Side.Left);
        out.add(skeletonEffect);
        return animation.getDuration();
    }

    private float createSkeletonEffect(Array<SkeletonEffect> out, SkeletonPool skeletonPool, Animation animation, int x, int y, Side side){
        SkeletonEffect skeletonEffect = skeletonEffectPool.obtain();
        SkeletonPool.PooledSkeleton skeleton = skeletonPool.obtain();
        skeleton.setFlipX(side == Side.Right);
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        // Centre of tile (x, y) relative to the board origin. Right-board effects are mirrored
        // when drawn: with tileSize 100, tile x 0 sits at local 50 and is drawn at rightGridX +
        // gridSize - 50, the centre of the rightmost column.
        skeleton.setPosition(x * tileSize + tileSize / 2f, y * tileSize + tileSize / 2f);
        skeletonEffect.init(skeleton, animation, side == Side.Left);
        out.add(skeletonEffect);
        return animation.getDuration();
    }

    /**
     * Frees each effect whose update reports it finished. After removeIndex, i is stepped back so
     * that the element shifted into slot i is not skipped.
     */
    private void updateEffects(float delta, Array<SkeletonEffect> container){
        for (int i = 0;i < container.size;i ++){
            SkeletonEffect skeletonEffect = container.get(i);
            if (skeletonEffect.update(delta)){
                skeletonEffectPool.free(skeletonEffect);
                container.removeIndex(i);
                i --;
            }
        }
    }

    /**
     * Scales delta by timeScale before both the actor's actions and the game objects see it.
     * Before begin, only the actions run, because renderPlayers has not been set.
     */
    @Override
    public void act(float delta) {
        super.act(timeScale * delta);
        delta = timeScale * delta;
        if (!began)
            return;
        updateEffects(delta, frontLayerSkeletonEffects);
        updateEffects(delta, backLayerSkeletonEffects);
        for (int i = 0;i < gunFires.size;i ++){
            GunFire gunFire = gunFires.get(i);
            if (gunFire.update(delta)){
                gunFirePool.free(gunFire);
                gunFires.removeIndex(i);
                i --;
            }
        }
        // Each render player is advanced with the current tileSize and game state.
        for (int i = 0;i < renderPlayers.length;i ++){
            RenderPlayer renderPlayer = renderPlayers[i];
            renderPlayer.update(delta, tileSize, gameState);
        }
    }

    /**
     * Moves each skeleton from its board-local position to screen space, draws it, then restores
     * the local position. The stored position therefore stays valid when the boards slide or the
     * layout changes. Right-aligned effects are mirrored as rightGridX + boardSize - x.
     */
    private void renderSkeletonEffects(Batch batch, Array<SkeletonEffect> skeletonEffects, float leftGridX, float rightGridX, float gridY, float boardSize) {
        for (int i = 0;i < skeletonEffects.size;i ++){
            SkeletonEffect skeletonEffect = skeletonEffects.get(i);
            boolean leftSide = skeletonEffect.isLeftAlign();
            Skeleton skeleton = skeletonEffect.getSkeleton();
            float skeletonX = skeleton.getX();
            float skeletonY = skeleton.getY();
            if (leftSide){
                skeleton.setPosition(leftGridX + skeletonX, gridY + skeletonY);
            }else{
                skeleton.setPosition(rightGridX + boardSize - skeletonX, gridY + skeletonY);
            }
            skeletonRenderer.draw(batch, skeleton);
            skeleton.setPosition(skeletonX, skeletonY);
        }
    }

    /**
     * Left-side players are offset by the left board's origin. Right-side players are mirrored and
     * also shifted back by their own width, so the left edge at local drawX becomes the right
     * edge. Example: rightX 800, boardSize 400, drawX 0 and width 80 draw the player at 1120.
     */
    private float calculatePlayerX(RenderPlayer renderPlayer, float leftX, float rightX, float boardSize){
        return renderPlayer.getPlayer().getLocalSide() == Side.Left ? renderPlayer.getDrawX() + leftX : rightX + boardSize - renderPlayer.getDrawX() - renderPlayer.getWidth();
    }

    /**
     * Draws the item's icon, scaled and centred in the tile whose lower-left corner is (x, y);
     * None draws nothing.
     */
    private void renderTileItem(Batch batch, float x, float y, float scale, TileItem item) {
        if (item != TileItem.None){
            TextureRegionExt region = null;
            if (item == TileItem.Gold){
                region = app.getAssets().shared.goldIcon;
            }else if (item == TileItem.Health){
                region = app.getAssets().shared.lifeIcon;
            }else if (item == TileItem.Wall){
                region = app.getAssets().gameplay.stoneItem;
            }else if (item == TileItem.Power){
                region = app.getAssets().shared.powerIcon;
            }
            float width = region.getPrefWidth() * scale;
            float height = region.getPrefHeight() * scale;
            float drawX = tileSize / 2f + x - width / 2f;
            float drawY = tileSize / 2f + y - height / 2f;
            // The shadow is 70% as wide as the icon and half as tall as it is wide, drawn at 0.7
            // alpha and nudged 15% of its height below the icon's bottom edge.
            if (item.hasShadow){
                float w = width * 0.7f;
                float h = w / 2f;
                batch.setColor(1f, 1f, 1f, 0.7f);
                batch.draw(app.getAssets().gameplay.playerShadow, drawX, drawY - 0.15f * h, w, h);
            }
            // Restores full opacity after the shadow, so neither the icon nor later draws keep the
            // shadow's alpha.
            batch.setColor(1f, 1f, 1f, 1f);
            batch.draw(region, drawX, drawY, width, height);
        }
    }

    /**
     * Draws back to front in a fixed order, so later layers cover earlier ones. The order is board
     * backgrounds, tiles, foreground UI, tile items, back-layer effects, player shadows and
     * skeletons, gun fires, front-layer effects, and last the player boxes.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!began)
            return;
        Stage stage = gameState.getStage();
        // This local gridSize is the tile count per side, while boardSize holds the field
        // gridSize, the board's side in screen units.
        int gridSize = stage.getBoardData().gridSize;
        float boardSize = this.gridSize;
        float leftX = this.leftGridX;
        float rightX = this.rightGridX;
        // Slides the boards down by up to slideSize; with slidePercent 0.5 and slideSize 60, they
        // sit 30 units below their layout position.
        float gridY = this.gridY - slideSize * slidePercent;
        TextureRegionExt gridBackground = app.getAssets().gameplay.tilesBackground;
        // The background texture extends 1.5 hpercent beyond each board on every side.
        float gridBackgroundMargin = app.hpercent() * 1.5f;
        float fullGridSize = boardSize + 2f * gridBackgroundMargin;
        batch.setColor(Color.WHITE);
        batch.draw(gridBackground, leftX - gridBackgroundMargin, gridY - gridBackgroundMargin, fullGridSize, fullGridSize);
        batch.draw(gridBackground, rightX - gridBackgroundMargin, gridY - gridBackgroundMargin, fullGridSize, fullGridSize);
        // Tiles are drawn at 90% brightness.
        batch.setColor(0.9f, 0.9f, 0.9f, 1f);
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                Tile tile = stage.getTile(x, y, Side.Left);
                TextureRegionExt r;
                if (tile.isDestroyed()) {
                    r = app.getAssets().gameplay.destroyedTile;
                } else {
                    r = tile.getRegion();
                }
                float tileX = leftX + tileSize * x;
                float tileY = gridY + tileSize * y;
                batch.draw(r, tileX, tileY, tileSize, tileSize);
            }
        }
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                Tile tile = stage.getTile(x, y, Side.Right);
                TextureRegionExt r;
                if (tile.isDestroyed()) {
                    r = app.getAssets().gameplay.destroyedTile;
                } else {
                    r = tile.getRegion();
                }
                // Right-board tiles are mirrored so column 0 lands at the right edge, matching
                // getTileX.
                float tileX = rightX + tileSize * (gridSize - x - 1);
                float tileY = gridY + tileSize * y;
                batch.draw(r, tileX, tileY, tileSize, tileSize);
            }
        }
        batch.setColor(Color.WHITE);
        // Moves the foreground UI actor by only the change in slide offset since the last one
        // applied, so it follows the boards; begin resets both the actor and lastUiTranslate to
        // zero.
        float translate = slidePercent * slideSize;
        if (translate != lastUiTranslate){
            float diff = translate - lastUiTranslate;
            foregroundUiRenderer.getActor().moveBy(0f, -diff);
            lastUiTranslate = translate;
        }
        foregroundUiRenderer.render(batch);
        // Ratio of tile size to the first tile texture's preferred width. It scales the tile items
        // and, at 0.8 of it, the players.
        float tileScales = tileSize / app.getAssets().gameplay.tiles[0].getPrefWidth();
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                Tile tile = stage.getTile(x, y, Side.Right);
                float tileX = rightX + tileSize * (gridSize - x - 1);
                float tileY = gridY + tileSize * y;
                renderTileItem(batch, tileX, tileY, tile.getItemScale() * tileScales, tile.getItem());
            }
        }
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                Tile tile = stage.getTile(x, y, Side.Left);
                float tileX = leftX + tileSize * x;
                float tileY = gridY + tileSize * y;
                renderTileItem(batch, tileX, tileY, tile.getItemScale() * tileScales, tile.getItem());
            }
        }
        float playerScale = tileScales * 0.8f;
        batch.setColor(Color.WHITE);
        renderSkeletonEffects(batch, backLayerSkeletonEffects, leftX, rightX, gridY, boardSize);
        for (int i = 0;i < renderPlayers.length;i ++){
            RenderPlayer renderPlayer = renderPlayers[i];
            if (renderPlayer.getPlayer().isDead())
                continue;
            batch.setColor(1f, 1f, 1f, renderPlayer.getTransparency());
            Skeleton skeleton = renderPlayer.getSkeleton();
            skeleton.getColor().a = renderPlayer.getTransparency();
            float drawX = calculatePlayerX(renderPlayer, leftX, rightX, boardSize);
            float drawY = renderPlayer.getDrawY() + gridY;
            Player player = renderPlayer.getPlayer();
            // zPerc is 1 at the start and end of a move and 0 halfway through; for example, xPerc
            // 0.25 gives 0.5.
            float xPerc = player.getMovementPercent();
            float zPerc;
            if (xPerc < 0.5f)
                zPerc = (0.5f - xPerc) / 0.5f;
            else
                zPerc = (xPerc - 0.5f) / 0.5f;
            // At playerScale 1 this maps to 0.3 through 1. With xPerc 0.5 the shadow is 30% of the
            // player's width and sw * 0.5 * 0.3 tall, so it is smallest mid-move.
            zPerc = 0.3f + 0.7f * zPerc * playerScale;
            float sw = renderPlayer.getWidth() * zPerc;
            float sh = sw * 0.5f * zPerc;
            float shadowY;
            // While the player's x differs from its target x, the shadow is also lowered by the
            // jump height.
            if (player.getX() != player.getTargetX()){
                shadowY = renderPlayer.getHeight() / 2f - renderPlayer.getHeight() * playerScale / 2f + drawY - renderPlayer.getJumpHeight() - sh * 0.2f;
            }else{
                shadowY = renderPlayer.getHeight() / 2f - renderPlayer.getHeight() * playerScale / 2f + drawY - sh * 0.2f;
            }
            batch.draw(app.getAssets().gameplay.playerShadow, renderPlayer.getWidth() / 2f + drawX - sw/ 2f, shadowY, sw, sh);
            // Bone scales are set every frame from playerScale, which follows tileSize and changes
            // when setSize recomputes the layout.
            renderPlayer.getHatsBone().setScale(playerScale);
            skeleton.getRootBone().setScale(playerScale);
            skeleton.setPosition(renderPlayer.getDisplacementX() + drawX, renderPlayer.getDisplacementY() + drawY);
            skeletonRenderer.draw(batch, skeleton);
            // The poison skeleton is centred on the player and uses the same transparency.
            if (player.isPoisoned()){
                SkeletonPool.PooledSkeleton poisonSkeleton = renderPlayer.getPoisonSkeleton();
                poisonSkeleton.getColor().a = renderPlayer.getTransparency();
                poisonSkeleton.setPosition(renderPlayer.getWidth() / 2f + drawX, renderPlayer.getHeight() / 2f + drawY);
                skeletonRenderer.draw(batch, poisonSkeleton);
            }
        }
        for (int i = 0;i < gunFires.size;i ++){
            GunFire gunFire = gunFires.get(i);
            TextureRegionExt r = gunFire.getRegion();
            r.flip(gunFire.flip(), false);
            batch.setColor(1f, 1f, 1f, gunFire.getTransparency());
            batch.draw(r, gunFire.getX(), gunFire.getY(), r.getPrefWidth(), r.getPrefHeight());
        }
        renderSkeletonEffects(batch, frontLayerSkeletonEffects, leftX, rightX, gridY, boardSize);
        // Player boxes are drawn in a second pass so they sit above every player, gun fire and
        // effect.
        for (int i = 0;i < renderPlayers.length;i ++){
            RenderPlayer renderPlayer = renderPlayers[i];
            Player player = renderPlayer.getPlayer();
            if (player.isDead())
                continue;
            PlayerBox playerBox = player.getPlayerBox();
            batch.setColor(1f, 1f, 1f, renderPlayer.getTransparency());
            float drawX = calculatePlayerX(renderPlayer, leftX, rightX, boardSize);
            float drawY = renderPlayer.getDrawY() + gridY;
            // Centred horizontally on the player and placed at its top.
            playerBox.setPosition(renderPlayer.getWidth() / 2f + drawX - playerBox.getWidth() / 2f, renderPlayer.getHeight() + drawY);
            // The box fades with the player only while some invisibility is active; otherwise it
            // is drawn fully opaque.
            if (player.getInvisiblePercent() != 0f)
                playerBox.draw(batch, renderPlayer.getTransparency());
            else
                playerBox.draw(batch, 1f);
        }
    }

    /**
     * Computes the board layout from the actor size and the screen height; before begin, it only
     * applies the base resize. Example with hpercent 10, width 1600, height 800, screen height
     * 1000 and a 4-tile board: fitWidth 650, fitHeight 830, gridSize 650, tileSize 162.5, gap 55,
     * leftGridX 122.5, rightGridX 827.5, gridY 175, slideSize 60.
     */
    @Override public void setSize(float width, float height) {
        super.setSize(width, height);
        if (!began)
            return;
        float fitScaler;
        // A 3-tile board gets 0.6 of the space, and every other size gets 0.9.
        if (gameState.getStage().getBoardData().gridSize == 4)
            fitScaler = 0.9f;
        else if (gameState.getStage().getBoardData().gridSize == 3)
            fitScaler = 0.6f;
        else
            fitScaler = 0.9f;
        float screenHeight = Gdx.graphics.getHeight();
        slideSize = screenHeight - height;
        float fitWidth = width / 2f * fitScaler - app.hpercent() * 4f - app.hpercent() * 3f;
        float fitHeight = screenHeight * fitScaler - app.hpercent() * 4f - app.hpercent() * 3f;
        // Fitting a square into fitWidth by fitHeight yields a square whose side is the smaller of
        // the two.
        Vector2 size = Scaling.fit.apply(height, height, fitWidth, fitHeight);
        gridSize = size.x;
        tileSize = gridSize / gameState.getStage().getBoardData().gridSize;
        float gap = app.hpercent() * 4f + app.hpercent() * 1.5f;
        // Shrinks the gap between the boards when the two boards plus the gap would be wider than
        // the actor.
        if (gridSize * 2f + gap > getWidth())
            gap = getWidth() - gridSize * 2f;
        leftGridX = width / 2f - gridSize - gap / 2f;
        rightGridX = width / 2f + gap / 2f;
        gridY = screenHeight / 2f - gridSize / 2f;
        // Slide distance that brings the board's top to 3.5 hpercent below the actor's height; in
        // the example, the top moves from 825 to 765, which is 800 - 35.
        slideSize = gridY + gridSize - height + app.hpercent() * 3.5f;
        // Limits the slide so the board's bottom stays at least 1.5 hpercent above zero.
        if (gridY - slideSize < app.hpercent() * 1.5f)
            slideSize = gridY - app.hpercent() * 1.5f;
        // A negative result is clamped to 0, so the board never slides upward.
        if (slideSize < 0f)
            slideSize = 0f;
    }

    /**
     * Applies from the next act call; 0 passes a zero delta to the actions, effects, gun fires and
     * players.
     */
    @Override public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

}
