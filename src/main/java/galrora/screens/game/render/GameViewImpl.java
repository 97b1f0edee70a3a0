/*
 * Draws the two mirrored square boards of a match side by side, with their tiles, tile items,
 * players, shadows, gun shots and Spine skeleton effects, and advances those animations each
 * frame. begin must run first: until then the began flag keeps act and draw idle and setSize
 * computes no layout. setSize derives tile size, grid origins and slide distance, and
 * getTileX/getTileY and draw read them. Effects and shots are taken from pools, kept in arrays,
 * updated in act and returned to the pool when finished. makeSpaceForUi and fullScreen tween
 * slidePercent, which draw uses to lower the boards and move the foreground UI actor.
 */
package galrora.screens.game.render;

import galrora.App;
import galrora.items.Gun;
import galrora.items.Power;
import galrora.screens.game.GameRoom;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.RenderPlayer;
import galrora.screens.game.player.Side;
import galrora.screens.game.stage.Stage;
import galrora.screens.game.stage.Tile;
import galrora.screens.game.stage.TileItem;
import galrora.screens.game.ui.PlayerBox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import galmetia.ActorExt;
import galmetia.Space;
import galmetia.resources.SkeletonResource;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.FloatStep;
import galmetia.steps.Steps;

public final class GameViewImpl extends ActorExt implements GameView {

  /**
   * Effects come from here in createSkeletonEffect and go back in updateEffects or
   * clearSkeletonEffects, so objects are reused.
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
   * The front layer is drawn after players and gun shots, the back layer before players; draw
   * paints nothing from either until begin.
   */
  private final Array<SkeletonEffect> frontLayerSkeletonEffects = new Array<SkeletonEffect>();
  private final Array<SkeletonEffect> backLayerSkeletonEffects = new Array<SkeletonEffect>();
  private final SkeletonRenderer skeletonRenderer = new SkeletonRenderer();
  /**
   * Written only by the slide tweens; draw reads slidePercent, where 0 is full screen and 1 is
   * fully slid down.
   */
  private final FloatStep.Listener slideListener = new FloatStep.Listener() {
    @Override
    public void onChange(FloatStep floatStep, float value) {
      slidePercent = value;
    }
  };
  private final App app;
  private final ForegroundUiRenderer foregroundUiRenderer;
  private final GameRoom gameState;
  /**
   * False until begin; act, draw and the layout part of setSize do nothing before it is set.
   */
  private boolean began;
  /**
   * Multiplies delta in act, also for the slide tween; it is 0 until begin sets it to 1.
   */
  private float timeScale;
  /**
   * Pixel layout computed in setSize from the actor and screen size; the grid values are in screen
   * coordinates before sliding.
   */
  private float leftGridX;
  private float rightGridX;
  private float gridY;
  private float tileSize;
  private float gridSize;
  private float slideSize;
  private float slidePercent;
  private RenderPlayer[] renderPlayers;
  private boolean fullScreen;
  /**
   * How far the foreground UI actor has already been moved down, so draw moves it only by the
   * change.
   */
  private float lastUiTranslate;

  public GameViewImpl(App app, ForegroundUiRenderer foregroundUiRenderer, GameRoom gameState) {
    this.app = app;
    this.foregroundUiRenderer = foregroundUiRenderer;
    this.gameState = gameState;
  }

  @Override
  public float getSlideSize() {
    return slideSize;
  }

  @Override
  public void makeSpaceForUi() {
    fullScreen = false;
    clearActions();
    addStep(Steps._float(slidePercent, 1, .3f, Interpolation.circleOut, slideListener));
  }

  @Override
  public void fullScreen() {
    fullScreen = true;
    clearActions();
    addStep(Steps._float(slidePercent, 0, .3f, Interpolation.circleOut, slideListener));
  }

  @Override
  public float getTileSize() {
    return tileSize;
  }

  @Override
  public float getLeftGridX() {
    return leftGridX;
  }

  @Override
  public float getRightGridX() {
    return rightGridX;
  }

  @Override
  public float getGridY() {
    return gridY;
  }

  @Override
  public float getGridSize() {
    return gridSize;
  }

