import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's full-screen canvas and loop. About 15 times a second tick reads this frame's key
 * presses, runs MenuScreen.update and acts on its code, and the canvas repaints. The game's map
 * and its battle engine are not in this code: the field and the battle here are plain stand-ins
 * that let MenuScreen's screens run.
 */
public final class GameMain extends Canvas implements Runnable {

	public static boolean quitConfirmed;
	public static boolean running = true;
	public static boolean canContinue;
	public static int loadProgress;
	// the shop to list; negative for selling
	public static int selectedShop;
	// int[] per quest taken, [0] the quest id
	public static Vector questList = new Vector();
	// title at 2q, text at 2q + 1
	public static String[] questStrings = {
			"\u521d\u5165\u6c5f\u6e56", "\u53bb\u57ce\u91cc\u7684\u6742\u8d27\u94fa\u5907\u597d\u836f\u54c1\uff0c\u518d\u5230\u57ce\u5916\u8ba8\u4f10\u5c71\u8d3c\u3002",
			"\u5c71\u8d3c\u4e4b\u60a3", "\u5c71\u8d3c\u76d8\u8e1e\u57ce\u5916\u5c71\u4e2d\uff0c\u51fb\u8d25\u4ed6\u4eec\uff0c\u4e3a\u767e\u59d3\u9664\u5bb3\u3002",
			"\u4e71\u4e16\u82f1\u96c4", "\u5929\u4e0b\u5927\u4e71\uff0c\u7fa4\u96c4\u5e76\u8d77\uff0c\u53bb\u5bfb\u627e\u5fd7\u540c\u9053\u5408\u7684\u4f19\u4f34\u5427\u3002"
	};
	// the effects of a member's attack, an ability, an item and an enemy's attack
	public static Animation[] effects = {new Animation(40, 40, 0xFFFFFF, 6), new Animation(56, 56, 0xFF8000, 6),
			new Animation(32, 32, 0x00FF80, 6), new Animation(40, 40, 0xFF0000, 6)};
	public static int effectIndex;
	// what the game shows under MenuScreen's screens
	static final int LOGO = 0;
	static final int TITLE = 1;
	static final int LOADING = 2;
	static final int FIELD = 3;
	static final int BATTLE = 4;
	// the steps of a battle
	static final int COMMAND = 0;
	static final int PROMPT = 1;
	static final int EFFECT = 2;
	static final int RESULT = 3;
	static final int LEVEL_UP = 4;
	// what a battle action is; also the effect it plays
	private static final int ATTACK = 0;
	private static final int SKILL = 1;
	private static final int ITEM = 2;
	private static final int ENEMY = 3;
	// how an attack turns out
	private static final int HIT = 0;
	private static final int STRONG = 1;
	private static final int MISS = 2;
	// the key each combo marker style asks for: left, up, right
	static final int[] comboKeys = {4, 1, 8};
	private static final Character[] noGuests = new Character[0];
	private static int[] shade = new int[240 * 320];
	private final MIDlet midlet;
	int mode;
	private int ticks;
	// the screen pushed over the field or the battle, 0 when none
	int screen;
	int phase;
	// the member whose turn it is; past the members, the enemy whose turn it is
	private int actor;
	private int kind;
	private Character doer;
	private Character[] targets;
	private Character[] marked;
	private int outcome;
	int style;
	private int pickerCode;
	private boolean won;
	// set by paint when the banner, effect, result or level-up it runs has come to its end
	private boolean painted;
	private int[] portraits;
	private String[][] lines;

	public GameMain(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		running = true;
		quitConfirmed = false;
		MenuScreen.loadResources();
		MenuScreen.loadAllImages();
		canContinue = ItemData.hasSave();
	}

	public static DataInputStream openStream(String name) {
		return new DataInputStream(GameMain.class.getResourceAsStream("/" + name));
	}

	/**
	 * Draws a region of the image; an image that is not loaded draws nothing.
	 */
	public static void drawRegion(Graphics graphics, Image image, int x, int y, int width, int height, int targetX,
			int targetY, int anchor, int transform) {
		if (image != null) {
			graphics.drawRegion(image, x, y, width, height, transform, targetX, targetY, anchor);
		}
	}

