import javax.microedition.lcdui.Font;

public final class Fonts {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Added to a vertical middle, gives the baseline that centres a line of the font on it.
	 */
	public static int baselineOffset = font.getBaselinePosition() - font.getHeight() / 2;
}
