/*
 * Defines the selectable body types, each fixing a maximum health, a damage modifier and a miss
 * chance, plus a localized title and a description built from Config.strings when the class loads.
 * Each description appends a stats line built with percent and format. Each number is written
 * twice in a constant, once as a constructor argument and once in the text, so both places need
 * editing together. resolve maps a stored index back to its constant.
 */
package com.meltevel.battlegame;

public enum Body {

	/**
	 * For Body1, format(1.0f) gives 0 and percent(0.15f) gives 15%, so the text shows HP 250,
	 * damage bonus 0 and damage chance 15%.
	 */
	Body1(0, 1.0f, 0.15f, 250, Config.strings.bodyTitles[0], Config.strings.bodyDescriptions[0] + "\n" + Config.strings.hp + ": " + 250
			+ "  " + Config.strings.damageBonus + ": " + format(1.0f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.15f)),
	Body2(1, 1.0f, 0.4f, 200, Config.strings.bodyTitles[1], Config.strings.bodyDescriptions[1] + "\n" + Config.strings.hp + ": " + 200
			+ "  " + Config.strings.damageBonus + ": " + format(1.0f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.4f)),
	Body3(2, 1.5f, 0.15f, 150, Config.strings.bodyTitles[2], Config.strings.bodyDescriptions[2] + "\n" + Config.strings.hp + ": " + 150
			+ "  " + Config.strings.damageBonus + ": " + format(1.5f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.15f)),
	Body4(3, 1.25f, 0.4f, 150, Config.strings.bodyTitles[3], Config.strings.bodyDescriptions[3] + "\n" + Config.strings.hp + ": " + 150
			+ "  " + Config.strings.damageBonus + ": " + format(1.25f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.4f)),
	Body5(4, 1.25f, 0.15f, 200, Config.strings.bodyTitles[4], Config.strings.bodyDescriptions[4] + "\n" + Config.strings.hp + ": " + 200
			+ "  " + Config.strings.damageBonus + ": " + format(1.25f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.15f)),
	Body6(5, 1.25f, 0.0f, 250, Config.strings.bodyTitles[5], Config.strings.bodyDescriptions[5] + "\n" + Config.strings.hp + ": " + 250
			+ "  " + Config.strings.damageBonus + ": " + format(1.25f) + "  " + Config.strings.damageChance + ": "
			+ percent(0.0f));

	/**
	 * values() returns a new array on each call, so it is cached once for resolve and other
	 * callers.
	 */
	public static final Body[] values = Body.values();

	public final int index;
	public final float damageModifier, missChance;
	public final int maxHealth;
	public final String name, description;

	private static String percent(float p) {
		// The product is truncated to an int, so 0.4f becomes 40%.
		return (int) (p * 100) + "%";
	}

	private static String format(float f) {
		// Shows the modifier as a bonus over 100: 1.25f gives 125 - 100 = 25, 1.5f gives 50, and
		// 1.0f gives 0.
		return ((int) (f * 100) - 100) + "";
	}

	/**
	 * Searches by the index field rather than by ordinal and returns null for an unknown index,
	 * which callers must handle.
	 */
	public static Body resolve(int index) {
		for (Body body : values)
			if (body.index == index)
				return body;
		return null;
	}

	private Body(int index, float damageModifier, float missChance, int maxHealth, String name, String description) {
		this.index = index;
		this.damageModifier = damageModifier;
		this.missChance = missChance;
		this.maxHealth = maxHealth;
		this.name = name;
		this.description = description;
	}
}
