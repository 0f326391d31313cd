/**
 * A party member or an enemy. stats: [1] speed, [2] max HP, [3] HP, [4] max MP, [5] MP, [6] base
 * attack, [7] base defense, [8] level, [9] class 0-2, [10] exp, also spent as essence, [11] exp
 * for the next level, [12] skill points; [0] is not used.
 */
public final class Character {

	// per class: speed, max HP, max MP, attack, defense
	private static final int[][] classStats = {
			{8, 120, 30, 14, 8},
			{10, 100, 40, 12, 10},
			{6, 80, 80, 8, 6}
	};
	// per class: the abilities it starts with
	private static final int[][] classSkills = {
			{0, 3},
			{5},
			{7, 9}
	};
	private static final int[] classColors = {0xC04040, 0x4060C0, 0x40A060};
	public int[] stats = new int[13];
	public byte slot;
	public SkillTree skillTree;
	Gear[] gear = new Gear[3];
	Ability[] skills = new Ability[4];
	private Animation animation;

	/**
	 * A new member of the given class at level 1, in battle slot cls.
	 */
	Character(int cls) {
		this(classStats[cls][1], classStats[cls][3], classStats[cls][4], classStats[cls][0],
				new Animation(24, 32, classColors[cls], 1));
		stats[4] = classStats[cls][2];
		stats[5] = stats[4];
		stats[8] = 1;
		stats[9] = cls;
		stats[11] = 100;
		stats[12] = 1;
		slot = (byte) cls;
		for (int i = 0; i < classSkills[cls].length; i++) {
			skills[i] = new Ability(classSkills[cls][i]);
		}
		skillTree = new SkillTree(this);
	}

	Character(int hp, int attack, int defense, int speed, Animation animation) {
		stats[1] = speed;
		stats[2] = hp;
		stats[3] = hp;
		stats[6] = attack;
		stats[7] = defense;
		this.animation = animation;
	}

	public int attack() {
		int attack = stats[6];
		for (int i = 0; i < gear.length; i++) {
			if (gear[i] != null) {
				attack += gear[i].attack;
			}
		}
		return attack;
	}

	public int defense() {
		int defense = stats[7];
		for (int i = 0; i < gear.length; i++) {
			if (gear[i] != null) {
				defense += gear[i].defense;
			}
		}
		return defense;
	}

	public boolean hasManaFor(Ability ability) {
		return stats[5] >= ability.getValue(0, 0);
	}

	/**
	 * The four skill slots themselves, null where empty, so a learned level put in stays.
	 */
	public Ability[] skillList() {
		return skills;
	}

	public Gear equipped(int slot) {
		return gear[slot];
	}

	public boolean canEquip(Gear piece) {
		return piece.wearer < 0 || piece.wearer == stats[9];
	}

	/**
	 * Takes one of the piece from the inventory and wears it; the piece worn before goes back.
	 */
	public void equip(Gear piece) {
		unequip(piece.slot);
		ItemData.removeGear(piece.id, 1);
		gear[piece.slot] = Gear.create(piece.id);
	}

	public void unequip(int slot) {
		if (gear[slot] != null) {
			ItemData.addGear(gear[slot]);
			gear[slot] = null;
		}
	}

	/**
	 * Restores the item's stat up to its maximum and uses one of it up.
	 */
	public void useSpell(Spell spell) {
		stats[spell.stat] = Math.min(stats[spell.stat] + spell.amount, stats[spell.stat - 1]);
		ItemData.removeSpell(spell.id, 1);
	}

	public Animation animation() {
		return animation;
	}
}
