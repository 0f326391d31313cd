/**
 * A consumable item, despite the name: it restores HP or MP when used.
 */
public final class Spell extends Entry {

	private static final String[][] texts = {
			{"\u91d1\u521b\u836f", "\u6062\u590d50\u70b9\u751f\u547d\u3002"},
			{"\u6e05\u5fc3\u4e39", "\u6062\u590d30\u70b9\u6c14\u529b\u3002"}
	};
	// stat restored (3 HP, 5 MP, each capped by the stat before it), amount, price
	private static final int[][] values = {
			{3, 50, 20},
			{5, 30, 30}
	};
	int stat;
	int amount;

	public static Spell create(int id) {
		Spell spell = new Spell();
		spell.id = id;
		spell.name = texts[id][0];
		spell.description = texts[id][1];
		spell.stat = values[id][0];
		spell.amount = values[id][1];
		spell.price = values[id][2];
		return spell;
	}
}
