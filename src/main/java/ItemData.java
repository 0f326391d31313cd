/*
 * Keeps the party, its gold and its owned items and gear as static state, with the owned lists
 * holding one entry per id that carries a count. add, remove and find keep that one-entry-per-id
 * rule, and Character's equip and unequip move pieces between these lists and a member's worn
 * slots. newGame builds a fresh state. save writes everything in one fixed order into a single
 * record, and load reads that same order back after newGame has rebuilt the members. Shop goods
 * are built on demand from id tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The party, its gold and its inventory, the shops, and the save in the record store.
 */
public final class ItemData {

	private static final String[] classNames = {"\u5251\u5ba2", "\u67aa\u5c06", "\u8c0b\u58eb"};
	private static final String[] shopTitles = {"\u6742\u8d27\u94fa", "\u5175\u5668\u94fa"};
	// goods of each shop: ids below 100 are items, 100 on are gear id + 100
	private static final int[][] shopItems = {
			{0, 1, 103, 105},
			{100, 101, 102, 103, 104}
	};
	private static final String saveName = "save";
	private static Character[] members;
	private static int gold;
	// owned items and gear, one entry per id with its count
	private static Vector spells = new Vector();
	private static Vector gear = new Vector();

	public static Character[] members() {
		// The array itself, not a copy; it stays null until newGame or load has run.
		return members;
	}

	public static String className(int cls) {
		return classNames[cls];
	}

	public static int gold() {
		return gold;
	}

	public static void addGold(int amount) {
		gold += amount;
	}

	public static Spell[] spellList() {
		Spell[] list = new Spell[spells.size()];
		// The array is new, but its elements are the owned entries themselves, so changing a
		// listed entry's count changes what is owned.
		spells.copyInto(list);
		return list;
	}

	public static Gear[] gearList() {
		Gear[] list = new Gear[gear.size()];
		gear.copyInto(list);
		return list;
	}

	public static Gear[] gearForSlot(int slot) {
		Vector found = new Vector();
		for (int i = 0; i < gear.size(); i++) {
			// Returns an empty array when nothing owned fits the slot.
			if (((Gear) gear.elementAt(i)).slot == slot) {
				found.addElement(gear.elementAt(i));
			}
		}
		Gear[] list = new Gear[found.size()];
		found.copyInto(list);
		return list;
	}

	public static void addSpell(Spell spell) {
		add(spells, spell);
	}

	public static void addGear(Gear piece) {
		add(gear, piece);
	}

	public static void removeSpell(int id, int n) {
		remove(spells, id, n);
	}

	public static void removeGear(int id, int n) {
		remove(gear, id, n);
	}

	public static int spellCount(int id) {
		Entry entry = find(spells, id);
		return entry == null ? 0 : entry.count;
	}

	public static int gearCount(int id) {
		Entry entry = find(gear, id);
		return entry == null ? 0 : entry.count;
	}

	public static Entry[] shopGoods(int shop) {
		Entry[] goods = new Entry[shopItems[shop].length];
		for (int i = 0; i < goods.length; i++) {
			int id = shopItems[shop][i];
			// For example, shop 1's 103 becomes Gear.create(3), and shop 0's 0 becomes
			// Spell.create(0). The cast to Entry gives both branches of the conditional one type.
			goods[i] = id < 100 ? (Entry) Spell.create(id) : Gear.create(id - 100);
		}
		return goods;
	}

	public static String shopTitle(int shop) {
		return shopTitles[shop];
	}

	/**
	 * Adds the entry's count to the owned entry of the same id, or owns the entry itself.
	 */
	private static void add(Vector owned, Entry entry) {
		Entry same = find(owned, entry.id);
		if (same == null) {
			owned.addElement(entry);
		} else {
			// The passed entry is not kept here, only its count: owning 3 of id 0 and adding an
			// entry with count 2 leaves one entry with count 5.
			same.count += entry.count;
		}
	}

	/**
	 * An entry whose count falls to 0 leaves the list.
	 */
	private static void remove(Vector owned, int id, int n) {
		Entry entry = find(owned, id);
		// Taking more than is owned also drops the entry; an id that is not owned changes nothing.
		if (entry != null && (entry.count -= n) <= 0) {
			owned.removeElement(entry);
		}
	}

