import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows GameMain and runs its loop on a thread of its own.
 */
public final class GameMIDlet extends MIDlet {

	private GameMain game;

	protected void startApp() {
		if (game == null) {
			game = new GameMain(this);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameMain.running = false;
	}
}
