/*
 * Lists the guns, each with an index, damage, shots per round, a fire slot name, a display name
 * and a description. The resolve method maps an index back to its gun.
 */
package galrora.items;

public enum Gun {

	Pistol(		0,	100,		2,	"Gun1Fire",		"Pistol",				"Deals 50 damage and allows two shots per round."),
	Shotgun(	1,	100,		1,	"Gun2Fire",		"Shotgun",				"Deals 50 damage and 25% to enemies in neighboring rows."),
	Uzi(		2,	100,		2,	"Gun3Fire",		"Submachine Gun",		"Deals 33 damage and 16 to enemy behind it by one column.\nAllows two shots per round and ignores walls."),
	AK47(		3,	100,		1,	"Gun4Fire",		"Rifle",				"Deals 70 damage and 30 to an enemy behind it.\nIgonores walls."),
	RPG(		4,	100,		1,	"Gun5Fire",		"Rocket Launcher",		"Deals 100 damage."),
	;

	public static final Gun[] values = Gun.values();

	/**
	 * Linear search over every gun; null when no index matches.
	 */
	public static Gun resolve (int index) {
		for (Gun item : values)
			if (item.index == index) return item;
		return null;
	}

	public final int index;
	public final int baseDamage;
	/**
	 * Guns whose description promises two shots per round have a quantity of 2; the rest have 1.
	 */
	public final int quantity;

	public final String fireSlotName;

	public final String name;
	public final String description;

	private Gun (int index, int baseDamage, int quantity, String fireSlotName, String name, String description) {

		this.index = index;

		this.baseDamage = baseDamage;
		this.quantity = quantity;

		this.fireSlotName = fireSlotName;

		this.name = name;
		this.description = description;

	}

}
