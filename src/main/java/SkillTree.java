/**
 * A member's tree of stat bonuses, bought with essence (exp). Node i sits at rect i of the
 * class's tree map.
 */
public final class SkillTree {

	// per class, per node: neighbours left, right, up and down (negative = none), two bonuses as
	// stat and amount (stat -1 = none), essence cost
	private static final short[][][] classNodes = {
			{
					{1, 2, 3, 4, 6, 2, -1, 0, 50},
					{-1, 0, -1, -1, 2, 20, -1, 0, 80},
					{0, -1, -1, -1, 7, 2, -1, 0, 80},
					{-1, -1, -1, 0, 6, 3, 1, 1, 120},
					{-1, -1, 0, -1, 2, 30, 7, 1, 120}
			},
			{
					{1, 2, 3, 4, 1, 1, -1, 0, 50},
					{-1, 0, -1, -1, 6, 2, -1, 0, 80},
					{0, -1, -1, -1, 7, 2, -1, 0, 80},
					{-1, -1, -1, 0, 6, 3, 1, 1, 120},
					{-1, -1, 0, -1, 2, 20, 7, 2, 120}
			},
			{
					{1, 2, 3, 4, 4, 10, -1, 0, 50},
					{-1, 0, -1, -1, 6, 2, -1, 0, 80},
					{0, -1, -1, -1, 2, 20, -1, 0, 80},
					{-1, -1, -1, 0, 4, 20, 1, 1, 120},
					{-1, -1, 0, -1, 6, 3, 7, 1, 120}
			}
	};
	// names of the stats a node can raise, by stat index
	private static final String[] statNames = {"", "\u901f\u5ea6", "\u751f\u547d", "", "\u6c14\u529b", "", "\u653b\u51fb", "\u9632\u5fa1"};
	private final Character owner;
	private final short[][] nodes;
	// bit i set: node i unlocked
	int unlocked;

	SkillTree(Character owner) {
		this.owner = owner;
		nodes = classNodes[owner.stats[9]];
	}

	public int startNode() {
		return 0;
	}

	/**
	 * dir 0 left, 1 right, 2 up, 3 down; negative when there is no node that way.
	 */
	public int neighbor(int node, int dir) {
		return nodes[node][dir];
	}

	/**
	 * The start node can be unlocked first, then any locked node next to an unlocked one.
	 */
	public boolean canUnlock(int node) {
		if (isUnlocked(node)) {
			return false;
		}
		if (node == startNode()) {
			return true;
		}
		for (int dir = 0; dir < 4; dir++) {
			if (nodes[node][dir] >= 0 && isUnlocked(nodes[node][dir])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A node's value by field, as in the table; field 8 is the essence cost.
	 */
	public int cost(int node, int field) {
		return nodes[node][field];
	}

	public void unlock(int node) {
		unlocked |= 1 << node;
	}

	/**
	 * Adds the node's bonuses to the owner's stats.
	 */
	public void apply(int node) {
		for (int field = 4; field < 8; field += 2) {
			if (nodes[node][field] >= 0) {
				owner.stats[nodes[node][field]] += nodes[node][field + 1];
			}
		}
	}

	public boolean isUnlocked(int node) {
		return (unlocked & 1 << node) != 0;
	}

	public String nodeText(int node) {
		String text = "";
		for (int field = 4; field < 8; field += 2) {
			if (nodes[node][field] >= 0) {
				text += statNames[nodes[node][field]] + "+" + nodes[node][field + 1] + " ";
			}
		}
		return text + "&\u7cbe\u5143\uff1a" + nodes[node][8];
	}
}
