/*
 * Holds the game's static settings: round timing and player limits, the localized text table
 * Language with one active set in strings, the numeric tuning values in Balance, and the store
 * links and leaderboard id in PlatformDependent. Language and Balance are fixed once their classes
 * load. strings can be reassigned, and the PlatformDependent values stay null until init runs.
 * Power builds its names, descriptions and some prices from Language and Balance when it first
 * loads, so the language has to be chosen before Power is first used.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * General configuration for the game.
 */
public final class Config {
    public static final boolean clearState = false;

    /**
     * These and the other static final primitive constants in this class are inlined into the code
     * that reads them at compile time, so changing a value needs that code recompiled as well.
     */
    public static final float countdownStateDuration = 3.0f;
    public static final float actionStateDuration = 14.99f;

    public static final int maxPlayerAmount = 4;
    public static final int actionAmount = 3;
    public static final int powerSlotCount = 4;

    /**
     * The active text set, EN unless replaced; MainActivity swaps it by locale when its class
     * loads. Anything that copied text out of it before a swap keeps the old language.
     */
    public static Language strings = Language.EN;

    /**
     * Each constant carries the complete UI text for one language, passed to the constructor by
     * position. Both constants must list their arguments in the same order, and their arrays must
     * keep matching lengths and row shapes, because code indexes them by position without knowing
     * which language is active.
     */
    public enum Language {
        LT(
            new String[] { "N/A", "Gyvybės Eliksyras", "Nuodai", "Nematomumas", "Galingas Plaktukas", "Radioaktyvi Bomba", "Skydas" },
            new String[] { "Bulvė", "Gniužas", "Rožinė Akis", "Ponas Raukšlius", "Vadas", "Melani" },
            new String[] { "Pistoletas", "Šautuvas", "Mini Automatas", "Automatas", "Raketsvaidis" },
            new String[] { "Cilindras", "Skrybėlė", "Kepurė", "Skiauterė", "Senovinis Šalmas", "Kaubojaus Kepurė", "Kareivio Šalmas", "Gladiatoriaus Šalmas", "Vikingo Šalmas" },
            "BLOKAS", "IŠVENGĖ", "Pergalė!", "Pralaimėjimas", "Lygiosios", "PASIRUOŠK KOVAI", "KOVOS NUSTATYMAI", "ARBA", "Papildoma žala", "Išvengimo šansas", "Gyvybės",
            new String[] { "Tvirta oda ir mažas dydis padaro bulvę greitą ir vikrią.", "Minkštas ir tamprus gniužulas iš drebučių.", "Šio gniužulo akis leidžia jam pataikyti i skaudžiausias vietas.", "Labai elastingas gniužulas su gera akim pastabėti silpnybėms.", "Nieko ypatingai gero tačiau ir nieko ypatingai blogo.", "Kiečiausia mergina mieste su taiklia akimi." },
            new String[] { "Padaro 50 žalos ir leidžia šauti du kartus.", "Padaro 50 žalos ir po 25 žalos greta esantiems langeliams.", "padaro 33 žalos ir 16 žalos priešui esančiui vienu langeliu toliau.\nPeršauna akmenis.", "Padaro 70 žalos ir po 30 žalos už priešo per visą langeliu eilę.\nPeršauna akmenis.", "Padaro 100 žalos per vieną pataikymą." },
            new String[][] {
                { "N/A" },
                { "Atstato ", " gyvybės taškų." },
                { "Užnuodija priešą jei jis stovi langelyje, kuriame bus naudojami nuodai.\nPadaro po ", " žalos ", " raundus iš eilės." },
                { "Padaro veikėją nematoma priešams ", " raundus. Jei priešas padaro veikėjui\nžalos - nematomumas dingsta. Naudojant ginklą arba specialią galią akimirkai tampi matomas." },
                { "Sunaikina langelį ir padaro jame skylę.\nVisi, kas stovi plaktuko sunaikintame langelyje iš karto miršta." },
                { "Sprogsta pažymėtame langelyje ir aplink jį. Padaro ", " žalos ir\npapildomai ", " radiacijos žalos ", " raundus iš eilės." },
                { "Apsaugo nuo žalos ", " raundus." },
            },
            "Ką tik pabaigiau treniruotę!", "Ką tik laimęjau pirma kovą!", "Dar viena pergalė! Jau laimėjau ", "kartus!", "Tu",
            "Jeigu nutrauksite žaidimą dabar, negausite nei kiek pinigų.", "Jeigu nutrauksite žaidimą dabar, gausite tik ", " pinigų.", "\nAr tikrai norite nutraukti žaidimą?",
            "Čia yra Jūsų judėjimo pasirinkimai.", "Čia yra Jūsų ginklas. Ženklas '+' reiškia kad Jūs galite jį\nnaudoti du kartus per raundą.", "Čia yra Jūsų ginklas. Jūs galite jį naudoti vieną kart per raundą.",
            "Čia yra Jūsų galios. Priešingai nei ginklas, jos dings\npo to kai jas panaudosite. Jų galite gauti rinkdami\ngrybus arba pirkdami galias iš parduotuvės.",
            "Kad padaryti ėjimą, paspauskite ant veiksmo kurį norite atlikti.\nNorint pakeisti ėjimą paspauskite ant jo.",
            "Kai padarėte visus norimus ėjimus, galite palaukti kol\nbaigsis laikas arba paspausti ant žalio mygtuko.",
            "Ar tikrai norite išeiti?",
            "Priešininkas greičiausiai netikėtai paliko žaidimą :(", "Greitas", "Pritaikytas", "online žaidimas", "Treninuotė", " prieš "
        ),
        /**
         * Entries line up with LT one for one; for example powerTitles[5] names the same power in
         * both, and Power reads slot k for the power whose index is k.
         */
        EN(
            new String[] { "N/A", "Healing Potion", "Poison", "Invisibility", "Mighty Hammer", "Nuke", "Shield" },
            new String[] { "Potato", "Blob", "Pink Eye", "Mr. Wrinkles", "Commander", "Melanie" },
            new String[] { "Pistol", "Shotgun", "Submachine Gun", "Rifle", "Rocket Launcher" },
            new String[] { "Top Hat", "Bowler Hat", "Cap", "Mohawk", "Old War Helmet", "Cowboy Hat", "Soldier's Helmet", "Gladiator's Helmet", "Viking's Helmet" },
            "BLOCK", "MISS", "Victory!", "Defeat", "Draw", "PREPARE FOR BATTLE", "BATTLE MODE", "OR", "Damage bonus", "Dodge chance", "HP",
            new String[] { "Hard skin and small size makes potato quick and tough.", "Elastic and tough blob made of jelly-like substance.", "Pink eye's eye allows him strike where it hurts the most.", "Very elastic blob with an eye for weaknesses.", "Nothing particulary good but also nothing particulary bad.", "Toughest girl in town with a well-aimed eye." },
            new String[] { "Deals 50 damage and allows two shots per round.", "Deals 50 damage and 25% to enemies in neighboring rows.", "Deals 33 damage and 16 to enemy behind it by one column.\nAllows two shots per round and ignores walls.", "Deals 70 damage and 30 to an enemy behind it.\nIgonores walls.", "Deals 100 damage." },
            new String[][] {
                { "N/A" },
                { "Restores ", " hit points." },
                { "Applies poison to enemies standing on selected tile.\nThe target suffers ", " damage for ", " rounds after each round." },
                { "Makes you invisible for ", " rounds. Receiving damage will break\nthe effect. Using power-ups or shooting will uncover your position." },
                { "Destroys selected tile making it unavailable for movement.\nAnyone that stands on it during the round will immediately die." },
                { "Creates an exlosion around and including selected tile. All enemies\nwithin the area receives ", " damage and suffers from radiation\nthat deals ", " damage for ", " rounds." },
                { "Shields you from all damage for ", " rounds." },
            },
            "Just finished my training!", "Just won my first battle!", "Just won a battle! Adding to my collection of ", " victories!", "You",
            "If you leave now, you will not get any gold.", "If you leave now, you will only get ", " gold.", "\nAre you sure you want to exit?",
            "These are your options for movement", "This is your gun. The '+' sign means that you can use it\ntwice per round.", "This is your gun. You can use it once per round.",
            "These are your power-ups. Unlike your gun, they will be gone\nafter you use them. You can get more by picking up\nmushrooms or buying the power-ups in the shop.",
            "To make a move click on an action.\nTo edit a move click on it.",
            "When you are done, wait for the time to run out or click\nthe green check button.",
            "Are you sure you want to exit?",
            "The other player probably left unexpectedly :(", "Quick", "Custom", "multiplayer", "Training", "vs"
        );

