/*
 * Lists the powers, each with a numeric index, two flags, a display name, a description and a
 * price. Name and description are assembled from Config.strings and Config.Balance when the enum
 * first loads and never change after that, so the language must be set before Power is first used.
 * resolve maps a stored index back to its constant.
 */
package com.meltevel.battlegame;

public enum Power {
    None(-1, false, false, "TODO", "TODO", 0),
    Shoot(0, false, false, "TODO", "TODO", 0),
    /**
     * In English this description becomes "Restores 250 hit points.", and the price is 200.
     */
    HealthPotion(1, false, true, Config.strings.powerTitles[1], Config.strings.powerDescriptions[1][0] + Config.Balance.healAmount + Config.strings.powerDescriptions[1][1], Config.Balance.baseValue * 2),
    PoisonPotion(2, true, true, Config.strings.powerTitles[2], Config.strings.powerDescriptions[2][0] + Config.Balance.poisonDamage + Config.strings.powerDescriptions[2][1] + Config.Balance.poisonCharges + Config.strings.powerDescriptions[2][2], 150),
    Invisibility(3, false, true, Config.strings.powerTitles[3], Config.strings.powerDescriptions[3][0] + Config.Balance.invisibilityRounds + Config.strings.powerDescriptions[3][1], Config.Balance.baseValue * 2),
    TileBreak(4, true, true, Config.strings.powerTitles[4], Config.strings.powerDescriptions[4][0], Config.Balance.baseValue * 10),
    Nuke(5, true, true, Config.strings.powerTitles[5], Config.strings.powerDescriptions[5][0] + Config.Balance.nukeDamage + Config.strings.powerDescriptions[5][1] + Config.Balance.nukePoisonDamage + Config.strings.powerDescriptions[5][2] + Config.Balance.nukePoisonCharges + Config.strings.powerDescriptions[5][3], 250),
    Shield(6, false, true, Config.strings.powerTitles[6], Config.strings.powerDescriptions[6][0] + 2 + Config.strings.powerDescriptions[6][1], Config.Balance.baseValue * 3);

    /**
     * Cached because values() returns a new array on every call.
     */
    public final static Power[] values = Power.values();

    public final int index;
    public final boolean selective;
    public final boolean consumable;
    public final String name;
    public final String description;
    public final int price;

    /**
     * Linear scan where each index equals the constant's ordinal minus one: 5 gives Nuke and -1
     * gives None, while an index that no constant has returns null.
     */
    public static Power resolve(int index) {
        for (Power power : values) {
            if (power.index == index) {
                return power;
            }
        }

        return null;
    }

    private Power(int index, boolean selective, boolean consumable, String name, String description, int price) {
        this.index = index;
        this.selective = selective;
        this.consumable = consumable;
        this.name = name;
        this.description = description;
        this.price = price;
    }
}
