/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 128 centre key, 16384 key 5, 4096 left soft
 * key, 8192 right soft key, 32768 clear key; GameMain adds 16, 32, 64 and 256 for keys 1, 3, 7 and
 * 9. A press counts in the one frame after it happened.
 */
public final class Input {

	private static int held;
	// presses since the last frame, then the presses of this frame
	private static int latched;
	private static int pressed;

	public static synchronized void keyDown(int bits) {
		held |= bits;
		latched |= bits;
	}

	public static synchronized void keyUp(int bits) {
		held &= ~bits;
	}

	/**
	 * Starts a frame: the presses since the last one become this frame's presses.
	 */
	public static synchronized void frame() {
		pressed = latched;
		latched = 0;
	}

	public static boolean pressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean held(int mask) {
		return (held & mask) != 0;
	}

	/**
	 * Ends this frame's presses early, so no later check in the frame sees them.
	 */
	public static void reset() {
		pressed = 0;
	}
}