        /**
         * Seven entries indexed by power index; slot 0 is a filler entry, and slots 1 to 6 match
         * the indexes of HealthPotion through Shield.
         */
        public final String[] powerTitles;
        public final String[] bodyTitles;
        public final String[] gunTitles;
        public final String[] hatTitles;
        public final String block;
        public final String miss;
        public final String victory;
        public final String defeat;
        public final String draw;
        public final String prepareForBattle;
        public final String battleMode;
        public final String or;
        public final String damageBonus;
        public final String damageChance;
        public final String hp;

        public final String[] bodyDescriptions;
        public final String[] gunDescriptions;
        /**
         * One row per power index, holding the text around the numbers that Power splices in, so
         * each row has one more fragment than it has inserted values. For example, row 5 has four
         * fragments around three Balance numbers, and row 4 has a single fragment with none.
         */
        public final String[][] powerDescriptions;

        public final String shareTraining;
        public final String shareFirstVictory;
        /**
         * shareVictory1 and shareVictory2, like ifYouLeaveNowWithGold1 and ifYouLeaveNowWithGold2,
         * are the text on either side of a number, split the same way as the powerDescriptions
         * rows.
         */
        public final String shareVictory1;
        public final String shareVictory2;
        public final String you;
        public final String ifYouLeaveNowNoGold;
        public final String ifYouLeaveNowWithGold1;
        public final String ifYouLeaveNowWithGold2;
        /**
         * Starts with a line break in both languages, so it reads as a second line when appended
         * after one of the leave messages.
         */
        public final String areYouSure;
        public final String tutorial1;
        public final String tutorial2Multi;
        public final String tutorial2Single;
        public final String tutorial3;
        public final String tutorial4;
        public final String tutorial5;
        public final String leaveTutorial;
        public final String theOtherPlayerLeft;
        public final String quickPlay;
        public final String custom;
        public final String multiplayer;
        public final String training;
        public final String vs;

