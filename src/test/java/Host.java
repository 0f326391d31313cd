/*
 * Runs the game headless in MicroEmulator. The static block builds a J2SE device with a no-UI
 * display and registers Host as the emulator, so the game's record store, app property and
 * platformRequest calls land here. It also snapshots the non-final statics of MenuScreen and
 * Transition. open restores those snapshots and makes a new GameMain with a blank 240 by 320
 * image. frames, press and hold then drive the game by calling tick, paint and the key methods
 * directly, and pixel reads the image back. Everything is static, so tests share one host and must
 * call open or start first.
 */
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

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

	/**
	 * Returned as More-Games-URL; platformRequest stores whatever the game asks for in requested.
	 */
	static final String URL = "http://localhost/games";
	/**
	 * Navigation and soft keys use negative codes, while number keys use Canvas's positive KEY_NUM
	 * codes.
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int CLEAR = -8;
	static final int KEY_1 = Canvas.KEY_NUM1;
	static final int KEY_3 = Canvas.KEY_NUM3;
	static final int KEY_5 = Canvas.KEY_NUM5;
	static final int KEY_7 = Canvas.KEY_NUM7;
	static final int KEY_9 = Canvas.KEY_NUM9;
	/**
	 * Both are cleared by open.
	 */
	static String requested;
	static boolean destroyed;
	static GameMain game;
	static Image screen;
	/**
	 * Static and never reset by open, so a save outlives a restart, as GameTest's
	 * savePointAndContinue relies on.
	 */
	private static RecordStoreManager records = new MemoryRecordStoreManager();
	// the first values of the statics that MenuScreen and Transition keep between screens
	private static Map<Field, Object> statics = new HashMap<Field, Object>();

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

			// The leading slash makes the name absolute on the classpath.
			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream("/" + name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		J2SEDevice device = new J2SEDevice();
		// device.xml is MicroEmulator's default device description.
		device.init(context, "org/microemu/device/default/device.xml");
		DeviceFactory.setDevice(device);
		// Registered before any GameMain exists, so the MIDlet's calls reach this Host.
		MIDletBridge.setMicroEmulator(new Host());
		Class<?>[] kept = {MenuScreen.class, Transition.class};
		for (int i = 0; i < kept.length; i++) {
			Field[] fields = kept[i].getDeclaredFields();
			for (int n = 0; n < fields.length; n++) {
				// Final fields are skipped: they never change, and Field.set cannot write a static
				// final.
				if (Modifier.isStatic(fields[n].getModifiers()) && !Modifier.isFinal(fields[n].getModifiers())) {
					fields[n].setAccessible(true);
					try {
						// Reading the field initializes its class, so the snapshot holds the
						// values the static initializers set. The copy keeps later writes into
						// arrays from reaching it.
						statics.put(fields[n], copy(fields[n].get(null)));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/**
	 * Object arrays are copied level by level and primitive arrays into a new array, so an int[][]
	 * gets fresh outer and inner arrays. Other objects, and null, are returned as they are and
	 * shared.
	 */
	private static Object copy(Object value) {
		if (value instanceof Object[]) {
			Object[] array = ((Object[]) value).clone();
			for (int i = 0; i < array.length; i++) {
				array[i] = copy(array[i]);
			}
			return array;
		}
		if (value != null && value.getClass().isArray()) {
			Object array = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
			System.arraycopy(value, 0, array, 0, Array.getLength(value));
			return array;
		}
		return value;
	}

	/**
	 * The game as the MIDlet makes it when it starts, showing its logo. The statics that the
	 * screens keep start over, as in a new run of the host; the record store stays.
	 */
	static GameMain open() {
		for (Map.Entry<Field, Object> entry : statics.entrySet()) {
			try {
				// A fresh copy on each restore leaves the snapshot itself untouched for the next
				// open.
				entry.getKey().set(null, copy(entry.getValue()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		requested = null;
		destroyed = false;
		game = new GameMain(new GameMIDlet());
		screen = Image.createImage(240, 320);
		return game;
	}

	/**
	 * The game on the title screen, after its logo.
	 */
	static GameMain start() {
		open();
		// 21 frames take the game past its logo to the title.
		frames(21);
		return game;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Painting after each tick puts the frame's new state in the screen image that pixel
			// reads.
			game.tick();
			game.paint(screen.getGraphics());
		}
	}

	/**
	 * Presses and releases each key, one frame apiece.
	 */
	static void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			// Press and release both come before the frame, so the game sees a tap shorter than a
			// frame. hold keeps a key down across n frames instead.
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
		// The mask drops alpha, so colours compare as 0xRRGGBB.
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
		// Returning false tells the MIDlet it need not exit for the request.
		return false;
	}
}
