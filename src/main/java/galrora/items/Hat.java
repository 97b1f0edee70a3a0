/*
 * Lists the hats, each with an index and a display name; every description is null.
 */
package galrora.items;

public enum Hat {

	/**
	 * None sits apart from the real hats at index -1, so resolve(-1) returns it rather than null.
	 */
	None(				-1,	"NONE",					null),

	TopHat(				0,	"Top Hat",				null),
	BowlerHat(			1,	"Bowler Hat",			null),
	Cap(				2,	"Cap",					null),

	Mohawk(				3,	"Mohawk",				null),

	OldWarHelmet(		4,	"Old War Helmet",		null),
	CowboyHat(			5,	"Cowboy Hat",			null),
	SoldierHelmet(		6,	"Soldier's Helmet",		null),
	Gladiator(			7,	"Gladiator's Helmet",	null),
	Viking(				8,	"Viking's Helmet",		null),

	;

	public static final Hat[] values = Hat.values();

	/**
	 * Linear search; null for any index without a hat.
	 */
	public static Hat resolve (int index) {
		for (Hat item : values)
			if (item.index == index) return item;
		return null;
	}

	public final int index;

	public final String name;
	public final String description;

	private Hat (int index, String name, String description) {

		this.index = index;

		this.name = name;
		this.description = description;

	}

}
