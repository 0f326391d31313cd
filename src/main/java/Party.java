/**
 * The enemies of the battle under way and the acting member's choice. The members are
 * ItemData.members(), in slots 0 to 2; there are no guests.
 */
public final class Party {

	// per enemy kind: HP, attack, defense, speed, exp and gold given, color
	private static final int[][] enemyKinds = {
			{40, 14, 4, 6, 30, 20, 0x806040},
			{60, 18, 6, 8, 45, 30, 0x604080},
			{90, 22, 8, 5, 70, 50, 0x408080}
	};
	private static Character[] enemies = new Character[0];
	private static int[] kinds = new int[0];
	static Ability ability;
	static Spell spell;

	/**
	 * Sets up one to three enemies of random kinds.
	 */
	static void start() {
		enemies = new Character[1 + TextUtil.random(3)];
		kinds = new int[enemies.length];
		for (int i = 0; i < enemies.length; i++) {
			int[] kind = enemyKinds[kinds[i] = TextUtil.random(enemyKinds.length)];
			enemies[i] = new Character(kind[0], kind[1], kind[2], kind[3], new Animation(32, 32, kind[6], 2));
		}
		ability = null;
		spell = null;
	}

	/**
	 * The exp (field 4) or gold (field 5) that all the enemies give together.
	 */
	static int reward(int field) {
		int total = 0;
		for (int i = 0; i < kinds.length; i++) {
			total += enemyKinds[kinds[i]][field];
		}
		return total;
	}

	public static void selectAbility(Ability chosen) {
		ability = chosen;
	}

	public static void selectSpell(Spell chosen) {
		spell = chosen;
	}

	/**
	 * The first living enemy, every living enemy, or every living member below full HP, as the
	 * ability's value 2 says.
	 */
	public static Character[] abilityTargets(Character user, Ability chosen) {
		switch (chosen.getValue(2, 0)) {
			case 0: {
				int[] order = enemyOrder();
				return order.length == 0 ? new Character[0] : new Character[]{enemies[order[0]]};
			}
			case 1:
				return living(enemies, 0);
			default:
				return living(ItemData.members(), 3);
		}
	}

	/**
	 * Every living member whose stat that the item restores is below its maximum.
	 */
	public static Character[] spellTargets(Character user, Spell chosen) {
		return living(ItemData.members(), chosen.stat);
	}

	/**
	 * The number of living enemies.
	 */
	public static int enemyCount() {
		return enemyOrder().length;
	}

	public static Character[] enemies() {
		return enemies;
	}

	/**
	 * The indices of the living enemies in enemies(); the first is the one in front.
	 */
	public static int[] enemyOrder() {
		int[] found = new int[enemies.length];
		int n = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].stats[3] > 0) {
				found[n++] = i;
			}
		}
		int[] order = new int[n];
		System.arraycopy(found, 0, order, 0, n);
		return order;
	}

	/**
	 * The units with HP left; for stat 3 or 5, only those whose stat is below its maximum, the
	 * stat before it. Stat 0 keeps every living unit.
	 */
	static Character[] living(Character[] units, int stat) {
		int n = 0;
		Character[] found = new Character[units.length];
		for (int i = 0; i < units.length; i++) {
			if (units[i].stats[3] > 0 && (stat == 0 || units[i].stats[stat] < units[i].stats[stat - 1])) {
				found[n++] = units[i];
			}
		}
		Character[] result = new Character[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}
}
