/*
 * Holds the player's persistent profile: gold, victory count, audio and sign-in flags, and the
 * inventory of owned guns, bodies, hats and powers, with the equipped defaults and a history of
 * powers ever acquired. The constructor calls load, which reads scalar settings from a preferences
 * store and then either parses a saved inventory XML string or seeds a random starting kit.
 * Changes persist only when save is called, which writes everything back and flushes. toBytes and
 * fromBytes give a separate byte form holding gold, victories, the tutorial flag and the
 * inventory, with every byte bit-inverted. Items are stored by their index and rebuilt through
 * resolve.
 */
package galrora;

import galrora.items.Body;
import galrora.items.Gun;
import galrora.items.Hat;
import galrora.items.Power;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import galmetia.SecurePreferences;

import java.io.StringWriter;

public final class UserData {

	/**
	 * Written as "compat" into both the preferences and the byte form; neither reading path checks
	 * it.
	 */
	private static final int CompatVersion = 1;
	
	private final SecurePreferences prefs;
	
	private boolean musicEnabled;
	private boolean soundsEnabled;
	private boolean tutorialShown;
	private boolean signInToGooglePlayGames;
	private int gold;
	private int globalVictories;
	
	private final Array<Gun> ownedGuns;
	private final Array<Body> ownedBodies;	
	private final Array<Hat> ownedHats;
	private final Array<Power> ownedPowers;
	/**
	 * Three equipped power slots; removePower sets a freed slot to Power.None rather than
	 * shrinking the array.
	 */
	private final Power[] defaultPowers;
	/**
	 * removePower never touches this list, so it records every power ever added; addPower keeps
	 * its entries unique.
	 */
	private final Array<Power> powerHistory;
	private Gun defaultGun;
	private Body defaultBody;
	private Hat defaultHat;
	
	/**
	 * True until the first save, because load defaults the key to true and save always writes
	 * false.
	 */
	private boolean initialRun;
	
	public UserData(){
		prefs = new SecurePreferences("prefs");		
		ownedGuns = new Array<Gun>();
		ownedBodies = new Array<Body>();
		ownedHats = new Array<Hat>();
		ownedPowers = new Array<Power>();
		defaultPowers = new Power[3];
		powerHistory = new Array<Power>();
		// load has to run last because it fills the arrays created above.
		load();
	}
	
	public void setTutorialShown(boolean value){
		this.tutorialShown = value;
	}
	
	public boolean isTutorialShown(){
		return tutorialShown;
	}
	
	public boolean isPowerInHistory(Power power){
		// The true flag makes contains compare by reference (==), not equals.
		return powerHistory.contains(power, true);
	}
	
	public void addGlobalVictory(){
		globalVictories++;
	}
	
	public int getGlobalVictories(){
		return globalVictories;
	}
	
	public void addGold(int amount){
		gold += amount;
	}
	
	public void removeGold(int amount)
	{
		// Clamps at zero: gold 30 minus 50 gives 0, not -20.
		gold -= amount;
		if (gold < 0) gold = 0;
	}
	
	public void setGold(int gold){
		this.gold = gold;
	}
	
	/**
	 * Only checks the balance; nothing is deducted here.
	 */
	public boolean hasEnoughGold(int price){
		return gold >= price;
	}
		
	public int getGold(){
		return gold;
	}
	
	public boolean isInitialRun(){
		return initialRun;
	}
	
	public void addPower(Power power){
		// ownedPowers may receive duplicates, and only filterRepetitiveItems collapses them; the
		// history is kept unique here.
		ownedPowers.add(power);
		if (!powerHistory.contains(power, true))
			powerHistory.add(power);
	}
	
	public void addHat(Hat hat){
		ownedHats.add(hat);
	}
	
	public void addBody(Body body){
		ownedBodies.add(body);
	}
	
	public void addGun(Gun gun){
		ownedGuns.add(gun);
	}
	
	public boolean ownsPower(Power power){
		return ownedPowers.contains(power, true);
	}
	
	public boolean ownsHat(Hat hat){
		return ownedHats.contains(hat, true);
	}
	
	public boolean ownsBody(Body body){
		return ownedBodies.contains(body, true);
	}
	
	public boolean ownsGun(Gun gun){
		return ownedGuns.contains(gun, true);
	}
		
	public void removePower(Power power){
		// removeValue drops only the first matching entry, while every equipped slot holding the
		// power is cleared.
		ownedPowers.removeValue(power, true);
		for (int i = 0; i < defaultPowers.length; i++){
			if (defaultPowers[i] == power)
				defaultPowers[i] = Power.None;
		}	
	}
	
