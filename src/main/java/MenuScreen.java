/*
 * Drives a stack of interface screens on a 240×320 display: the title menu, a tabbed party menu,
 * shop, skill tree, loading screen, pause menu and the battle command menu and pickers, plus
 * public drawing helpers for battle units, effects, results, level-up cards, banners and numbers.
 * loadResources must run first; it reads a module table and a frame table, whose ids pack group,
 * page and frame into one int, and turns placeholder modules into rectangles that place text, bars
 * and the cursor. Images are decoded lazily through loadImagesFor. push and pop manage the screen
 * stack; update handles input for the top screen and returns a code, and paint draws every stacked
 * screen from the bottom up. Much state is static and shared across methods, such as the scratch
 * rect and rects, the cursor, the message timer and the list and selector byte arrays, and paint
 * itself advances animations, scrolls text and expires pop-up messages.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	/**
	 * Decoded images indexed by a module's image number (module slot 0). The array is sized from
	 * the first short of resmap13.bin and filled lazily by loadImages, so an entry stays null
	 * until a frame using it has been loaded.
	 */
	private static Image[] images;
	/**
	 * Module table read from resmap14.bin. For a drawable module slot 0 is the image number, 1 and
	 * 2 the source x and y, 3 and 4 the width and height, and an optional slot 5 the transform. A
	 * negative slot 0 marks a placeholder, which loadResources reads as a rectangle with width in
	 * slot 4 and height in slot 5.
	 */
	private static short[][] modules;
	/**
	 * Frame table indexed [group][page][frame]; each frame is a flat run of triples (module index,
	 * dx, dy), where dx and dy place the module's center relative to the point the frame is drawn
	 * at.
	 */
	private static short[][][][] frames;
	/**
	 * Rectangles collected from placeholder modules, keyed by the decimal string of the frame's
	 * resId value. Each rectangle is {placeholder image number, left, top, width, height} in
	 * screen pixels for the frame drawn at the screen center (120,160).
	 */
	private static Hashtable layouts;
	/**
	 * Whole screen in the same five-slot rect format, so drawFrameIn with it anchors a frame at
	 * (120,160), the point that stored layout coordinates assume.
	 */
	private static int[] screenRect = {0, 0, 0, 240, 320};
	private static int previousScreen;
	private static int currentScreen;
	/**
	 * Screen ids from bottom to top with stackTop on the top entry, -1 when empty; paint draws
	 * levels 0 to stackTop in order, so later entries overlay earlier ones. The array has room for
	 * 15 entries.
	 */
	private static int[] screenStack = new int[15];
	private static int stackTop = -1;
	/**
	 * Scratch rect and layout (rects, below) reassigned by nearly every update and paint method
	 * before use, so nothing here carries a meaning from one method to the next.
	 */
	private static int[] rect = new int[5];
	private static int[][] rects;
	/**
	 * Sprite ids built by resId: group in bits 16 to 23, page in bits 8 to 15, frame in bits 0 to
	 * 7. Adding n to an id selects frame n further on in the same page, which is how animated ids
	 * such as titleEffect + effectFrame are stepped.
	 */
	private static int titleLayout = resId(0, 0, 0);
	private static int titleItems = resId(0, 2, 0);
	private static int curtainOpen = resId(0, 3, 0);
	private static int curtainClose = resId(0, 3, 1);
	private static int titleArrowLeft = resId(0, 4, 0);
	private static int titleArrowRight = resId(0, 5, 0);
	private static int titleBackground = resId(0, 6, 0);
	private static int titleEffect = resId(0, 9, 0);
	/**
	 * Labels for mainMenuIndex 0 to 5; update maps the index to an action and paint maps it to a
	 * label frame, so the order here must match both switches.
	 */
	private static String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
			"\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
	/**
	 * Selected title entry, reset to 0 by push(1) and wrapped at both ends by update.
	 */
	private static int mainMenuIndex;
	/**
	 * Overlay flags; on the title screen update serves only one overlay per call, checking the
	 * online-exit prompt first, then exit, about, help and the missing-save message. showHelp and
	 * showExitConfirm are also used by the pause screen.
	 */
	private static boolean showHelp;
	private static boolean showAbout;
	private static boolean showExitConfirm;
	private static boolean showNoSave;
	private static int titleTick;
	/**
	 * Animation counters advanced once per paint and wrapped by the frame count of their page.
	 */
	private static int effectFrame;
	private static int arrowFrame;
	private static final int textPage = resId(0, 7, 0);
	private static final int textPageUp = resId(0, 7, 1);
	private static final int textPageDown = resId(0, 7, 2);
	/**
	 * Vertical offset of the help or about text, zero or negative; drawTextPage changes it while
	 * the page is painted and the screens reset it to 0 when the page opens.
	 */
	private static int textScroll;
	private static int gameMenuLayout = resId(1, 0, 0);
	private static int skillTreeInfo = resId(1, 0, 1);
	/**
	 * A selected tab i draws frame tabIcons + i, an unselected one tabIcons + i + 6.
	 */
	private static int tabIcons = resId(1, 0, 1);
	private static int hpBarFill = resId(1, 0, 14);
	private static int mpBarFill = resId(1, 0, 15);
	private static int hpBarBack = resId(1, 0, 16);
	private static int mpBarBack = resId(1, 0, 17);
	private static int portraitBase = resId(1, 0, 13);
	private static int tabNormal = resId(1, 0, 16);
	private static int tabSelected = resId(1, 0, 17);
	private static int equipLayout = resId(1, 1, 0);
	private static int itemLayout = resId(1, 2, 0);
	private static int skillLayout = resId(1, 3, 0);
	private static int skillTreeLayout = resId(1, 4, 0);
	private static int questLayout = resId(1, 5, 0);
	private static int statusLayout = resId(1, 7, 0);
	private static int shopLayout = resId(1, 6, 0);
	private static int shopDialogLayout = resId(1, 6, 3);
	private static int pauseLayout = resId(0, 1, 0);
	private static int portraitFrame0 = resId(1, 7, 5);
	private static int portraitFrame1 = resId(1, 7, 6);
	private static int portraitFrame2 = resId(1, 7, 7);
	/**
	 * Large portrait per party position, indexed by memberSelector[0], so there is one for each of
	 * the first three positions.
	 */
	private static int[] portraitFrames = {portraitFrame0, portraitFrame1, portraitFrame2};
	private static int goldIcon = resId(1, 0, 18);
	private static int skillPointIcon = resId(1, 0, 19);
	private static final int[] tabs = {5, 1, 2, 3, 4};
	/**
	 * Selector state arrays hold index, count and orientation (see initSelector); list state
	 * arrays such as questSelector need nine bytes (see initList).
	 */
	private static byte[] tabSelector = new byte[3];
	/**
	 * Content type per tab position: 1 equipment, 2 items, 3 skills, 4 quests and 5 status, as
	 * dispatched by update, paint and push; position 0 therefore opens the status content.
	 */
	private static final byte[] tabTypes = {5, 1, 2, 3, 4};
	private static byte[] memberSelector = new byte[3];
	/**
	 * True while a tab's input moves between party members rather than through the tab's own list;
	 * each tab's update function checks it first.
	 */
	private static boolean choosingMember;
	/**
	 * True once a tab has been entered; update then forwards all input to that tab until it
	 * returns 1.
	 */
	private static boolean inTab;
	private static int[][] gameMenuRects;
	/**
	 * Center of the game menu's content panel, set by push(2). Every tab layout is shifted there
	 * with getLayoutAt, so tab content can only be opened after push(2) has set it.
	 */
	private static int panelCenterX = -1;
	private static int panelCenterY = -1;
	private static int[] panelRect;
	private static int[][] statusRects;
	private static final int statusHpBar = resId(1, 7, 1);
	private static final int statusMpBar = resId(1, 7, 2);
	private static final int statusExpBar = resId(1, 7, 3);
	private static byte[] slotSelector = new byte[3];
	private static boolean choosingGear;
	/**
	 * Gear shown in the selected slot; while choosing it is gearChoices[gearIndex], where a null
	 * entry stands for taking the piece off.
	 */
	private static Gear selectedGear;
	private static int gearIndex;
	private static int[][] equipRects;
	private static boolean showEquipped;
	private static boolean showUnequipped;
	private static final int slotNormal = resId(1, 1, 1);
	private static final int slotSelected = resId(1, 1, 2);
	private static final int slotCursor = resId(1, 1, 3);
	/**
	 * Advances on each paint while gear is being chosen; frame slotCursor + value % 5 is drawn
	 * over the slot.
	 */
	private static int slotCursorFrame;
	private static Spell selectedSpell;
	private static boolean showUsed;
	/**
	 * Name remembered for the current pop-up message.
	 */
	private static String messageName;
	private static int[][] itemRects;
	private static final int itemRow = resId(1, 2, 1);
	private static final int itemRowSelected = resId(1, 2, 2);
	private static Ability selectedAbility;
	private static int[][] skillRects;
	private static boolean confirmLearn;
	private static boolean showLearned;
	private static boolean showNoPoints;
	private static boolean showMaxLevel;
	private static final int skillRow = resId(1, 3, 1);
	private static final int skillRowSelected = resId(1, 3, 2);
	private static final int skillUpgradable = resId(1, 3, 3);
	private static final int skillMaxed = resId(1, 3, 4);
	private static boolean showOnlineExit = false;
	private static final int skillIconBase = resId(1, 13, 0);
	private static final int skillIconRow = resId(1, 13, 4);
	private static byte[] questSelector = new byte[9];
	private static String[] questTitles;
	private static String[] questTexts;
	private static int[][] questRects;
	private static final int questRow = resId(1, 5, 1);
	private static final int questRowSelected = resId(1, 5, 2);
	/**
	 * Auto-scroll offset of the quest description, lowered by 2 per paint and wrapped in
	 * paintQuests.
	 */
	private static int questScroll = 0;
	private static byte[] shopSelector = new byte[9];
	private static String[] shopNames;
	private static String[] shopPrices;
	private static String[] shopCounts;
	private static String shopHeading;
	/**
	 * Entries the shop list shows; tradeIndex indexes it while the trade dialog is open.
	 */
	private static Entry[] shopEntries;
	private static boolean tradeOpen;
	/**
	 * Units and gold total of the open trade; the total moves by the full price per unit when
	 * buying and by half the price, rounded down, when selling.
	 */
	private static int tradeAmount;
	private static int tradeTotal;
	/**
	 * Read by refreshShop to choose between the shop's goods and the owned items, so it has to be
	 * set before push(18).
	 */
	public static boolean buying;
	private static int[][] shopRects;
	private static final int shopRowFrame = resId(1, 6, 1);
	private static final int shopRowFrameSelected = resId(1, 6, 2);
	private static int tradeIndex;
	private static final int skillTreeMaps = resId(1, 4, 1);
	private static final int nodeLocked = resId(1, 4, 4);
	private static final int nodeUnlocked = resId(1, 4, 5);
	/**
	 * Map point drawn at the center of the skill-tree viewport; it follows the selected node's
	 * rect center.
	 */
	private static int treeViewX;
	private static int treeViewY;
	private static int treeMap;
	/**
	 * Selected node, used both as an index into treeRects and as the node number passed to
	 * activeTree.
	 */
	private static int treeNode;
	private static SkillTree activeTree;
	private static String treeNodeText;
	private static int[][] treeRects;
	private static boolean showNoEssence;
	private static boolean showUnlocked;
	private static final int loadingLayout = resId(4, 0, 0);
	private static final int loadingBar = resId(4, 0, 1);
	private static final int loadingAnim = resId(4, 1, 0);
	private static int loadingFrame;
	private static int loadingPercent;
	private static String loadingTip;
	private static int[][] loadingRects;
	private static String[] loadingTips = {"\u6bcf\u63d0\u5347\u4e09\u4e2a\u7b49\u7ea7\u4f1a\u83b7\u5f97\u4e00\u4e2a\u6280\u80fd\u70b9\uff0c\u7528\u6765\u63d0\u5347\u6280\u80fd\u7b49\u7ea7\u3002",
			"\u8bf7\u6ce8\u610f\u63a2\u67e5\u5730\u56fe\u7684\u6bcf\u4e2a\u89d2\u843d\uff0c\u6216\u8bb8\u4f1a\u6709\u610f\u5916\u7684\u60ca\u559c\u3002",
			"\u7b49\u7ea7\u63d0\u5347\u540e\uff0c\u4eba\u7269\u7684\u8840\u6c14\u4f1a\u5b8c\u5168\u6062\u590d\uff0c\u8bf7\u5584\u52a0\u5229\u7528\u3002"};
	public static final int HUD_FRAME = resId(3, 0, 0);
	public static final int HUD_FRAME_ALT = resId(3, 0, 1);
	public static final int HUD_PANEL = resId(3, 1, 0);
	public static final int HUD_BAR = resId(3, 2, 0);
	public static final int HUD_SLOTS = resId(3, 3, 0);
	private static int battleLayout = resId(5, 0, 0);
	private static int unitFrame = resId(5, 0, 1);
	private static int unitHpBack = resId(5, 0, 2);
	private static int unitMpBack = resId(5, 0, 3);
	private static int unitHpFill = resId(5, 0, 4);
	private static int unitMpFill = resId(5, 0, 5);
	private static int pickRow = resId(5, 3, 1);
	private static int pickRowSelected = resId(5, 3, 2);
	private static int targetFrameTick;
	/**
	 * Two-value state passed to the effect's step; the play*Animation methods report completion
	 * once both values are back at 0.
	 */
	private static short[] effectState = new short[2];
	private static int targetMarker = resId(5, 16, 0);
	private static int battleMenu = resId(5, 2, 0);
	public static final int BATTLE_PANEL = resId(5, 1, 0);
	private static int pickerLayout = resId(5, 3, 0);
	private static int commandGlow = resId(5, 7, 0);
	private static int commandButton = resId(5, 8, 0);
	private static int commandLabels = resId(5, 9, 0);
	private static int markerFirst = resId(5, 10, 0);
	private static int markerSecond = resId(5, 11, 0);
	private static int markerThird = resId(5, 12, 0);
	private static int messageBox = resId(5, 26, 0);
	private static byte[] commandSelector = new byte[3];
	/**
	 * Command code per battle menu button; update maps code 0 to 12, 3 to 15, 1 to 14 and 4 to 16,
	 * so buttons 0 to 3 return 12, 15, 14 and 16.
	 */
	private static final byte[] commands = {0, 3, 1, 4};
	/**
	 * Intro frame of the battle menu; update ignores keys until it reaches the last frame of the
	 * battleMenu page.
	 */
	private static int battleMenuFrame;
	private static int commandGlowFrame = 0;
	private static final int confirmLayout = resId(5, 5, 0);
	private static byte[] confirmSelector = new byte[3];
	private static String[] confirmOptions = {"\u662f", "\u5426"};
	private static boolean spellPickerOpening;
	private static boolean spellPickerClosing;
	private static byte[] spellSelector = new byte[9];
	private static String[] spellNames;
	private static Spell[] spells;
	private static int spellPickerFrames;
	private static final String[] pauseItems = {"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
	private static byte[] pauseSelector = new byte[3];
	/**
	 * Frame of the picker open and close animation, shared by the ability and spell pickers:
	 * opening counts down from the last frame to 0, closing counts up from 0.
	 */
	private static int pickerFrame;
	private static Character[] party;
	private static boolean abilityPickerOpening;
	private static boolean abilityPickerClosing;
	private static Character currentCharacter;
	private static Gear[] gearChoices;
	private static byte[] abilitySelector = new byte[9];
	private static String[] abilityNames;
	private static Ability[] abilities;
	private static int abilityPickerFrames;
	private static boolean showNoEnergy;
	private static boolean showNoTarget;
	private static String pickerInfo;
	/**
	 * Shared by all three marker styles, so each drawMarker call advances it once, whatever the
	 * style.
	 */
	private static int markerFrame = 0;
	private static int resultWin = resId(5, 17, 0);
	private static int resultLose = resId(5, 18, 0);
	private static int resultSequence = resId(5, 19, 0);
	private static int levelUpOpen = resId(5, 20, 0);
	private static int levelUpClose = resId(5, 21, 0);
	private static int levelUpIdle = resId(5, 22, 0);
	private static int levelUpCard = resId(5, 22, 1);
	/**
	 * Shared by paintResult and paintLevelUp and reset by resetResult and startLevelUp, so running
	 * both sequences at once would make them step the same counter.
	 */
	private static int sequenceFrame;
	private static int levelUpHold;
	private static boolean levelUpOpening;
	private static boolean levelUpClosing;
	private static final int bannerSequence = resId(5, 23, 0);
	private static final int bannerOff = resId(5, 24, 0);
	private static final int bannerOn = resId(5, 25, 0);
	private static int bannerFrame;
	/**
	 * Shared by every pop-up message: code that raises a message flag resets it to 0 and
	 * paintMessage counts it up.
	 */
	private static int messageTimer;
	private static final int logoLayout = resId(1, 12, 0);
	private static final int logoTop = resId(1, 12, 1);
	private static final int logoBottom = resId(1, 12, 2);
	private static final int digitSet0 = resId(6, 0, 0);
	private static final int digitSet1 = resId(6, 1, 0);
	private static final int digitSet2 = resId(6, 2, 0);
	private static final int digitSet3 = resId(6, 3, 0);
	private static final int digitSet4 = resId(6, 4, 0);
	private static final int digitSet5 = resId(6, 5, 0);
	private static final int digitSet6 = resId(6, 6, 0);
	/**
	 * Glyph order in each digit set: character digitChars[d] is frame d of that set's page.
	 */
	private static final char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};
	// width and height of one glyph for each digit set
	private static final int[][] digitSizes = {
			{7, 7},
			{5, 7},
			{7, 10},
			{4, 5},
			{4, 5},
			{10, 14},
			{10, 14}
	};
	private static final int borderThick = resId(7, 0, 0);
	private static final int borderThin = resId(7, 1, 0);
	// corner width, corner height, horizontal step, top/bottom edge height, side edge width, vertical step
	private static final int[][] borderMetrics = {
			{4, 4, 28, 3, 3, 22},
			{3, 3, 29, 3, 3, 13}
	};
	private static final int tileImage = resId(8, 0, 0);
	private static final int[][] tileSize = {{32, 32}};
	private static final int cursorImage = resId(9, 0, 0);
	/**
	 * Cursor position, target and per-paint step toward the target; moveCursor sets the target and
	 * step, paintCursor moves the position.
	 */
	private static int cursorX;
	private static int cursorY;
	private static int cursorTargetX;
	private static int cursorTargetY;
	private static int cursorStepX;
	private static int cursorStepY;
	private static int cursorAngle;
	/**
	 * Positions drawn as cursorImage + i, newest first; with a single entry it holds only the
	 * position of the current paint.
	 */
	private static int[][] cursorTrail = new int[1][2];

	// List state: [0] row on page, [1] page, [2] page count, [3] page size,
	// [4] rows on last page, [8] scroll offset
	private static void initList(byte[] list, int total, int pageSize, int startMark, int stepSize) {
		// Row, page and offset start at 0, so every reinitialization selects the first entry.
		list[0] = 0;
		list[8] = 0;
		list[1] = 0;
		// Page count rounds up: 7 entries with a page size of 4 give 2 pages.
		byte pages = (byte) (total / pageSize);
		if (total % pageSize != 0) {
			pages++;
		}
		list[2] = pages;
		list[3] = (byte) pageSize;
		// Rows on the last page are the remainder, except that an exact multiple keeps a full
		// page: 8 entries of 4 give 4 rows, and 0 entries give 0 pages and 0 rows.
		byte lastPage = (byte) (total % pageSize);
		if (total != 0 && total % pageSize == 0) {
			lastPage = list[3];
		}
		list[4] = lastPage;
		list[5] = -1;
		list[6] = 1;
		list[7] = 1;
	}

	/**
	 * Entry count recovered from the page fields, 0 when there are no pages; for 7 entries in
	 * pages of 4 this is 1 * 4 + 3 = 7.
	 */
	private static int listSize(byte[] list) {
		if (list[2] == 0) {
			return 0;
		}
		return (list[2] - 1) * list[3] + list[4];
	}

	/**
	 * Moves the selection one entry per key press and returns -3 for either move (even on an empty
	 * list), -1 for the 16512 mask, -2 for the 40960 mask and 0 otherwise; movement keys are
	 * checked first and win over the others in the same call. The visible window starts at page *
	 * pageSize + list[8], so moving past the bottom row slides the window by one entry instead of
	 * flipping a page.
	 */
	private static int updateList(byte[] list) {
		if (Input.pressed(2)) {
			if (list[2] > 0) {
				list[0]++;
				// Stepping past the last entry wraps to the top with the window reset.
				if (listIndex(list) > listSize(list) - 1) {
					list[0] = 0;
					list[1] = 0;
					list[8] = 0;
				} else if (list[0] > list[3] - 1) {
					list[0] = (byte) (list[3] - 1);
					list[8]++;
					if (list[8] > 0) {
						list[1]++;
						list[8] = (byte) (-list[3] + 1);
					}
				}
			}
			return -3;
		}
		if (Input.pressed(1)) {
			if (list[2] > 0) {
				list[0]--;
				// Stepping above the first entry wraps to the last. With one page the cursor goes
				// to that page's last row; otherwise it takes the bottom row and the offset makes
				// the window end on the last entry: 7 entries of 4 give page 1, row 3, offset 6 -
				// 4 - 3 = -1, window 3 to 6.
				if (listIndex(list) < 0) {
					list[1] = (byte) (list[2] - 1);
					if (list[2] == 1) {
						list[0] = (byte) ((list[1] == list[2] - 1 ? list[4] : list[3]) - 1);
						list[8] = 0;
					} else {
						list[0] = (byte) (list[3] - 1);
						list[8] = (byte) (listSize(list) - 1 - list[3] * list[1] - list[0]);
					}
				} else if (list[0] < 0) {
					list[0]++;
					list[8]--;
					if (list[8] <= -list[3]) {
						list[1]--;
						list[8] = 0;
					}
				}
			}
			return -3;
		}
		if (Input.pressed(16512)) {
			return -1;
		}
		if (Input.pressed(40960)) {
			return -2;
		}
		return 0;
	}

	/**
	 * Window start (page * pageSize + offset) plus the row; page 1, offset -3 and row 3 with page
	 * size 4 give entry 4.
	 */
	private static int listIndex(byte[] list) {
		return list[1] * list[3] + list[0] + list[8];
	}

	/**
	 * Draws one page worth of rows, starting at the first visible entry and stopping early at the
	 * end of the list. rows must hold at least pageSize rects. The row at list[0] is drawn in
	 * selectedColor over selectedFrame. Other rows use normalFrame and normalColor, where -1 skips
	 * the frame or keeps the current color. Text is centered horizontally and vertically within
	 * each row.
	 */
	private static void drawList(Graphics graphics, byte[] list, String[] labels, int[][] rows, int selectedFrame,
			int normalFrame, int selectedBack, int normalBack, int selectedColor, int normalColor, int offsetX,
			int offsetY, boolean centered) {
		// An empty list (no pages) draws nothing.
		if (list[2] <= 0) {
			return;
		}
		byte page = list[1];
		byte pageSize = list[3];
		graphics.setFont(Fonts.font);
		int index;
		// Rows are positioned by row number but labelled from the window start, the same sum
		// listIndex uses, so the highlighted row is the entry that listIndex returns.
		for (int row = 0; row < list[3] && (index = pageSize * page + list[8] + row) < listSize(list); row++) {
			if (row == list[0]) {
				if (selectedFrame != -1) {
					drawFrameIn(graphics, selectedFrame, rows[row]);
				}
				graphics.setColor(selectedColor);
			} else {
				if (normalFrame != -1) {
					drawFrameIn(graphics, normalFrame, rows[row]);
				}
				if (normalColor != -1) {
					graphics.setColor(normalColor);
				}
			}
			// Text top is the row top plus half the space left after the font height; anchor 17
			// (TOP|HCENTER) makes x the row's horizontal center.
			int y = rows[row][2] + (rows[row][4] - graphics.getFont().getHeight()) / 2;
			int x = rows[row][1] + rows[row][3] / 2;
			graphics.drawString(labels[index], x, y, 17);
		}
	}

	/**
	 * Draws the track outline over backColor, then a thumb in barColor whose height is the area
	 * height / count and whose top moves down by index * height / count. A 60-pixel track with 7
	 * entries gives an 8-pixel thumb, 25 pixels down for index 3. For count 0, only the empty track
	 * is drawn.
	 */
	private static final void drawScrollBar(Graphics graphics, int count, int index, int[] area, int backColor,
			int barColor) {
		fillRect(graphics, area, backColor);
		drawOutline(graphics, area, 0);
		if (count <= 0) {
			return;
		}
		int x = area[1];
		int y = area[2];
		if (count != 1) {
			y += index * area[4] / count;
		}
		fillArea(graphics, x, y, area[3], area[4] / count, barColor);
	}

	// Selector state: [0] index, [1] count, [2] 0 = horizontal keys, 1 = vertical keys
	private static void initSelector(byte[] selector, int count, int orientation) {
		// The index restarts at 0 on every call, so reopening a selector forgets the earlier
		// choice.
		selector[0] = 0;
		selector[1] = (byte) count;
		selector[2] = (byte) orientation;
	}

	/**
	 * Moves the index with wrap-around using the key pair chosen by the orientation and returns -3
	 * after a move; a 16512 or 40960 press then overrides that with -1 or -2, although the index
	 * has already moved. With a count of 0 only those two results and 0 can come back.
	 */
	private static int updateSelector(byte[] selector) {
		int result = 0;
		if (selector[1] > 0) {
			if (selector[2] == 0 && Input.pressed(4) || selector[2] == 1 && Input.pressed(1)) {
				// Wrap example with count 3: index 0 minus one becomes 2.
				selector[0] = --selector[0] < 0 ? (byte) (selector[1] - 1) : selector[0];
				result = -3;
			}
			if (selector[2] == 0 && Input.pressed(8) || selector[2] == 1 && Input.pressed(2)) {
				// Wrap example with count 3: index 2 plus one becomes 0.
				selector[0] = ++selector[0] > selector[1] - 1 ? 0 : selector[0];
				result = -3;
			}
		}
		if (Input.pressed(16512)) {
			result = -1;
		} else if (Input.pressed(40960)) {
			result = -2;
		}
		return result;
	}

	/**
	 * Reads the module and frame tables, sizes the image array, clears the screen stack and builds
	 * the layout table; the other methods index modules, frames or layouts, so this runs first.
	 * Read errors are caught and ignored, leaving the tables as far as they were read.
	 */
	public static void loadResources() {
		try {
			DataInputStream stream = GameMain.openStream("resmap14.bin");
			// resmap14.bin is a run of big-endian shorts: the module count, then each module's
			// length and values, then the group count, and at each nested level a count followed
			// by its entries.
			modules = new short[stream.readShort()][];
			for (int i = 0; i < modules.length; i++) {
				modules[i] = new short[stream.readShort()];
				for (int n = 0; n < modules[i].length; n++) {
					modules[i][n] = stream.readShort();
				}
			}
			frames = new short[stream.readShort()][][][];
			for (int group = 0; group < frames.length; group++) {
				frames[group] = new short[stream.readShort()][][];
				for (int page = 0; page < frames[group].length; page++) {
					frames[group][page] = new short[stream.readShort()][];
					for (int frame = 0; frame < frames[group][page].length; frame++) {
						frames[group][page][frame] = new short[stream.readShort()];
						for (int n = 0; n < frames[group][page][frame].length; n++) {
							frames[group][page][frame][n] = stream.readShort();
						}
					}
				}
			}
			stream.close();
			DataInputStream imageStream = GameMain.openStream("resmap13.bin");
			// Only the image count is read from resmap13.bin here; the image data is decoded later
			// by loadImages.
			images = new Image[imageStream.readShort()];
			imageStream.close();
		} catch (Exception e) {
		}
		currentScreen = -1;
		previousScreen = -1;
		// Every stack slot is set to -1 and there is no current or previous screen until the first
		// push.
		for (int i = screenStack.length - 1; i >= 0; i--) {
			screenStack[i] = -1;
		}
		layouts = new Hashtable();
		// modules with a negative image index are placeholders that mark layout rectangles
		Hashtable placeholders = new Hashtable();
		for (int i = 0; i < modules.length; i++) {
			if (modules[i][0] < 0) {
				placeholders.put(String.valueOf(i), modules[i]);
			}
		}
		if (placeholders.size() != 0) {
			for (int group = 0; group < frames.length; group++) {
				for (int page = 0; page < frames[group].length; page++) {
					for (int frame = 0; frame < frames[group][page].length; frame++) {
						Vector found = new Vector();
						// Triples in this frame; each triple starts with a module index, which is
						// the key looked up among the placeholders.
						int parts = frames[group][page][frame].length / 3;
						int limit = parts == 0 ? 1 : parts;
						for (int n = 0; n < limit; n++) {
							String key = String.valueOf(frames[group][page][frame][n * 3]);
							if (placeholders.containsKey(key)) {
								short[] module = (short[]) placeholders.get(key);
								short type = module[0];
								short width = module[4];
								short height = module[5];
								short x = frames[group][page][frame][n * 3 + 1];
								short y = frames[group][page][frame][n * 3 + 2];
								// Frame offsets are relative to the frame's anchor, so adding
								// (120,160) and subtracting half the size gives the top-left of
								// the rect for a frame drawn at the screen center. A 40 by 20
								// placeholder at offset (-30, 10) becomes left 70, top 160.
								found.addElement(new int[]{type, x - (width >> 1) + 120, y - (height >> 1) + 160, width, height});
							}
						}
						if (found.size() != 0) {
							int[][] layout = new int[found.size()][5];
							for (int n = 0; n < layout.length; n++) {
								layout[n] = (int[]) found.elementAt(n);
							}
							// Frames without placeholders get no entry, so getLayout returns null
							// for them.
							layouts.put(String.valueOf(group << 16 | page << 8 | frame), layout);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads every image referenced by a drawable module of any frame, since -1 matches every group
	 * and page.
	 */
	public static void loadAllImages() {
		loadImagesFor(-1, -1, -1);
	}

	/**
	 * Scans an image archive: a leading short, an entry count, then per entry a short image
	 * number, an int byte size and the encoded bytes. An entry is decoded only when it is wanted
	 * (or wanted is null) and not loaded yet; every other entry is skipped by its size, so one
	 * pass serves any subset. An error ends the scan silently and keeps the images decoded before
	 * it.
	 */
	private static void loadImages(String file, int[] wanted) {
		try {
			DataInputStream stream = GameMain.openStream(file);
			stream.readShort();
			short count = stream.readShort();
			for (int i = 0; i < count; i++) {
				short index = stream.readShort();
				int size = stream.readInt();
				boolean load = false;
				if (wanted != null) {
					for (int n = 0; n < wanted.length; n++) {
						if (wanted[n] == index) {
							load = true;
							break;
						}
					}
				} else {
					load = true;
				}
				if (load && images[index] == null) {
					byte[] data = new byte[size];
					stream.readFully(data);
					images[index] = Image.createImage(data, 0, data.length);
				} else {
					stream.skipBytes(size);
				}
			}
			stream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Collects the image numbers used by drawable modules of the matching frames, -1 matching
	 * every group or page, and loads the missing ones in one pass over resmap13.bin. Every frame
	 * of a matching page is scanned. An image used by several modules can be listed more than
	 * once, which is harmless because loadImages only tests membership.
	 */
	private static void loadImagesFor(int group, int page, int frame) {
		Vector missing = new Vector();
		for (int g = 0; g < frames.length; g++) {
			if (g == group || group == -1) {
				short[][][] pages = frames[g];
				for (int p = 0; p < pages.length; p++) {
					if (p == page || page == -1) {
						short[][] frameList = pages[p];
						for (int f = 0; f < frameList.length; f++) {
							short[] parts = frameList[f];
							for (int n = 0; n < parts.length; n += 3) {
								short module = parts[n];
								short image = modules[module][0];
								if (image >= 0 && images[image] == null) {
									missing.addElement(new int[]{image});
								}
							}
						}
					}
				}
			}
		}
		int[] ids = new int[missing.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((int[]) missing.elementAt(i))[0];
		}
		loadImages("resmap13.bin", ids);
	}

	/**
	 * Frames in the page that id names; the frame byte is masked off, so frameCount(x + 3) equals
	 * frameCount(x).
	 */
	private static int frameCount(int id) {
		return frames[id >> 16 & 0xff][id >> 8 & 0xff].length;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the layout for every later
	 * caller; null for a frame without placeholders.
	 */
	public static int[][] getLayout(int id) {
		return (int[][]) layouts.get(String.valueOf(id));
	}

	/**
	 * Returns a new copy of a layout moved so the frame's anchor sits at (x, y) instead of
	 * (120,160): a rect with left 100 placed with x = 60 gets left 40. Slot 0 of each copied rect
	 * stays 0.
	 */
	private static int[][] getLayoutAt(int id, int x, int y) {
		int[][] source = (int[][]) layouts.get(String.valueOf(id));
		int[][] moved = new int[source.length][5];
		for (int i = 0; i < moved.length; i++) {
			moved[i][1] = source[i][1] + (x - 120);
			moved[i][2] = source[i][2] + (y - 160);
			moved[i][3] = source[i][3];
			moved[i][4] = source[i][4];
		}
		return moved;
	}

	/**
	 * Draws each drawable module of frame id centered on (x + dx, y + dy), so (x, y) is the
	 * frame's anchor, not its corner. Placeholder triples are skipped by stepping past their two
	 * offsets.
	 */
	private static void drawFrame(Graphics graphics, int id, int x, int y) {
		short[] parts = frames[id >> 16 & 0xff][id >> 8 & 0xff][id & 0xff];
		int length = parts.length;
		int i = 0;
		while (i < length) {
			short moduleIndex = parts[i++];
			short[] module = modules[moduleIndex];
			if (module[0] < 0) {
				i += 2;
				continue;
			}
			short transform;
			if (module.length > 5) {
				transform = module[5];
			} else {
				transform = 0;
			}
			short dx = parts[i++];
			short dy = parts[i++];
			// Anchor 20 is TOP|LEFT, so half the module size is subtracted to center the module on
			// its offset point.
			GameMain.drawRegion(graphics, images[module[0]], module[1], module[2], module[3], module[4],
					x + dx - (module[3] >> 1), y + dy - (module[4] >> 1), 20, transform);
		}
	}

	/**
	 * Anchors the frame at the rect's center, so drawing in a rect centered on (cx, cy) lines up
	 * with the rects getLayoutAt(id, cx, cy) returns.
	 */
	private static void drawFrameIn(Graphics graphics, int id, int[] area) {
		drawFrame(graphics, id, area[1] + (area[3] >> 1), area[2] + (area[4] >> 1));
	}

	private static void drawScreen(Graphics graphics, int id) {
		drawFrameIn(graphics, id, screenRect);
	}

	/**
	 * Picks the point of the rect that matches the anchor bits before drawing: 17 (TOP|HCENTER)
	 * uses the top middle and 40 (BOTTOM|RIGHT) the bottom-right corner. For 65 (BASELINE|HCENTER)
	 * the baseline is the rect's middle plus Fonts.baselineOffset. Anchors outside the switch draw
	 * at (0,0), and null text draws nothing.
	 */
	private static void drawAnchored(Graphics graphics, String text, int[] area, int anchor) {
		if (text != null) {
			int[] point = new int[2];
			switch (anchor) {
				case 3:
					point[0] = area[1] + (area[3] >> 1);
					point[1] = area[2] + (area[4] >> 1);
					break;
				case 6:
					point[0] = area[1];
					point[1] = area[2] + (area[4] >> 1);
					break;
				case 10:
					point[0] = area[1] + area[3];
					point[1] = area[2] + (area[4] >> 1);
					break;
				case 17:
					point[0] = area[1] + (area[3] >> 1);
					point[1] = area[2];
					break;
				case 20:
					point[0] = area[1];
					point[1] = area[2];
					break;
				case 24:
					point[0] = area[1] + area[3];
					point[1] = area[2];
					break;
				case 33:
					point[0] = area[1] + (area[3] >> 1);
					point[1] = area[2] + area[4];
					break;
				case 36:
					point[0] = area[1];
					point[1] = area[2] + area[4];
					break;
				case 40:
					point[0] = area[1] + area[3];
					point[1] = area[2] + area[4];
					break;
				case 65:
					point[0] = area[1] + (area[3] >> 1);
					point[1] = area[2] + (area[4] >> 1) + Fonts.baselineOffset;
					break;
				default:
					break;
			}
			graphics.drawString(text, point[0], point[1], anchor);
		}
	}

	/**
	 * Delegates to TextUtil.drawWrapped with -1 as its last argument; drawTextPage and paintQuests
	 * treat the returned int as the height of the laid-out text.
	 */
	public static int drawText(Graphics graphics, String text, int scroll, int x, int y, int width, int height,
			int anchor) {
		return TextUtil.drawWrapped(graphics, text, scroll, x, y, width, height, anchor, -1);
	}

	private static int drawTextIn(Graphics graphics, String text, int scroll, int[] area, int anchor) {
		return drawText(graphics, text, scroll, area[1], area[2], area[3], area[4], anchor);
	}

	/**
	 * Same as drawTextIn, but passes a color to TextUtil.drawWrapped instead of -1.
	 */
	private static int drawTextBox(Graphics graphics, String text, int scroll, int[] area, int anchor, int color) {
		return TextUtil.drawWrapped(graphics, text, scroll, area[1], area[2], area[3], area[4], anchor, color);
	}

	/**
	 * Handles input for the current, top screen only and returns a code to the caller: 0 where
	 * nothing leaves the screen, other values as listed per case, and -1 for screens not handled
	 * here. Most branches call Input.reset after reacting to a press.
	 */
	public static int update() {
		int next;
		switch (currentScreen) {
			case 0:
				next = 0;
				break;
			case 1: {
				// The online-exit prompt comes first: the 4096 mask starts Transition, 8192 closes
				// the prompt, and nothing else on the title screen reacts while it is up.
				if (showOnlineExit) {
					if (Input.pressed(4096)) {
						Input.reset();
						Transition.start(true);
					}
					if (Input.pressed(8192)) {
						Input.reset();
						showOnlineExit = false;
					}
					return 0;
				}
				// Leaving takes two 4096 presses: the first sets GameMain.quitConfirmed, the
				// second starts Transition and returns -1. Once confirmed, a 40960 press clears
				// GameMain.running instead of closing the prompt.
				if (showExitConfirm) {
					if (Input.pressed(4096)) {
						Input.reset();
						if (GameMain.quitConfirmed) {
							Transition.start(true);
							return -1;
						}
						GameMain.quitConfirmed = true;
					} else if (Input.pressed(40960)) {
						Input.reset();
						if (GameMain.quitConfirmed) {
							GameMain.running = false;
							return -1;
						}
						showExitConfirm = false;
					}
				} else if (showAbout) {
					if (Input.pressed(40960)) {
						Input.reset();
						showAbout = false;
					}
				} else if (showHelp) {
					if (Input.pressed(40960)) {
						Input.reset();
						showHelp = false;
					}
				} else if (showNoSave) {
					if (Input.pressed(40960)) {
						Input.reset();
						showNoSave = false;
					}
				} else {
					// Keys 4 and 8 step through the six entries with wrap-around at both ends.
					if (Input.pressed(4)) {
						Input.reset();
						if (--mainMenuIndex < 0) {
							mainMenuIndex = mainMenuItems.length - 1;
						}
					}
					if (Input.pressed(8)) {
						Input.reset();
						if (++mainMenuIndex >= mainMenuItems.length) {
							mainMenuIndex = 0;
						}
					}
					// 20608 is 16512 plus 4096, so either mask selects. Entry 0 returns 6, entry 1
					// returns 8 only when GameMain.canContinue, and the others open an overlay and
					// return 0.
					if (Input.pressed(20608)) {
						Input.reset();
						switch (mainMenuIndex) {
							case 0:
								return 6;
							case 1:
								if (GameMain.canContinue) {
									return 8;
								}
								showNoSave = true;
								break;
							case 2:
								showOnlineExit = true;
								break;
							case 3:
								showHelp = true;
								textScroll = 0;
								break;
							case 4:
								showAbout = true;
								textScroll = 0;
								break;
							case 5:
								showExitConfirm = true;
								break;
							default:
								break;
						}
					}
				}
				return 0;
			}
			case 2: {
				rects = gameMenuRects;
				// Inside a tab every input goes to that tab's update function; a result of 1
				// leaves the tab and is also returned to the caller.
				if (inTab) {
					int tabResult = -1;
					switch (tabTypes[tabSelector[0]]) {
						case 1:
							tabResult = updateEquip();
							break;
						case 2:
							tabResult = updateItems();
							break;
						case 3:
							tabResult = updateSkills();
							break;
						case 4:
							tabResult = updateQuests();
							break;
						case 5:
							tabResult = updateStatus();
							break;
						default:
							break;
					}
					if (tabResult == 1) {
						inTab = false;
					}
					return tabResult;
				} else {
					// On the tab bar a move swaps content at once: the old tab's layout copy is
					// dropped and the new tab opened, so its content shows before it is entered.
					// -2 returns 3 and -1 enters the tab.
					byte previousTab = tabSelector[0];
					int action = updateSelector(tabSelector);
					byte tab = tabSelector[0];
					rects = gameMenuRects;
					// Tab rects start at index 1 of the game menu layout; the cursor aims 4 pixels
					// inside the tab's bottom-right corner.
					rect = rects[tab + 1];
					moveCursor(rect[1] + rect[3] - 4, rect[2] + rect[4] - 4, false);
					switch (action) {
						case -3:
							Input.reset();
							switch (tabTypes[previousTab]) {
								case 1:
									equipRects = null;
									break;
								case 2:
									itemRects = null;
									break;
								case 3:
									skillRects = null;
									break;
								case 4:
									questRects = null;
									break;
								case 5:
									statusRects = null;
									break;
								default:
									break;
							}
							switch (tabTypes[tabSelector[0]]) {
								case 1:
									openEquip();
									break;
								case 2:
									openItems();
									break;
								case 3:
									openSkills();
									break;
								case 4:
									openQuests();
									break;
								case 5:
									openStatus();
									break;
								default:
									break;
							}
							break;
						case -2:
							Input.reset();
							return 3;
						case -1:
							Input.reset();
							switch (tabTypes[tabSelector[0]]) {
								case 0:
									openSkillTree();
									inTab = true;
									break;
								case 1:
									openEquip();
									inTab = true;
									break;
								case 2:
									openItems();
									inTab = true;
									break;
								case 3:
									openSkills();
									inTab = true;
									break;
								case 4:
									openQuests();
									inTab = true;
									break;
								case 5:
									openStatus();
									inTab = true;
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					return 0;
				}
			}
			case 3:
				next = 0;
				break;
			case 4:
				next = 0;
				break;
			case 5:
				// The intro animation runs first, one frame per update; keys are read only once
				// the last frame is reached, and every call that does not pick a command returns
				// -1.
				if (battleMenuFrame < frameCount(battleMenu) - 1) {
					battleMenuFrame++;
				} else if (Input.pressed(1)) {
					Input.reset();
					commandSelector[0] = 0;
				} else if (Input.pressed(4)) {
					Input.reset();
					commandSelector[0] = 1;
				} else if (Input.pressed(2)) {
					Input.reset();
					commandSelector[0] = 2;
				} else if (Input.pressed(8)) {
					Input.reset();
					commandSelector[0] = 3;
				} else if (Input.pressed(16512)) {
					Input.reset();
					switch (commands[commandSelector[0]]) {
						case 0:
							return 12;
						case 1:
							return 14;
						case 2:
							return 13;
						case 3:
							return 15;
						case 4:
							return 16;
						default:
							break;
					}
				}
				return -1;
			case 6:
				// While the no-target or no-energy message shows, input is ignored; paint clears
				// those flags once the message times out.
				if (!showNoTarget && !showNoEnergy) {
					// During opening and closing the picker takes no input. Closing ends by
					// returning 1, so the caller sees 11 or 10 when the choice is made and 1 once
					// the closing animation is over.
					if (abilityPickerOpening) {
						if (--pickerFrame < 0) {
							pickerFrame = 0;
							abilityPickerOpening = false;
						}
						return 0;
					}
					if (abilityPickerClosing) {
						if (++pickerFrame > abilityPickerFrames - 1) {
							pickerFrame = abilityPickerFrames - 1;
							abilityPickerClosing = false;
							return 1;
						}
						return 0;
					}
					switch (updateList(abilitySelector)) {
						case -3:
							Input.reset();
							break;
						case -2:
							Input.reset();
							abilityPickerClosing = true;
							pickerFrame = 0;
							Party.selectAbility(null);
							return 11;
						case -1:
							Input.reset();
							// A choice needs enough mana (hasManaFor) and at least one target from
							// Party.abilityTargets; otherwise a message is raised, its timer
							// reset, and the picker stays open.
							if (abilities.length > 0) {
								Ability ability = abilities[listIndex(abilitySelector)];
								if (!currentCharacter.hasManaFor(ability)) {
									showNoEnergy = true;
									messageTimer = 0;
								} else {
									if (Party.abilityTargets(currentCharacter, ability).length > 0) {
										Party.selectAbility(ability);
										abilityPickerClosing = true;
										pickerFrame = 0;
										return 10;
									}
									showNoTarget = true;
									messageTimer = 0;
								}
							}
							return 0;
						default:
							break;
					}
				}
				return 0;
			case 7:
				if (!showNoTarget) {
					if (spellPickerOpening) {
						if (--pickerFrame < 0) {
							spellPickerOpening = false;
							pickerFrame = 0;
						}
						return 0;
					}
					if (spellPickerClosing) {
						if (++pickerFrame > spellPickerFrames - 1) {
							spellPickerClosing = false;
							return 1;
						}
						return 0;
					}
					switch (updateList(spellSelector)) {
						case -3:
							Input.reset();
							break;
						case -2:
							Input.reset();
							Party.selectSpell(null);
							spellPickerClosing = true;
							pickerFrame = 0;
							return 11;
						case -1:
							Input.reset();
							// Spells need no mana check, only at least one target from
							// Party.spellTargets.
							if (spells.length > 0) {
								if (Party.spellTargets(currentCharacter, spells[listIndex(spellSelector)]).length > 0) {
									Party.selectSpell(spells[listIndex(spellSelector)]);
									spellPickerClosing = true;
									pickerFrame = 0;
									return 10;
								}
								showNoTarget = true;
								messageTimer = 0;
							}
							return 0;
						default:
							break;
					}
				}
				return 0;
			case 10: {
				// Help and the return-to-title prompt sit over the pause list; confirming the
				// prompt with 4096 returns 5, while 40960 only closes it.
				if (showHelp) {
					if (Input.pressed(40960)) {
						Input.reset();
						showHelp = false;
					}
					return 0;
				} else if (showExitConfirm) {
					if (Input.pressed(4096)) {
						Input.reset();
						showExitConfirm = false;
						return 5;
					} else {
						if (Input.pressed(40960)) {
							Input.reset();
							showExitConfirm = false;
						}
						return 0;
					}
				} else {
					int action = updateSelector(pauseSelector);
					// 4096 also counts as a selection here, on top of updateSelector's -1.
					if (Input.pressed(4096)) {
						action = -1;
					}
					if (action == -1) {
						Input.reset();
						switch (pauseSelector[0]) {
							case 0:
								return 3;
							case 1:
								showHelp = true;
								textScroll = 0;
								break;
							case 2:
								showExitConfirm = true;
								break;
							default:
								break;
						}
						// Opening help or the prompt returns 10 rather than 0.
						return 10;
					} else if (action == -2) {
						Input.reset();
						return 1;
					} else {
						if (action == -3) {
							rects = getLayout(pauseLayout);
							rect = rects[pauseSelector[0]];
							moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
						}
						return 0;
					}
				}
			}
			case 11:
				next = 0;
				break;
			case 12:
				next = 0;
				break;
			case 13:
				// Only -1 ends the prompt: the first option returns 12, the second 13, and -2 is
				// ignored.
				if (updateSelector(confirmSelector) == -1) {
					Input.reset();
					return confirmSelector[0] == 0 ? 12 : 13;
				}
				return 0;
			case 14:
				next = updateStatus();
				break;
			case 15:
				next = updateEquip();
				break;
			case 16:
				next = updateSkills();
				break;
			case 17:
				// Direction keys 1, 2, 4 and 8 ask activeTree.neighbor for directions 2, 3, 0 and
				// 1; a negative answer leaves the selection where it is.
				if (!showNoEssence && !showUnlocked) {
					int target = -1;
					if (Input.pressed(1)) {
						Input.reset();
						target = activeTree.neighbor(treeNode, 2);
					} else if (Input.pressed(2)) {
						Input.reset();
						target = activeTree.neighbor(treeNode, 3);
					} else if (Input.pressed(4)) {
						Input.reset();
						target = activeTree.neighbor(treeNode, 0);
					} else if (Input.pressed(8)) {
						Input.reset();
						target = activeTree.neighbor(treeNode, 1);
					} else if (Input.pressed(16512)) {
						Input.reset();
						// Unlocking costs activeTree.cost(treeNode, 8) taken from stats[10], and
						// happens only if the stat covers it: 30 with a cost of 25 leaves 5, while
						// 20 shows the shortage message instead.
						if (activeTree.canUnlock(treeNode)) {
							if (currentCharacter.stats[10] >= activeTree.cost(treeNode, 8)) {
								currentCharacter.stats[10] -= activeTree.cost(treeNode, 8);
								activeTree.unlock(treeNode);
								activeTree.apply(treeNode);
								showUnlocked = true;
								messageTimer = 0;
							} else {
								showNoEssence = true;
								messageTimer = 0;
							}
						}
					} else if (Input.pressed(40960)) {
						// Leaving pops this screen and sends the cursor back to the member's rect
						// in the game menu layout (indices 6 and up), 30 pixels in from its left
						// and 15 up from its bottom.
						Input.reset();
						pop();
						rects = getLayout(gameMenuLayout);
						byte member = memberSelector[0];
						moveCursor(rects[member + 6][1] + 30, rects[member + 6][2] + rects[member + 6][4] - 15, false);
					}
					// The view recenters on the new node and its text is refetched from the tree.
					if (target >= 0) {
						treeNode = target;
						treeViewX = treeRects[treeNode][1] + treeRects[treeNode][3] / 2;
						treeViewY = treeRects[treeNode][2] + treeRects[treeNode][4] / 2;
						treeNodeText = activeTree.nodeText(treeNode);
					}
				}
				return 0;
			case 18: {
				rects = shopRects;
				// While the trade dialog is open, keys 8 and 4 change the amount, 16512 completes
				// the trade and 40960 closes the dialog without trading.
				if (tradeOpen) {
					if (Input.pressed(8)) {
						Input.reset();
						if (buying) {
							// Buying stops once another unit would exceed ItemData.gold(): price
							// 25 with 60 gold allows 2 units (50), not 3 (75).
							if (tradeTotal + shopEntries[tradeIndex].getPrice() <= ItemData.gold()) {
								tradeAmount++;
								tradeTotal += shopEntries[tradeIndex].getPrice();
							}
						} else if (tradeAmount < shopEntries[tradeIndex].count) {
							tradeAmount++;
							tradeTotal += shopEntries[tradeIndex].getPrice() / 2;
						}
					} else if (Input.pressed(4)) {
						Input.reset();
						if (buying) {
							if (tradeAmount > 0) {
								tradeAmount--;
								tradeTotal -= shopEntries[tradeIndex].getPrice();
							}
						} else if (tradeAmount > 0) {
							tradeAmount--;
							tradeTotal -= shopEntries[tradeIndex].getPrice() / 2;
						}
					} else if (Input.pressed(16512)) {
						Input.reset();
						Entry entry = shopEntries[tradeIndex];
						// Items move one unit at a time, and gold changes once afterwards by the
						// whole total. Sold gear is removed by getId(), sold spells by their id
						// field.
						for (int n = 0; n < tradeAmount; n++) {
							if (entry instanceof Spell) {
								if (buying) {
									ItemData.addSpell(Spell.create(((Spell) entry).id));
								} else {
									ItemData.removeSpell(((Spell) entry).id, 1);
								}
							} else if (entry instanceof Gear) {
								if (buying) {
									ItemData.addGear(Gear.create(((Gear) entry).id));
								} else {
									ItemData.removeGear(entry.getId(), 1);
								}
							}
						}
						if (buying) {
							ItemData.addGold(-tradeTotal);
						} else {
							ItemData.addGold(tradeTotal);
						}
						tradeOpen = false;
						// refreshShop rebuilds the entries and prices and returns the list to its
						// first entry.
						refreshShop();
					} else if (Input.pressed(40960)) {
						Input.reset();
						tradeOpen = false;
					}
					next = 0;
					break;
				}
				switch (updateList(shopSelector)) {
					case -3:
						Input.reset();
						// Row frames sit at shop layout indices 1 to 5, one past the row number.
						rect = rects[shopSelector[0] + 1];
						moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
						break;
					case -2:
						Input.reset();
						return 1;
					case -1:
						Input.reset();
						// An empty list opens no dialog.
						if (shopEntries.length > 0) {
							tradeOpen = true;
							tradeIndex = listIndex(shopSelector);
							tradeAmount = 0;
							tradeTotal = 0;
						}
						break;
					default:
						break;
				}
				next = 0;
				break;
			}
			case 20:
				next = updateQuests();
				break;
			case 21:
				next = updateItems();
				break;
			default:
				return -1;
		}
		return next;
	}

	/**
	 * Draws every screen from the bottom of the stack up, so a picker or pause menu appears over
	 * the screen below it. Painting also advances animation counters, scrolls help and quest text,
	 * moves the cursor and times pop-up messages, so these run at the paint rate.
	 */
	public static void paint(Graphics graphics) {
		for (int level = 0; level <= stackTop; level++) {
			int screen = screenStack[level];
			switch (screen) {
				case 1: {
					drawScreen(graphics, titleBackground);
					// The online-exit prompt replaces the rest of the title screen for this paint.
					if (showOnlineExit) {
						GameMain.drawShade(graphics, 0);
						graphics.setColor(16777215);
						graphics.drawString("\u8054\u7f51\u5e76\u9000\u51fa\u6e38\u620f\uff1f", 120,
								160 - graphics.getFont().getHeight() / 2, 17);
						graphics.drawString("\u786e\u5b9a", 2, 318, 36);
						graphics.drawString("\u53d6\u6d88", 238, 318, 40);
						break;
					}
					drawScreen(graphics, titleLayout);
					drawScreen(graphics, titleEffect + effectFrame);
					effectFrame = (effectFrame + 1) % frameCount(titleEffect);
					rects = getLayout(titleLayout);
					rect = rects[0];
					graphics.setColor(16777215);
					int label = -1;
					// Label frames are not consecutive: entries 0 to 5 use titleItems + 0, 1, 2,
					// 5, 6 and 7.
					switch (mainMenuIndex) {
						case 0:
							label = titleItems;
							break;
						case 1:
							label = titleItems + 1;
							break;
						case 2:
							label = titleItems + 2;
							break;
						case 3:
							label = titleItems + 5;
							break;
						case 4:
							label = titleItems + 6;
							break;
						case 5:
							label = titleItems + 7;
							break;
						default:
							break;
					}
					drawFrameIn(graphics, label, rect);
					drawAnchored(graphics, mainMenuItems[mainMenuIndex], rect, 65);
					rect = rects[1];
					drawFrameIn(graphics, titleArrowLeft + arrowFrame, rect);
					rect = rects[2];
					drawFrameIn(graphics, titleArrowRight + arrowFrame, rect);
					// Both arrows share arrowFrame, wrapped by the left arrow's frame count.
					arrowFrame = (arrowFrame + 1) % frameCount(titleArrowLeft);
					if (showHelp) {
						drawTextPage(graphics, "\u5e2e\u52a9",
								"\u3010\u8fde\u51fb\u3011&\u6e38\u620f\u6218\u6597\u4e2d\u4f1a\u51fa\u73b0\u201c\u6309\u952e\u63d0\u793a\u201d\uff0c\u5feb\u901f\u6309\u4e0b\u76f8\u5e94\u7684\u6309\u952e\uff0c\u80fd\u89e6\u53d1\u540e\u9762\u7684\u201c\u8fde\u62db\u201d\uff0c\u723d\u5feb\u7684\u89e3\u51b3\u654c\u4eba\u5427\u3002&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e2/4/6/8&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002",
								20);
					}
					if (showAbout) {
						drawTextPage(graphics, "\u5173\u4e8e",
								"\u6e38\u620f\u540d\u79f0\uff1a&\u96c4\u6b66\u4e09\u56fd\u5929\u9f99\u4f20&\u63d0\u4f9b\u5546\uff1a&\u793a\u4f8b\u5de5\u4f5c\u5ba4&\u53d1\u884c\u5546\uff1a&\u6837\u677f\u6e38\u620f\u793e&\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000&\u90ae\u7bb1\uff1asupport@mail.example",
								17);
					}
					if (showExitConfirm) {
						// After the first confirmation the Transition animation is drawn instead
						// of the prompt, and the missing-save message is skipped for this paint.
						if (GameMain.quitConfirmed) {
							Transition.paint(graphics, 240, 320);
							break;
						}
						GameMain.drawShade(graphics, 0);
						graphics.setColor(16777215);
						graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120,
								160 - graphics.getFont().getHeight() / 2, 17);
						graphics.drawString("\u786e\u5b9a", 0, 320, 36);
						graphics.drawString("\u53d6\u6d88", 240, 320, 40);
					}
					if (showNoSave) {
						GameMain.drawShade(graphics, 16050123);
						graphics.setColor(0);
						graphics.drawString("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863", 120,
								160 - graphics.getFont().getHeight() / 2, 17);
						graphics.drawString("\u8fd4\u56de", 240, 320, 40);
					}
					break;
				}
				case 2: {
					rects = gameMenuRects;
					drawScreen(graphics, gameMenuLayout);
					for (int i = 0; i < tabs.length; i++) {
						// Each tab is drawn in two layers, its background frame first and then its
						// icon.
						drawFrameIn(graphics, i == tabSelector[0] ? tabSelected : tabNormal, rects[i + 1]);
						drawFrameIn(graphics, i == tabSelector[0] ? tabIcons + i : tabIcons + i + 6, rects[i + 1]);
					}
					switch (tabTypes[tabSelector[0]]) {
						case 1:
							paintEquip(graphics);
							break;
						case 2:
							paintItems(graphics);
							break;
						case 3:
							// The skills tab shows stats[12] next to skillPointIcon and the status
							// tab shows ItemData.gold() next to goldIcon, both right-aligned with
							// digit set 2 in rect 6.
							rect = rects[6];
							drawFrame(graphics, skillPointIcon, rect[1] + 4, rect[2] + rect[4] / 2);
							drawNumberIn(graphics, currentCharacter.stats[12] + "", rect, 2, 2);
							paintSkills(graphics);
							break;
						case 4:
							paintQuests(graphics);
							break;
						case 5:
							rect = rects[6];
							drawFrame(graphics, goldIcon, rect[1] + 4, rect[2] + rect[4] / 2);
							drawNumberIn(graphics, ItemData.gold() + "", rect, 2, 2);
							paintStatus(graphics);
							break;
						default:
							break;
					}
					paintCursor(graphics);
					break;
				}
				case 3: {
					rects = loadingRects;
					drawScreen(graphics, loadingLayout);
					loadingPercent = GameMain.loadProgress;
					rect = rects[0];
					// The bar frame is drawn whole but clipped to loadingPercent * 240 / 100
					// pixels from the rect's left, 120 pixels at 50 percent; the clip is then
					// reset to the full screen.
					int barWidth = loadingPercent * 240 / 100;
					graphics.setClip(rect[1], rect[2], barWidth, rect[4]);
					drawFrameIn(graphics, loadingBar, rect);
					graphics.setClip(0, 0, 240, 320);
					rect = rects[1];
					graphics.setColor(0);
					drawTextIn(graphics, loadingTip, 0, rect, 20);
					rect = rects[2];
					drawFrameIn(graphics, loadingAnim + loadingFrame, rect);
					loadingFrame = (loadingFrame + 1) % frameCount(loadingAnim);
					break;
				}
				case 5:
					paintBattleMenu(graphics);
					break;
				case 6: {
					rects = getLayout(battleLayout);
					// The picker is drawn around the center of battle layout rect 26 and its own
					// rects are shifted there: four list rows, then the scroll bar and the
					// description box.
					int[] anchor = rects[26];
					int centerX = anchor[1] + anchor[3] / 2;
					int centerY = anchor[2] + anchor[4] / 2;
					drawFrame(graphics, pickerLayout, centerX, centerY);
					rects = getLayoutAt(pickerLayout, centerX, centerY);
					int[][] rows = {rects[0], rects[1], rects[2], rects[3]};
					drawList(graphics, abilitySelector, abilityNames, rows, pickRowSelected, pickRow, -1, -1, 16711680,
							16777215, 0, 0, true);
					int[] barRect = rects[4];
					drawScrollBar(graphics, abilityNames.length, listIndex(abilitySelector), barRect, 16777215, 0);
					int[] infoRect = rects[5];
					pickerInfo = "";
					int index = listIndex(abilitySelector);
					Ability ability;
					if (abilities != null && index < abilities.length && (ability = abilities[index]) != null) {
						pickerInfo = ability.description;
					}
					graphics.setColor(0);
					drawTextIn(graphics, pickerInfo, 0, infoRect, 20);
					if (showNoTarget) {
						// The flag stays set until paintMessage reports that the message has timed
						// out.
						showNoTarget = !paintMessage(graphics, "\u6ca1\u6709\u53ef\u7528\u76ee\u6807\uff01", 10);
					}
					if (showNoEnergy) {
						showNoEnergy = !paintMessage(graphics, "\u6c14\u529b\u4e0d\u8db3\uff01", 10);
					}
					break;
				}
				case 7: {
					rects = getLayout(battleLayout);
					rect = rects[26];
					int centerX = rect[1] + rect[3] / 2;
					int centerY = rect[2] + rect[4] / 2;
					drawFrame(graphics, pickerLayout, centerX, centerY);
					rects = getLayoutAt(pickerLayout, centerX, centerY);
					int[][] rows = {rects[0], rects[1], rects[2], rects[3]};
					drawList(graphics, spellSelector, spellNames, rows, pickRowSelected, pickRow, -1, -1, 16711680,
							16777215, 0, 0, true);
					rect = rects[4];
					drawScrollBar(graphics, spellNames.length, listIndex(spellSelector), rect, 16777215, 0);
					rect = rects[5];
					int index = listIndex(spellSelector);
					pickerInfo = "";
					Spell spell;
					if (spells != null && index < spells.length && (spell = spells[index]) != null) {
						pickerInfo = spell.description;
					}
					graphics.setColor(0);
					drawTextIn(graphics, pickerInfo, 0, rect, 20);
					if (showNoTarget) {
						showNoTarget = !paintMessage(graphics, "\u6ca1\u6709\u53ef\u7528\u76ee\u6807\uff01", 10);
					}
					break;
				}
				case 10:
					paintPauseMenu(graphics);
					break;
				case 13:
					paintConfirm(graphics);
					break;
				case 14:
					paintStatus(graphics);
					break;
				case 15:
					paintEquip(graphics);
					break;
				case 16:
					paintSkills(graphics);
					break;
				case 17:
					paintSkillTree(graphics);
					break;
				case 18:
					paintShop(graphics);
					break;
				case 20:
					paintQuests(graphics);
					break;
				case 21:
					paintItems(graphics);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Makes screen the current one and runs its setup. If the screen is already on the stack, the
	 * stack is cut back to it, dropping the entries above without pop's cleanup, instead of adding
	 * a second copy; setup runs in both cases, so pushing an existing screen resets its state too.
	 */
	public static void push(int screen) {
		boolean found = false;
		for (int i = 0; i <= stackTop; i++) {
			if (screenStack[i] == screen) {
				found = true;
				stackTop = i;
				currentScreen = screenStack[stackTop];
				if (stackTop > 0) {
					previousScreen = screenStack[stackTop - 1];
				} else {
					previousScreen = -1;
				}
				break;
			}
		}
		if (!found) {
			previousScreen = currentScreen;
			currentScreen = screen;
			stackTop++;
			screenStack[stackTop] = currentScreen;
		}
		switch (currentScreen) {
			case 0:
				return;
			case 1:
				mainMenuIndex = 0;
				showAbout = false;
				showHelp = false;
				titleTick = 0;
				effectFrame = 0;
				return;
			case 2: {
				// The tab bar is horizontal and five wide. Members are set up vertically here, but
				// openStatus, run below for the first tab, switches them to horizontal.
				initSelector(tabSelector, tabs.length, 0);
				party = ItemData.members();
				initSelector(memberSelector, party.length, 1);
				// The first member becomes current, so ItemData.members() has to return at least
				// one character.
				currentCharacter = party[memberSelector[0]];
				choosingMember = false;
				int[][] layout = getLayout(gameMenuLayout);
				gameMenuRects = layout;
				rects = layout;
				moveCursor(layout[1][1] + rects[1][3] - 4, rects[1][2] + rects[1][4] - 4, true);
				// The panel rect's center is what every tab layout is shifted to.
				panelRect = rect = rects[0];
				panelCenterX = rect[1] + rect[3] / 2;
				panelCenterY = rect[2] + rect[4] / 2;
				// Opens the first tab's content so it shows before any key is pressed; with
				// tabTypes[0] = 5 this is the status content.
				switch (tabTypes[tabSelector[0]]) {
					case 0:
						break;
					case 1:
						openEquip();
						break;
					case 2:
						openItems();
						break;
					case 3:
						openSkills();
						break;
					case 4:
						openQuests();
						break;
					case 5:
						openStatus();
						break;
					default:
						break;
				}
				return;
			}
			case 3:
				loadingFrame = 0;
				loadingRects = getLayout(loadingLayout);
				// The loading screen shows one tip chosen with TextUtil.random over the tip count.
				loadingTip = loadingTips[TextUtil.random(loadingTips.length)];
				return;
			case 4:
				return;
			case 5:
				initSelector(commandSelector, commands.length, 0);
				commandSelector[0] = 0;
				battleMenuFrame = 0;
				return;
			case 6: {
				// The picker starts on its last frame and counts down while opening. Null skills
				// are dropped before naming, so every list entry is a real ability; four rows per
				// page.
				abilityPickerOpening = true;
				abilityPickerFrames = frameCount(pickerLayout);
				pickerFrame = abilityPickerFrames - 1;
				abilities = currentCharacter.skillList();
				Vector available = new Vector();
				for (int i = 0; i < abilities.length; i++) {
					if (abilities[i] != null) {
						available.addElement(abilities[i]);
					}
				}
				abilities = new Ability[available.size()];
				for (int i = 0; i < abilities.length; i++) {
					abilities[i] = (Ability) available.elementAt(i);
				}
				abilityNames = new String[abilities.length];
				for (int i = 0; i < abilityNames.length; i++) {
					if (abilities[i] == null) {
						abilityNames[i] = " ";
					} else {
						abilityNames[i] = abilities[i].name;
					}
				}
				initList(abilitySelector, abilityNames.length, 4, -1, 1);
				return;
			}
			case 7:
				openSpellPicker();
				return;
			case 10:
				initSelector(pauseSelector, pauseItems.length, 1);
				rects = getLayout(pauseLayout);
				rect = rects[pauseSelector[0]];
				moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
				return;
			case 11:
				return;
			case 12:
				return;
			case 13:
				initSelector(confirmSelector, 2, 0);
				return;
			case 14:
				openStatus();
				return;
			case 15:
				openEquip();
				return;
			case 16:
				openSkills();
				return;
			case 17:
				openSkillTree();
				return;
			case 18: {
				// A negative GameMain.selectedShop uses the fixed heading. The entries come from
				// the public buying flag, which has to be set before pushing.
				if (GameMain.selectedShop >= 0) {
					shopHeading = ItemData.shopTitle(GameMain.selectedShop);
				} else {
					shopHeading = "\u5356\u51fa";
				}
				refreshShop();
				int[][] layout = getLayout(shopLayout);
				shopRects = layout;
				rects = layout;
				// shopSelector was just reset by refreshShop, so the cursor jumps to the first row
				// rect.
				rect = layout[shopSelector[0] + 1];
				moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, true);
				break;
			}
			case 20:
				openQuests();
				return;
			case 21:
				openItems();
				return;
			default:
				break;
		}
	}

	/**
	 * Removes the top screen and drops the layout copy that screen owned, so the next push
	 * rebuilds it. Popping an empty stack leaves stackTop at -1 and currentScreen at -1.
	 */
	public static void pop() {
		previousScreen = currentScreen;
		if (--stackTop >= 0) {
			currentScreen = screenStack[stackTop];
		} else {
			currentScreen = -1;
			if (stackTop < -1) {
				stackTop = -1;
			}
		}
		switch (previousScreen) {
			case 2:
				gameMenuRects = null;
				return;
			case 3:
				loadingRects = null;
				return;
			case 14:
				statusRects = null;
				return;
			case 15:
				equipRects = null;
				return;
			case 16:
				skillRects = null;
				return;
			case 18:
				shopRects = null;
				break;
			case 20:
				questRects = null;
				return;
			case 21:
				itemRects = null;
				return;
			default:
				break;
		}
	}

	/**
	 * Pops one screen at a time, so each screen's layout copy is dropped on the way down.
	 */
	public static void popAll() {
		while (stackTop >= 0) {
			pop();
		}
	}

	private static void fillRect(Graphics graphics, int[] area, int color) {
		fillArea(graphics, area[1], area[2], area[3], area[4], color);
	}

	/**
	 * The previous color is restored, so callers can set a text color, fill, and then draw text
	 * without setting it again.
	 */
	private static void fillArea(Graphics graphics, int x, int y, int width, int height, int color) {
		int previousColor = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(previousColor);
	}

	/**
	 * drawRect covers width + 1 by height + 1 pixels, so 1 is subtracted to keep the outline
	 * inside the rect.
	 */
	private static void drawOutline(Graphics graphics, int[] area, int color) {
		int x = area[1];
		int y = area[2];
		int width = area[3];
		int height = area[4];
		int previousColor = graphics.getColor();
		graphics.setColor(color);
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.setColor(previousColor);
	}

	/**
	 * Group, page and frame are each read back with & 0xff by drawFrame and frameCount, so each
	 * belongs in 0 to 255: resId(1, 7, 5) is 0x010705.
	 */
	private static int resId(int group, int page, int frame) {
		return group << 16 | page << 8 | frame;
	}

	/**
	 * Draws a text page over a shade and scrolls it by 2 pixels per paint while key 1 or 2 is
	 * held. textScroll stays between box height minus text height and 0: a 100-pixel box with 160
	 * pixels of text scrolls to -60 at most, and text shorter than the box does not scroll. The
	 * down arrow shows while text remains below, the up arrow while scrolled.
	 */
	private static void drawTextPage(Graphics graphics, String title, String text, int anchor) {
		GameMain.drawShade(graphics, 16050123);
		rects = getLayout(textPage);
		rect = rects[0];
		graphics.setColor(0);
		drawAnchored(graphics, title, rect, 17);
		rect = rects[1];
		drawBorder(graphics, rect, (byte) 0);
		rect = rects[2];
		graphics.setColor(0);
		int textHeight = drawTextIn(graphics, text, textScroll, rect, anchor);
		if (Input.held(1)) {
			if ((textScroll += 2) > 0) {
				textScroll = 0;
			}
		} else if (Input.held(2)) {
			textScroll -= 2;
			if (textHeight < rect[4]) {
				textScroll = 0;
			} else if (textScroll < rect[4] - textHeight) {
				textScroll = rect[4] - textHeight;
			}
		}
		if (textScroll > rect[4] - textHeight) {
			rect = rects[4];
			drawFrameIn(graphics, textPageDown, rect);
		}
		if (textScroll < 0) {
			rect = rects[3];
			drawFrameIn(graphics, textPageUp, rect);
		}
		graphics.setColor(0);
		graphics.drawString("\u8fd4\u56de", 240, 320, 40);
	}

	/**
	 * Draws the curtain edge frame anchored at (x, 0) and fills the covered side with color 0:
	 * from x rightwards while opening, from 0 to x while closing.
	 */
	public static void drawCurtain(Graphics graphics, int x, boolean opening) {
		int frame = curtainOpen;
		if (!opening) {
			frame = curtainClose;
		}
		drawFrame(graphics, frame, x, 0);
		graphics.setColor(0);
		if (opening) {
			graphics.fillRect(x, 0, 240, 320);
			return;
		}
		graphics.fillRect(0, 0, x, 320);
	}

	/**
	 * Members are stepped horizontally here (orientation 0), and the status layout is shifted to
	 * the panel center set by push(2).
	 */
	private static void openStatus() {
		choosingMember = true;
		initSelector(memberSelector, party.length, 0);
		statusRects = getLayoutAt(statusLayout, panelCenterX, panelCenterY);
	}

	/**
	 * The cursor follows the chosen member's portrait rect (indices 1 to 3); moving changes
	 * currentCharacter, -2 returns 1 to leave the tab, and -1 has no effect.
	 */
	private static int updateStatus() {
		rects = statusRects;
		int action = updateSelector(memberSelector);
		rect = rects[1 + memberSelector[0]];
		moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
		switch (action) {
			case -3:
				Input.reset();
				currentCharacter = party[memberSelector[0]];
				break;
			case -2:
				Input.reset();
				choosingMember = false;
				return 1;
			case -1:
				Input.reset();
				break;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Bar widths scale the current value by the rect width: stats[3] = 30 of stats[2] = 120 in an
	 * 80-pixel rect gives 20 pixels. Each bar frame is drawn through a clip that is reset to the
	 * full screen afterwards.
	 */
	private static void paintStatus(Graphics graphics) {
		rects = statusRects;
		rect = panelRect;
		drawFrameIn(graphics, portraitFrames[memberSelector[0]], rect);
		drawFrameIn(graphics, statusLayout, rect);
		for (int i = 0; i < party.length; i++) {
			rect = rects[i + 1];
			// Small portraits pick their frame from each member's stats[9]; the same value names
			// the class on the text line below.
			drawFrameIn(graphics, portraitBase + party[i].stats[9], rect);
		}
		rect = rects[4];
		graphics.setColor(16777215);
		graphics.drawString(ItemData.className(currentCharacter.stats[9]), rect[1], rect[2] + (rect[4] - 12) / 2, 20);
		rect = rects[5];
		drawNumberIn(graphics, currentCharacter.stats[8] + "", rect, 0, 1);
		rect = rects[6];
		int hpWidth = currentCharacter.stats[3] * rect[3] / currentCharacter.stats[2];
		graphics.setClip(rect[1], rect[2], hpWidth, rect[4]);
		drawFrameIn(graphics, statusHpBar, rect);
		graphics.setClip(0, 0, 240, 320);
		rect = rects[7];
		drawNumberIn(graphics, currentCharacter.stats[3] + "/" + currentCharacter.stats[2], rect, 0, 1);
		rect = rects[8];
		int mpWidth = currentCharacter.stats[5] * rect[3] / currentCharacter.stats[4];
		graphics.setClip(rect[1], rect[2], mpWidth, rect[4]);
		drawFrameIn(graphics, statusMpBar, rect);
		graphics.setClip(0, 0, 240, 320);
		rect = rects[9];
		drawNumberIn(graphics, currentCharacter.stats[5] + "/" + currentCharacter.stats[4], rect, 0, 1);
		rect = rects[10];
		int expWidth = currentCharacter.stats[10] * rect[3] / currentCharacter.stats[11];
		graphics.setClip(rect[1], rect[2], expWidth, rect[4]);
		drawFrameIn(graphics, statusExpBar, rect);
		graphics.setClip(0, 0, 240, 320);
		rect = rects[11];
		drawNumberIn(graphics, currentCharacter.stats[10] + "/" + currentCharacter.stats[11], rect, 0, 1);
		rect = rects[12];
		drawNumberIn(graphics, currentCharacter.attack() + "", rect, 0, 1);
		rect = rects[13];
		drawNumberIn(graphics, currentCharacter.defense() + "", rect, 0, 1);
		rect = rects[14];
		drawNumberIn(graphics, currentCharacter.stats[1] + "", rect, 0, 1);
		rect = rects[15];
		drawNumberIn(graphics, "0", rect, 0, 1);
	}

	/**
	 * Selects the first member and the first of three slots, previews the gear worn in that slot
	 * and starts in member choice.
	 */
	private static void openEquip() {
		initSelector(memberSelector, party.length, 0);
		currentCharacter = party[memberSelector[0]];
		initSelector(slotSelector, 3, 1);
		selectedGear = currentCharacter.equipped(0);
		choosingGear = false;
		choosingMember = true;
		refreshGearList();
		rects = equipRects = getLayoutAt(equipLayout, panelCenterX, panelCenterY);
	}

	/**
	 * Replaces gearChoices with the gear for the selected slot that currentCharacter.canEquip
	 * accepts, keeping ItemData's order.
	 */
	private static void refreshGearList() {
		gearChoices = ItemData.gearForSlot(slotSelector[0]);
		Vector usable = new Vector();
		for (int i = 0; i < gearChoices.length; i++) {
			if (currentCharacter.canEquip(gearChoices[i])) {
				usable.addElement(gearChoices[i]);
			}
		}
		gearChoices = new Gear[usable.size()];
		int n = 0;
		Enumeration elements = usable.elements();
		while (elements.hasMoreElements()) {
			gearChoices[n] = (Gear) elements.nextElement();
			n++;
		}
	}

	/**
	 * Works in four states checked in order: choosing a member, a pop-up showing (input ignored
	 * until paintEquip clears it), choosing gear for a slot, and choosing a slot.
	 */
	private static int updateEquip() {
		rects = equipRects;
		if (choosingMember) {
			int action = updateSelector(memberSelector);
			rect = rects[memberSelector[0] + 1];
			moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
			switch (action) {
				case -3:
					currentCharacter = party[memberSelector[0]];
					refreshGearList();
					initSelector(slotSelector, 3, 1);
					selectedGear = currentCharacter.equipped(0);
					break;
				case -2:
					choosingMember = false;
					return 1;
				case -1:
					choosingMember = false;
					break;
				default:
					break;
			}
			return 0;
		}
		if (showEquipped) {
			return 0;
		}
		if (showUnequipped) {
			return 0;
		}
		if (choosingGear) {
			if (Input.pressed(20608)) {
				Input.reset();
				// Index 0 holds the piece already worn, so accepting it changes nothing; a null
				// choice further on is the take-off entry and unequips the slot.
				if (gearIndex > 0) {
					if (selectedGear != null) {
						currentCharacter.equip(selectedGear);
						refreshGearList();
						showEquipped = true;
						messageName = selectedGear.name;
						choosingGear = false;
						messageTimer = 0;
					} else {
						currentCharacter.unequip(slotSelector[0]);
						refreshGearList();
						choosingGear = false;
						showUnequipped = true;
						messageTimer = 0;
					}
				}
			}
			// Leaving gear choice restores the preview to the piece worn in the slot.
			if (Input.pressed(40960)) {
				Input.reset();
				selectedGear = currentCharacter.equipped(slotSelector[0]);
				choosingGear = false;
			}
			// Keys 8 and 4 cycle through the choices with wrap-around, previewing each one in the
			// slot.
			if (Input.pressed(8)) {
				if (++gearIndex > gearChoices.length - 1) {
					gearIndex = 0;
				}
				selectedGear = gearChoices[gearIndex];
			} else if (Input.pressed(4)) {
				if (--gearIndex < 0) {
					gearIndex = gearChoices.length - 1;
				}
				selectedGear = gearChoices[gearIndex];
			}
			return 0;
		}
		// Slot rects sit at indices 4 to 6 of the equipment layout.
		int action = updateSelector(slotSelector);
		rect = rects[4 + slotSelector[0]];
		moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
		switch (action) {
			case -3:
				selectedGear = currentCharacter.equipped(slotSelector[0]);
				break;
			case -2:
				Input.reset();
				choosingMember = true;
				rect = rects[memberSelector[0] + 1];
				moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
				break;
			case -1: {
				Input.reset();
				Character character = currentCharacter;
				byte slot = slotSelector[0];
				Gear[] available = ItemData.gearForSlot(slot);
				Vector usable = new Vector();
				for (int i = 0; i < available.length; i++) {
					if (character.canEquip(available[i])) {
						usable.addElement(available[i]);
					}
				}
				// first entry is the equipped piece, a trailing null entry means "take off"
				Gear equipped = character.equipped(slot);
				Gear[] choices;
				// Example: wearing a sword with an axe and a spear usable gives [sword, axe,
				// spear, null]; wearing nothing gives [null, axe, spear].
				if (equipped == null) {
					choices = new Gear[usable.size() + 1];
				} else {
					choices = new Gear[usable.size() + 2];
				}
				int n = 1;
				choices[0] = equipped;
				Enumeration elements = usable.elements();
				while (elements.hasMoreElements()) {
					choices[n] = (Gear) elements.nextElement();
					n++;
				}
				if (equipped != null) {
					choices[n] = null;
				}
				gearChoices = choices;
				if (choices.length <= 0 && selectedGear == null) {
					break;
				}
				choosingGear = true;
				gearIndex = 0;
				break;
			}
			default:
				break;
		}
		return 0;
	}

	private static void paintEquip(Graphics graphics) {
		rects = equipRects;
		drawFrameIn(graphics, portraitFrames[memberSelector[0]], panelRect);
		drawFrameIn(graphics, equipLayout, panelRect);
		for (int i = 0; i < party.length; i++) {
			rect = rects[i + 1];
			drawFrameIn(graphics, portraitBase + party[i].stats[9], rect);
		}
		for (int i = 0; i < 3; i++) {
			rect = rects[i + 4];
			Gear gear;
			if (i == slotSelector[0]) {
				drawFrameIn(graphics, slotSelected, rect);
				graphics.setColor(16711680);
				gear = selectedGear;
				if (choosingGear) {
					// The animated cursor is drawn only over the selected slot while a piece is
					// being chosen.
					drawFrameIn(graphics, slotCursor + slotCursorFrame % 5, rect);
					slotCursorFrame++;
				}
			} else {
				drawFrameIn(graphics, slotNormal, rect);
				graphics.setColor(16777215);
				gear = currentCharacter.equipped(i);
			}
			// An empty slot shows a fixed label in place of a name; text is centered in the rect
			// and raised 3 pixels.
			graphics.drawString(gear == null ? "\u7a7a" : gear.name, rect[1] + rect[3] / 2, rect[2] + (rect[4] - 12) / 2 - 3, 17);
		}
		rect = rects[8];
		if (selectedGear != null) {
			graphics.setColor(0);
			drawTextIn(graphics, selectedGear.description, 0, rect, 20);
		}
		if (showEquipped) {
			showEquipped = !paintMessage(graphics, "\u88c5\u5907", 10);
		}
		if (showUnequipped) {
			showUnequipped = !paintMessage(graphics, "\u5378\u4e0b\u5f53\u524d\u88c5\u5907", 10);
		}
	}

	/**
	 * Rebuilds the item list, previews its first entry or nothing when empty, and starts in member
	 * choice.
	 */
	private static void openItems() {
		refreshItemList();
		selectedSpell = spells.length == 0 ? null : spells[0];
		choosingMember = true;
		rects = itemRects = getLayoutAt(itemLayout, panelCenterX, panelCenterY);
	}

	/**
	 * Names are built as name + "x" + count, three rows per page; the member choice also goes back
	 * to the first party member.
	 */
	private static void refreshItemList() {
		spells = ItemData.spellList();
		spellNames = new String[spells.length];
		for (int i = 0; i < spellNames.length; i++) {
			spellNames[i] = spells[i].name + "x" + spells[i].count;
		}
		initList(spellSelector, spells.length, 3, -1, 1);
		memberSelector[0] = 0;
		currentCharacter = party[0];
	}

	/**
	 * After a use the list is rebuilt from ItemData, so the count shown drops and the position and
	 * member choice return to the first entry.
	 */
	private static int updateItems() {
		rects = itemRects;
		if (choosingMember) {
			int action = updateSelector(memberSelector);
			rect = rects[memberSelector[0] + 1];
			moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
			switch (action) {
				case -3:
					currentCharacter = party[memberSelector[0]];
					break;
				case -2:
					choosingMember = false;
					return 1;
				case -1:
					choosingMember = false;
					break;
				default:
					break;
			}
			return 0;
		}
		if (showUsed) {
			return 0;
		}
		int action = updateList(spellSelector);
		// Item rows sit at layout indices 4 to 6, and the cursor aims 2 pixels above the row's
		// bottom center.
		rect = rects[spellSelector[0] + 4];
		moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
		switch (action) {
			case -3:
				selectedSpell = spells.length == 0 ? null : spells[listIndex(spellSelector)];
				break;
			case -2:
				Input.reset();
				choosingMember = true;
				break;
			case -1:
				Input.reset();
				if (selectedSpell != null) {
					messageName = selectedSpell.name;
					currentCharacter.useSpell(selectedSpell);
					showUsed = true;
					messageTimer = 0;
					refreshItemList();
					selectedSpell = spells.length == 0 ? null : spells[listIndex(spellSelector)];
				}
				break;
			default:
				break;
		}
		return 0;
	}

	private static void paintItems(Graphics graphics) {
		rects = itemRects;
		rect = panelRect;
		drawFrameIn(graphics, portraitFrames[memberSelector[0]], rect);
		drawFrameIn(graphics, itemLayout, rect);
		for (int i = 0; i < party.length; i++) {
			rect = rects[i + 1];
			drawFrameIn(graphics, portraitBase + party[i].stats[9], rect);
		}
		int[][] rows = {rects[4], rects[5], rects[6]};
		drawList(graphics, spellSelector, spellNames, rows, itemRowSelected, itemRow, -1, -1, 16711680, 16777215, 0, 0, true);
		rect = rects[7];
		drawScrollBar(graphics, listSize(spellSelector), listIndex(spellSelector), rect, 16777215, 0);
		rect = rects[8];
		if (selectedSpell != null) {
			graphics.setColor(0);
			drawTextBox(graphics, selectedSpell.description, 0, rect, 20, -1);
		}
		if (showUsed) {
			showUsed = !paintMessage(graphics, "\u4f7f\u7528\u4e86" + messageName + "\uff01", 10);
		}
	}

	private static void openSkills() {
		memberSelector[0] = 0;
		currentCharacter = party[0];
		refreshSkillList();
		rects = skillRects = getLayoutAt(skillLayout, panelCenterX, panelCenterY);
		choosingMember = true;
	}

	/**
	 * Five rows per page, and the preview is the first skill or null when the list is empty.
	 */
	private static void refreshSkillList() {
		abilities = currentCharacter.skillList();
		initList(abilitySelector, abilities.length, 5, -1, 1);
		selectedAbility = abilities.length == 0 ? null : abilities[0];
	}

	/**
	 * Checks member choice first, then blocks input while any of the three pop-ups shows, then
	 * handles the learn prompt, and otherwise moves through the skill list.
	 */
	private static int updateSkills() {
		rects = skillRects;
		if (choosingMember) {
			int action = updateSelector(memberSelector);
			rect = rects[memberSelector[0] + 1];
			moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
			switch (action) {
				case -3:
					currentCharacter = party[memberSelector[0]];
					refreshSkillList();
					break;
				case -2:
					choosingMember = false;
					return 1;
				case -1:
					choosingMember = false;
					break;
				default:
					break;
			}
			return 0;
		}
		if (showLearned) {
			return 0;
		}
		if (showNoPoints) {
			return 0;
		}
		if (showMaxLevel) {
			return 0;
		}
		// Upgrading replaces the entry at the selected index with a new Ability built from the
		// next-level id and spends one stats[12]; with no points or no next level a message shows
		// instead.
		if (confirmLearn) {
			if (Input.pressed(20608)) {
				Input.reset();
				// value 8 holds the id of the next level, negative when maxed
				if (selectedAbility.getValue(8, 0) >= 0) {
					if (currentCharacter.stats[12] > 0) {
						Ability upgraded = new Ability(selectedAbility.getValue(8, 0));
						abilities[listIndex(abilitySelector)] = upgraded;
						selectedAbility = upgraded;
						currentCharacter.stats[12]--;
						confirmLearn = false;
						showLearned = true;
						messageTimer = 0;
						rect = rects[8 + listIndex(abilitySelector)];
						moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
						messageName = selectedAbility.name;
					} else {
						confirmLearn = false;
						showNoPoints = true;
						messageTimer = 0;
					}
				} else {
					confirmLearn = false;
					showMaxLevel = true;
					messageTimer = 0;
				}
			} else if (Input.pressed(40960)) {
				Input.reset();
				confirmLearn = false;
			}
			return 0;
		}
		// Skill name rows start at rect 8; accepting moves the cursor to rect 12 + row, the row's
		// upgrade marker.
		int action = updateList(abilitySelector);
		rect = rects[abilitySelector[0] + 8];
		moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
		switch (action) {
			case -3:
				Input.reset();
				selectedAbility = abilities.length == 0 ? null : abilities[listIndex(abilitySelector)];
				break;
			case -2:
				Input.reset();
				choosingMember = true;
				break;
			case -1:
				Input.reset();
				if (selectedAbility != null) {
					confirmLearn = true;
					rect = rects[abilitySelector[0] + 12];
					moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] - 2, false);
				}
				break;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Each ability i uses rect i + 4 for its icon, i + 8 for its name row and i + 12 for its
	 * upgrade marker, and rect 16 holds the description; a null entry draws only an empty row.
	 */
	private static void paintSkills(Graphics graphics) {
		rects = skillRects;
		rect = panelRect;
		drawFrameIn(graphics, portraitFrames[memberSelector[0]], rect);
		drawFrameIn(graphics, skillLayout, rect);
		for (int i = 0; i < party.length; i++) {
			rect = rects[i + 1];
			drawFrameIn(graphics, portraitBase + party[i].stats[9], rect);
		}
		for (int i = 0; i < abilities.length; i++) {
			if (abilities[i] != null) {
				rect = rects[i + 4];
				// icon % 4 picks the frame in skillIconBase's page and icon / 4 the frame in
				// skillIconRow's page: icon 6 draws frames 2 and 1.
				short icon = abilities[i].getValue(7, 0);
				drawFrameIn(graphics, skillIconBase + icon % 4, rect);
				drawFrameIn(graphics, skillIconRow + icon / 4, rect);
				rect = rects[i + 8];
				if (i == listIndex(abilitySelector)) {
					graphics.setColor(16711680);
					drawFrameIn(graphics, skillRowSelected, rect);
				} else {
					graphics.setColor(16777215);
					drawFrameIn(graphics, skillRow, rect);
				}
				graphics.drawString(abilities[i].name, rect[1] + rect[3] / 2, rect[2] + (rect[4] - 12) / 2 - 3, 17);
				rect = rects[i + 12];
				if (abilities[i].getValue(8, 0) >= 0) {
					drawFrameIn(graphics, skillUpgradable, rect);
				} else {
					drawFrameIn(graphics, skillMaxed, rect);
				}
			} else {
				rect = rects[i + 8];
				drawFrameIn(graphics, skillRow, rect);
			}
		}
		rect = rects[16];
		if (selectedAbility != null) {
			graphics.setColor(0);
			TextUtil.drawBlock(graphics, selectedAbility.description, rect[1], rect[2], rect[3], rect[4]);
		}
		if (showMaxLevel) {
			showMaxLevel = !paintMessage(graphics, "\u8be5\u6280\u80fd\u5df2\u8fbe\u5230\u6700\u5927\u7ea7\u522b", 10);
		}
		if (showLearned) {
			showLearned = !paintMessage(graphics, "\u4e60\u5f97\u6b64\u6280\u80fd", 10);
		}
		if (showNoPoints) {
			showNoPoints = !paintMessage(graphics, "\u6280\u80fd\u70b9\u4e0d\u8db3", 10);
		}
	}

	/**
	 * Each element of GameMain.questList holds a quest number in slot 0, and GameMain.questStrings
	 * stores title and text in pairs, so quest 3 uses strings 6 and 7. Four rows per page.
	 */
	private static void openQuests() {
		questTitles = new String[GameMain.questList.size()];
		questTexts = new String[GameMain.questList.size()];
		int n = 0;
		Enumeration elements = GameMain.questList.elements();
		while (elements.hasMoreElements()) {
			int quest = ((int[]) elements.nextElement())[0];
			questTitles[n] = GameMain.questStrings[quest << 1];
			questTexts[n] = GameMain.questStrings[(quest << 1) + 1];
			n++;
		}
		questScroll = 0;
		initList(questSelector, questTitles.length, 4, -1, 1);
		rects = questRects = getLayoutAt(questLayout, panelCenterX, panelCenterY);
	}

	/**
	 * The cursor follows the selected row only when there are quests; -2 returns 1 and nothing
	 * else leaves the tab.
	 */
	private static int updateQuests() {
		rects = questRects;
		int action = updateList(questSelector);
		if (questTitles.length > 0) {
			rect = rects[questSelector[0]];
			moveCursor(rect[1] + rect[3] - 2, rect[2] + rect[4] - 2, false);
		}
		switch (action) {
			case -2:
				Input.reset();
				return 1;
			default:
				return 0;
		}
	}

	private static void paintQuests(Graphics graphics) {
		rects = questRects;
		rect = panelRect;
		drawFrameIn(graphics, questLayout, rect);
		int[][] rows = {rects[0], rects[1], rects[2], rects[3]};
		drawList(graphics, questSelector, questTitles, rows, questRowSelected, questRow, -1, -1, 16711680, 0, 0, 0, true);
		rect = rects[4];
		drawScrollBar(graphics, listSize(questSelector), listIndex(questSelector), rect, 16777215, 0);
		rect = rects[5];
		if (questTexts.length > 0) {
			graphics.setColor(0);
			int textHeight = drawTextBox(graphics, questTexts[listIndex(questSelector)], questScroll, rect, 20, -1);
			// The text rolls up 2 pixels per paint; once the offset is below minus the box height
			// minus the text height it restarts from the box's bottom edge. The offset is shared
			// by all entries and reset only when the tab opens.
			if ((questScroll -= 2) < -rect[4] - textHeight) {
				questScroll = rect[4];
			}
		}
	}

	/**
	 * Buying lists the goods of the shop in GameMain.selectedShop; selling lists owned spells
	 * first, then owned gear. Sell prices are half, rounded down. The list resets to its first
	 * entry with five rows per page.
	 */
	private static void refreshShop() {
		// The list is built from the entries below, so buying has to be set before this runs.
		if (buying) {
			shopEntries = ItemData.shopGoods(GameMain.selectedShop);
		} else {
			Spell[] ownedSpells = ItemData.spellList();
			Gear[] ownedGear = ItemData.gearList();
			shopEntries = new Entry[ownedSpells.length + ownedGear.length];
			for (int i = 0; i < ownedSpells.length; i++) {
				shopEntries[i] = ownedSpells[i];
			}
			for (int i = 0; i < ownedGear.length; i++) {
				shopEntries[i + ownedSpells.length] = ownedGear[i];
			}
		}
		shopNames = new String[shopEntries.length];
		shopPrices = new String[shopEntries.length];
		shopCounts = new String[shopEntries.length];
		for (int i = 0; i < shopEntries.length; i++) {
			shopNames[i] = shopEntries[i].getName();
			if (buying) {
				shopPrices[i] = shopEntries[i].getPrice() + "";
			} else {
				shopPrices[i] = shopEntries[i].getPrice() / 2 + "";
			}
			if (shopEntries[i] instanceof Spell) {
				shopCounts[i] = ItemData.spellCount(shopEntries[i].getId()) + "";
			} else if (shopEntries[i] instanceof Gear) {
				shopCounts[i] = ItemData.gearCount(shopEntries[i].getId()) + "";
			}
		}
		initList(shopSelector, shopEntries.length, 5, -1, 1);
	}

	private static void paintShop(Graphics graphics) {
		rects = shopRects;
		drawScreen(graphics, shopLayout);
		rect = rects[0];
		TextUtil.drawOutlined(graphics, shopHeading, rect[1] + rect[3] / 2,
				rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
		// Names and prices are two drawList passes over the same list state, so they scroll and
		// highlight together.
		int[][] nameRows = {rects[11], rects[12], rects[13], rects[14], rects[15]};
		int[][] priceRows = {rects[16], rects[17], rects[18], rects[19], rects[20]};
		for (int i = 0; i < 5; i++) {
			rect = rects[i + 1];
			if (i == shopSelector[0]) {
				drawFrameIn(graphics, shopRowFrameSelected, rect);
			} else {
				drawFrameIn(graphics, shopRowFrame, rect);
			}
		}
		drawList(graphics, shopSelector, shopNames, nameRows, -1, -1, -1, -1, 16711680, 16777215, 0, 0, true);
		drawList(graphics, shopSelector, shopPrices, priceRows, -1, -1, -1, -1, 16711680, 16777215, 0, 0, true);
		rect = rects[6];
		drawScrollBar(graphics, listSize(shopSelector), listIndex(shopSelector), rect, 16777215, 0);
		rect = rects[10];
		drawNumberIn(graphics, ItemData.gold() + "", rect, 0, 0);
		if (shopEntries.length > 0) {
			rect = rects[9];
			graphics.setColor(0);
			drawTextIn(graphics, shopEntries[listIndex(shopSelector)].getDescription(), 0, rect, 20);
		}
		paintCursor(graphics);
		// The trade dialog is drawn over the list with the item name, the trade mode, the amount
		// and a unit word in its four rects.
		if (tradeOpen) {
			drawScreen(graphics, shopDialogLayout);
			rects = getLayout(shopDialogLayout);
			rect = rects[0];
			TextUtil.drawOutlined(graphics, shopEntries[tradeIndex].getName(), rect[1] + rect[3] / 2,
					rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
			rect = rects[1];
			TextUtil.drawOutlined(graphics, buying ? "\u8d2d\u4e70" : "\u5356\u51fa", rect[1] + rect[3] / 2,
					rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
			rect = rects[2];
			TextUtil.drawOutlined(graphics, tradeAmount + "", rect[1] + rect[3] / 2,
					rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
			rect = rects[3];
			TextUtil.drawOutlined(graphics, "\u4e2a", rect[1] + rect[3] / 2,
					rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
		}
	}

	/**
	 * The map frame is chosen by class (stats[9] added to skillTreeMaps), and its layout rects are
	 * the nodes, node n being rect n. The view starts centered on activeTree.startNode().
	 */
	private static void openSkillTree() {
		treeMap = currentCharacter.stats[9] + skillTreeMaps;
		treeRects = getLayout(treeMap);
		activeTree = currentCharacter.skillTree;
		treeNode = activeTree.startNode();
		treeViewX = treeRects[treeNode][1] + treeRects[treeNode][3] / 2;
		treeViewY = treeRects[treeNode][2] + treeRects[treeNode][4] / 2;
		treeNodeText = activeTree.nodeText(treeNode);
		rects = getLayout(skillTreeLayout);
		rect = rects[2];
		moveCursor(rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
	}

	private static void paintSkillTree(Graphics graphics) {
		rects = getLayoutAt(skillTreeLayout, panelCenterX, panelCenterY);
		rect = rects[0];
		fillRect(graphics, rect, 16050123);
		drawBorder(graphics, rect, (byte) 0);
		drawFrameIn(graphics, skillTreeLayout, panelRect);
		rect = rects[1];
		Character character = currentCharacter;
		int centerX = rect[1] + rect[3] / 2;
		int centerY = rect[2] + rect[4] / 2;
		int[][] info = getLayoutAt(skillTreeInfo, centerX, centerY);
		drawFrame(graphics, skillTreeInfo, centerX, centerY);
		rect = info[0];
		drawFrameIn(graphics, portraitBase + character.stats[9], rect);
		rect = info[1];
		drawFrameIn(graphics, hpBarBack, rect);
		int hpWidth = character.stats[3] * rect[3] / character.stats[2];
		graphics.setClip(rect[1], rect[2], hpWidth, rect[4]);
		drawFrameIn(graphics, hpBarFill, rect);
		graphics.setClip(0, 0, 240, 320);
		drawNumberIn(graphics, character.stats[3] + "/" + character.stats[2], rect, 1, 0);
		rect = info[2];
		drawFrameIn(graphics, mpBarBack, rect);
		int mpWidth = character.stats[5] * rect[3] / character.stats[4];
		graphics.setClip(rect[1], rect[2], mpWidth, rect[4]);
		drawFrameIn(graphics, mpBarFill, rect);
		graphics.setClip(0, 0, 240, 320);
		drawNumberIn(graphics, character.stats[5] + "/" + character.stats[4], rect, 1, 0);
		rect = info[3];
		drawAnchored(graphics, "\u653b\u51fb\uff1a", rect, 20);
		rect = info[4];
		drawNumberIn(graphics, character.attack() + "", rect, 0, 0);
		rect = info[5];
		drawAnchored(graphics, "\u9632\u5fa1\uff1a", rect, 20);
		rect = info[6];
		drawNumberIn(graphics, character.defense() + "", rect, 0, 0);
		rect = info[7];
		drawAnchored(graphics, "\u901f\u5ea6\uff1a", rect, 20);
		rect = info[8];
		drawNumberIn(graphics, character.stats[1] + "", rect, 0, 0);
		rect = info[9];
		drawAnchored(graphics, "\u7ecf\u9a8c\uff1a", rect, 20);
		rect = info[10];
		drawNumberIn(graphics, character.stats[10] + "", rect, 0, 1);
		rect = info[11];
		drawAnchored(graphics, "\u7ea7\u522b\uff1a", rect, 20);
		rect = info[12];
		drawNumberIn(graphics, character.stats[8] + "", rect, 0, 0);
		rect = rects[2];
		drawTiles(graphics, rect, (byte) 0);
		graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
		// Translation puts treeViewX, treeViewY at the viewport center: a viewport from 20 to 220
		// and treeViewX = 300 give a shift of -180, so map point 300 lands at 120.
		graphics.translate(-treeViewX + rect[1] + rect[3] / 2, -treeViewY + rect[2] + rect[4] / 2);
		drawScreen(graphics, treeMap);
		for (int i = 0; i < treeRects.length; i++) {
			int[] node = treeRects[i];
			if (activeTree.isUnlocked(i)) {
				drawFrame(graphics, nodeUnlocked, node[1], node[2]);
			} else {
				drawFrame(graphics, nodeLocked, node[1], node[2]);
			}
		}
		// Undoing the translation by its current value and resetting the clip comes before the
		// borders, text and cursor, which use screen coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, 240, 320);
		drawBorder(graphics, rect, (byte) 1);
		rect = rects[3];
		drawBorder(graphics, rect, (byte) 1);
		drawTextIn(graphics, treeNodeText, 0, rect, 20);
		paintCursor(graphics);
		if (showNoEssence) {
			showNoEssence = !paintMessage(graphics, "\u7cbe\u5143\u4e0d\u8db3\uff01", 10);
		}
		if (showUnlocked) {
			showUnlocked = !paintMessage(graphics, "\u89e3\u9501\u6210\u529f\uff01", 10);
		}
	}

	public static final void paintFrame(Graphics graphics, int id) {
		drawScreen(graphics, id);
	}

	/**
	 * Index 3 returns rect 0, the same as index 0; other indices outside 0 to 3 give null.
	 */
	public static final int[] getRect(int id, int index) {
		int[][] layout = getLayout(id);
		switch (index) {
			case 0:
				return layout[0];
			case 1:
				return layout[1];
			case 2:
				return layout[2];
			case 3:
				return layout[0];
			default:
				return null;
		}
	}

	/**
	 * HUD slot rects are 1 to 3 of the HUD_SLOTS layout; rect 0 is not included.
	 */
	public static final int[][] getHudSlots() {
		int[][] slots = new int[3][];
		int[][] layout = getLayout(HUD_SLOTS);
		slots[0] = layout[1];
		slots[1] = layout[2];
		slots[2] = layout[3];
		return slots;
	}

	/**
	 * Enemies use battle rects 0 and up, in Party.enemyOrder order, with the first drawn in state
	 * 1 and the rest in state 0. Party members and guests use rects slot * 3 + 7 to + 9, and
	 * marked characters get the animated target marker on their slot's first rect.
	 */
	public static void paintBattle(Graphics graphics, Character[] members, Character[] guests, Character[] marked) {
		drawScreen(graphics, battleLayout);
		for (int i = 0; i < Party.enemyCount(); i++) {
			Animation animation = Party.enemies()[Party.enemyOrder()[i]].animation();
			boolean leading = i == 0;
			if (animation != null) {
				rects = getLayout(battleLayout);
				rect = rects[i];
				animation.draw(graphics, 4, leading ? 1 : 0, rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
			}
		}
		for (int i = 0; i < members.length; i++) {
			Character unit = members[i];
			paintUnit(graphics, unit.animation(), 5, unit.stats[2], unit.stats[3], unit.stats[4], unit.stats[5], unit.slot);
		}
		for (int i = 0; i < guests.length; i++) {
			Character unit = guests[i];
			paintUnit(graphics, unit.animation(), 5, unit.stats[2], unit.stats[3], -1, 0, unit.slot);
		}
		if (marked != null) {
			targetFrameTick++;
			for (int i = 0; i < marked.length; i++) {
				byte slot = marked[i].slot;
				rects = getLayout(battleLayout);
				// For slot 2 this is rect 13, the same rect paintUnit draws the unit in.
				rect = rects[slot * 3 + 7];
				int frame = targetFrameTick % frameCount(targetMarker);
				int x = rect[1] + rect[3] / 2;
				int y = rect[2] + rect[4] / 2;
				drawFrame(graphics, targetMarker + frame, x, y);
			}
		}
	}

	/**
	 * Draws a unit frame and animation in rect slot * 3 + 7, its HP bar in the next rect and its
	 * MP bar in the one after, with numbers in rects 2 * slot + 27 and + 28: slot 2 uses 13, 14,
	 * 15, 31 and 32. A negative maxHp or maxMp hides that bar, which is how guests skip MP.
	 */
	private static void paintUnit(Graphics graphics, Animation animation, int action, int maxHp, int hp, int maxMp,
			int mp, int slot) {
		if (animation == null) {
			return;
		}
		rects = getLayout(battleLayout);
		rect = rects[slot * 3 + 7];
		drawFrameIn(graphics, unitFrame, rect);
		animation.draw(graphics, 5, 0, rect[1] + rect[3] / 2, rect[2] + rect[4] / 2, false);
		if (maxHp >= 0) {
			rect = rects[slot * 3 + 7 + 1];
			// A maximum of 0 gives an empty bar rather than a division; otherwise 45 of 90 HP in a
			// 60-pixel rect fills 30 pixels.
			int width = maxHp <= 0 ? 0 : hp * rect[3] / maxHp;
			drawFrameIn(graphics, unitHpBack, rect);
			graphics.setClip(rect[1], rect[2], width, rect[4]);
			drawFrameIn(graphics, unitHpFill, rect);
			graphics.setClip(0, 0, 240, 320);
			rect = rects[(slot << 1) + 27];
			drawNumberIn(graphics, hp + "/" + maxHp, rect, 3, 1);
		}
		if (maxMp >= 0) {
			rect = rects[slot * 3 + 7 + 2];
			drawFrameIn(graphics, unitMpBack, rect);
			int width = maxMp <= 0 ? 0 : mp * rect[3] / maxMp;
			graphics.setClip(rect[1], rect[2], width, rect[4]);
			drawFrameIn(graphics, unitMpFill, rect);
			graphics.setClip(0, 0, 240, 320);
			rect = rects[(slot << 1) + 27 + 1];
			drawNumberIn(graphics, mp + "/" + maxMp, rect, 4, 1);
		}
	}

	/**
	 * Draws action 10 of the current GameMain effect at effectState's frame, steps it by 10, and
	 * returns true once step has put both state values back to 0.
	 */
	public static boolean playHitAnimation(Graphics graphics, int x, int y) {
		GameMain.effects[GameMain.effectIndex].draw(graphics, 10, effectState[0], 104, 144, false);
		GameMain.effects[GameMain.effectIndex].step((short) 10, effectState);
		if (effectState[0] == 0 && effectState[1] == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same as playHitAnimation but with action 12.
	 */
	public static boolean playStrongAnimation(Graphics graphics, int x, int y) {
		GameMain.effects[GameMain.effectIndex].draw(graphics, 12, effectState[0], 104, 144, false);
		GameMain.effects[GameMain.effectIndex].step((short) 10, effectState);
		if (effectState[0] == 0 && effectState[1] == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same as playHitAnimation but with action 11.
	 */
	public static boolean playMissAnimation(Graphics graphics, int x, int y) {
		GameMain.effects[GameMain.effectIndex].draw(graphics, 11, effectState[0], 104, 144, false);
		GameMain.effects[GameMain.effectIndex].step((short) 10, effectState);
		if (effectState[0] == 0 && effectState[1] == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The background is frame 0 of battleMenu, while the button rects come from frame
	 * battleMenuFrame, so the buttons move through the intro frames as update advances it.
	 */
	private static void paintBattleMenu(Graphics graphics) {
		rects = getLayout(battleLayout);
		rect = rects[25];
		int centerX = rect[1] + rect[3] / 2;
		int centerY = rect[2] + rect[4] / 2;
		drawFrame(graphics, battleMenu, centerX, centerY);
		rects = getLayoutAt(battleMenu + battleMenuFrame, centerX, centerY);
		int[][] buttons = {rects[0], rects[1], rects[2], rects[3]};
		for (int i = 0; i < buttons.length; i++) {
			rect = buttons[i];
			if (commandSelector[0] == i) {
				// The glow counter advances on every paint of the selected button and wraps by the
				// glow page's frame count.
				drawFrameIn(graphics, commandGlow + commandGlowFrame++ % frameCount(commandGlow), rect);
				drawFrameIn(graphics, commandLabels + i + 4, rect);
			} else {
				drawFrameIn(graphics, commandButton, rect);
				drawFrameIn(graphics, commandLabels + i, rect);
			}
		}
	}

	/**
	 * Draws the prompt box and the two option boxes with the chosen option in color 16711680 and
	 * the other in 16777215.
	 */
	private static void paintConfirm(Graphics graphics) {
		drawScreen(graphics, confirmLayout);
		rects = getLayout(confirmLayout);
		rect = rects[0];
		fillRect(graphics, rect, 0);
		drawOutline(graphics, rect, 16777215);
		graphics.setColor(16777215);
		graphics.drawString("\u786e\u5b9a\u5417\uff1f", rect[1] + rect[3] / 2,
				rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 17);
		for (int i = 0; i < 2; i++) {
			rect = rects[i + 1];
			fillRect(graphics, rect, 0);
			drawOutline(graphics, rect, 16777215);
			int color = 16777215;
			if (i == confirmSelector[0]) {
				color = 16711680;
			}
			graphics.setColor(color);
			graphics.drawString(confirmOptions[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 17);
		}
	}

	/**
	 * The picker starts on its last frame and counts down while opening; names are name + "x" +
	 * count, four rows per page.
	 */
	private static void openSpellPicker() {
		spellPickerFrames = frameCount(pickerLayout);
		spellPickerOpening = true;
		pickerFrame = spellPickerFrames - 1;
		spells = ItemData.spellList();
		spellNames = new String[spells.length];
		for (int i = 0; i < spells.length; i++) {
			spellNames[i] = spells[i].name + "x" + spells[i].count;
		}
		initList(spellSelector, spells.length, 4, -1, 1);
	}

	/**
	 * List entries are centered in their rects with the selected one in color 16711680; help and
	 * the return prompt are drawn over it when raised.
	 */
	private static void paintPauseMenu(Graphics graphics) {
		GameMain.drawShade(graphics, 16050123);
		drawScreen(graphics, pauseLayout);
		rects = getLayout(pauseLayout);
		for (int i = 0; i < pauseItems.length; i++) {
			if (i == pauseSelector[0]) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
			rect = rects[i];
			graphics.drawString(pauseItems[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - graphics.getFont().getHeight()) / 2, 17);
		}
		paintCursor(graphics);
		if (showHelp) {
			drawTextPage(graphics, "\u5e2e\u52a9",
					"\u3010\u8fde\u51fb\u3011&\u6e38\u620f\u6218\u6597\u4e2d\u4f1a\u51fa\u73b0\u201c\u6309\u952e\u63d0\u793a\u201d\uff0c\u5feb\u901f\u6309\u4e0b\u76f8\u5e94\u7684\u6309\u952e\uff0c\u80fd\u89e6\u53d1\u540e\u9762\u7684\u201c\u8fde\u62db\u201d\uff0c\u723d\u5feb\u7684\u89e3\u51b3\u654c\u4eba\u5427\u3002&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e2/4/6/8&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002",
					20);
		}
		if (showExitConfirm) {
			GameMain.drawShade(graphics, 16050123);
			graphics.setColor(0);
			graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 120, 160, 33);
			graphics.drawString("\u672a\u4fdd\u5b58\u7684\u8fdb\u5ea6\u5c06\u4e22\u5931\uff01", 120, 163, 17);
			graphics.drawString("\u786e\u5b9a", 0, 320, 36);
			graphics.drawString("\u8fd4\u56de", 240, 320, 40);
		}
	}

	/**
	 * Jumps to the last intro frame so update reads keys immediately.
	 */
	public static void skipBattleMenuIntro() {
		battleMenuFrame = frameCount(battleMenu) - 1;
	}

	public static void endBattleMenuIntro() {
		battleMenuFrame = frameCount(battleMenu) - 1;
	}

	public static void setCurrentCharacter(Character character) {
		currentCharacter = character;
	}

	/**
	 * Styles 0, 1 and 2 pick the three marker pages and draw the frame at markerFrame modulo that
	 * page's frame count.
	 */
	public static void drawMarker(Graphics graphics, byte style, int x, int y) {
		int frame = -1;
		switch (style) {
			case 0:
				frame = markerFirst;
				break;
			case 1:
				frame = markerSecond;
				break;
			case 2:
				frame = markerThird;
				break;
			default:
				break;
		}
		drawFrame(graphics, frame + markerFrame++ % frameCount(frame), x, y);
	}

	public static void resetResult() {
		sequenceFrame = 0;
	}

	/**
	 * Draws one frame per call: the win or lose image in rect 0 of layout resultSequence +
	 * sequenceFrame. Once every frame of the page has been shown it returns true without drawing;
	 * resetResult restarts it.
	 */
	public static boolean paintResult(Graphics graphics, boolean won) {
		if (sequenceFrame >= frameCount(resultSequence)) {
			return true;
		}
		rect = getLayout(resultSequence + sequenceFrame)[0];
		int frame = resultLose;
		if (won) {
			frame = resultWin;
		}
		drawFrameIn(graphics, frame, rect);
		sequenceFrame++;
		return false;
	}

	public static void startLevelUp() {
		sequenceFrame = 0;
		levelUpOpening = true;
		levelUpClosing = false;
	}

	/**
	 * Runs three phases, one step per call: opening steps through the levelUpOpen frames and holds
	 * on the last one, the idle layout then shows for 11 calls, and closing steps through the
	 * levelUpClose frames. After the last closing frame, the next call returns true without
	 * drawing. Each card i is placed at the center of rect i of the current layout with
	 * portraits[i] and the two lines of lines[i].
	 */
	public static boolean paintLevelUp(Graphics graphics, int[] portraits, String[][] lines) {
		int[][] layout;
		if (levelUpOpening) {
			layout = getLayout(levelUpOpen + sequenceFrame);
			if (++sequenceFrame >= frameCount(levelUpOpen)) {
				sequenceFrame = frameCount(levelUpOpen) - 1;
				levelUpHold = 0;
				levelUpOpening = false;
			}
		} else if (levelUpClosing) {
			layout = getLayout(levelUpClose + sequenceFrame);
			if (++sequenceFrame > frameCount(levelUpClose)) {
				levelUpClosing = false;
				return true;
			}
		} else {
			layout = getLayout(levelUpIdle);
			if (++levelUpHold > 10) {
				sequenceFrame = 0;
				levelUpClosing = true;
			}
		}
		for (int i = 0; i < portraits.length; i++) {
			int[] slot = layout[i];
			int portrait = portraits[i];
			String firstLine = lines[i][0];
			String secondLine = lines[i][1];
			int[][] card = getLayoutAt(levelUpCard, slot[1] + slot[3] / 2, slot[2] + slot[4] / 2);
			int[] box = card[0];
			fillRect(graphics, box, 16050123);
			drawBorder(graphics, box, (byte) 0);
			drawFrameIn(graphics, levelUpCard, box);
			graphics.setColor(0);
			int[] portraitRect = card[1];
			drawFrameIn(graphics, portraitBase + portrait, portraitRect);
			int[] firstRect = card[2];
			if (firstLine != null) {
				drawAnchored(graphics, firstLine, firstRect, 20);
			}
			int[] secondRect = card[3];
			if (secondLine != null) {
				drawAnchored(graphics, secondLine, secondRect, 20);
			}
		}
		return false;
	}

	public static void resetBanner() {
		bannerFrame = 0;
	}

	/**
	 * Draws one frame per call and wraps the counter; with 4 frames in the page calls 1 to 3
	 * return false and the 4th returns true, leaving the counter at 0.
	 */
	public static boolean paintBanner(Graphics graphics, boolean highlighted) {
		int[][] layout = getLayout(bannerSequence + bannerFrame++);
		drawFrameIn(graphics, highlighted ? bannerOn : bannerOff, layout[0]);
		if ((bannerFrame %= frameCount(bannerSequence)) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The timer is compared before it is incremented, so with duration 10 and the timer reset to
	 * 0, calls 1 to 11 return false and the 12th returns true, still drawing the box on that call.
	 */
	private static boolean paintMessage(Graphics graphics, String text, int duration) {
		drawScreen(graphics, messageBox);
		rect = getLayout(messageBox)[0];
		TextUtil.drawOutlined(graphics, text, rect[1] + rect[3] / 2, rect[2] + rect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215,
				0);
		if (messageTimer++ > duration) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the logo background and its two parts in rects 0 and 1 of its own layout.
	 */
	public static void paintLogo(Graphics graphics) {
		drawScreen(graphics, logoLayout);
		int[][] layout = getLayout(logoLayout);
		rect = layout[0];
		drawFrameIn(graphics, logoTop, rect);
		rect = layout[1];
		drawFrameIn(graphics, logoBottom, rect);
	}

	/**
	 * Each glyph is drawn as a frame anchored at (drawX, y) and the pen moves by the set's glyph
	 * width. Characters outside digitChars are drawn with drawChar in color 16711680, which stays
	 * set afterwards.
	 */
	public static final void drawNumber(Graphics graphics, String text, int x, int y, int font) {
		int length = text.length();
		int drawX = x;
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			int frame = -1;
			for (int d = 0; d < digitChars.length; d++) {
				if (ch == digitChars[d]) {
					switch (font) {
						case 0:
							frame = digitSet0 + d;
							break;
						case 1:
							frame = digitSet1 + d;
							break;
						case 2:
							frame = digitSet2 + d;
							break;
						case 3:
							frame = digitSet3 + d;
							break;
						case 4:
							frame = digitSet4 + d;
							break;
						case 5:
							frame = digitSet5 + d;
							break;
						case 6:
							frame = digitSet6 + d;
							break;
						default:
							break;
					}
				}
			}
			if (frame >= 0) {
				drawFrame(graphics, frame, drawX, y);
			} else {
				graphics.setColor(16711680);
				graphics.drawChar(ch, drawX, y, 17);
			}
			drawX += digitSizes[font][0];
		}
	}

	// align: 0 centered, 1 left, 2 right
	private static void drawNumberIn(Graphics graphics, String text, int[] area, int font, int align) {
		// Sizes the string as length times the glyph width: "120" in digit set 0 is 21 pixels, so
		// in a 40 by 15 rect it starts 9 pixels in when centered or 19 when right-aligned, and 4
		// pixels down.
		int length = text.length();
		int y = area[2] + (area[4] - digitSizes[font][1]) / 2;
		int x = area[1] + (area[3] - length * digitSizes[font][0]) / 2;
		switch (align) {
			case 1:
				x = area[1];
				break;
			case 2:
				x = area[1] + area[3] - length * digitSizes[font][0];
				break;
			default:
				break;
		}
		drawNumber(graphics, text, x, y, font);
	}

	/**
	 * Saves the clip, clips to the rect, repeats edge frames along all four sides and draws the
	 * corner frames last, then restores the clip. Style 0 on a rect 100 wide repeats the top and
	 * bottom edges at x offsets 0, 28, 56 and 84, and places the right corners at 96.
	 */
	private static void drawBorder(Graphics graphics, int[] area, byte style) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(area[1], area[2], area[3], area[4]);
		int base = -1;
		switch (style) {
			case 0:
				base = borderThick;
				break;
			case 1:
				base = borderThin;
				break;
			default:
				break;
		}
		for (int x = area[1]; x < area[1] + area[3]; x += borderMetrics[style][2]) {
			drawFrame(graphics, base + 4, x, area[2]);
			drawFrame(graphics, base + 4, x, area[2] + area[4] - borderMetrics[style][3]);
		}
		for (int y = area[2]; y < area[2] + area[4]; y += borderMetrics[style][5]) {
			drawFrame(graphics, base + 5, area[1], y);
			drawFrame(graphics, base + 5, area[1] + area[3] - borderMetrics[style][4], y);
		}
		drawFrame(graphics, base, area[1], area[2]);
		drawFrame(graphics, base + 1, area[1] + area[3] - borderMetrics[style][0], area[2]);
		drawFrame(graphics, base + 2, area[1], area[2] + area[4] - borderMetrics[style][1]);
		drawFrame(graphics, base + 3, area[1] + area[3] - borderMetrics[style][0], area[2] + area[4] - borderMetrics[style][1]);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * One column and row more than fit are drawn so the last partial tile is covered, and the clip
	 * trims the overflow: width 200 gives 7 columns, 224 pixels.
	 */
	private static void drawTiles(Graphics graphics, int[] area, byte style) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(area[1], area[2], area[3], area[4]);
		int tileWidth = tileSize[0][0];
		int tileHeight = tileSize[0][1];
		int columns = area[3] / tileWidth + 1;
		int rows = area[4] / tileHeight + 1;
		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {
				int x = area[1] + column * tileWidth;
				int y = area[2] + row * tileHeight;
				drawFrame(graphics, tileImage, x, y);
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Returns at once when the cursor already sits at the target. With jump, the position and
	 * every trail entry snap to the target; otherwise only the target is set and a step is derived
	 * with TextUtil.polarX and polarY from radius 30 and the angle toward the target. Callers that
	 * run every update recompute the step from the current position each time.
	 */
	private static void moveCursor(int targetX, int targetY, boolean jump) {
		if (cursorX == targetX && cursorY == targetY) {
			return;
		}
		if (jump) {
			cursorTargetX = targetX;
			cursorX = targetX;
			cursorTargetY = targetY;
			cursorY = targetY;
			for (int i = 0; i < cursorTrail.length; i++) {
				cursorTrail[i][0] = cursorX;
				cursorTrail[i][1] = cursorY;
			}
			return;
		}
		cursorTargetX = targetX;
		cursorTargetY = targetY;
		cursorAngle = TextUtil.angle(cursorTargetX - cursorX, cursorTargetY - cursorY);
		cursorStepX = TextUtil.polarX(30, cursorAngle);
		cursorStepY = TextUtil.polarY(30, cursorAngle);
	}

	/**
	 * Draws the trail, then moves the cursor: a step per paint while TextUtil.distance to the
	 * target is above 30, a snap to the target once it is 30 or less. The trail then shifts back
	 * one entry and records the new position.
	 */
	private static void paintCursor(Graphics graphics) {
		for (int i = cursorTrail.length - 1; i >= 0; i--) {
			drawFrame(graphics, cursorImage + i, cursorTrail[i][0], cursorTrail[i][1]);
		}
		int distance = TextUtil.distance(cursorTargetX - cursorX, cursorTargetY - cursorY);
		if (distance > 0) {
			if (distance <= 30) {
				cursorX = cursorTargetX;
				cursorY = cursorTargetY;
			} else {
				cursorX += cursorStepX;
				cursorY += cursorStepY;
			}
		}
		for (int i = cursorTrail.length - 1; i >= 0; i--) {
			if (i - 1 >= 0) {
				cursorTrail[i][0] = cursorTrail[i - 1][0];
				cursorTrail[i][1] = cursorTrail[i - 1][1];
			}
		}
		cursorTrail[0][0] = cursorX;
		cursorTrail[0][1] = cursorY;
	}

	/**
	 * Loads only the images used by group 0, page 6, the page titleBackground belongs to.
	 */
	public static void loadTitleImages() {
		loadImagesFor(0, 6, -1);
	}

	/**
	 * Clears the images used by group 0, page 6; an image also used by another frame is cleared
	 * too, and loadImagesFor loads it again the next time a frame needing it is requested.
	 */
	public static void freeTitleImages() {
		for (int g = 0; g < frames.length; g++) {
			if (g == 0) {
				short[][][] pages = frames[g];
				for (int p = 0; p < pages.length; p++) {
					if (p == 6) {
						short[][] frameList = pages[p];
						for (int f = 0; f < frameList.length; f++) {
							short[] parts = frameList[f];
							for (int n = 0; n < parts.length; n += 3) {
								short module = parts[n];
								short image = modules[module][0];
								if (image >= 0 && images[image] != null) {
									images[image] = null;
								}
							}
						}
					}
				}
			}
		}
	}
}
