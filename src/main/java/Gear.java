/**
 * A piece of gear for one of the three slots: 0 weapon, 1 armour, 2 accessory.
 */
public final class Gear extends Entry {

	private static final String[][] texts = {
			{"\u94c1\u5251", "\u5251\u5ba2\u4e13\u7528\uff0c\u653b\u51fb+6\u3002"},
			{"\u957f\u67aa", "\u67aa\u5c06\u4e13\u7528\uff0c\u653b\u51fb+7\u3002"},
			{"\u7fbd\u6247", "\u8c0b\u58eb\u4e13\u7528\uff0c\u653b\u51fb+4\u3002"},
			{"\u76ae\u7532", "\u8f7b\u4fbf\u7684\u62a4\u7532\uff0c\u9632\u5fa1+4\u3002"},
			{"\u94c1\u7532", "\u5251\u5ba2\u4e13\u7528\uff0c\u9632\u5fa1+8\u3002"},
			{"\u7389\u4f69", "\u653b\u51fb+1\uff0c\u9632\u5fa1+2\u3002"}
	};
	// slot, class that may wear it (-1 any), attack, defense, price
	private static final int[][] values = {
			{0, 0, 6, 0, 60},
			{0, 1, 7, 0, 70},
			{0, 2, 4, 0, 50},
			{1, -1, 0, 4, 40},
			{1, 0, 0, 8, 90},
			{2, -1, 1, 2, 80}
	};
	int slot;
	int wearer;
	int attack;
	int defense;

	public static Gear create(int id) {
		Gear gear = new Gear();
		gear.id = id;
		gear.name = texts[id][0];
		gear.description = texts[id][1];
		gear.slot = values[id][0];
		gear.wearer = values[id][1];
		gear.attack = values[id][2];
		gear.defense = values[id][3];
		gear.price = values[id][4];
		return gear;
	}
}
