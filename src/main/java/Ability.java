/**
 * A skill at one level. Each level is its own id; value 8 leads to the next one.
 */
public final class Ability {

	private static final String[][] texts = {
			{"\u6a2a\u626b1", "\u653b\u51fb\u6240\u6709\u654c\u4eba\u3002"},
			{"\u6a2a\u626b2", "\u653b\u51fb\u6240\u6709\u654c\u4eba\uff0c\u5a01\u529b\u66f4\u5927\u3002"},
			{"\u6a2a\u626b3", "\u653b\u51fb\u6240\u6709\u654c\u4eba\uff0c\u5a01\u529b\u6700\u5927\u3002"},
			{"\u91cd\u51fb1", "\u91cd\u521b\u4e00\u4e2a\u654c\u4eba\u3002"},
			{"\u91cd\u51fb2", "\u91cd\u521b\u4e00\u4e2a\u654c\u4eba\uff0c\u5a01\u529b\u66f4\u5927\u3002"},
			{"\u7a81\u523a1", "\u523a\u7a7f\u4e00\u4e2a\u654c\u4eba\u3002"},
			{"\u7a81\u523a2", "\u523a\u7a7f\u4e00\u4e2a\u654c\u4eba\uff0c\u5a01\u529b\u66f4\u5927\u3002"},
			{"\u706b\u8ba11", "\u706b\u70e7\u6240\u6709\u654c\u4eba\u3002"},
			{"\u706b\u8ba12", "\u706b\u70e7\u6240\u6709\u654c\u4eba\uff0c\u5a01\u529b\u66f4\u5927\u3002"},
			{"\u6cbb\u75971", "\u4e3a\u53d7\u4f24\u7684\u961f\u53cb\u6062\u590d\u751f\u547d\u3002"},
			{"\u6cbb\u75972", "\u4e3a\u53d7\u4f24\u7684\u961f\u53cb\u6062\u590d\u66f4\u591a\u751f\u547d\u3002"}
	};
	// 0 mana cost, 1 power (percent of attack; HP restored when healing), 2 targets (0 the first
	// enemy, 1 every enemy, 2 every hurt member), 3 to 6 unused, 7 icon, 8 id of the next level,
	// negative when maxed
	private static final short[][] values = {
			{8, 80, 1, 0, 0, 0, 0, 0, 1},
			{10, 110, 1, 0, 0, 0, 0, 0, 2},
			{12, 140, 1, 0, 0, 0, 0, 0, -1},
			{5, 150, 0, 0, 0, 0, 0, 1, 4},
			{7, 200, 0, 0, 0, 0, 0, 1, -1},
			{6, 160, 0, 0, 0, 0, 0, 2, 6},
			{8, 220, 0, 0, 0, 0, 0, 2, -1},
			{12, 120, 1, 0, 0, 0, 0, 4, 8},
			{16, 170, 1, 0, 0, 0, 0, 4, -1},
			{10, 40, 2, 0, 0, 0, 0, 5, 10},
			{14, 80, 2, 0, 0, 0, 0, 5, -1}
	};
	public final int id;
	public String name;
	public String description;

	public Ability(int id) {
		this.id = id;
		name = texts[id][0];
		description = texts[id][1];
	}

	/**
	 * index steps along a field that holds several values in a row; every field here holds one.
	 */
	public short getValue(int field, int index) {
		return values[id][field + index];
	}
}
