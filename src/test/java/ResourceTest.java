import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ResourceTest {

	/**
	 * The other tests paint the screens the game reaches; this one walks every member's skill tree
	 * node by node and paints the tabs that can stand on their own. A layout short of a rect that
	 * MenuScreen reads fails with an index out of bounds.
	 */
	@Test
	public void everyLayoutHoldsTheRectsItsScreenReads() {
		GameTest.newGame();
		Graphics graphics = Host.screen.getGraphics();
		Character[] members = ItemData.members();
		// left, right, right, left, up, down, down: from the start node to each of its neighbours
		int[] moves = {4, 8, 8, 4, 1, 2, 2};
		for (int i = 0; i < members.length; i++) {
			MenuScreen.popAll();
			MenuScreen.push(2);
			MenuScreen.setCurrentCharacter(members[i]);
			MenuScreen.push(17);
			for (int n = 0; n < moves.length; n++) {
				Input.keyDown(moves[n]);
				Input.keyUp(moves[n]);
				Input.frame();
				MenuScreen.update();
				MenuScreen.paint(graphics);
			}
		}
		int[] alone = {14, 15, 16, 20, 21};
		for (int i = 0; i < alone.length; i++) {
			MenuScreen.popAll();
			MenuScreen.push(2);
			MenuScreen.push(alone[i]);
			MenuScreen.paint(graphics);
		}
	}
}