  @Override
  public void begin(RenderPlayer[] renderPlayers) {
    this.renderPlayers = renderPlayers;
    fullScreen = true;
    timeScale = 1;
    lastUiTranslate = 0;
    // Matches lastUiTranslate = 0, so the actor and the stored offset agree.
    foregroundUiRenderer.getActor().setY(0);
    began = true;
    slidePercent = 0;
    clearActions();

    clearSkeletonEffects(frontLayerSkeletonEffects);
    clearSkeletonEffects(backLayerSkeletonEffects);

    for (int i = 0; i < gunFires.size; i++)
      gunFirePool.free(gunFires.get(i));

    gunFires.clear();

    // Re-applying the current size reruns the layout now that began is true and the board size is
    // known.
    setSize(getWidth(), getHeight());
  }

  private void clearSkeletonEffects(Array<SkeletonEffect> skeletonEffects) {
    for (int i = 0; i < skeletonEffects.size; i++)
      skeletonEffectPool.free(skeletonEffects.get(i));

    skeletonEffects.clear();
  }

  @Override
  public float getTileX(int x, Side side) {
    // The right board is mirrored, so column 0 is at its far right edge. With rightGridX 500,
    // gridSize 400 and tileSize 100, x = 0 gives 800 and x = 3 gives 500.
    return side == Side.Left ? leftGridX + x * tileSize : rightGridX + gridSize - x * tileSize - tileSize;
  }

  @Override
  public float getTileY(int y) {
    return gridY + y * tileSize;
  }

  @Override
  public float animateGunFire(float startX, float targetX, float y, Gun gun) {
    GunFire gunFire = gunFirePool.obtain();
    float dist = Math.abs(targetX - startX);
    float speed = (dist / getWidth()) / 3;
    gunFire.init(app.assets().gunFires[gun.index], startX, targetX, y, speed);
    gunFires.add(gunFire);
    return speed;
  }

  @Override
  public float animateDamage(Player player) {
    return createSkeletonEffect(frontLayerSkeletonEffects,
      app.assets().hitDeadSkeleton,
      app.assets().hitDead_hit_1Animation,
      player);
  }

  @Override
  public float animateDeath(Player player) {
    float dur1 = createSkeletonEffect(frontLayerSkeletonEffects,
      app.assets().hitDeadSkeleton,
      app.assets().hitDead_deadAnimation,
      player);

    float dur2 = createSkeletonEffect(frontLayerSkeletonEffects,
      app.assets().deadAngelSkeleton,
      app.assets().deadAngel_animationAnimation,
      player);

    return (dur1 > dur2) ? dur1 : dur2;
  }

  @Override
  public float animateHeal(Player player) {
    return animatePowerUp(player, Power.HealthPotion);
  }

  @Override
  public float animateInvisibility(Player player) {
    return animatePowerUp(player, Power.Invisibility);
  }

  @Override
  public float animateShield(Player player) {
    return animatePowerUp(player, Power.Shield);
  }

  @Override
  public float animateTileBreak(int targetX, int targetY, Side side) {
    return animatePowerUp(targetX, targetY, side, Power.TileBreak);
  }

  @Override
  public float animatePoison(int targetX, int targetY, Side side) {
    return animatePowerUp(targetX, targetY, side, Power.PoisonPotion);
  }

  @Override
  public float animatePoison(Player player) {
    return animatePowerUp(player, Power.PoisonPotion);
  }

  @Override
  public float animateNuke(int targetX, int targetY, Side side) {
    return animatePowerUp(targetX, targetY, side, Power.Nuke);
  }

  /**
   * The power-up skeleton and animation arrays are read at the power's index minus one.
   */
  private float animatePowerUp(int x, int y, Side side, Power power) {
    return createSkeletonEffect(frontLayerSkeletonEffects,
      app.assets().powerUpSkeletons[power.index - 1],
      app.assets().powerUpAnimations[power.index - 1],
      x,
      y,
      side);
  }

  private float animatePowerUp(Player player, Power power) {
    return createSkeletonEffect(frontLayerSkeletonEffects,
      app.assets().powerUpSkeletons[power.index - 1],
      app.assets().powerUpAnimations[power.index - 1],
      player);
  }

