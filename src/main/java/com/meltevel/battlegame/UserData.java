/*
 * Holds the player's persistent profile: settings, gold, victory count, owned guns, bodies, hats
 * and powers, the equipped defaults, and a history of powers. The constructor loads scalars from
 * SecurePreferences and the inventory from an XPSL string, and falls back to a random starter kit
 * when no inventory is stored. save() writes everything back to preferences. toBytes() and
 * fromBytes() form a separate pair that exchanges a bit-inverted XPSL blob nested under
 * "container". The parser, writer and root are shared fields, so every serialising method clears
 * or resets them before use.
 */
package com.meltevel.battlegame;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.meltevel.utils.SecurePreferences;
import com.meltevel.utils.xpsl.Pair;
import com.meltevel.utils.xpsl.PairContainer;
import com.meltevel.utils.xpsl.Root;
import com.meltevel.utils.xpsl.XpslParser;
import com.meltevel.utils.xpsl.XpslWriter;

public final class UserData
{
	/**
	 * The version for backward compatibility
	 */
	private final int COMPAT_VERSION = 1;

	/** The parser */
	private final XpslParser parser = new XpslParser();

	/**
	 * The root container
	 */
	private final Root root = new Root();

	/** The prefs object */
	private final SecurePreferences prefs = new SecurePreferences("prefs");

	/**
	 * The writer
	 */
	private final XpslWriter writer = new XpslWriter();

	/**
	 * Lists of owned items, compared by identity, so each enum constant counts once after
	 * filterRepetitiveItems has run.
	 */
	private final Array<Gun> ownedGuns = new Array<Gun>();
	private final Array<Body> ownedBodies = new Array<Body>();
	private final Array<Hat> ownedHats = new Array<Hat>();
	private final Array<Power> ownedPowers = new Array<Power>();
	/**
	 * Three equipped power slots, written and read as defaultPower1 to defaultPower3; a slot holds
	 * Power.None once its power is removed.
	 */
	private final Power[] defaultPowers = new Power[3];

	/**
	 * Every power ever added; removePower leaves it untouched, so it keeps powers the player no
	 * longer owns.
	 */
	private final Array<Power> powerHistory = new Array<Power>();

	private boolean tutorialShown;
	private boolean initialRun;
	private boolean soundsEnabled;
	private boolean musicEnabled;
	private int gold;
	private int globalVictories;
	private boolean signInToGooglePlayGames;
	private Gun defaultGun;
	private Hat defaultHat;
	private Body defaultBody;

	/**
	 * Every scalar has a fallback default here, so a fresh install reads as sounds and music on,
	 * zero gold, not tutorialShown and initialRun true.
	 */
	public UserData()
	{
		tutorialShown = this.prefs.getBoolean("tutorialShown", false);
		initialRun = this.prefs.getBoolean("initialRun", true);
		this.soundsEnabled = this.prefs.getBoolean("sounds", true);
		this.musicEnabled = this.prefs.getBoolean("music", true);
		this.gold = this.prefs.getInteger("gold", 0);
		this.globalVictories = this.prefs.getInteger("globalVictories", 0);
		this.signInToGooglePlayGames = this.prefs.getBoolean("signInToGooglePlayGames", false);

		String inventoryData = this.prefs.getString("inventory", null);
		// With no stored inventory, every item list except hats gets a starter entry; the hat
		// default is Hat.None and no hat is owned.
		if (inventoryData == null)
		{
			// No stored inventory: start with a random gun and body and the starter powers
			defaultGun = Gun.values[MathUtils.random(0, Gun.values.length - 1)];
			defaultHat = Hat.None;
			defaultBody = Body.values[MathUtils.random(0, Body.values.length - 1)];
			ownedGuns.add(defaultGun);
			ownedBodies.add(defaultBody);
			ownedPowers.add(Power.Nuke);
			ownedPowers.add(Power.HealthPotion);
			ownedPowers.add(Power.PoisonPotion);
			// The three starter powers fill both the slots and the history, so isPowerInHistory is
			// true for them from the start.
			defaultPowers[0] = ownedPowers.get(0);
			defaultPowers[1] = ownedPowers.get(1);
			defaultPowers[2] = ownedPowers.get(2);

			powerHistory.add(defaultPowers[0]);
			powerHistory.add(defaultPowers[1]);
			powerHistory.add(defaultPowers[2]);
		}
		else
		{
			// save() writes the inventory pairs at top level with no wrapper, so it is read
			// straight from root here.
			this.parser.parse(inventoryData, root);
			readInventory(root);
		}

		// A missing "bugged" key counts as true, and save() stores false, so this dedupe-and-save
		// runs on the first launch and then stops.
		if (this.prefs.getBoolean("bugged", true))
		{
			filterRepetitiveItems();
			save();
		}
	}

