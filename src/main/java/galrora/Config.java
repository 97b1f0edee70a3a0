/*
 * Holds fixed game rules and the balance numbers for prices, rewards, damage and chances as static
 * constants. The class cannot be instantiated. Its static block runs once when the class loads: it
 * passes the package name to BaseConfig.init and assigns LeaderboardId.
 */
package galrora;

import galmetia.BaseConfig;
import galmetia.Id;

public abstract class Config extends BaseConfig {
    /**
     * Per-round limits: the action count, the durations of the action and countdown states, the
     * maximum number of players and the number of power slots.
     */
    public static final int ActionAmount = 3;
    public static final float ActionStateDuration = 14.99f;
    public static final float CountdownStateDuration = 3f;
    public static final int MaxPlayerAmount = 4;
    public static final int PowerSlotCount = 4;

    public static final boolean ClearState = false;

    public static final String GoogleAnalyticsIdAndroid = "";

    public static final Id LeaderboardId;

    public abstract static class Balance {
        /**
         * Six body prices, ten hat prices and five gun prices; the last entry of each array is 0.
         */
        public static final int[] BodyPrices = new int[]{500, 1000, 1500, 2500, 3500, 0};
        public static final int[] HatPrices = new int[]{300, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 0};
        public static final int[] GunPrices = new int[]{500, 1000, 2000, 3000, 0};

        public static final int BaseValue = 100;
        public static final int WinnerValue = BaseValue;
        /**
         * Integer division gives 100 / 2 = 50, so a draw is worth half a win and a loss nothing.
         */
        public static final int DrawValue = BaseValue / 2;
        public static final int LoseValue = 0;

        public static final float HealthValue = 0.5f;
        public static final float DamageValue = 0.5f;

        /**
         * Online play uses a 1.0 gold multiplier and training play 0.5.
         */
        public static final float OnlineGoldMultiplier = 1.0f;
        public static final float TrainingGoldMultiplier = 0.5f;

        public static final int GoldPieceValue = 25;

        public static final float EmptyTileChance = 0.9f;
        public static final float WallChance = 0.5f;

        public static final int HealAmount = 250;

        public static final int ShieldedRounds = 1;

        public static final float GiftChance = 0.2f;
        public static final float BotPowerChance = 0.8f;
        public static final float MushroomChance = 0.8f;

        public static final int BaseGunDamage = 100;

        public static final int PoisonCharges = 3;
        public static final int PoisonDamage = 40;

        public static final int NukeDamage = 40;

        public static final int NukePoisonCharges = 2;
        public static final int NukePoisonDamage = 10;

        public static final float TileBreakDropOutChange = 0.1f;

        /**
         * Three body tiers: health 250/200/150, damage modifiers 1.5/1.25/1, and miss chances
         * 0.4/0.15/0 for High/Mid/Low.
         */
        public static final int BodyHealthHigh = 250;
        public static final int BodyHealthMid = 200;
        public static final int BodyHealthLow = 150;
        public static final float BodyDamageModHigh = 1.5f;
        public static final float BodyDamageModMid = 1.25f;
        public static final float BodyDamageModLow = 1f;
        public static final float BodyMissChanceHigh = 0.4f;
        public static final float BodyMissChanceMid = 0.15f;
        public static final float BodyMissChanceLow = 0f;
        public static final float BotOffensivePowerChance = 0.8f;
        public static final float BotTileBreakChance = 0.2f;
        public static final int InvisibilityRounds = 2;

        private Balance() {
        }
    }

    private static final String AndroidPackageName = "com.meltevel.galrora";

    static {
        // The static final LeaderboardId must be assigned exactly once, so it is set here next to
        // the BaseConfig setup.
        init(AndroidPackageName);
        LeaderboardId = new Id("LEADERBOARD_ID_PLACEHOLDER");
    }

    private Config() {
    }
}
