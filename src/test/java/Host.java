import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game as the MIDlet starts it, without a window: MicroEmulator's device drawing into
 * an image, a record store in memory, and the JAD's More-Games-URL. Frames are ticked and painted
 * by hand.
 */
final class Host implements MicroEmulator {

	static final String URL = "http://localhost/games";
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int CLEAR = -8;
	static String requested;
	static boolean destroyed;
	static GameMain game;
	static Image screen;
	private static RecordStoreManager records = new MemoryRecordStoreManager();

	static {
		final DisplayComponent display = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		EmulatorContext context = new EmulatorContext() {
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream("/" + name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		J2SEDevice device = new J2SEDevice();
		device.init(context, "org/microemu/device/default/device.xml");
		DeviceFactory.setDevice(device);
		MIDletBridge.setMicroEmulator(new Host());
	}

	/**
	 * The game as the MIDlet makes it, showing its logo.
	 */
	static GameMain open() {
		game = new GameMain(new GameMIDlet());
		screen = Image.createImage(240, 320);
		return game;
	}

	/**
	 * The game on the title screen, after its logo.
	 */
	static GameMain start() {
		open();
		frames(21);
		return game;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.tick();
			game.paint(screen.getGraphics());
		}
	}

	/**
	 * Presses and releases each key, one frame apiece.
	 */
	static void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			game.keyPressed(keyCodes[i]);
			game.keyReleased(keyCodes[i]);
			frames(1);
		}
	}

	static void hold(int keyCode, int n) {
		game.keyPressed(keyCode);
		frames(n);
		game.keyReleased(keyCode);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public RecordStoreManager getRecordStoreManager() {
		return records;
	}

	public Launcher getLauncher() {
		return null;
	}

	public String getAppProperty(String key) {
		return "More-Games-URL".equals(key) ? URL : null;
	}

	public InputStream getResourceAsStream(String name) {
		return Host.class.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context) {
		destroyed = true;
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public int checkPermission(String permission) {
		return 0;
	}

	public boolean platformRequest(String url) {
		requested = url;
		return false;
	}
}