	public void setDefaultGun(Gun gun){
		defaultGun = gun;
	}
	
	public Gun getDefaultGun(){
		return defaultGun;
	}
	
	public void setDefaultBody(Body body){
		this.defaultBody = body;
	}
	
	public Body getDefaultBody(){
		return defaultBody;
	}
	
	public void setDefaultHat(Hat hat){
		defaultHat = hat;
	}
	
	public Hat getDefaultHat(){
		return defaultHat;
	}
	
	/**
	 * Returns the live array, so a caller's writes change the equipped slots and are saved on the
	 * next save.
	 */
	public Power[] getDefaultPowers(){
		return defaultPowers;
	}
	
	public boolean isDefaultPower(Power power){
		
		boolean defaultPower = false;
		for (Power p : defaultPowers)
		{
			if (p == power)
			{				
				defaultPower = true;
				break;
			}								
		}
		
		return defaultPower; 
		
	}
	
	public int getOwnedBodyCount(){
		return ownedBodies.size;
	}
	
	public int getOwnedHatCount(){
		return ownedHats.size;
	}
	
	public int getOwnedGunCount(){
		return ownedGuns.size;
	}
	
	public void setSoundsEnabled(boolean value){
		soundsEnabled = value;
	}
	
	/**
	 * Returns the new state so the caller can update its display in one call.
	 */
	public boolean toggleSoundsEnabled(){
		soundsEnabled = !soundsEnabled;
		return soundsEnabled;
	}
	
	public boolean isSoundsEnabled(){
		return soundsEnabled;
	}
	
	public void setMusicEnabled(boolean value){
		musicEnabled = value;
	}
	
	public boolean toggleMusicEnabled(){
		musicEnabled = !musicEnabled;
		return musicEnabled;
	}
	
	public boolean isMusicEnabled(){
		return musicEnabled;
	}
	
	public boolean signInToGooglePlayGames(){
		return signInToGooglePlayGames;
	}
	
	public void setSignInToGooglePlayGames(boolean value){
		signInToGooglePlayGames = value;
	}
	
