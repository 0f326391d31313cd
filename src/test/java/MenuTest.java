/*
 * Tests for the game menu that RIGHT_SOFT opens on the field and its tabs: status, equipment,
 * items, skills and quests. They also cover the skill tree on KEY_7 and the shops on KEY_1 and
 * KEY_3. Each test starts a new game, presses keys through Host, and checks stats, inventory and
 * pixel colours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	private static final int HP_BAR = 0xC83C3C;
	/**
	 * The same colour as the HUD panel that GameTest checks.
	 */
	private static final int SELECTED_ROW = 0xD8C090;

	/**
	 * The game menu opened from the field on its tab at the given position, entered.
	 */
	private static void openTab(int position) {
		GameTest.newGame();
		Host.press(Host.RIGHT_SOFT);
		// position counts RIGHT presses from the first tab.
		for (int i = 0; i < position; i++) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
	}

	@Test
	public void tabsFollowTheCursor() {
		GameTest.newGame();
		Host.press(Host.RIGHT_SOFT);
		assertEquals(2, Host.game.screen);
		// A tab shows its contents while the cursor is on it, before it is entered.
		assertEquals("status shows the HP bar", HP_BAR, Host.pixel(100, 104));
		Host.press(Host.RIGHT);
		assertEquals("equipment shows the first slot", SELECTED_ROW, Host.pixel(100, 104));
		Host.press(Host.FIRE, Host.CLEAR);
		assertEquals("cancel in a tab keeps the menu", 2, Host.game.screen);
		Host.press(Host.CLEAR);
		assertEquals(0, Host.game.screen);
	}

	@Test
	public void statusAndEquipmentStartOnTheFirstMember() {
		GameTest.newGame();
		Character[] members = ItemData.members();
		members[1].stats[3] = members[1].stats[2] / 2;
		ItemData.addGear(Gear.create(3));
		// Enters the items tab, moves to member 1, then goes back to status, which still shows
		// member 0's full bar.
		Host.press(Host.RIGHT_SOFT, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.RIGHT, Host.CLEAR, Host.LEFT, Host.LEFT);
		// The bar starts at x 20 and is 136 wide, so x 90 is red only when HP is over half.
		assertEquals("a full HP bar", HP_BAR, Host.pixel(20 + 136 / 2 + 2, 104));
		Host.press(Host.FIRE, Host.RIGHT);
		assertEquals("half of the HP bar", HP_BAR, Host.pixel(20 + 136 / 2 - 2, 104));
		assertFalse(Host.pixel(20 + 136 / 2 + 2, 104) == HP_BAR);
		Host.press(Host.CLEAR, Host.RIGHT, Host.FIRE, Host.FIRE, Host.DOWN, Host.FIRE, Host.RIGHT, Host.FIRE);
		// Gear 3 goes to member 0 although member 1 was picked on other tabs, because equipment
		// starts on the first member.
		assertEquals(3, members[0].equipped(1).id);
		assertNull(members[1].equipped(1));
	}

	@Test
	public void itemRestoresTheMemberUnderTheCursor() {
		GameTest.newGame();
		Character[] members = ItemData.members();
		members[0].stats[3] = 30;
		members[0].stats[5] = 10;
		members[1].stats[3] = 30;
		Host.press(Host.RIGHT_SOFT, Host.FIRE, Host.RIGHT, Host.CLEAR);
		Host.press(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.FIRE, Host.FIRE);
		// Item 0 restores 50 HP: 30 becomes 80.
		assertEquals("the items tab starts on the first member", 80, members[0].stats[3]);
		assertEquals(30, members[1].stats[3]);
		assertEquals(2, ItemData.spellCount(0));
		// Twelve frames let the item's notice pass before the next keys.
		Host.frames(12);
		Host.press(Host.CLEAR, Host.RIGHT, Host.FIRE, Host.FIRE);
		assertEquals(80, members[1].stats[3]);
		Host.frames(12);
		Host.press(Host.DOWN, Host.FIRE);
		// 10 plus 30 MP would be 40, but it is capped at the maximum MP, which this member has at
		// 30.
		assertEquals("back on the first member, up to its maximum MP", 30, members[0].stats[5]);
		assertEquals("the last one leaves the list", 1, ItemData.spellList().length);
	}

	@Test
	public void learnNextLevel() {
		openTab(3);
		Character member = ItemData.members()[0];
		// Learning spends the one skill point a new member has, and the first skill's id steps
		// from 0 to 1 with its level.
		Host.press(Host.FIRE, Host.FIRE, Host.FIRE);
		assertEquals(1, member.skillList()[0].id);
		assertEquals(0, member.stats[12]);
		Host.frames(12);
		Host.press(Host.FIRE, Host.FIRE);
		assertEquals("no point left", 1, member.skillList()[0].id);
		Host.frames(12);
		// With 2 points, one more learn reaches id 2. The next is refused as maxed, so 1 point is
		// left.
		member.stats[12] = 2;
		Host.press(Host.FIRE, Host.FIRE);
		Host.frames(12);
		Host.press(Host.FIRE, Host.FIRE);
		assertEquals("maxed", 2, member.skillList()[0].id);
		assertEquals(1, member.stats[12]);
	}

	@Test
	public void questsListTheTakenQuests() {
		GameTest.newGame();
		GameMain.questList.addElement(new int[]{1});
		// LEFT from the first tab wraps to the quests tab.
		Host.press(Host.RIGHT_SOFT, Host.LEFT, Host.FIRE);
		// Rows are 28 pixels apart, with 0xE0B040 marking the selected one. 0xF4E8CB at the third
		// row is the empty background.
		assertEquals("first row selected", 0xE0B040, Host.pixel(20, 44));
		assertEquals(SELECTED_ROW, Host.pixel(20, 72));
		Host.press(Host.DOWN);
		assertEquals(SELECTED_ROW, Host.pixel(20, 44));
		assertEquals(0xE0B040, Host.pixel(20, 72));
		assertEquals("no third quest", 0xF4E8CB, Host.pixel(20, 100));
	}

	@Test
	public void skillTreeUnlocksForEssence() {
		GameTest.newGame();
		Character member = ItemData.members()[0];
		member.stats[10] = 60;
		// FIRE unlocks start node 0 for its 50 essence, leaving 10 of 60, and its bonus raises
		// stats[6] to 16.
		Host.press(Host.KEY_7, Host.FIRE);
		assertTrue(member.skillTree.isUnlocked(0));
		assertEquals(10, member.stats[10]);
		assertEquals(16, member.stats[6]);
		Host.frames(12);
		// RIGHT of node 0 is node 2, which costs 80, more than the 10 left.
		Host.press(Host.RIGHT, Host.FIRE);
		assertFalse("80 essence needed", member.skillTree.isUnlocked(2));
		assertEquals(10, member.stats[10]);
		Host.frames(12);
		Host.press(Host.CLEAR);
		assertEquals(2, Host.game.screen);
		Host.press(Host.CLEAR);
		assertEquals(0, Host.game.screen);
	}

	@Test
	public void shopBuysAndSells() {
		GameTest.newGame();
		Host.press(Host.KEY_1, Host.FIRE);
		for (int i = 0; i < 12; i++) {
			// Twelve presses ask for more than the gold allows. 200 gold at item 0's price of 20
			// caps the order at ten, so the 3 held become 13.
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		assertEquals("200 gold buys ten at 20", 0, ItemData.gold());
		assertEquals(13, ItemData.spellCount(0));
		Host.press(Host.CLEAR);
		assertEquals(0, Host.game.screen);
		Host.press(Host.KEY_3, Host.FIRE);
		for (int i = 0; i < 15; i++) {
			// Fifteen presses overshoot the 13 held, and LEFT takes one off. Twelve sell at half
			// of 20, giving 120 gold.
			Host.press(Host.RIGHT);
		}
		Host.press(Host.LEFT, Host.FIRE);
		assertEquals("twelve of 13 at half price", 120, ItemData.gold());
		assertEquals(1, ItemData.spellCount(0));
		Host.press(Host.FIRE, Host.RIGHT, Host.CLEAR, Host.CLEAR);
		assertEquals("a closed dialog sells nothing", 1, ItemData.spellCount(0));
		assertEquals(0, Host.game.screen);
	}
}