	public void setTutorialShown(boolean value)
	{
		this.tutorialShown = value;
	}

	public boolean isTutorialShown()
	{
		return tutorialShown;
	}

	public boolean isPowerInHistory(Power power)
	{
		return powerHistory.contains(power, true);
	}

	public void addGlobalVictory()
	{
		this.globalVictories++;
	}

	public int getGlobalVictories()
	{
		return this.globalVictories;
	}

	public void addGold(int gold)
	{
		this.gold += gold;
	}

	/**
	 * Clamps at zero: with 30 gold, removeGold(50) leaves 0, not -20.
	 */
	public void removeGold(int gold)
	{
		this.gold -= gold;
		if (this.gold < 0)
			this.gold = 0;
	}

	public void setGold(int gold)
	{
		this.gold = gold;
	}

	public boolean hasEnoughGold(int gold)
	{
		return this.gold >= gold;
	}

	public int getGold()
	{
		return gold;
	}

	public boolean isInitialRun()
	{
		return initialRun;
	}

	/**
	 * Duplicates are allowed in ownedPowers, while the history gains each power only once.
	 */
	public void addPower(Power power)
	{
		this.ownedPowers.add(power);

		if (!powerHistory.contains(power, true))
			this.powerHistory.add(power);
	}

	public void addHat(Hat hat)
	{
		this.ownedHats.add(hat);
	}

	public void addBody(Body body)
	{
		this.ownedBodies.add(body);
	}

	public void addGun(Gun gun)
	{
		this.ownedGuns.add(gun);
	}

	public boolean ownsPower(Power power)
	{
		return this.ownedPowers.contains(power, true);
	}

	public boolean ownsHat(Hat hat)
	{
		return this.ownedHats.contains(hat, true);
	}

	public boolean ownsBody(Body body)
	{
		return this.ownedBodies.contains(body, true);
	}

	public boolean ownsGun(Gun gun)
	{
		return this.ownedGuns.contains(gun, true);
	}

	/**
	 * removeValue drops only the first matching entry, then every slot that held this power is
	 * cleared to None.
	 */
	public void removePower(Power power)
	{
		this.ownedPowers.removeValue(power, true);

		for (int i = 0; i < defaultPowers.length; i++)
		{
			if (defaultPowers[i] == power)
				defaultPowers[i] = Power.None;
		}
	}

	public void setDefaultGun(Gun defaultGun)
	{
		this.defaultGun = defaultGun;
	}

	public Gun getDefaultGun()
	{
		return this.defaultGun;
	}

	public void setDefaultBody(Body defaultBody)
	{
		this.defaultBody = defaultBody;
	}

	public Body getDefaultBody()
	{
		return this.defaultBody;
	}

	public void setDefaultHat(Hat hat)
	{
		this.defaultHat = hat;
	}

	public Hat getDefaultHat()
	{
		return this.defaultHat;
	}

	/**
	 * Returns the live array, so writes by callers change the equipped slots directly.
	 */
	public Power[] getDefaultPowers()
	{
		return this.defaultPowers;
	}

	public boolean isDefaultPower(Power power)
	{
		boolean value = false;
		for (Power defaultPower : this.defaultPowers)
		{
			if (defaultPower == power)
			{
				value = true;
				break;
			}
		}
		return value;
	}

	public int getOwnedBodyCount()
	{
		return this.ownedBodies.size;
	}

	public int getOwnedHatCount()
	{
		return this.ownedHats.size;
	}

	public int getOwnedGunCount()
	{
		return this.ownedGuns.size;
	}

	public void setSoundsEnabled(boolean value)
	{
		this.soundsEnabled = value;
	}

	/**
	 * Flips the flag and returns the new value.
	 */
	public boolean toggleSoundsEnabled()
	{
		return this.soundsEnabled = !this.soundsEnabled;
	}

	public boolean isSoundsEnabled()
	{
		return this.soundsEnabled;
	}

	public void setMusicEnabled(boolean value)
	{
		this.musicEnabled = value;
	}

	public boolean toggleMusicEnabled()
	{
		return this.musicEnabled = !this.musicEnabled;
	}

	public boolean isMusicEnabled()
	{
		return this.musicEnabled;
	}

