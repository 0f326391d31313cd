/*
 * Tests for the start of a game, saving and continuing, the pause menu and class-limited gear,
 * each run on a freshly started Host. newGame is also the entry point that BattleTest and MenuTest
 * use to reach the field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {

	static final int FIELD_GROUND = 0x4A6A3A;

	/**
	 * From the title to the field; the title's first item is new game.
	 */
	static void newGame() {
		Host.start();
		Host.press(Host.FIRE);
		// Twelve frames carry the loading bar to 100, and the game reaches the field.
		Host.frames(12);
	}

	@Test
	public void newGameLoadsThenField() {
		Host.start();
		Host.press(Host.FIRE);
		assertEquals(GameMain.LOADING, Host.game.mode);
		Host.frames(5);
		// Part way through loading, the progress is strictly between 0 and 100.
		assertTrue(GameMain.loadProgress > 0 && GameMain.loadProgress < 100);
		Host.frames(7);
		assertEquals(100, GameMain.loadProgress);
		assertEquals(GameMain.FIELD, Host.game.mode);
		assertEquals(3, ItemData.members().length);
		assertEquals(200, ItemData.gold());
		// Quest 0 is already taken in a new game.
		assertEquals(0, ((int[]) GameMain.questList.elementAt(0))[0]);
		assertEquals(FIELD_GROUND, Host.pixel(120, 200));
		assertEquals("HUD panel", 0xD8C090, Host.pixel(8, 30));
	}

	@Test
	public void savePointAndContinue() throws Exception {
		newGame();
		Character member = ItemData.members()[1];
		// Each change moves away from a new game's values, so continue can only match them by
		// loading the save.
		member.stats[3] = 33;
		member.skillTree.unlock(2);
		member.unequip(0);
		ItemData.addGold(-50);
		ItemData.removeSpell(0, 2);
		GameMain.questList.addElement(new int[]{2});
		// KEY_9 on the field saves, and canContinue turns true.
		Host.press(Host.KEY_9);
		assertTrue(GameMain.canContinue);
		// Host.start builds a new GameMain but keeps the in-memory record store.
		Host.start();
		assertTrue("a save outlives a restart", GameMain.canContinue);
		// Resets the party, so the values checked below can only come from the save.
		ItemData.newGame();
		Host.press(Host.RIGHT, Host.FIRE);
		assertEquals(GameMain.LOADING, Host.game.mode);
		Host.frames(12);
		assertEquals(GameMain.FIELD, Host.game.mode);
		member = ItemData.members()[1];
		assertEquals(33, member.stats[3]);
		assertTrue(member.skillTree.isUnlocked(2));
		assertNull(member.equipped(0));
		// The unequipped piece is counted in the bag under gear id 1.
		assertEquals(1, ItemData.gearCount(1));
		// 200 minus 50 gold; 3 items minus 2 leaves 1.
		assertEquals(150, ItemData.gold());
		assertEquals(1, ItemData.spellCount(0));
		assertEquals(2, GameMain.questList.size());
		assertArrayEquals(new int[]{2}, (int[]) GameMain.questList.elementAt(1));
	}

	@Test
	public void pauseMenu() {
		newGame();
		// LEFT_SOFT opens the pause menu on screen 10, and FIRE on its first item resumes.
		Host.press(Host.LEFT_SOFT);
		assertEquals(10, Host.game.screen);
		Host.press(Host.FIRE);
		assertEquals("resume", 0, Host.game.screen);
		Host.press(Host.LEFT_SOFT, Host.CLEAR);
		assertEquals("cancel", 0, Host.game.screen);
		Host.press(Host.LEFT_SOFT, Host.DOWN, Host.FIRE);
		// The help page covers the field, so the ground colour is gone.
		assertFalse("help shows its page", Host.pixel(120, 200) == FIELD_GROUND);
		Host.press(Host.CLEAR);
		assertEquals(10, Host.game.screen);
		// The third item does not leave at once: CLEAR keeps the game. Reopening it with FIRE and
		// pressing LEFT_SOFT goes to the title.
		Host.press(Host.DOWN, Host.FIRE, Host.CLEAR);
		assertEquals("cancel keeps the game", GameMain.FIELD, Host.game.mode);
		Host.press(Host.FIRE, Host.LEFT_SOFT);
		assertEquals(GameMain.TITLE, Host.game.mode);
		assertEquals("with its images", 0x1E2A4A, Host.pixel(5, 5));
	}

	@Test
	public void gearLimitedToAClass() {
		newGame();
		Character[] members = ItemData.members();
		// Gear 0 fits member 0's class but not member 1's, while gear 3 fits member 1.
		assertFalse(members[1].canEquip(Gear.create(0)));
		assertTrue(members[0].canEquip(Gear.create(0)));
		assertTrue(members[1].canEquip(Gear.create(3)));
	}
}
