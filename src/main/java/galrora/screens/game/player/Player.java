/*
 * Tracks one combatant's match state: health, grid position, shield, invisibility, stacked poison,
 * power slots and animation states. Each change is mirrored onto its PlayerBox and, for the local
 * player, onto GameUi glows. Combat code calls the damage, heal, shield, poison and power methods,
 * while update(delta) runs every frame to advance the invisibility fade and the movement
 * interpolation toward the target cell. Gold, damage dealt and damage taken build up during play,
 * and calculateReward combines them when the game ends. Miss rolls come from the RandomGenerator
 * passed in.
 */
package galrora.screens.game.player;

import galrora.App;
import galrora.Config;
import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;
import galrora.screens.game.EngineMode;
import galrora.screens.game.GameEnding;
import galrora.screens.game.RandomGenerator;
import galrora.screens.game.ui.GameUi;
import galrora.screens.game.ui.PlayerBox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public final class Player
{
    private final App app;
    private final GameUi gameUi;
    private final PlayerBox playerBox;

    private final String id;
    private final String name;
    private final Body body;
    private final Hat hat;
    private final int orderIndex;

    private final boolean local;
    private final Side localSide;
    private final Side globalSide;

    private final Gun gun;

    /**
     * Active action states; the list starts with Idle, and getDominantAnimationState picks the
     * entry with the highest value.
     */
    private final Array<PlayerActionState> playerActionStates = new Array<PlayerActionState>(5);
    /**
     * After construction slot 0 holds Shoot and slots 1 to 3 hold the chosen powers, so
     * PowerSlotCount must be at least 4.
     */
    private final Power[] powers = new Power[Config.PowerSlotCount];
    /**
     * Three parallel lists with one entry per applied poison; index i in each refers to the same
     * stack.
     */
    private final IntArray poisonChargesLeft = new IntArray();
    private final Array<Player> poisonSources = new Array<Player>();
    private final IntArray poisonDamage = new IntArray();

    private final RandomGenerator random;

    /**
     * Stays between 0 and body.maxHealth, because damage and heal clamp into that range.
     */
    private int health;
    private int x, y;
    /**
     * x, y is the committed cell and targetX, targetY is the move destination; movementPercent
     * runs from 0 to 1 between them.
     */
    private int targetX, targetY;
    private float movementTime;
    private float movementDuration;
    private float movementPercent;
    private boolean dead;
    private boolean shielded;
    private boolean invisible;
    private float invisiblePercent;

    /**
     * Rounds counted since the shield or invisibility was last enabled; enableShield and
     * makeInvisible reset them.
     */
    private int shieldedRounds;
    private int invisibleRounds;

    private int goldCollected;
    private int damageDone;
    private int damageTaken;

    /**
     * leftEarlyAfterDeath only matters while leftEarly is set; the first registerLeftEarly call
     * fixes both.
     */
    private boolean leftEarly;
    private boolean leftEarlyAfterDeath;

    public Player(App app,
                  GameUi gameUi,
                  String id,
                  String name,
                  int orderIndex,
                  Body body,
                  Hat hat,
                  Gun gun,
                  Power power1,
                  Power power2,
                  Power power3,
                  boolean local,
                  Side localSide,
                  Side globalSide,
                  RandomGenerator random,
                  boolean offensive)
    {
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

        this.health = body.maxHealth;

        powers[0] = Power.Shoot;
        powers[1] = power1;
        powers[2] = power2;
        powers[3] = power3;

        playerActionStates.add(PlayerActionState.Idle);

        // The box must exist before updatePlayerBox pushes the name and health to it.
        playerBox = new PlayerBox(app, local, offensive);
        updatePlayerBox();
    }

    public void incrementShieldedRounds()
    {
        shieldedRounds++;
    }

    public int getShieldedRounds()
    {
        return shieldedRounds;
    }

    public void incrementInvisibleRounds()
    {
        invisibleRounds++;
    }

    public int getInvisibleRounds()
    {
        return invisibleRounds;
    }

    public void registerGoldCollection(EngineMode engineMode)
    {
        // The label shows the scaled value, truncated to int (piece value 10 at multiplier 1.5
        // shows +15), but only the piece count is stored; calculateReward applies value and
        // multiplier again.
        playerBox.infoLabel("+" + (int)(Config.Balance.GoldPieceValue * engineMode.goldMultiplier), localSide, Color.YELLOW);
        goldCollected++;
    }

    public void registerDamageDone(int damage)
    {
        damageDone += damage;
    }

    public int getDamageDone()
    {
        return damageDone;
    }

    public int getDamageTaken()
    {
        return damageTaken;
    }

    public Side getGlobalSide()
    {
        return globalSide;
    }

    public Side getLocalSide()
    {
        return localSide;
    }

    public PlayerBox getPlayerBox()
    {
        return playerBox;
    }

    public boolean isPoisoned()
    {
        return poisonChargesLeft.size > 0;
    }

    /**
     * Every call adds a separate stack, so two poisonings from the same source tick independently.
     */
    public void applyPoison(int charges, int damage, Player source)
    {
        if (local) gameUi.glowHit();

        poisonChargesLeft.add(charges);
        poisonDamage.add(damage);
        poisonSources.add(source);
    }

    /**
     * Each stack adds its source and damage to result once and loses one charge. A stack that
     * reaches zero is removed from all three lists, and i steps back so the stack shifted into
     * that index is not skipped: charges 1 and 3 leave a single stack with 2. Entries are
     * appended, so the caller clears result between calls.
     */
    public void consumePoisonCharge(PoisonResult result)
    {
        for (int i = 0; i < poisonChargesLeft.size; i++)
        {
            int charges = poisonChargesLeft.get(i);
            charges--;

            result.sources.add(poisonSources.get(i));
            result.damages.add(poisonDamage.get(i));

            if (charges == 0)
            {
                poisonChargesLeft.removeIndex(i);
                poisonDamage.removeIndex(i);
                poisonSources.removeIndex(i);
                i--;
            }
            else
            {
                poisonChargesLeft.set(i, charges);
            }
        }
    }

    public String getId()
    {
        return id;
    }

    public Body getBody()
    {
        return body;
    }

    public Hat getHat()
    {
        return hat;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public Power getPower(int index)
    {
        return powers[index];
    }

    /**
     * Leaves Power.None in the slot so the power cannot be taken twice; returnPower writes a power
     * back into that slot.
     */
    public Power takePower(int index)
    {
        Power power = powers[index];
        powers[index] = Power.None;
        return power;
    }

    public void returnPower(int index, Power power)
    {
        powers[index] = power;
    }

    public void addActionState(PlayerActionState animationState)
    {
        playerActionStates.add(animationState);
    }

    public boolean hasActionState(PlayerActionState actionState)
    {
        return playerActionStates.contains(actionState, true);
    }

    public void removeActionState(PlayerActionState animationState)
    {
        playerActionStates.removeValue(animationState, true);
    }

    /**
     * Idle is the floor and the highest value wins, so Jumping plus Shooting gives Shooting.
     */
    public PlayerActionState getDominantAnimationState()
    {
        PlayerActionState as = PlayerActionState.Idle;
        for (int i = 0; i < playerActionStates.size; i++)
        {
            PlayerActionState anim = playerActionStates.get(i);
            if (anim.value > as.value)
            {
                as = anim;
            }
        }

        return as;
    }

    public Gun getGun()
    {
        return gun;
    }

    /**
     * Snaps to a cell with no move in progress, since position and target become equal.
     */
    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        targetX = x;
        targetY = y;
        movementPercent = 0;
    }

    /**
     * Starts a move from the current cell; x and y stay unchanged and update only interpolates
     * toward the target.
     */
    public void setTargetPosition(int x, int y, float duration)
    {
        targetX = x;
        targetY = y;
        movementTime = 0;
        movementDuration = duration;
        movementPercent = 0;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getTargetX()
    {
        return targetX;
    }

    public int getTargetY()
    {
        return targetY;
    }

    public float getMovementPercent()
    {
        return movementPercent;
    }

    /**
     * Only the first call counts, so a later call cannot change whether the player left after
     * death.
     */
    public void registerLeftEarly(boolean afterDeath)
    {
        if (!leftEarly)
        {
            leftEarly = true;
            leftEarlyAfterDeath = afterDeath;
        }
    }

    public boolean didLeftEarlyAfterDeath()
    {
        return leftEarly && leftEarlyAfterDeath;
    }

    public boolean didLeftEarly()
    {
        return leftEarly;
    }

    /**
     * The leftEarly parameter shadows the field; the full ending reward needs both to be false.
     */
    public int calculateReward(GameEnding ending, boolean leftEarly, EngineMode engineMode)
    {
        int reward = 0;

        System.out.println("Ending player(" + name + " = " + (local ? "local" : "external") + "): " + ending);

        if (!this.leftEarly && !leftEarly)
        {
            reward += ending.goldValue + Config.Balance.BaseValue;
            System.out.println("Base value: 100");
            System.out.println("Ending value(" + ending + "): " + ending.goldValue);
        }
        else if (leftEarlyAfterDeath || (leftEarly && dead))
        {
            System.out.println("Adding only base value");
            reward += Config.Balance.BaseValue;
        }

        reward += goldCollected * Config.Balance.GoldPieceValue;
        System.out.println("Gold piece value: 25");
        System.out.println("Gold collected: " + goldCollected);

        if (!leftEarly && !this.leftEarly)
        {
            System.out.println("Adding damage/health values");
            reward += (int)(damageDone * Config.Balance.DamageValue);
            System.out.println("Damage value: 0.5");
            System.out.println("Damage done: " + damageDone);

            // This is skipped once accumulated damage reaches max health, which heals make
            // possible, so the health term never goes negative: max 100 with 30 taken adds 70
            // times HealthValue.
            if (damageTaken < body.maxHealth)
            {
                System.out.println("Health value: 0.5");
                System.out.println("Health left: " + (body.maxHealth - damageTaken));
                reward += (int)((body.maxHealth - damageTaken) * Config.Balance.HealthValue);
            }
        }

        // The compound assignment truncates the scaled total back to int.
        reward *= engineMode.goldMultiplier;

        System.out.println("Gold multiplier(" + engineMode + "): " + engineMode.goldMultiplier);
        System.out.println("TOTAL = " + reward);

        return reward;
    }

    /**
     * Clears shield, invisibility and poison charges so no further effects apply once dead.
     */
    public void die()
    {
        invisible = false;
        shielded = false;
        dead = true;
        health = 0;
        poisonChargesLeft.clear();
        poisonDamage.clear();
    }

    public boolean isDead()
    {
        return dead;
    }

    /**
     * True in the gap after health has reached 0 and before die() is called.
     */
    public boolean isDying()
    {
        return !dead && health == 0;
    }

    public boolean isLocal()
    {
        return local;
    }

    public int getHealth()
    {
        return health;
    }

    /**
     * Takes all remaining health regardless of shield or miss chance and returns the amount
     * removed, which also counts toward damageTaken.
     */
    public int fullDamage()
    {
        int damage = health;
        health = 0;
        playerBox.glowHurt();
        if (local) gameUi.glowHit();
        updateHealth();

        damageTaken += damage;

        return damage;
    }

    public void fullHeal()
    {
        health = body.maxHealth;
        playerBox.glowHeal();
        if (local) gameUi.glowHeal();
        updateHealth();
    }

    public int damage(int damage, boolean unavoidable, boolean unblockable, boolean tailed)
    {
        int dealtDamage = 0;

        // The miss roll is drawn on every call, even when shielded or unavoidable, so each call
        // uses one value from the generator.
        boolean miss = random.generateBoolean(body.missChance);

        // The shield is checked first and unblockable damage skips it; unavoidable damage then
        // ignores the miss roll.
        if (!unblockable && shielded)
        {
            if (local) gameUi.glowShield();
            playerBox.glowShield();
            playerBox.infoLabel("BLOCK", localSide, Color.WHITE);

            // Block and miss sounds are muted when the target is invisible or the hit is tailed;
            // the hit sound is muted only when tailed.
            if (!invisible && !tailed)
            {
                app.audioPlayer().playBlock();
            }
        }
        else if (unavoidable || !miss)
        {
            if (!tailed)
            {
                app.audioPlayer().playHit();
            }
            // Any hit that lands ends invisibility.
            makeVisible();
            // Damage is capped at remaining health, so a 35 hit on 20 health deals 20, and both
            // the return value and damageTaken record 20.
            if (damage > health)
            {
                damage = health;
            }

            health -= damage;
            playerBox.glowHurt();
            if (local) gameUi.glowHit();
            updateHealth();
            playerBox.infoLabel("-" + damage, localSide, Color.WHITE);

            dealtDamage = damage;
            damageTaken += damage;
        }
        else
        {
            if (!invisible && !tailed)
            {
                app.audioPlayer().playMiss();
            }
            playerBox.infoLabel("MISS", localSide, Color.WHITE);
        }

        return dealtDamage;
    }

    public void heal(int health)
    {
        this.health += health;
        playerBox.glowHeal();
        if (local) gameUi.glowHeal();

        // Capped after adding, so healing 30 at 90 of 100 leaves 100.
        if (this.health > body.maxHealth)
        {
            this.health = body.maxHealth;
        }
        updateHealth();
    }

    public void enableShield()
    {
        shielded = true;
        playerBox.visualizeShield();
        shieldedRounds = 0;
    }

    /**
     * Returns whether a shield was actually removed, and clears the visual only in that case.
     */
    public boolean disableShield()
    {
        boolean effective = shielded;
        shielded = false;

        if (effective)
        {
            playerBox.removeShieldVisualization();
        }

        return effective;
    }

    public boolean isShielded()
    {
        return shielded;
    }


    public void makeInvisible()
    {
        invisible = true;
        invisiblePercent = 0f;
        invisibleRounds = 0;
    }

    /**
     * Only clears the flag; update fades invisiblePercent down rather than dropping it to 0.
     */
    public void makeVisible()
    {
        invisible = false;
    }

    public boolean isInvisible()
    {
        return invisible;
    }

    public float getInvisiblePercent()
    {
        return invisiblePercent;
    }

    public void updatePlayerBox()
    {
        playerBox.setPlayerName(name);
        updateHealth();
        playerBox.layout();
    }

    public void update(float delta)
    {
        playerBox.act(delta);

        if (invisible)
        {
            // Fades at 2.5 per second, so reaching 1 takes 0.4 seconds. The cap drops to 0.5 while
            // shooting or when the local side is Left.
            invisiblePercent += delta * 2.5f;
            float max = 1f;
            if (playerActionStates.contains(PlayerActionState.Shooting, true) || localSide == Side.Left)
            {
                max = 0.5f;
            }
            if (invisiblePercent > max)
            {
                invisiblePercent = max;
            }
        }
        else
        {
            invisiblePercent -= delta * 2.5f;
            if (invisiblePercent < 0f)
            {
                invisiblePercent = 0f;
            }
        }

        // Runs only while the target differs from the cell: a duration of 0.5 with 0.25 seconds
        // elapsed gives 0.5. The value then stays at 1 until setPosition commits the move.
        if (targetX != x || targetY != y)
        {
            movementTime += delta;

            movementPercent = movementTime / movementDuration;

            if (movementPercent > 1f)
            {
                movementPercent = 1f;
            }
        }
    }

    public String getName()
    {
        return name;
    }

    private void updateHealth()
    {
        // The float cast keeps the fraction, so 45 of 60 health fills 0.75.
        playerBox.setHealthBarFill((float)health / body.maxHealth);
    }

    /**
     * Receives sources and damages from consumePoisonCharge in parallel lists; getTotalDamage sums
     * the damages, and clear empties both lists for reuse.
     */
    public static final class PoisonResult
    {
        public final Array<Player> sources = new Array<Player>();
        public final IntArray damages = new IntArray();

        public int getTotalDamage()
        {
            int damage = 0;
            for (int i = 0; i < damages.size; i++)
            {
                damage += damages.get(i);
            }

            return damage;
        }

        public void clear()
        {
            sources.clear();
            damages.clear();
        }
    }
}