        /**
         * Forty positional parameters copied straight into the fields; swapping two String
         * arguments compiles fine but shows the wrong text, and the arrays are stored by reference
         * rather than copied.
         */
        private Language(String[] powerTitles, String[] bodyTitles, String[] gunTitles, String[] hatTitles, String block, String miss, String victory, String defeat, String draw, String prepareForBattle, String battleMode, String or, String damageBonus, String damageChance, String hp, String[] bodyDescriptions, String[] gunDescriptions, String[][] powerDescriptions, String shareTraining, String shareFirstVictory, String shareVictory1, String shareVictory2, String you, String ifYouLeaveNowNoGold, String ifYouLeaveNowWithGold1, String ifYouLeaveNowWithGold2, String areYouSure, String tutorial1, String tutorial2Multi, String tutorial2Single, String tutorial3, String tutorial4, String tutorial5, String leaveTutorial, String theOtherPlayerLeft, String quickPlay, String custom, String multiplayer, String training, String vs) {
            this.powerTitles = powerTitles;
            this.bodyTitles = bodyTitles;
            this.gunTitles = gunTitles;
            this.hatTitles = hatTitles;
            this.block = block;
            this.miss = miss;
            this.victory = victory;
            this.defeat = defeat;
            this.draw = draw;
            this.prepareForBattle = prepareForBattle;
            this.battleMode = battleMode;
            this.or = or;
            this.damageBonus = damageBonus;
            this.damageChance = damageChance;
            this.hp = hp;

            this.bodyDescriptions = bodyDescriptions;
            this.gunDescriptions = gunDescriptions;
            this.powerDescriptions = powerDescriptions;

            this.shareTraining = shareTraining;
            this.shareFirstVictory = shareFirstVictory;
            this.shareVictory1 = shareVictory1;
            this.shareVictory2 = shareVictory2;
            this.you = you;
            this.ifYouLeaveNowNoGold = ifYouLeaveNowNoGold;
            this.ifYouLeaveNowWithGold1 = ifYouLeaveNowWithGold1;
            this.ifYouLeaveNowWithGold2 = ifYouLeaveNowWithGold2;
            this.areYouSure = areYouSure;
            this.tutorial1 = tutorial1;
            this.tutorial2Multi = tutorial2Multi;
            this.tutorial2Single = tutorial2Single;
            this.tutorial3 = tutorial3;
            this.tutorial4 = tutorial4;
            this.tutorial5 = tutorial5;
            this.leaveTutorial = leaveTutorial;
            this.theOtherPlayerLeft = theOtherPlayerLeft;
            this.quickPlay = quickPlay;
            this.custom = custom;
            this.multiplayer = multiplayer;
            this.training = training;
            this.vs = vs;
        }
    }

