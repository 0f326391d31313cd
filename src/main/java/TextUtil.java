import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

	private static Random random = new Random();

	/**
	 * Direction of (dx, dy) in whole degrees, 0 pointing right and 90 down, as polarX and polarY
	 * read it. CLDC has no atan, so the degree whose unit vector lies closest is taken.
	 */
	public static int angle(int dx, int dy) {
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 360; a++) {
			double radians = Math.toRadians(a);
			double dot = dx * Math.cos(radians) + dy * Math.sin(radians);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static int polarX(int radius, int angle) {
		return (int) Math.floor(radius * Math.cos(Math.toRadians(angle)) + 0.5);
	}

	public static int polarY(int radius, int angle) {
		return (int) Math.floor(radius * Math.sin(Math.toRadians(angle)) + 0.5);
	}

	public static int distance(int dx, int dy) {
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * Draws text in lines no wider than width, starting a new line at each '&', moved down by
	 * scroll and clipped to the box. The anchor's horizontal part places each line; color -1
	 * keeps the current color. Returns the height of all the lines.
	 */
	public static int drawWrapped(Graphics graphics, String text, int scroll, int x, int y, int width, int height,
			int anchor, int color) {
		Font font = Fonts.font;
		graphics.setFont(font);
		if (color != -1) {
			graphics.setColor(color);
		}
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '&') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		int lineX = x;
		if ((anchor & Graphics.HCENTER) != 0) {
			lineX = x + width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			lineX = x + width;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, width, height);
		for (int i = 0; i < lines.size(); i++) {
			graphics.drawString((String) lines.elementAt(i), lineX, y + scroll + i * font.getHeight(),
					(anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return lines.size() * font.getHeight();
	}

	public static void drawBlock(Graphics graphics, String text, int x, int y, int width, int height) {
		drawWrapped(graphics, text, 0, x, y, width, height, Graphics.LEFT | Graphics.TOP, -1);
	}

	/**
	 * Draws the text in the outline color one pixel off in each of the four directions, then in
	 * color on top.
	 */
	public static void drawOutlined(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
		graphics.setFont(Fonts.font);
		graphics.setColor(outline);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}
}
