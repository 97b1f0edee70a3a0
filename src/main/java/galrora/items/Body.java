/*
 * Lists the selectable bodies, each with fixed combat stats and a shop description. The
 * constructor appends a stats line to that description, built by percent and format from the same
 * numbers.
 */
package galrora.items;

public enum Body {

	Body1(	0,	1f,			.15f,	250,	"Potato",			"Hard skin and small size makes potato quick and tough."),
	Body2(	1,	1f,			.4f,	200,	"Blob",				"Elastic and tough blob made of jelly-like substance."),
	Body3(	2,	1.5f,		.15f,	150,	"Pink Eye",			"Pink eye's eye allows him strike where it hurts the most."),
	Body4(	3,	1.25f,		.4f,	150,	"Mr. Wrinkles",		"Very elastic blob with an eye for weaknesses."),
	Body5(	4,	1.25f,		.15f,	200,	"Commander",		"Nothing particulary good but also nothing particulary bad."),
	Body6(	5,	1.25f,		.0f,	250,	"Melanie",			"Toughest girl in town with a well-aimed eye."),
	;

	public static final Body[] values = Body.values();

	/**
	 * Scans every body for a matching index; an unknown index yields null.
	 */
	public static Body resolve (int index) {
		for (Body item : values)
			if (item.index == index) return item;
		return null;
	}

	public final int index;
	public final float damageModifier;
	public final float missChance;
	public final int maxHealth;

	public final String name;
	public final String description;

	private Body (int index, float damageModifier, float missChance, int maxHealth, String name, String description) {

		this.index = index;

		this.damageModifier = damageModifier;
		this.missChance = missChance;
		this.maxHealth = maxHealth;

		this.name = name;
		// Example: Pink Eye gets "HP: 150  Damage bonus: 50  Dodge chance: 15%", since 1.5 becomes
		// 150 - 100 and .15 becomes 15.
		this.description = description + "\nHP: " + maxHealth + "  Damage bonus: " + format(damageModifier) + "  Dodge chance: " + percent(missChance);

	}

	private static String percent(float value) {
		// The int cast truncates toward zero, so any fraction of a percent is dropped.
		return (int)(value * 100) + "%";
	}

	// Bonus over the base modifier, in whole percent.
	private static String format(float value) {
		// A modifier of 1.25 gives 125 - 100 = 25, and 1 gives 0.
		int val = (int)(value * 100);
		val -= 100;
		return val + "";
	}

}