    /**
     * Balance configuration.
     */
    public static final class Balance {
        /**
         * Every chance value in this group lies between 0 and 1.
         */
        public static final float mushroomChance = 0.8f;

        public static final float emptyTileChance = 0.9f;
        public static final float wallChance = 0.5f;
        public static final float giftChance = 0.2f;
        public static final float botTileBreakChance = 0.2f;
        public static final float botPowerChance = 0.8f;
        public static final float botOffensivePowerChance = 0.8f;
        public static final float tileBreakDropOutChange = 0.10f;

        /**
         * Several values derive from baseValue: with 100 here, drawValue is 50, winnerValue 100,
         * goldPieceValue 25 and baseGunDamage 100. The Power prices for HealthPotion (200),
         * Invisibility (200), TileBreak (1000) and Shield (300) also scale with it.
         */
        public static final int baseValue = 100;
        public static final int drawValue = baseValue / 2;
        public static final int winnerValue = baseValue;
        public static final int loseValue = 0;
        public static final float healthValue = 0.5f;
        public static final float damageValue = 0.5f;
        public static final int goldPieceValue = baseValue / 4;
        public static final float trainingGoldMultiplier = 0.5f;
        public static final float onlineGoldMultiplier = 1.0f;
        public static final int baseGunDamage = baseValue;

        // Health potion
        public static final int healAmount = 250;

        // Poison potion
        public static final int poisonDamage = 40;
        /**
         * Power splices poisonDamage and poisonCharges into the poison description, so with 40 and
         * 3 the English text reads "40 damage for 3 rounds".
         */
        public static final int poisonCharges = 3;

        // Invisibility
        public static final int invisibilityRounds = 2;

        // Nuke
        public static final int nukeDamage = 40;
        /**
         * Spliced with nukeDamage into the Nuke description, so the English text reads 40 damage,
         * then radiation of 10 damage for 2 rounds.
         */
        public static final int nukePoisonDamage = 10;
        public static final int nukePoisonCharges = 2;

        // Shield
        public static final int shieldedRounds = 1;

        // Bodies
        public static final int bodyHealthLow = 150;
        /**
         * Three body tiers; health rises from 150 through 200 to 250, the miss chance from 0.0 to
         * 0.40, and the damage modifier from 1.0 to 1.5.
         */
        public static final float bodyMissChanceLow = 0.0f;
        public static final float bodyDamageModLow = 1.0f;
        public static final int bodyHealthMid = 200;
        public static final float bodyMissChanceMid = 0.15f;
        public static final float bodyDamageModMid = 1.25f;
        public static final int bodyHealthHigh = 250;
        public static final float bodyMissChanceHigh = 0.40f;
        public static final float bodyDamageModHigh = 1.5f;

        /**
         * Six prices, the same count as the entries in bodyTitles.
         */
        public static final int[] bodyPrices = new int[] {
                500, 1000, 1500, 2500, 3500, 0
        };

        // Hats
        public static final int[] hatPrices = new int[] {
                300, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 0
        };

        // Guns
        public static final int[] gunPrices = new int[] {
                500, 1000, 2000, 3000, 0
        };
    }

    /**
     * Provides platform dependent values.
     */
    public static final class PlatformDependent {
        /**
         * All three stay null until init runs; each getter returns whatever init last stored.
         */
        private static String appUrl;
        private static String globalLeaderboardId;
        private static String rateUrl;

        public static String rateUrl() {
            return rateUrl;
        }

        public static String appUrl() {
            return appUrl;
        }

        public static String globalVictoriesLeaderboardId() {
            return globalLeaderboardId;
        }

        /**
         * Must run after the libGDX application exists, because it reads Gdx.app. iOS gets one set
         * of store links and leaderboard id, and every other application type, desktop included,
         * gets the other set.
         */
        public static void init() {
            Application.ApplicationType type = Gdx.app.getType();
            if (type == Application.ApplicationType.iOS) {
                rateUrl = "itms-apps://itunes.apple.com/app/id000000000";
                appUrl = "https://itunes.apple.com/app/id000000000";

                globalLeaderboardId = "ChampionsLeaderboard";
            } else {
                rateUrl = "market://details?id=com.meltevel.galrora";
                appUrl = "https://play.google.com/store/apps/details?id=com.meltevel.galrora";

                globalLeaderboardId = "LEADERBOARD_ID";
            }
        }
    }
}
