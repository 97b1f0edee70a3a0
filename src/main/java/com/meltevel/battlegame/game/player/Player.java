/*
 * Holds one combatant's battle state: health, shield, invisibility, poison stacks, power slots,
 * action states, movement and match statistics. Each change is shown on the player's PlayerBox,
 * and for the local player also as a GameUi glow. Damage and heal calls go through updateHealth to
 * refresh the health bar. update(delta) runs every frame and advances the invisibility fade and
 * the movement percentage. Death takes two steps: health at zero makes isDying true until die sets
 * dead. At the end, calculateReward turns the gathered statistics into gold.
 */
package com.meltevel.battlegame.game.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Body;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.Gun;
import com.meltevel.battlegame.Hat;
import com.meltevel.battlegame.Power;
import com.meltevel.battlegame.game.EngineMode;
import com.meltevel.battlegame.game.GameEnding;
import com.meltevel.battlegame.game.RandomGenerator;
import com.meltevel.battlegame.game.ui.GameUi;
import com.meltevel.battlegame.game.ui.PlayerBox;

public final class Player {

    /**
     * consumePoisonCharge fills this with one source and one damage per active poison. The two
     * lists stay in step by index, and Player never clears them, so the caller must clear between
     * ticks.
     */
    public static final class PoisonResult {
        
        public final Array<Player> sources = new Array<Player>();
        public final IntArray damages = new IntArray();
        
        /**
         * Adds up every recorded damage; for example, damages 3 and 5 give 8.
         */
        public int getTotalDamage() {
            int sum = 0;
            
            for(int i = 0; i < damages.size; i++) {
                sum += damages.get(i);
            }
            
            return sum;
        }
        
        public void clear() {
            sources.clear();
            damages.clear();
        }
        
    }
    
    /**
     * A state can appear more than once here; getDominantAnimationState reads the whole list.
     */
    private final Array<PlayerActionState> playerActionStates = new Array<PlayerActionState>(5);
    /**
     * Slot 0 starts as Shoot and slots 1 to 3 hold the chosen powers; a slot taken with takePower
     * reads Power.None until it is returned.
     */
    private final Power[] powers = new Power[4];
    
    /**
     * Three parallel lists: index i in each describes the same poison application, so every add
     * and removal must change all three together.
     */
    private final IntArray poisonChargesLeft = new IntArray();
    private final Array<Player> poisonSources = new Array<Player>();
    private final IntArray poisonDamage = new IntArray();
    
    private final boolean local;
    private boolean dead;
    private boolean shielded;
    private int health;
    private boolean invisible;
    private int shieldedRounds;
    private int invisibleRounds;
    private int damageDone;
    private int damageTaken;
    private int goldCollected;
    
    private final Side localSide;
    private final Side globalSide;
    private final String name;
    private final String id;
    private final int orderIndex;
    
    private final Body body;
    private final Hat hat;
    private final Gun gun;
    
    private final RandomGenerator random;
    private final App app;
    
    private final PlayerBox playerBox;
    private final GameUi gameUi;
    
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private float movementPercent;
    private float invisiblePercent;
    private float movementTime;
    private float movementDuration;
    
    /**
     * registerLeftEarly sets leftEarly only once; leftEarlyAfterDeath records whether that first
     * departure came after death.
     */
    private boolean leftEarly;
    private boolean leftEarlyAfterDeath;

    public Player(App app, GameUi gameUi, String id, String name, int orderIndex, Body body, Hat hat, Gun gun,
            Power power1, Power power2, Power power3, boolean local, Side localSide,
            Side globalSide, RandomGenerator random, boolean offensive) {

        this.app = app;
        this.gameUi = gameUi;
        this.id = id;
        this.name = name;
        this.body = body;
        this.hat = hat;
        this.orderIndex = orderIndex;
        this.gun = gun;
        this.local = local;
        this.localSide = localSide;
        this.globalSide = globalSide;
        this.random = random;

        // Health starts full and damageTaken starts at zero, so the health bonus in
        // calculateReward begins at its largest value.
        health = body.maxHealth;

        powers[0] = Power.Shoot;
        powers[1] = power1;
        powers[2] = power2;
        powers[3] = power3;
        
        // Idle is the starting state; getDominantAnimationState also returns Idle when no held
        // state ranks higher.
        playerActionStates.add(PlayerActionState.Idle);
        
        this.playerBox = new PlayerBox(app, local, offensive);
        
        // Shows the name and a full health bar on the box before the first frame.
        updatePlayerBox();
    }
    