  /**
   * The position is kept in grid-local units, without the board origin, because
   * renderSkeletonEffects adds the origin at draw time. TileAlign comes from the target and the
   * players fetched at its tile and side, and it gives the offset inside that tile. The skeleton
   * is flipped for the right side, and the left-align flag tells the renderer which board to
   * mirror into. Returns the animation length.
   */
  private float createSkeletonEffect(Array<SkeletonEffect> out,
                                     SkeletonResource skeletonResource,
                                     Animation animation,
                                     Player target) {

    SkeletonEffect skeletonEffect = skeletonEffectPool.obtain();
    SkeletonResource.PooledSkeleton skeleton = skeletonResource.getInstance();
    skeleton.setFlipX(target.getLocalSide() == Side.Right);
    skeleton.setToSetupPose();
    skeleton.updateWorldTransform();
    TileAlign tileAlign = TileAlign.resolve(target, gameState.fetchPlayersAt(
      target.getX(),
      target.getY(),
      target.getLocalSide(),
      false));

    skeleton.setPosition(
      tileAlign.alignX(tileSize * target.getX(), tileSize, 0),
      tileAlign.alignY(tileSize * target.getY(), tileSize, 0));

    skeletonEffect.init(skeleton, animation, target.getLocalSide() == Side.Left);
    out.add(skeletonEffect);
    return animation.getDuration();
  }

  private float createSkeletonEffect(Array<SkeletonEffect> out,
                                     SkeletonResource skeletonResource,
                                     Animation animation,
                                     int x,
                                     int y,
                                     Side side) {

    SkeletonEffect skeletonEffect = skeletonEffectPool.obtain();
    SkeletonResource.PooledSkeleton skeleton = skeletonResource.getInstance();
    skeleton.setFlipX(side == Side.Right);
    skeleton.setToSetupPose();
    skeleton.updateWorldTransform();
    // Centered on the tile in grid-local units: x = 2, y = 1 with tileSize 100 gives (250, 150).
    skeleton.setPosition(x * tileSize + tileSize / 2f, y * tileSize + tileSize / 2f);
    skeletonEffect.init(skeleton, animation, side == Side.Left);
    out.add(skeletonEffect);
    return animation.getDuration();
  }

  /**
   * An effect whose update reports completion goes back to the pool. The i-- makes sure the
   * element shifted into slot i is still updated this frame.
   */
  private void updateEffects(float delta, Array<SkeletonEffect> container) {
    for (int i = 0; i < container.size; i++) {
      SkeletonEffect skeletonEffect = container.get(i);
      if (skeletonEffect.update(delta)) {
        skeletonEffectPool.free(skeletonEffect);
        container.removeIndex(i);
        i--;
      }
    }
  }

  @Override
  public void act(float delta) {
    // Scaling before super.act makes the slide tween follow the time scale too.
    super.act(timeScale * delta);

    delta *= timeScale;

    if (began) {
      updateEffects(delta, frontLayerSkeletonEffects);
      updateEffects(delta, backLayerSkeletonEffects);

      for (int i = 0; i < gunFires.size; i++) {
        GunFire gunFire = gunFires.get(i);
        if (gunFire.update(delta)) {
          gunFirePool.free(gunFire);
          gunFires.removeIndex(i);
          i--;
        }
      }
      // Players are updated only after begin, since renderPlayers is null before it.
      for (int i = 0; i < renderPlayers.length; i++) {
        RenderPlayer renderPlayer = renderPlayers[i];
        renderPlayer.update(delta, tileSize, gameState);
      }
    }
  }

  /**
   * Each skeleton's stored local position is turned into a screen position only for the draw call
   * and then restored. This keeps the stored values grid-relative while gridY changes with the
   * slide. Right-side effects are mirrored: local x 250 on a 400 px board at rightGridX 500 is
   * drawn at 650.
   */
  private void renderSkeletonEffects(Batch batch,
                                     Array<SkeletonEffect> skeletonEffects,
                                     float leftGridX,
                                     float rightGridX,
                                     float gridY,
                                     float boardSize) {

    for (int i = 0; i < skeletonEffects.size; i++) {
      SkeletonEffect skeletonEffect = skeletonEffects.get(i);
      boolean leftSide = skeletonEffect.isLeftAlign();
      Skeleton skeleton = skeletonEffect.getSkeleton();
      float skeletonX = skeleton.getX();
      float skeletonY = skeleton.getY();

      if (leftSide)
        skeleton.setPosition(leftGridX + skeletonX, gridY + skeletonY);
      else
        skeleton.setPosition(rightGridX + boardSize - skeletonX, gridY + skeletonY);

      skeletonRenderer.draw(batch, skeleton);
      skeleton.setPosition(skeletonX, skeletonY);
    }
  }


