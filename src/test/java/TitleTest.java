/*
 * Drives the game through Host's key presses and frame steps and checks the title screen's
 * behavior by sampling screen pixels and reading GameMain's mode and flags. Each test begins with
 * Host.open or Host.start, then presses keys in order, so a test's meaning depends on where the
 * title menu's cursor starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

	/**
	 * The pixel at (5, 5) has this color whenever the bare title shows, so the tests use it to
	 * tell whether a prompt or page still covers the title.
	 */
	private static final int TITLE_GROUND = 0x1E2A4A;
	/**
	 * Scroll arrows are sampled at (120, 52) for text above and (120, 238) for text below.
	 */
	private static final int ARROW = 0xC83C3C;

	@Test
	public void logoThenTitle() {
		Host.open();
		Host.frames(1);
		assertEquals(0xF4E8CB, Host.pixel(120, 125));
		Host.frames(20);
		assertEquals(GameMain.TITLE, Host.game.mode);
		assertEquals(TITLE_GROUND, Host.pixel(5, 5));
		boolean named = false;
		for (int y = 244; y < 266; y++) {
			for (int x = 70; x < 170; x++) {
				// A pixel counts as white when each channel is at least 0xC0; for example 0xF4E8CB
				// masks to 0xC0C0C0 and counts.
				named |= (Host.pixel(x, y) & 0xC0C0C0) == 0xC0C0C0;
			}
		}
		assertTrue("the item's name in white letters", named);
	}

	/**
	 * Wrapping left, from new game to exit, is the first step of the exit tests.
	 */
	@Test
	public void menuItemsWrapRight() {
		Host.start();
		Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.FIRE);
		assertEquals("six steps right is new game again", GameMain.LOADING, Host.game.mode);
	}

	@Test
	public void helpScrollsAndAboutFits() {
		Host.start();
		Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.FIRE);
		assertEquals("more text below", ARROW, Host.pixel(120, 238));
		assertNotEquals(ARROW, Host.pixel(120, 52));
		// Holding down for 150 frames reaches the end of the help text, and the extra frame passes
		// before the arrows are sampled.
		Host.hold(Host.DOWN, 150);
		Host.frames(1);
		assertEquals("more text above", ARROW, Host.pixel(120, 52));
		assertNotEquals(ARROW, Host.pixel(120, 238));
		Host.hold(Host.UP, 150);
		Host.frames(1);
		assertNotEquals(ARROW, Host.pixel(120, 52));
		Host.press(Host.CLEAR);
		assertEquals(TITLE_GROUND, Host.pixel(5, 5));
		// About is short enough that no arrow shows, even after holding down.
		Host.press(Host.RIGHT, Host.FIRE);
		Host.hold(Host.DOWN, 50);
		Host.frames(1);
		assertNotEquals(ARROW, Host.pixel(120, 52));
		assertNotEquals(ARROW, Host.pixel(120, 238));
		Host.press(Host.RIGHT_SOFT);
		assertEquals(TITLE_GROUND, Host.pixel(5, 5));
	}

	@Test
	public void continueWithoutSaveShowsNotice() {
		Host.start();
		assertFalse(GameMain.canContinue);
		Host.press(Host.RIGHT, Host.FIRE);
		assertNotEquals(TITLE_GROUND, Host.pixel(5, 5));
		Host.press(Host.FIRE, Host.CLEAR);
		assertEquals(GameMain.TITLE, Host.game.mode);
		assertEquals(TITLE_GROUND, Host.pixel(5, 5));
	}

	@Test
	public void moreGamesOpensTheUrlAndEnds() {
		Host.start();
		Host.press(Host.RIGHT, Host.RIGHT, Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		assertEquals("cancel closes the prompt", 0x1E2A4A, Host.pixel(5, 5));
		Host.press(Host.FIRE, Host.LEFT_SOFT);
		Host.frames(5);
		// Five frames after confirming, the curtain has only started, and the URL is requested
		// once it has closed.
		assertNull("not before the curtain has closed", Host.requested);
		assertEquals("the curtain comes in from the right", 0, Host.pixel(200, 5));
		Host.frames(10);
		assertEquals(Host.URL, Host.requested);
		assertFalse(GameMain.running);
		// With running false, run returns and the host is destroyed.
		Host.game.run();
		assertTrue(Host.destroyed);
	}

	@Test
	public void exitConfirmedThenCancelledEnds() {
		Host.start();
		Host.press(Host.LEFT, Host.FIRE, Host.CLEAR);
		assertTrue("cancel first only closes the prompt", GameMain.running);
		Host.press(Host.FIRE, Host.LEFT_SOFT);
		assertTrue(GameMain.quitConfirmed);
		Host.press(Host.RIGHT_SOFT);
		assertFalse(GameMain.running);
		Host.game.run();
		assertTrue(Host.destroyed);
		assertNull(Host.requested);
	}

	@Test
	public void exitConfirmedTwiceLeavesForTheUrl() {
		Host.start();
		Host.press(Host.LEFT, Host.FIRE, Host.LEFT_SOFT, Host.LEFT_SOFT);
		Host.frames(15);
		assertEquals(Host.URL, Host.requested);
		assertFalse(GameMain.running);
	}
}