    /**
     * This counter restarts at zero in enableShield; the invisible round counter does the same in
     * makeInvisible.
     */
    public void incrementShieldedRounds() {
        shieldedRounds++;
    }
    
    public int getShieldedRounds() {
        return shieldedRounds;
    }
    
    public void incrementInvisibleRounds() {
        invisibleRounds++;
    }
    
    public int getInvisibleRounds() {
        return invisibleRounds;
    }
    
    /**
     * The label shows the value of one piece scaled and truncated: a multiplier of 1.5 gives 37.5,
     * shown as "+37". The stored count is scaled only once, later, in calculateReward.
     */
    public void registerGoldCollection(EngineMode engineMode) {
        playerBox.infoLabel("+" + (int)(25.0f * engineMode.goldMultiplier), localSide, Color.YELLOW);
        goldCollected++;
    }
    
    public void registerDamageDone(int damage) {
        damageDone += damage;
    }
    
    public int getDamageDone() {
        return damageDone;
    }
    
    public int getDamageTaken() {
        return damageTaken;
    }
    
    public Side getGlobalSide() {
        return globalSide;
    }
    
    public Side getLocalSide() {
        return localSide;
    }
    
    public PlayerBox getPlayerBox() {
        return playerBox;
    }
    
    public boolean isPoisoned() {
        return poisonChargesLeft.size > 0;
    }
    
    /**
     * Each call adds a separate stack, so two poisons, even from the same source, tick and run out
     * independently.
     */
    public void applyPoison(int charges, int damage, Player source) {
        if(local) {
            gameUi.glowHit();
        }
        
        poisonChargesLeft.add(charges);
        poisonDamage.add(damage);
        poisonSources.add(source);
    }
    
    /**
     * Records every active poison in result before lowering its charges, so a poison with one
     * charge left still deals damage this tick and is then removed. Example: charges [1, 3] report
     * both poisons and leave [2].
     */
    public void consumePoisonCharge(Player.PoisonResult result) {
        int charges;
        
        for(int i = 0; i < poisonChargesLeft.size; i++) {
            charges = poisonChargesLeft.get(i) - 1;
            
            result.sources.add(poisonSources.get(i));
            result.damages.add(poisonDamage.get(i));
            
            if(charges == 0) {
                poisonChargesLeft.removeIndex(i);
                poisonDamage.removeIndex(i);
                poisonSources.removeIndex(i);
                
                // The removal shifts later entries down by one, so the index steps back to check
                // the entry now at this position.
                i--;
                
                continue;
            }

            poisonChargesLeft.set(i, charges);
        }
    }
    
    public String getId() {
        return id;
    }

    public Body getBody() {
        return body;
    }
    
    public Hat getHat() {
        return hat;
    }
    
    public int getOrderIndex() {
        return orderIndex;
    }

    /**
     * Valid indices are 0 to 3; slot 0 is the basic shot.
     */
    public Power getPower(int index) {
        return powers[index];
    }
    
    /**
     * Leaves Power.None in the slot until returnPower puts a power back at the same index.
     */
    public Power takePower(int index) {
        Power result = powers[index];
        
        powers[index] = Power.None;

        return result;
    }
    
    public void returnPower(int index, Power power) {
        powers[index] = power;
    }
    
    /**
     * Duplicates are kept, and removeActionState takes out only one copy, so each add needs its
     * own remove.
     */
    public void addActionState(PlayerActionState animationState) {
        playerActionStates.add(animationState);
    }
    
    public boolean hasActionState(PlayerActionState animationState) {
        return playerActionStates.contains(animationState, true);
    }
    
    public void removeActionState(PlayerActionState animationState) {
        playerActionStates.removeValue(animationState, true);
    }
    
    /**
     * Keeps the state with the strictly highest value, so a tie keeps the earlier entry. Example:
     * Idle, Jumping, Shooting returns Shooting; an empty list returns Idle.
     */
    public PlayerActionState getDominantAnimationState() {
        int result = PlayerActionState.Idle.value;
        PlayerActionState resultState = PlayerActionState.Idle;
        PlayerActionState state;
        
        for(int i = 0; i < playerActionStates.size; i++) {
            state = playerActionStates.get(i);
            if(state.value > result) {
                result = state.value;
                resultState = state;
            }
        }
        
        return resultState;
    }
    
    public Gun getGun() {
        return gun;
    }
    