	/**
	 * Washes the whole screen with the color, three quarters opaque.
	 */
	public static void drawShade(Graphics graphics, int color) {
		int argb = 0xC0000000 | color;
		if (shade[0] != argb) {
			for (int i = 0; i < shade.length; i++) {
				shade[i] = argb;
			}
		}
		graphics.drawRGB(shade, 0, 240, 0, 0, 240, 320, true);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait = 66 - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
		midlet.notifyDestroyed();
	}

	/**
	 * One frame of the game, without painting.
	 */
	void tick() {
		Input.frame();
		switch (mode) {
			case LOGO:
				if (++ticks > 20) {
					MenuScreen.loadTitleImages();
					MenuScreen.push(1);
					mode = TITLE;
				}
				break;
			case TITLE:
				// Once the curtain has closed, the game opens the page of more games and ends.
				if (Transition.started()) {
					if (Transition.finished()) {
						String url = midlet.getAppProperty("More-Games-URL");
						try {
							if (url != null) {
								midlet.platformRequest(url);
							}
						} catch (ConnectionNotFoundException e) {
						}
						running = false;
					}
					break;
				}
				switch (MenuScreen.update()) {
					case 6:
						ItemData.newGame();
						startLoading();
						break;
					case 8:
						try {
							ItemData.load();
							startLoading();
						} catch (Exception e) {
						}
						break;
					default:
						break;
				}
				break;
			case LOADING:
				if (loadProgress == 50) {
					MenuScreen.loadAllImages();
				}
				if (loadProgress < 100) {
					loadProgress += 10;
				} else {
					toField();
				}
				break;
			case FIELD:
				updateField();
				break;
			case BATTLE:
				updateBattle();
				break;
			default:
				break;
		}
	}

	private void startLoading() {
		MenuScreen.freeTitleImages();
		MenuScreen.popAll();
		loadProgress = 0;
		MenuScreen.push(3);
		mode = LOADING;
	}

	private void toField() {
		MenuScreen.popAll();
		screen = 0;
		marked = null;
		mode = FIELD;
	}

	private void toTitle() {
		MenuScreen.popAll();
		MenuScreen.loadTitleImages();
		MenuScreen.push(1);
		screen = 0;
		mode = TITLE;
	}

	private void open(int id) {
		MenuScreen.push(id);
		screen = id;
	}

	/**
	 * The map's stand-in: the soft keys open the pause and game menus; keys 1 and 3 a shop for
	 * buying and for selling, 7 the first member's skill tree, 9 a save point, and 5 or the centre
	 * key a battle.
	 */
	private void updateField() {
		if (screen == 0) {
			if (Input.pressed(4096)) {
				open(10);
			} else if (Input.pressed(8192)) {
				open(2);
			} else if (Input.pressed(16 | 32)) {
				MenuScreen.buying = Input.pressed(16);
				selectedShop = MenuScreen.buying ? 0 : -1;
				open(18);
			} else if (Input.pressed(64)) {
				open(2);
				MenuScreen.push(17);
			} else if (Input.pressed(256)) {
				try {
					ItemData.save();
					canContinue = true;
				} catch (Exception e) {
				}
			} else if (Input.pressed(16512)) {
				startBattle();
			}
			return;
		}
		int code = MenuScreen.update();
		if (screen == 10 && code == 5) {
			toTitle();
		} else if (screen == 10 && (code == 3 || code == 1) || screen == 2 && code == 3 || screen == 18 && code == 1) {
			toField();
		}
	}

	private void startBattle() {
		Party.start();
		MenuScreen.popAll();
		mode = BATTLE;
		actor = -1;
		nextTurn();
	}

	/**
	 * Ends the battle when a side has no one standing; otherwise gives the next living member the
	 * command menu, or, after the members, lets the next enemy hit a living member.
	 */
	private void nextTurn() {
		marked = null;
		Character[] members = ItemData.members();
		if (Party.enemyCount() == 0 || Party.living(members, 0).length == 0) {
			MenuScreen.popAll();
			screen = 0;
			won = Party.enemyCount() == 0;
			MenuScreen.resetResult();
			painted = false;
			phase = RESULT;
			return;
		}
		while (++actor < members.length) {
			if (members[actor].stats[3] > 0) {
				MenuScreen.setCurrentCharacter(members[actor]);
				open(5);
				phase = COMMAND;
				return;
			}
		}
		int[] order = Party.enemyOrder();
		if (actor - members.length < order.length) {
			Character[] alive = Party.living(members, 0);
			act(ENEMY, Party.enemies()[order[actor - members.length]],
					new Character[]{alive[TextUtil.random(alive.length)]});
			return;
		}
		actor = -1;
		nextTurn();
	}