	public boolean signInToGooglePlayGames()
	{
		return this.signInToGooglePlayGames;
	}

	public void setSignInToGooglePlayGames(boolean value)
	{
		this.signInToGooglePlayGames = value;
	}

	/**
	 * Only gold, victories, tutorialShown and the inventory go into this blob; sounds, music and
	 * sign-in stay in preferences only.
	 */
	public byte[] toBytes()
	{
		writer.clear();

		// The compat pair sits beside "container" at the top level, and fromBytes reads only the
		// container.
		writer.writePair("compat", COMPAT_VERSION);
		writer.sub("container");

		writer.sub("inventory");
		writeInventory();
		writer.pop();

		writer.writePair("gold", this.gold);
		writer.writePair("globalVictories", this.globalVictories);
		writer.writePair("tutorialShown", tutorialShown);

		writer.pop();

		// Invert every bit so the data is not stored as plain text
		byte[] bytes = writer.toString().getBytes();
		// XOR with all ones is its own inverse, so fromBytes restores the text by applying the
		// same loop.
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] ^= 0b11111111;
		}

		return bytes;
	}

	/**
	 * Decodes in place, so the caller's array holds plain text afterwards and cannot be decoded
	 * again.
	 */
	public void fromBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] ^= 0b11111111;
		}

		String text = new String(bytes);

		// The shared root may still hold a previous parse, so it is reset before this one.
		root.reuse();
		this.parser.parse(text, root);

		Pair container = root.getChild("container");

		this.gold = container.getChildIntValue("gold");
		this.globalVictories = container.getChildIntValue("globalVictories");
		this.tutorialShown = container.getChildBooleanValue("tutorialShown");

		// The inventory sits one level deeper here than in save(), matching the sub("inventory")
		// in toBytes.
		readInventory(container.getChild("inventory"));

		// Imported data can repeat entries, so it is deduplicated before use.
		filterRepetitiveItems();
	}

	/**
	 * Each list is deduplicated in place and keeps the first occurrence of each item, which
	 * preserves the original order.
	 */
	private void filterRepetitiveItems()
	{
		int i;
		for (i = 0; i < ownedGuns.size; i++)
		{
			Gun gun = ownedGuns.get(i);

			for (int ii = i + 1; ii < ownedGuns.size; ii++)
			{
				Gun compare = ownedGuns.get(ii);

				if (gun == compare)
				{
					ownedGuns.removeIndex(ii);
					// Removing shifts later items left, so ii steps back to test the item that
					// moved into that slot: [A,B,A,A] becomes [A,B,A], then ii rechecks index 2
					// and the list becomes [A,B].
					ii--;
				}
			}
		}

		for (i = 0; i < ownedPowers.size; i++)
		{
			Power power = ownedPowers.get(i);

			for (int ii = i + 1; ii < ownedPowers.size; ii++)
			{
				Power compare = ownedPowers.get(ii);

				if (power == compare)
				{
					ownedPowers.removeIndex(ii);
					ii--;
				}
			}
		}

		for (i = 0; i < ownedHats.size; i++)
		{
			Hat hat = ownedHats.get(i);

			for (int ii = i + 1; ii < ownedHats.size; ii++)
			{
				Hat compare = ownedHats.get(ii);

				if (hat == compare)
				{
					ownedHats.removeIndex(ii);
					ii--;
				}
			}
		}

		for (i = 0; i < ownedBodies.size; i++)
		{
			Body body = ownedBodies.get(i);

			for (int ii = i + 1; ii < ownedBodies.size; ii++)
			{
				Body compare = ownedBodies.get(ii);

				if (body == compare)
				{
					ownedBodies.removeIndex(ii);
					ii--;
				}
			}
		}

		for (i = 0; i < powerHistory.size; i++)
		{
			Power power = powerHistory.get(i);

			for (int ii = i + 1; ii < powerHistory.size; ii++)
			{
				Power compare = powerHistory.get(ii);

				if (power == compare)
				{
					powerHistory.removeIndex(ii);
					ii--;
				}
			}
		}
	}

	/**
	 * Marks initialRun false and bugged false on every save, then flushes once at the end.
	 */
	public void save()
	{
		this.prefs.putBoolean("initialRun", false);
		this.prefs.putBoolean("sounds", this.soundsEnabled);
		this.prefs.putInteger("gold", this.gold);
		this.prefs.putInteger("globalVictories", this.globalVictories);
		this.prefs.putBoolean("signInToGooglePlayGames", this.signInToGooglePlayGames);
		this.prefs.putBoolean("music", this.musicEnabled);
		this.prefs.putBoolean("tutorialShown", this.tutorialShown);
		this.prefs.putInteger("compat", COMPAT_VERSION);
		this.prefs.putBoolean("bugged", false);

		// The writer is shared with toBytes, so leftover output is cleared before the inventory is
		// written.
		writer.clear();

		writeInventory();

		this.prefs.putString("inventory", writer.toString());
		this.prefs.flush();
	}

	/**
	 * defaultGun, defaultHat, defaultBody and each slot must be non-null, because their index is
	 * read directly.
	 */
	private void writeInventory()
	{
		writer.writePair("defaultGun", defaultGun.index);
		writer.writePair("defaultHat", defaultHat.index);
		writer.writePair("defaultBody", defaultBody.index);

		// The keys are numbered from 1, so slot 0 is written as defaultPower1, which readInventory
		// matches.
		for (int i = 0; i < defaultPowers.length; i++)
		{
			writer.writePair("defaultPower" + (i + 1), defaultPowers[i].index);
		}

		writer.sub("ownedGuns");
		for (int i = 0; i < this.ownedGuns.size; i++)
		{
			// List entries get empty names, because readInventory reads them by position with
			// getChildAt.
			writer.writePair("", this.ownedGuns.get(i).index);
		}
		writer.pop();

		writer.sub("ownedBodies");
		for (int i = 0; i < this.ownedBodies.size; i++)
		{
			writer.writePair("", this.ownedBodies.get(i).index);
		}
		writer.pop();

		writer.sub("ownedPowers");
		for (int i = 0; i < this.ownedPowers.size; i++)
		{
			writer.writePair("", this.ownedPowers.get(i).index);
		}
		writer.pop();

		writer.sub("ownedHats");
		for (int i = 0; i < this.ownedHats.size; i++)
		{
			writer.writePair("", this.ownedHats.get(i).index);
		}
		writer.pop();

		writer.sub("powerHistory");
		for (int i = 0; i < this.powerHistory.size; i++)
		{
			writer.writePair("", this.powerHistory.get(i).index);
		}
		writer.pop();
	}

	/**
	 * Restores the defaults and lists from pairs written by writeInventory, mapping each stored
	 * index back to its enum through resolve.
	 */
	private void readInventory(PairContainer container)
	{
		defaultGun = Gun.resolve(container.getChildIntValue("defaultGun"));
		defaultHat = Hat.resolve(container.getChildIntValue("defaultHat"));
		defaultBody = Body.resolve(container.getChildIntValue("defaultBody"));

		// Uses the same 1-based key numbering as writeInventory.
		for (int i = 0; i < defaultPowers.length; i++)
		{
			defaultPowers[i] = Power.resolve(container.getChildIntValue("defaultPower" + (i + 1)));
		}

		Pair ownedGuns = container.getChild("ownedGuns");
		Pair ownedBodies = container.getChild("ownedBodies");
		Pair ownedHats = container.getChild("ownedHats");
		Pair ownedPowers = container.getChild("ownedPowers");
		Pair powerHistory = container.getChild("powerHistory");

		// The lists are cleared first, so a second read replaces the inventory instead of
		// appending to it.
		this.ownedGuns.clear();
		this.ownedBodies.clear();
		this.ownedHats.clear();
		this.ownedPowers.clear();
		this.powerHistory.clear();

		// Children are read in stored order, so the list order written by save or toBytes is kept.
		for (int i = 0; i < ownedGuns.getChildCount(); i++)
		{
			this.ownedGuns.add(Gun.resolve(ownedGuns.getChildAt(i).getIntValue()));
		}

		for (int i = 0; i < ownedBodies.getChildCount(); i++)
		{
			this.ownedBodies.add(Body.resolve(ownedBodies.getChildAt(i).getIntValue()));
		}

		for (int i = 0; i < ownedHats.getChildCount(); i++)
		{
			this.ownedHats.add(Hat.resolve(ownedHats.getChildAt(i).getIntValue()));
		}

		for (int i = 0; i < ownedPowers.getChildCount(); i++)
		{
			this.ownedPowers.add(Power.resolve(ownedPowers.getChildAt(i).getIntValue()));
		}

		for (int i = 0; i < powerHistory.getChildCount(); i++)
		{
			this.powerHistory.add(Power.resolve(powerHistory.getChildAt(i).getIntValue()));
		}
	}
}
