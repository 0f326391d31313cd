import javax.microedition.lcdui.Graphics;

/**
 * The curtain that closes over the screen before the game leaves for the web. Until start it is
 * drawn waiting at its starting edge; after start it moves a twelfth of the width per paint.
 */
public final class Transition {

	private static boolean opening = true;
	private static boolean started;
	private static boolean finished;
	// how far the curtain has come from its starting edge
	private static int offset;

	/**
	 * opening picks the curtain frame as MenuScreen.drawCurtain reads it: true comes in from the
	 * right, false from the left.
	 */
	public static void start(boolean open) {
		opening = open;
		offset = 0;
		started = true;
		finished = false;
	}

	public static boolean started() {
		return started;
	}

	/**
	 * True once a started curtain has been painted covering the whole width.
	 */
	public static boolean finished() {
		return finished;
	}

	public static void paint(Graphics graphics, int width, int height) {
		MenuScreen.drawCurtain(graphics, opening ? width - offset : offset, opening);
		if (started) {
			if (offset >= width) {
				finished = true;
			} else {
				offset += width / 12;
			}
		}
	}
}