    /**
     * Sets both the current and target cells to the same place, which stops the movement progress
     * in update.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.targetX = x;
        this.targetY = y;
        this.movementPercent = 0.0f;
    }
    
    /**
     * Changes only the target and the timing. x and y stay at the start until setPosition commits
     * the move, while movementPercent goes from 0 to 1 over duration seconds.
     */
    public void setTargetPosition(int x, int y, float duration) {
        this.targetX = x;
        this.targetY = y;
        this.movementTime = 0.0f;
        this.movementDuration = duration;
        this.movementPercent = 0.0f;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public int getTargetX() {
        return targetX;
    }
    
    public int getTargetY() {
        return targetY;
    }
    
    public float getMovementPercent() {
        return movementPercent;
    }
    
    /**
     * Only the first call counts, so a later call cannot change whether the player left after
     * death.
     */
    public void registerLeftEarly(boolean afterDeath) {
        if(leftEarly) {
            return;
        }
        
        leftEarly = true;
        leftEarlyAfterDeath = afterDeath;
    }
    
    public boolean didLeftEarlyAfterDeath() {
        return leftEarly && leftEarlyAfterDeath;
    }
    
    public boolean didLeftEarly() {
        return leftEarly;
    }
    
    /**
     * Example: staying to the end with ending.goldValue 50, 2 gold, 45 damage done, max health
     * 100, 30 taken and multiplier 1.0 gives 150 + 50 + 22 + 35 = 257.
     */
    public int calculateReward(GameEnding ending, boolean leavingEarly, EngineMode engineMode) {
        int sum = 0;
        
        System.out.println("Ending player(" + name + " = " + (local ? "local" : "external") + "): " + ending);
        
        // A player who left or is leaving gets the 100 base only if they left after dying or are
        // dead now, and never gets the ending bonus.
        if(leftEarly || leavingEarly) {
            if(leftEarlyAfterDeath || (leavingEarly && dead)) {
                System.out.println("Adding only base value");
                sum += 100;
            }
        } else {
            sum += 100 + ending.goldValue;
            System.out.println("Base value: " + (100));
            System.out.println("Ending value(" + ending + "): " + ending.goldValue);
        }
        
        sum += (goldCollected * 25);
        System.out.println("Gold piece value: " + (25));
        System.out.println("Gold collected: " + (goldCollected));
        
        // The damage and health bonuses go only to players who neither left earlier nor are
        // leaving now.
        if(!leavingEarly && !leftEarly) {
            System.out.println("Adding damage/health values");
            sum += (int) (damageDone * 0.5f);
            System.out.println("Damage value: " + (0.5f));
            System.out.println("Damage done: " + (damageDone));
            
            // Heals let damageTaken exceed max health; this check keeps the health bonus from
            // turning negative.
            if(damageTaken < body.maxHealth) {
                System.out.println("Health value: " + (0.5f));
                System.out.println("Health left: " + ((body.maxHealth - damageTaken)));
                sum += (int) ((body.maxHealth - damageTaken) * 0.5f);
            }
        }
                
        // The multiplier is applied once to the whole sum and the result is truncated.
        sum = (int) (sum * engineMode.goldMultiplier);
        System.out.println("Gold multiplier(" + engineMode + "): " + (engineMode.goldMultiplier));
        
        System.out.println("TOTAL = " + (sum));
        
        return sum;
    }
    
    /**
     * After this isDead is true; isDying is true only between health reaching zero and this call.
     */
    public void die() {
        invisible = false;
        shielded = false;
        dead = true;
        health = 0;
        poisonChargesLeft.clear();
        poisonDamage.clear();
    }
    
    public boolean isDead() {
        return dead;
    }
    
    public boolean isDying() {
        return !dead && health == 0;
    }

    public boolean isLocal() {
        return local;
    }
    
    public int getHealth() {
        return health;
    }
    
    /**
     * Ignores shield and dodge and plays no sound; counts the health it removes as damage taken
     * and returns it.
     */
    public int fullDamage() {
        int result = health;
        
        health = 0;
        playerBox.glowHurt();
        
        if(local) {
            gameUi.glowHit();
        }
        
        updateHealth();
        
        damageTaken += result;
        
        return result;
    }
    
    public void fullHeal() {
        health = body.maxHealth;
        
        playerBox.glowHeal();
        
        if(local) {
            gameUi.glowHeal();
        }
        
        updateHealth();
    }
    
    /**
     * The miss roll is drawn on every call, even when the shield or ignoreDodge makes it
     * irrelevant, so each damage call draws exactly one random value. The shield is checked before
     * dodge, and either one returns 0 without changing health.
     */
    public int damage(int value, boolean ignoreDodge, boolean ignoreBlock, boolean disableSound) {
        boolean miss = random.generateBoolean(body.missChance);
        
        if(!ignoreBlock && shielded) {
            if(local) {
                gameUi.glowShield();
            }
            
            playerBox.glowShield();
            playerBox.infoLabel(Config.strings.block, localSide, Color.WHITE);
            
            // Block and miss sounds are silent while the player is invisible; the hit sound plays
            // regardless.
            if(!invisible && !disableSound) {
                app.getAudioPlayer().playBlock();
            }
            
            return 0;
        } else if(!ignoreDodge && miss) {
            if(!invisible && !disableSound) {
                app.getAudioPlayer().playMiss();
            }
            
            playerBox.infoLabel(Config.strings.miss, localSide, Color.WHITE);
            
            return 0;
        }
        
        if(!disableSound) {
            app.getAudioPlayer().playHit();
        }
        
        // A hit that lands ends invisibility; update then fades the player back in.
        makeVisible();
        
        // Caps the damage at the remaining health, so the return value and damageTaken count only
        // what was removed: health 20 and value 35 return 20 and leave 0.
        if(value > health) {
            value = health;
        }
        
        health -= value;
        
        playerBox.glowHurt();
        
        if(local) {
            gameUi.glowHit();
        }
        
        updateHealth();
        
        playerBox.infoLabel("-" + value, localSide, Color.WHITE);
        
        damageTaken += value;
        
        return value;
    }
    
    /**
     * Adds first, then caps at max: health 90, max 100 and heal 25 give 100. The heal glow plays
     * even when health does not change.
     */
    public void heal(int value) {
        health += value;
        
        playerBox.glowHeal();
        
        if(local) {
            gameUi.glowHeal();
        }
        
        if(health > body.maxHealth) {
            health = body.maxHealth;
        }
        
        updateHealth();
    }
    
    public void enableShield() {
        shielded = true;
        
        playerBox.visualizeShield();
        
        shieldedRounds = 0;
    }
    
    /**
     * Returns true only when a shield was active, and removes the shield visual only in that case.
     */
    public boolean disableShield() {
        boolean result;
        
        if(shielded) {
            result = true;
            playerBox.removeShieldVisualization();
        } else {
            result = false;
        }
        
        shielded = false;
        
        return result;
    }
    
    public boolean isShielded() {
        return shielded;
    }
    
    /**
     * Restarts the fade from fully visible and restarts the count of invisible rounds.
     */
    public void makeInvisible() {
        invisible = true;
        invisiblePercent = 0.0f;
        invisibleRounds = 0;
    }
    
    /**
     * Only clears the flag; update lowers the fade gradually afterwards.
     */
    public void makeVisible() {
        invisible = false;
    }
    
    public boolean isInvisible() {
        return invisible;
    }
    
    public float getInvisiblePercent() {
        return invisiblePercent;
    }
    
    public void updatePlayerBox() {
        playerBox.setPlayerName(name);
        
        updateHealth();
        
        playerBox.layout();
    }
    
    public void update(float delta) {
        playerBox.act(delta);
        
        // Fades at 2.5 per second, so going from 0 to 1.0 takes 0.4 s. The fade stops at 0.5 while
        // shooting or on the left local side, and at 1.0 otherwise.
        if(invisible) {
            invisiblePercent += 2.5f * delta;
            
            float maxPercent;
            
            if(playerActionStates.contains(PlayerActionState.Shooting, true) || localSide == Side.Left) {
                maxPercent = 0.5f;
            } else {
                maxPercent = 1.0f;
            }
            
            if(invisiblePercent > maxPercent) {
                invisiblePercent = maxPercent;
            }
        } else {
            invisiblePercent -= 2.5f * delta;
            
            if(invisiblePercent < 0.0f) {
                invisiblePercent = 0.0f;
            }
        }
        
        // Advances only while the target differs from the current cell and never moves x or y
        // itself; with duration 0.5, after 0.2 s the percent is 0.4, and it stops at 1.
        if(targetX != x || targetY != y) {
            movementTime += delta;
            movementPercent = movementTime / movementDuration;
            
            if(movementPercent > 1.0f) {
                movementPercent = 1.0f;
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The bar fill is the share of max health left; for example, 30 of 120 gives 0.25.
     */
    private void updateHealth() {
        playerBox.setHealthBarFill(health / (float)body.maxHealth);
    }
    
}
