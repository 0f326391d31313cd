/*
 * JUnit tests that play whole battles through Host. Each test starts a new game, presses KEY_5 on
 * the field to start a battle, then changes enemy and member stats directly before ticking frames
 * and pressing keys. The tests then check HP, gold, levels, the game's mode and phase, and pixel
 * colours. The helpers battle, until and fight all drive Host's single static game, so each test
 * begins with GameTest.newGame to restart it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

	// the key code for each combo marker style, as GameMain.comboKeys has their bits
	private static final int[] comboKeyCodes = {Host.LEFT, Host.UP, Host.RIGHT};

	/**
	 * A battle from the field, its enemies given the HP, at the first member's command menu.
	 */
	private static Character[] battle(int hp) {
		GameTest.newGame();
		// On the field, KEY_5 starts a battle, and Party.enemies() then holds its one to three
		// enemies.
		Host.press(Host.KEY_5);
		Character[] enemies = Party.enemies();
		for (int i = 0; i < enemies.length; i++) {
			// stats[2] is the maximum HP and stats[3] the current HP, so the enemies start full;
			// 999 keeps them alive through several hits.
			enemies[i].stats[2] = hp;
			enemies[i].stats[3] = hp;
		}
		Host.frames(5);
		return enemies;
	}

	private static void until(int phase) {
		// The loop gives up after 300 frames. The assert after it then fails the test instead of
		// letting it spin forever.
		for (int i = 0; i < 300 && Host.game.phase != phase; i++) {
			Host.frames(1);
		}
		assertEquals(phase, Host.game.phase);
	}

	/**
	 * Attacks with every member's turn, pressing no key at the prompt, until the battle ends.
	 */
	private static boolean[] fight() {
		// Indexed by Host.game.phase, so this only holds phase values 0 to 4.
		boolean[] seen = new boolean[5];
		// Stops as soon as the mode leaves BATTLE, either won or lost; 2000 frames is only a cap.
		for (int i = 0; i < 2000 && Host.game.mode == GameMain.BATTLE; i++) {
			seen[Host.game.phase] = true;
			// Only the command menu gets a key: FIRE on the first command. At the combo prompt the
			// loop just ticks, so every hit lands with no key.
			if (Host.game.phase == GameMain.COMMAND && Host.game.screen == 5) {
				Host.frames(5);
				Host.press(Host.FIRE);
			} else {
				Host.frames(1);
			}
		}
		return seen;
	}

	@Test
	public void wonBattleRewardsAndLevelsUp() {
		GameTest.newGame();
		Character[] members = ItemData.members();
		// 290 exp plus this battle's reward is expected to give two levels. At 1 HP, the full-HP
		// check below shows that levelling up refills HP.
		members[0].stats[10] = 290;
		members[0].stats[3] = 1;
		Host.press(Host.KEY_5);
		assertEquals(GameMain.BATTLE, Host.game.mode);
		assertEquals(5, Host.game.screen);
		Character[] enemies = Party.enemies();
		for (int i = 0; i < enemies.length; i++) {
			// One HP each, so every hit fells an enemy.
			enemies[i].stats[3] = 1;
		}
		// The totals are read while Party still holds this battle's enemy kinds.
		int exp = Party.reward(4);
		int gold = Party.reward(5);
		boolean[] seen = fight();
		assertTrue(seen[GameMain.RESULT] && seen[GameMain.LEVEL_UP]);
		assertEquals(GameMain.FIELD, Host.game.mode);
		// A new game starts with 200 gold, as GameTest checks.
		assertEquals(200 + gold, ItemData.gold());
		assertEquals("two levels", 3, members[0].stats[8]);
		assertEquals("a point at level 3", 2, members[0].stats[12]);
		assertEquals(600, members[0].stats[11]);
		assertEquals("full HP", members[0].stats[2], members[0].stats[3]);
		// Member 1 starts with no exp, so it holds just this reward, and it levels only if the
		// reward reaches 100.
		assertEquals(exp, members[1].stats[10]);
		assertEquals(exp >= 100 ? 2 : 1, members[1].stats[8]);
		assertEquals(1, members[1].stats[12]);
	}

	@Test
	public void lostBattleEndsAtTheTitle() {
		// Enemies at 999 HP outlast members left at 1 HP, so the battle is lost.
		battle(999);
		Character[] members = ItemData.members();
		for (int i = 0; i < members.length; i++) {
			members[i].stats[3] = 1;
		}
		assertTrue(fight()[GameMain.RESULT]);
		assertEquals(GameMain.TITLE, Host.game.mode);
		// 0x1E2A4A at the corner is the title screen's colour.
		assertEquals(0x1E2A4A, Host.pixel(5, 5));
	}

	@Test
	public void comboKeyDecidesTheHit() {
		// enemyOrder()[0] is the front enemy, the one a plain attack hits. A hit deals attack
		// minus half the defense.
		Character enemy = battle(999)[Party.enemyOrder()[0]];
		Character[] members = ItemData.members();
		int half = enemy.defense() / 2;
		Host.press(Host.FIRE);
		until(GameMain.PROMPT);
		// style picks the marker, and comboKeyCodes maps it to the right key, so this press is
		// always correct and doubles the hit.
		Host.press(comboKeyCodes[Host.game.style]);
		Host.frames(10);
		assertEquals("the banner lights up", 0xE0B040, Host.pixel(60, 166));
		until(GameMain.COMMAND);
		assertEquals("strong: twice the hit", 999 - 2 * (members[0].attack() - half), enemy.stats[3]);
		Host.frames(5);
		Host.press(Host.FIRE);
		until(GameMain.PROMPT);
		// style + 1 mod 3 is always one of the other two keys: with style 2 it is index 0, LEFT.
		// The HP below is unchanged from the first hit, so member 1's turn missed.
		Host.press(comboKeyCodes[(Host.game.style + 1) % 3]);
		Host.frames(10);
		assertEquals(0x8A8A8A, Host.pixel(60, 166));
		until(GameMain.COMMAND);
		assertEquals("a wrong key misses", 999 - 2 * (members[0].attack() - half), enemy.stats[3]);
		Host.frames(5);
		// No key at member 2's prompt gives a single plain hit.
		Host.press(Host.FIRE);
		until(GameMain.COMMAND);
		assertEquals("no key hits", 999 - 2 * (members[0].attack() - half) - (members[2].attack() - half), enemy.stats[3]);
	}

	@Test
	public void pickersWithNoticesThenAbilityAndItem() {
		Character enemy = battle(999)[Party.enemyOrder()[0]];
		Character[] members = ItemData.members();
		// No MP, so picking an ability is refused with a notice, and screen 6 stays.
		members[0].stats[5] = 0;
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals(6, Host.game.screen);
		Host.frames(3);
		Host.press(Host.FIRE);
		Host.frames(3);
		// frames(10) lets the notice pass before CLEAR returns to the commands.
		assertEquals("too little mana", 6, Host.game.screen);
		Host.frames(10);
		Host.press(Host.CLEAR);
		Host.frames(3);
		assertEquals(5, Host.game.screen);
		Host.press(Host.LEFT, Host.FIRE);
		assertEquals(7, Host.game.screen);
		Host.frames(3);
		Host.press(Host.FIRE);
		Host.frames(3);
		// Every member is at full HP, so Party.spellTargets is empty and the item picker refuses.
		assertEquals("no one to heal", 7, Host.game.screen);
		Host.frames(10);
		Host.press(Host.CLEAR);
		Host.frames(3);
		assertEquals(5, Host.game.screen);
		members[0].stats[5] = 30;
		Host.press(Host.DOWN, Host.FIRE);
		Host.frames(3);
		Host.press(Host.DOWN, Host.FIRE);
		until(GameMain.EFFECT);
		until(GameMain.COMMAND);
		assertEquals("one level of strike costs 5", 25, members[0].stats[5]);
		// The ability hits for 150 percent of attack minus half the defense: for an attack of 20
		// against defense 8, 30 minus 4 is 26.
		assertEquals(999 - (members[0].attack() * 150 / 100 - enemy.defense() / 2), enemy.stats[3]);
		members[2].stats[3] = 10;
		Host.frames(5);
		Host.press(Host.LEFT, Host.FIRE);
		Host.frames(3);
		Host.press(Host.FIRE);
		until(GameMain.EFFECT);
		Host.frames(1);
		assertEquals("the healed member is marked", 0xE0B040, Host.pixel(198, 216));
		until(GameMain.COMMAND);
		// Item 0 restores 50 HP: 10 becomes 60, and one of the three starting items is spent.
		assertEquals(60, members[2].stats[3]);
		assertEquals(2, ItemData.spellCount(0));
	}

	@Test
	public void fleeAskedTwice() {
		battle(999);
		Host.press(Host.RIGHT, Host.FIRE);
		// RIGHT then FIRE opens the flee question on screen 13, and RIGHT then FIRE there answers
		// no.
		assertEquals(13, Host.game.screen);
		Host.press(Host.RIGHT, Host.FIRE);
		assertEquals("no: back to the commands", 5, Host.game.screen);
		Host.press(Host.RIGHT, Host.FIRE);
		assertEquals("at once, without the intro", 13, Host.game.screen);
		Host.press(Host.FIRE);
		assertEquals(GameMain.FIELD, Host.game.mode);
	}
}