	private static Entry find(Vector owned, int id) {
		for (int i = 0; i < owned.size(); i++) {
			if (((Entry) owned.elementAt(i)).id == id) {
				return (Entry) owned.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * One member of each class, each with the class's weapon; 200 gold, three wound medicines and
	 * a calming pill, and the first quest.
	 */
	public static void newGame() {
		members = new Character[classNames.length];
		spells.removeAllElements();
		gear.removeAllElements();
		for (int i = 0; i < members.length; i++) {
			members[i] = new Character(i);
			// Starting weapons are created straight into the slot and are never in the inventory;
			// gear id i is class i's weapon.
			members[i].gear[0] = Gear.create(i);
		}
		gold = 200;
		Spell medicine = Spell.create(0);
		medicine.count = 3;
		addSpell(medicine);
		addSpell(Spell.create(1));
		GameMain.questList.removeAllElements();
		GameMain.questList.addElement(new int[]{0});
	}

	public static boolean hasSave() {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null when the suite has no record stores, which the null check
		// covers.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(saveName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes gold, items, gear, each member's stats, worn gear, skills and tree, and the quests as
	 * the one record of the save.
	 */
	public static void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// load reads these fields in exactly this order, so both methods must change together.
		out.writeInt(gold);
		writeEntries(out, spells);
		writeEntries(out, gear);
		for (int i = 0; i < members.length; i++) {
			Character member = members[i];
			for (int n = 0; n < member.stats.length; n++) {
				out.writeInt(member.stats[n]);
			}
			for (int n = 0; n < member.gear.length; n++) {
				out.writeInt(member.gear[n] == null ? -1 : member.gear[n].id);
			}
			for (int n = 0; n < member.skills.length; n++) {
				out.writeInt(member.skills[n] == null ? -1 : member.skills[n].id);
			}
			out.writeInt(member.skillTree.unlocked);
		}
		out.writeInt(GameMain.questList.size());
		for (int i = 0; i < GameMain.questList.size(); i++) {
			out.writeInt(((int[]) GameMain.questList.elementAt(i))[0]);
		}
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(saveName, true);
		// The first record added to a new store gets id 1, which is why later saves overwrite
		// record 1.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	/**
	 * Reads back what save wrote.
	 */
	public static void load() throws Exception {
		// A missing store throws here, before newGame, so a failed load leaves the current game as
		// it was.
		RecordStore store = RecordStore.openRecordStore(saveName, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// newGame builds each member with its skill tree and animation, which the record does not
		// hold. The gold, items and quests it sets are then replaced.
		newGame();
		gold = in.readInt();
		// Drops the starting items newGame added, so only the saved entries are owned.
		spells.removeAllElements();
		gear.removeAllElements();
		for (int i = in.readInt(); i > 0; i--) {
			Spell spell = Spell.create(in.readInt());
			spell.count = in.readInt();
			addSpell(spell);
		}
		for (int i = in.readInt(); i > 0; i--) {
			Gear piece = Gear.create(in.readInt());
			piece.count = in.readInt();
			addGear(piece);
		}
		for (int i = 0; i < members.length; i++) {
			Character member = members[i];
			for (int n = 0; n < member.stats.length; n++) {
				member.stats[n] = in.readInt();
			}
			for (int n = 0; n < member.gear.length; n++) {
				int id = in.readInt();
				member.gear[n] = id < 0 ? null : Gear.create(id);
			}
			for (int n = 0; n < member.skills.length; n++) {
				int id = in.readInt();
				// Skills are rebuilt from their ids, which also restores each level's name and
				// values.
				member.skills[n] = id < 0 ? null : new Ability(id);
			}
			member.skillTree.unlocked = in.readInt();
		}
		GameMain.questList.removeAllElements();
		for (int i = in.readInt(); i > 0; i--) {
			// Each quest comes back as a one-element array holding only its id.
			GameMain.questList.addElement(new int[]{in.readInt()});
		}
	}

	private static void writeEntries(DataOutputStream out, Vector owned) throws Exception {
		// The layout is the entry count, then an id and count pair for each entry.
		out.writeInt(owned.size());
		for (int i = 0; i < owned.size(); i++) {
			Entry entry = (Entry) owned.elementAt(i);
			out.writeInt(entry.id);
			out.writeInt(entry.count);
		}
	}
}