  private float calculatePlayerX(RenderPlayer renderPlayer,
                                 float leftX,
                                 float rightX,
                                 float boardSize) {

    // Mirroring on the right also subtracts the player width, so the sprite box and not just its
    // left edge is reflected.
    return renderPlayer.getPlayer().getLocalSide() == Side.Left
      ? renderPlayer.getDrawX() + leftX
      : rightX + boardSize - renderPlayer.getDrawX() - renderPlayer.getWidth();
  }

  private void renderTileItem(Batch batch,
                              float x,
                              float y,
                              float scale,
                              TileItem item) {

    // The region is scaled and centered in the tile. A shadowed item gets a shadow 70% of its
    // width and half that in height, at 0.7 alpha, lowered by 15% of the shadow height.
    if (item != TileItem.None) {
      TextureRegionExt region = null;

      if (item == TileItem.Gold)
        region = app.assets().goldRegion;

      else if (item == TileItem.Health)
        region = app.assets().lifeIconRegion;

      else if (item == TileItem.Wall)
        region = app.assets().stoneRegion;

      else if (item == TileItem.Power)
        region = app.assets().powerIconRegion;

      float width = region.getWidth() * scale;
      float height = region.getHeight() * scale;
      float drawX = tileSize / 2 + x - width / 2;
      float drawY = tileSize / 2 + y - height / 2;

      if (item.hasShadow) {
        float shadowWidth = width * .7f;
        float shadowHeight = shadowWidth / 2;
        batch.setColor(1, 1, 1, .7f);
        batch.draw(app.assets().shadowRegion,
                   drawX,
                   drawY - shadowHeight * 0.15f,
                   shadowWidth,
                   shadowHeight);
      }

      // Restores full opacity after the shadow so the item and later draws are not faded.
      batch.setColor(1, 1, 1, 1);
      batch.draw(region, drawX, drawY, width, height);
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    if (!began)
      return;

    Stage stage = gameState.getStage();
    // Here gridSize is the tile count per side, and boardSize holds the pixel size kept in the
    // field of the same name.
    int gridSize = stage.getBoardData().gridSize;
    float boardSize = this.gridSize;
    float leftX = leftGridX;
    float rightX = rightGridX;
    // Sliding lowers the boards by up to slideSize pixels.
    float gridY = this.gridY - slideSize * slidePercent;
    TextureRegionExt gridBackground = app.assets().tilesBackgroundRegion;
    float gridBackgroundMargin = Space.height(1.5f);
    // The background extends a margin past each board edge, so its square side is the board size
    // plus two margins.
    float fullGridSize = boardSize + gridBackgroundMargin * 2;

    batch.setColor(Color.WHITE);
    batch.draw(gridBackground,
      leftX - gridBackgroundMargin,
      gridY - gridBackgroundMargin,
      fullGridSize,
      fullGridSize);

    batch.draw(gridBackground,
      rightX - gridBackgroundMargin,
      gridY - gridBackgroundMargin,
      fullGridSize,
      fullGridSize);

    // Tiles are drawn slightly darkened, at 90% brightness.
    batch.setColor(0.9f, 0.9f, 0.9f, 1f);

    TextureRegionExt tileRegion;
    float tileX, tileY;

    for (int iy = 0; iy < gridSize; iy++) {
      for (int ix = 0; ix < gridSize; ix++) {
        Tile tile = stage.getTile(ix, iy, Side.Left);

        if (tile.isDestroyed())
          tileRegion = app.assets().tileDestructionRegion;
        else
          tileRegion = tile.getRegion();

        tileX = leftX + tileSize * ix;
        tileY = gridY + tileSize * iy;
        batch.draw(tileRegion, tileX, tileY, tileSize, tileSize);
      }
    }

    for (int iy = 0; iy < gridSize; iy++) {
      for (int ix = 0; ix < gridSize; ix++) {
        Tile tile = stage.getTile(ix, iy, Side.Right);

        if (tile.isDestroyed())
          tileRegion = app.assets().tileDestructionRegion;
        else
          tileRegion = tile.getRegion();

        // Mirrored column order on the right board, matching getTileX.
        tileX = rightX + tileSize * (gridSize - ix - 1);
        tileY = gridY + tileSize * iy;
        batch.draw(tileRegion, tileX, tileY, tileSize, tileSize);
      }
    }

    batch.setColor(Color.WHITE);

    float translate = slidePercent * slideSize;

    // moveBy takes only the change since the last frame. If the translation goes from 0 to 40, the
    // actor moves down 40 once and then stays.
    if (translate != lastUiTranslate) {
      float diff = translate - lastUiTranslate;
      foregroundUiRenderer.getActor().moveBy(0, -diff);
      lastUiTranslate = translate;
    }

    foregroundUiRenderer.render(batch);

    // Ratio of on-screen tile size to the source tile texture width: tileSize 100 with a 200 px
    // texture gives 0.5. Item and player scales build on it.
    float tileScales = tileSize / app.assets().tiles[0].getWidth();

    TileItem tileItem;
    Tile tile;

    for (int iy = 0; iy < gridSize; iy++) {
      for (int ix = 0; ix < gridSize; ix++) {
        tile = stage.getTile(ix, iy, Side.Right);
        tileX = rightX + tileSize * (gridSize - ix - 1);
        tileY = gridY + tileSize * iy;
        tileItem = tile.getItem();
        renderTileItem(batch, tileX, tileY, tile.getItemScale() * tileScales, tileItem);
      }
    }

    for (int iy = 0; iy < gridSize; iy++) {
      for (int ix = 0; ix < gridSize; ix++) {
        tile = stage.getTile(ix, iy, Side.Left);
        tileX = leftX + tileSize * ix;
        tileY = gridY + tileSize * iy;
        tileItem = tile.getItem();
        renderTileItem(batch, tileX, tileY, tile.getItemScale() * tileScales, tileItem);
      }
    }

    float playerScale = tileScales * .8f;

    batch.setColor(Color.WHITE);

    renderSkeletonEffects(batch, backLayerSkeletonEffects, leftX, rightX, gridY, boardSize);

    for (int i = 0; i < renderPlayers.length; i++) {
      RenderPlayer renderPlayer = renderPlayers[i];
      if (renderPlayer.getPlayer().isDead())
        continue;

      batch.setColor(1, 1, 1, renderPlayer.getTransparency());
      Skeleton skeleton = renderPlayer.getSkeleton();
      skeleton.getColor().a = renderPlayer.getTransparency();

      float drawX = calculatePlayerX(renderPlayer, leftX, rightX, boardSize);
      float drawY = renderPlayer.getDrawY() + gridY;
      Player player = renderPlayer.getPlayer();
      float movementPercent = player.getMovementPercent();
      float shadowScale;

      // The shadow factor is 1 at the start and end of a move and 0 halfway. At movementPercent
      // 0.25 it is 0.5, and with playerScale 0.4 the next line gives 0.3 + 0.7 × 0.5 × 0.4 = 0.44.
      if (movementPercent < .5f)
        shadowScale = ((.5f - movementPercent) / .5f);
      else
        shadowScale = ((movementPercent - .5f) / .5f);

      shadowScale = .3f + .7f * shadowScale * playerScale;

      float shadowWidth = (renderPlayer.getWidth() * shadowScale);
      float shadowHeight = shadowWidth * .5f * shadowScale;
      float baseDrawY;

      // While the player's x differs from its target x, the shadow's y subtracts the jump height.
      if (player.getX() != player.getTargetX()) {
        baseDrawY = renderPlayer.getHeight() / 2
          - (renderPlayer.getHeight() * playerScale) / 2
          + drawY
          - renderPlayer.getJumpHeight()
          - shadowHeight * .2f;
      } else {
        baseDrawY = renderPlayer.getHeight() / 2
          - (renderPlayer.getHeight() * playerScale) / 2
          + drawY
          - shadowHeight * .2f;
      }

      batch.draw(app.assets().shadowRegion,
        renderPlayer.getWidth() / 2 + drawX - shadowWidth / 2,
        baseDrawY,
        shadowWidth,
        shadowHeight);

      // Both the hats bone and the root bone get the player scale before the skeleton is drawn.
      renderPlayer.getHatsBone().setScale(playerScale);
      skeleton.getRootBone().setScale(playerScale);
      skeleton.setPosition(renderPlayer.getDisplacementX() + drawX, renderPlayer.getDisplacementY() + drawY);
      skeletonRenderer.draw(batch, skeleton);

      // The poison skeleton is centered on the player box and fades with the same transparency.
      if (player.isPoisoned()) {
        SkeletonResource.PooledSkeleton poisonSkeleton = renderPlayer.getPoisonSkeleton();
        poisonSkeleton.getColor().a = renderPlayer.getTransparency();
        poisonSkeleton.setPosition(renderPlayer.getWidth() / 2 + drawX, renderPlayer.getHeight() / 2 + drawY);
        skeletonRenderer.draw(batch, poisonSkeleton);
      }
    }

    for (int i = 0; i < gunFires.size; i++) {
      GunFire gunFire = gunFires.get(i);
      TextureRegionExt region = gunFire.getRegion();
      region.flip(gunFire.flip(), false);
      batch.setColor(1, 1, 1, gunFire.getTransparency());
      // Shots are drawn at the region's own pixel size, not scaled to tiles.
      batch.draw(region, gunFire.getX(), gunFire.getY(), region.getWidth(), region.getHeight());
    }

    renderSkeletonEffects(batch, frontLayerSkeletonEffects, leftX, rightX, gridY, boardSize);

    for (int i = 0; i < renderPlayers.length; i++) {
      RenderPlayer renderPlayer = renderPlayers[i];
      Player player = renderPlayer.getPlayer();

      if (player.isDead())
        continue;

      PlayerBox playerBox = player.getPlayerBox();
      batch.setColor(1, 1, 1, renderPlayer.getTransparency());
      float drawX = calculatePlayerX(renderPlayer, leftX, rightX, boardSize);
      float drawY = renderPlayer.getDrawY() + gridY;
      playerBox.setPosition(
        drawX + renderPlayer.getWidth() / 2 - playerBox.getWidth() / 2,
        drawY + renderPlayer.getHeight());

      // The player box fades with the player only while the invisibility percent is nonzero;
      // otherwise it is drawn fully opaque.
      if (player.getInvisiblePercent() != 0)
        playerBox.draw(batch, renderPlayer.getTransparency());
      else
        playerBox.draw(batch, 1);
    }
  }

  @Override
  public void setSize(float width, float height) {
    super.setSize(width, height);

    if (began) {
      float fitScaler;

      if (gameState.getStage().getBoardData().gridSize == 4)
        fitScaler = .9f;
      else if (gameState.getStage().getBoardData().gridSize == 3)
        fitScaler = .6f;
      else
        fitScaler = .9f;

      float screenHeight = Gdx.graphics.getHeight();
      slideSize = screenHeight - height;
      float fitWidth = (width / 2 * fitScaler) - Space.height(4) - Space.height(3);
      float fitHeight = (screenHeight * fitScaler) - Space.height(4) - Space.height(3);
      Vector2 size = Scaling.fit.apply(height, height, fitWidth, fitHeight);
      gridSize = size.x;
      tileSize = gridSize / gameState.getStage().getBoardData().gridSize;
      float gap = (Space.height(4) + Space.height(1.5f));

      if ((gridSize * 2 + gap) > getWidth())
        gap = getWidth() - gridSize * 2;

      leftGridX = width / 2 - gridSize - gap / 2;
      rightGridX = width / 2 + gap / 2;
      gridY = screenHeight / 2 - gridSize / 2;
      slideSize = ((gridY + gridSize) - height) + Space.height(3.5f);

      if ((gridY - slideSize) < Space.height(1.5f))
        slideSize = gridY - Space.height(1.5f);

      if (slideSize < 0)
        slideSize = 0;
    }
  }

  @Override
  public void setTimeScale(float timeScale) {
    // Takes effect from the next act call.
    this.timeScale = timeScale;
  }
}
