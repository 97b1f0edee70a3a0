/*
 * Lists the power-ups, each with an index, two flags, a shop name, a description and a price. The
 * resolve method looks one up by index; None and Shoot are placeholder entries with price 0.
 */
package galrora.items;

public enum Power {

	/**
	 * Only None and Shoot are non-consumable, and their name and description are both "NONE".
	 */
	None(			-1,		false,	false,	"NONE",					"NONE",											0),
	Shoot(			0,		false,	false,	"NONE",					"NONE",											0),

	HealthPotion(	1,		false,	true,	"Healing Potion",		"Restores 250 hit points.",						200),
	/**
	 * Poison, Mighty Hammer and Nuke are the selective entries; each of their descriptions refers
	 * to a selected tile.
	 */
	PoisonPotion(	2,		true,	true,	"Poison",				"Applies poison to enemies standing on selected tile.\nThe target suffers 40 damage for 3 rounds after each round.",	150),

	Invisibility(	3,		false,	true,	"Invisibility",			"Makes you invisible for 2 rounds. Receiving damage will break\nthe effect. Using power-ups or shooting will uncover your position.",	200),

	TileBreak(		4,		true,	true,	"Mighty Hammer",		"Destroys selected tile making it unavailable for movement.\nAnyone that stands on it during the round will immediately die.",	1000),
	Nuke(			5,		true,	true,	"Nuke",					"Creates an exlosion around and including selected tile. All enemies\nwithin the area receives 40 damage and suffers from radiation\nthat deals 10 damage for 2 rounds.",	250),

	Shield(			6,		false,	true,	"Shield",				"Shields you from all damage for 2 rounds.",	300),
	;

	public static final Power[] values = Power.values();

	/**
	 * Checks each power in declaration order and returns null when no index matches.
	 */
	public static Power resolve (int index) {
		for (Power item : values)
			if (item.index == index) return item;
		return null;
	}

	public final int index;
	public final boolean selective;
	public final boolean consumable;

	public final String name;
	public final String description;

	public final int price;

	private Power (int index, boolean selective, boolean consumable, String name, String description, int price) {

		this.index = index;
		this.selective = selective;
		this.consumable = consumable;

		this.name = name;
		this.description = description;

		this.price = price;

	}

}
