/**
 * One line of a shop or of the inventory: a consumable item (Spell) or a piece of gear (Gear),
 * with how many of it are meant.
 */
public abstract class Entry {

	public int id;
	public String name;
	public String description;
	public int count = 1;
	int price;

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
