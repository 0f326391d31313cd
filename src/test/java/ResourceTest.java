import static org.junit.Assert.assertNotNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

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

	/**
	 * A phone's resource stream may hand over a few bytes a read or skip. The game's classes are
	 * loaded anew from a loader whose streams do that: every image still loads, and an image
	 * dropped after the others loads again behind the ones it skips.
	 */
	@Test
	public void imagesLoadFromAStreamThatComesInPieces() throws Exception {
		Host.open();
		URL classes = MenuScreen.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[]{classes}, MenuScreen.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.indexOf('.') >= 0) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 16));
					}

					public long skip(long n) throws IOException {
						return super.skip(Math.min(n, 16));
					}
				};
			}
		};
		Class<?> menu = loader.loadClass("MenuScreen");
		menu.getMethod("loadResources").invoke(null);
		menu.getMethod("loadAllImages").invoke(null);
		Field field = menu.getDeclaredField("images");
		field.setAccessible(true);
		Object[] images = (Object[]) field.get(null);
		for (int i = 0; i < images.length; i++) {
			assertNotNull("image " + i, images[i]);
		}
		images[images.length - 1] = null;
		menu.getMethod("loadAllImages").invoke(null);
		assertNotNull("the last image again", images[images.length - 1]);
	}
}
