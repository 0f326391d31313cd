import javax.microedition.lcdui.Graphics;

/**
 * Placeholder art for units and battle effects, since the game's sprites are not in this code: a
 * flat box of one color. Each action has the same number of frames, and frame f draws the box f
 * pixels higher.
 */
public final class Animation {

	private final int width;
	private final int height;
	private final int color;
	private final int frames;

	public Animation(int width, int height, int color, int frames) {
		this.width = width;
		this.height = height;
		this.color = color;
		this.frames = frames;
	}

	public void draw(Graphics graphics, int action, int frame, int x, int y, boolean flip) {
		graphics.setColor(color);
		graphics.fillRect(x - width / 2, y - height / 2 - frame, width, height);
	}

	/**
	 * state: [0] frame, [1] ticks shown of it. Each frame shows for two steps; after the last frame
	 * both go back to 0.
	 */
	public void step(short action, short[] state) {
		if (++state[1] >= 2) {
			state[1] = 0;
			if (++state[0] >= frames) {
				state[0] = 0;
			}
		}
	}
}