	/**
	 * Starts an action: an attack first shows its combo prompt; the others play their effect
	 * with the members they help marked.
	 */
	private void act(int what, Character who, Character[] whom) {
		MenuScreen.popAll();
		screen = 0;
		kind = what;
		doer = who;
		targets = whom;
		effectIndex = what;
		painted = false;
		outcome = HIT;
		if (what == ATTACK) {
			outcome = -1;
			style = TextUtil.random(comboKeys.length);
			MenuScreen.resetBanner();
			phase = PROMPT;
		} else {
			if (what == ITEM || what == SKILL && Party.ability.getValue(2, 0) == 2) {
				marked = whom;
			}
			phase = EFFECT;
		}
	}

	private void updateBattle() {
		Character[] members = ItemData.members();
		switch (phase) {
			case COMMAND: {
				int code = MenuScreen.update();
				if (screen == 5 && code == 12) {
					act(ATTACK, members[actor], new Character[]{Party.enemies()[Party.enemyOrder()[0]]});
				} else if (screen == 5 && code >= 14 && code <= 16) {
					open(code == 14 ? 6 : code == 15 ? 7 : 13);
				} else if ((screen == 6 || screen == 7) && (code == 10 || code == 11)) {
					pickerCode = code;
				} else if ((screen == 6 || screen == 7) && code == 1) {
					// The picker has closed; 10 had chosen what to use.
					MenuScreen.pop();
					int picker = screen;
					screen = 5;
					if (pickerCode == 10 && picker == 6) {
						act(SKILL, members[actor], Party.abilityTargets(members[actor], Party.ability));
					} else if (pickerCode == 10) {
						act(ITEM, members[actor], Party.spellTargets(members[actor], Party.spell));
					}
				} else if (screen == 13 && code == 12) {
					toField();
				} else if (screen == 13 && code == 13) {
					open(5);
					MenuScreen.skipBattleMenuIntro();
				}
				break;
			}
			case PROMPT:
				// The marker's key gives a strong hit, any other key a miss, and no key a hit.
				if (outcome < 0 && Input.pressed(comboKeys[style])) {
					outcome = STRONG;
				} else if (outcome < 0 && Input.pressed(-1)) {
					outcome = MISS;
				}
				if (painted) {
					if (outcome < 0) {
						outcome = HIT;
					}
					painted = false;
					phase = EFFECT;
				}
				break;
			case EFFECT:
				if (painted) {
					apply();
					nextTurn();
				}
				break;
			case RESULT:
				if (painted && won) {
					reward();
				} else if (painted) {
					toTitle();
				}
				break;
			case LEVEL_UP:
				if (painted) {
					toField();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * An attack takes attack - defense / 2, at least 1, twice that when strong and nothing when
	 * missed. An ability costs its mana and harms the same way with its power in percent of
	 * attack, or heals its power in HP. An item is used on the first member it helps.
	 */
	private void apply() {
		switch (kind) {
			case ATTACK:
			case ENEMY:
				if (outcome != MISS) {
					hurt(targets[0], doer.attack(), outcome == STRONG ? 2 : 1);
				}
				break;
			case SKILL: {
				Ability ability = Party.ability;
				doer.stats[5] -= ability.getValue(0, 0);
				for (int i = 0; i < targets.length; i++) {
					if (ability.getValue(2, 0) == 2) {
						targets[i].stats[3] = Math.min(targets[i].stats[3] + ability.getValue(1, 0), targets[i].stats[2]);
					} else {
						hurt(targets[i], doer.attack() * ability.getValue(1, 0) / 100, 1);
					}
				}
				break;
			}
			default:
				targets[0].useSpell(Party.spell);
				break;
		}
	}

	private static void hurt(Character target, int attack, int times) {
		target.stats[3] = Math.max(0, target.stats[3] - times * Math.max(1, attack - target.defense() / 2));
	}

	/**
	 * Gives the enemies' gold, and their exp to every member. A member whose exp reaches the next
	 * level's gains levels, each with full HP and, every third level, a skill point; their cards
	 * show before the field.
	 */
	private void reward() {
		ItemData.addGold(Party.reward(5));
		Character[] members = ItemData.members();
		Vector cards = new Vector();
		for (int i = 0; i < members.length; i++) {
			int[] stats = members[i].stats;
			stats[10] += Party.reward(4);
			boolean point = false;
			if (stats[10] >= stats[11]) {
				while (stats[10] >= stats[11]) {
					stats[8]++;
					stats[11] += 100 * stats[8];
					if (stats[8] % 3 == 0) {
						stats[12]++;
						point = true;
					}
				}
				stats[3] = stats[2];
				cards.addElement(new String[]{"\u7b49\u7ea7\u63d0\u5347\uff1a" + stats[8], point ? "\u83b7\u5f97\u6280\u80fd\u70b9" : null, "" + stats[9]});
			}
		}
		if (cards.size() == 0) {
			toField();
			return;
		}
		portraits = new int[cards.size()];
		lines = new String[cards.size()][];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String[]) cards.elementAt(i);
			portraits[i] = Integer.parseInt(lines[i][2]);
		}
		MenuScreen.startLevelUp();
		painted = false;
		phase = LEVEL_UP;
	}

	protected void paint(Graphics graphics) {
		graphics.setFont(Fonts.font);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		switch (mode) {
			case LOGO:
				MenuScreen.paintLogo(graphics);
				return;
			case FIELD:
				paintField(graphics);
				break;
			case BATTLE:
				paintBattle(graphics);
				return;
			default:
				break;
		}
		MenuScreen.paint(graphics);
		// MenuScreen draws the curtain itself once quitting is confirmed; the online prompt's is
		// drawn here.
		if (Transition.started() && !quitConfirmed) {
			Transition.paint(graphics, 240, 320);
		}
	}

	/**
	 * A flat ground with the HUD and each member's HP.
	 */
	private void paintField(Graphics graphics) {
		graphics.setColor(0x4A6A3A);
		graphics.fillRect(0, 0, 240, 320);
		MenuScreen.paintFrame(graphics, MenuScreen.HUD_FRAME);
		MenuScreen.paintFrame(graphics, MenuScreen.HUD_PANEL);
		MenuScreen.paintFrame(graphics, MenuScreen.HUD_BAR);
		int[][] slots = MenuScreen.getHudSlots();
		Character[] members = ItemData.members();
		for (int i = 0; i < slots.length; i++) {
			MenuScreen.drawNumber(graphics, members[i].stats[3] + "/" + members[i].stats[2], slots[i][1], slots[i][2], 0);
		}
	}

	private void paintBattle(Graphics graphics) {
		MenuScreen.paintBattle(graphics, ItemData.members(), noGuests, marked);
		MenuScreen.paint(graphics);
		switch (phase) {
			case PROMPT: {
				MenuScreen.paintFrame(graphics, MenuScreen.BATTLE_PANEL);
				int[] spot = MenuScreen.getRect(MenuScreen.BATTLE_PANEL, 0);
				MenuScreen.drawMarker(graphics, (byte) style, spot[1] + spot[3] / 2, spot[2] + spot[4] / 2);
				painted |= MenuScreen.paintBanner(graphics, outcome == STRONG);
				break;
			}
			case EFFECT:
				if (outcome == STRONG) {
					painted |= MenuScreen.playStrongAnimation(graphics, 120, 160);
				} else if (outcome == MISS) {
					painted |= MenuScreen.playMissAnimation(graphics, 120, 160);
				} else {
					painted |= MenuScreen.playHitAnimation(graphics, 120, 160);
				}
				break;
			case RESULT:
				painted |= MenuScreen.paintResult(graphics, won);
				break;
			case LEVEL_UP:
				painted |= MenuScreen.paintLevelUp(graphics, portraits, lines);
				break;
			default:
				break;
		}
	}

	protected void keyPressed(int keyCode) {
		Input.keyDown(bits(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Input.keyUp(bits(keyCode));
	}

	/**
	 * The Input bits of a key: number keys by their digit, the soft keys and clear by the codes
	 * of the host, the rest by game action.
	 */
	private int bits(int keyCode) {
		switch (keyCode) {
			case KEY_NUM1:
				return 16;
			case KEY_NUM2:
				return 1;
			case KEY_NUM3:
				return 32;
			case KEY_NUM4:
				return 4;
			case KEY_NUM5:
				return 16384;
			case KEY_NUM6:
				return 8;
			case KEY_NUM7:
				return 64;
			case KEY_NUM8:
				return 2;
			case KEY_NUM9:
				return 256;
			case -6:
				return 4096;
			case -7:
				return 8192;
			case -8:
				return 32768;
			default:
				break;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 128;
			default:
				return 0;
		}
	}
}