	public byte[] toBytes(){
		
		StringWriter str = new StringWriter();
		XmlWriter xml = new XmlWriter(str);
		// The element, attribute and pop calls nest root > container > inventory; each pop closes
		// the last opened element, so the two final pops close container and then root.
		try{
			xml.element("root");
			xml.attribute("compat", CompatVersion);
			xml.element("container");
			xml.attribute("gold", gold);
			xml.attribute("globalVictories", globalVictories);
			xml.attribute("tutorialShown", tutorialShown);
			writeInventory(xml);
			xml.pop();
			xml.pop();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// getBytes uses the platform default charset, and fromBytes decodes with new String(bytes)
		// under that same default.
		byte[] bytes = str.toString().getBytes();
		// invert every byte so the saved data is not plain text
		for (int i = 0; i < bytes.length; i++){
			// XOR with 0xffffffff flips all eight bits of each byte, so 0x3C becomes 0xC3;
			// applying it twice restores the original, which fromBytes relies on.
			bytes[i] ^= 0xffffffff; 
		}
		return bytes;
	}
	
	public void fromBytes(byte[] bytes){
		
		// Reverses the inversion in place, so the caller's array is altered.
		for (int i = 0; i < bytes.length; i++){
			bytes[i] ^= 0xffffffff; 
		}
		XmlReader reader = new XmlReader();
		// Expects the layout toBytes writes: a root with a container child carrying gold,
		// globalVictories and tutorialShown, plus an inventory child. Sounds, music and sign-in
		// settings are left unchanged.
		XmlReader.Element root = reader.parse(new String(bytes));
		XmlReader.Element container = root.getChildByName("container");
		gold = container.getIntAttribute("gold");
		globalVictories = container.getIntAttribute("globalVictories");
		tutorialShown = container.getBooleanAttribute("tutorialShown");
		readInventory(container.getChildByName("inventory"));
		// Duplicates in the imported lists are collapsed before use; nothing is saved here, so
		// save must follow for the import to persist.
		filterRepetitiveItems();
		
	}
		
	private void initialize(){
		
		// MathUtils.random(int, int) includes both ends, hence length - 1: with four guns it picks
		// an index from 0 to 3.
		defaultGun = Gun.values[MathUtils.random(0, Gun.values.length - 1)];		
		defaultHat = Hat.None;
		defaultBody = Body.values[MathUtils.random(0, Body.values.length - 1)];
				
		ownedGuns.add(defaultGun);
		ownedBodies.add(defaultBody);
		
		ownedPowers.add(Power.Nuke);
		ownedPowers.add(Power.HealthPotion);
		ownedPowers.add(Power.PoisonPotion);
		
		// Each slot takes one of the three powers just added, so every starting power is equipped
		// and also entered in the history below.
		defaultPowers[0] = ownedPowers.get(0);
		defaultPowers[1] = ownedPowers.get(1);
		defaultPowers[2] = ownedPowers.get(2);
		
		powerHistory.add(defaultPowers[0]);
		powerHistory.add(defaultPowers[1]);
		powerHistory.add(defaultPowers[2]);
		
	}
	
	private void load(){
		
		tutorialShown = prefs.getBoolean("tutorialShown", false);
		initialRun = prefs.getBoolean("initialRun", true);
		soundsEnabled = prefs.getBoolean("sounds", true);
		musicEnabled = prefs.getBoolean("music", true);
		gold = prefs.getInteger("gold", 0);
		globalVictories = prefs.getInteger("globalVictories", 0);
		signInToGooglePlayGames = prefs.getBoolean("signInToGooglePlayGames", false);
		
		// A missing inventory string triggers the starter kit. initialize only appends, so it
		// relies on the lists still being empty.
		String inventory = prefs.getString("inventory", null);		
		if (inventory == null)
			initialize();
		else{
			XmlReader inventoryReader = new XmlReader();
			XmlReader.Element inventoryRoot = inventoryReader.parse(inventory);
			readInventory(inventoryRoot);
		}
				
		// The key defaults to true and save writes false, so this deduplicate-and-save runs once
		// for a store lacking the key and is skipped afterwards.
		if (prefs.getBoolean("bugged", true)){
			filterRepetitiveItems();
			save();
		}
				
	}
	
	public void save(){
		
		prefs.putBoolean("initialRun", false);
		prefs.putBoolean("sounds", soundsEnabled);		
		prefs.putInteger("gold", gold);
		prefs.putInteger("globalVictories", globalVictories);
		prefs.putBoolean("signInToGooglePlayGames", signInToGooglePlayGames);
		prefs.putBoolean("music", musicEnabled);
		prefs.putBoolean("tutorialShown", tutorialShown);
		prefs.putInteger("compat", CompatVersion);		
		prefs.putBoolean("bugged", false);
		
		StringWriter inventory = new StringWriter();
		XmlWriter inventoryWriter = new XmlWriter(inventory);
		// The inventory is kept as a standalone XML string under its own key, separate from the
		// scalar keys.
		writeInventory(inventoryWriter);
		prefs.putString("inventory", inventory.toString());
		
		prefs.flush();
		
	}
	
	private void writeInventory(XmlWriter writer){
		
		try {
			writer.element("inventory");
			// Each item is written as its index field, and readInventory maps it back with
			// resolve, so an index must keep meaning the same item across saves.
			writer.attribute("defaultGun", defaultGun.index);
			writer.attribute("defaultHat", defaultHat.index);
			writer.attribute("defaultBody", defaultBody.index);
			
			writer.element("defaultPowers");
			// All three slots are written, including any holding Power.None.
			for (int i = 0; i < defaultPowers.length; i++){
				writer.element("defaultPower");
				writer.attribute("index", defaultPowers[i].index);
				writer.pop();
			}
			writer.pop();
			
			writer.element("ownedGuns");
			for (int i = 0; i < ownedGuns.size; i++){
				writer.element("gun");
				writer.attribute("index", ownedGuns.get(i).index);
				writer.pop();
			}
			writer.pop();
			
			writer.element("ownedBodies");
			for (int i = 0; i < ownedBodies.size; i++){
				writer.element("body");
				writer.attribute("index", ownedBodies.get(i).index);
				writer.pop();
			}
			writer.pop();
			
			writer.element("ownedPowers");
			for (int i = 0; i < ownedPowers.size; i++){
				writer.element("power");
				writer.attribute("index", ownedPowers.get(i).index);
				writer.pop();		
			}
			writer.pop();
			
			writer.element("ownedHats");
			for (int i = 0; i < ownedHats.size; i++){
				writer.element("hat");
				writer.attribute("index", ownedHats.get(i).index);
				writer.pop();		
			}
			writer.pop();
			
			writer.element("powerHistory");
			for (int i = 0; i < powerHistory.size; i++){
				writer.element("power");
				writer.attribute("index", powerHistory.get(i).index);
				writer.pop();
			}
			writer.pop();
			
			// Closes inventory only; the writer stays open, so in toBytes the outer pops continue
			// the same document.
			writer.pop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void readInventory(XmlReader.Element inventoryRoot){
		
		defaultGun = Gun.resolve(inventoryRoot.getIntAttribute("defaultGun"));
		defaultHat = Hat.resolve(inventoryRoot.getIntAttribute("defaultHat"));
		defaultBody = Body.resolve(inventoryRoot.getIntAttribute("defaultBody"));	
		
		XmlReader.Element defaultPowersElement = inventoryRoot.getChildByName("defaultPowers");
		// Slot i takes the i-th child, in the order writeInventory wrote them; a slot with no
		// matching child keeps its previous value.
		for (int i = 0; i < defaultPowersElement.getChildCount(); i++)
			defaultPowers[i] = Power.resolve(defaultPowersElement.getChild(i).getIntAttribute("index"));
		
		XmlReader.Element ownedGunsElement = inventoryRoot.getChildByName("ownedGuns");
		XmlReader.Element ownedBodiesElement = inventoryRoot.getChildByName("ownedBodies");
		XmlReader.Element ownedHatsElement = inventoryRoot.getChildByName("ownedHats");
		XmlReader.Element ownedPowersElement = inventoryRoot.getChildByName("ownedPowers");
		XmlReader.Element powerHistoryElement = inventoryRoot.getChildByName("powerHistory");
					
		// Every child element is looked up before the lists are cleared and refilled, so loading
		// replaces the lists rather than merging into them; the default slots are overwritten, not
		// cleared.
		ownedGuns.clear();
		ownedBodies.clear();
		ownedHats.clear();
		ownedPowers.clear();
		powerHistory.clear();
		
		for (int i = 0; i < ownedGunsElement.getChildCount(); i++){
			ownedGuns.add(Gun.resolve(ownedGunsElement.getChild(i).getIntAttribute("index")));
		}
		
		for (int i = 0; i < ownedBodiesElement.getChildCount(); i++){
			ownedBodies.add(Body.resolve(ownedBodiesElement.getChild(i).getIntAttribute("index")));
		}
		
		for (int i = 0; i < ownedHatsElement.getChildCount(); i++){
			ownedHats.add(Hat.resolve(ownedHatsElement.getChild(i).getIntAttribute("index")));
		}
		
		for (int i = 0; i < ownedPowersElement.getChildCount(); i++){
			ownedPowers.add(Power.resolve(ownedPowersElement.getChild(i).getIntAttribute("index")));
		}
		
		for (int i = 0; i < powerHistoryElement.getChildCount(); i++){
			powerHistory.add(Power.resolve(powerHistoryElement.getChild(i).getIntAttribute("index")));
		}		
		
	}
	
	private void filterRepetitiveItems(){
		
		// Each entry removes every later equal entry, and ii-- rewinds because removeIndex shifts
		// the rest left. For [A,B,A,A], i=0 removes index 2, ii steps back to 2, now holding A,
		// and removes it too, leaving [A,B] with first occurrences kept in order.
		for (int i = 0; i < ownedGuns.size; i++){
			Gun gun = ownedGuns.get(i);
			for (int ii = i + 1; ii < ownedGuns.size; ii++){
				Gun compare = ownedGuns.get(ii);
				if (gun == compare){
					ownedGuns.removeIndex(ii);
					ii--;
				}

			}
		}
		
		for (int i = 0; i < ownedPowers.size; i++){
			Power power = ownedPowers.get(i);
			for (int ii = i + 1; ii < ownedPowers.size; ii++){
				Power compare = ownedPowers.get(ii);
				if (power == compare){
					ownedPowers.removeIndex(ii);
					ii--;
				}

			}
		}
		
		for (int i = 0; i < ownedHats.size; i++){
			Hat hat = ownedHats.get(i);
			for (int ii = i + 1; ii < ownedHats.size; ii++){
				Hat compare = ownedHats.get(ii);
				if (hat == compare){
					ownedHats.removeIndex(ii);
					ii--;
				}

			}
		}
		
		for (int i = 0; i < ownedBodies.size; i++){
			Body body = ownedBodies.get(i);
			for (int ii = i + 1; ii < ownedBodies.size; ii++){
				Body compare = ownedBodies.get(ii);
				if (body == compare){
					ownedBodies.removeIndex(ii);
					ii--;
				}

			}
		}
				
		// The history is deduplicated the same way; the default slots and default items are not
		// checked here.
		for (int i = 0; i < powerHistory.size; i++){
			Power power = powerHistory.get(i);
			for (int ii = i + 1; ii < powerHistory.size; ii++){
				Power compare = powerHistory.get(ii);
				if (power == compare){
					powerHistory.removeIndex(ii);
					ii--;
				}

			}
		}
		
		
	}
	
}
