import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes src/main/resources/resmap14.bin (modules and frames) and resmap13.bin (images) from the
 * tables below, in the formats MenuScreen.loadResources and loadImages read. Run from the project
 * root: java tools/MakeResources.java
 *
 * The art is missing, so every image is a blank placeholder of one flat color. Parts are given in
 * screen pixels for frames drawn on the whole screen or around a layout's center (120, 160), and as
 * sizes for frames drawn centered in a rect or at a point.
 */
public class MakeResources {

	// one flat color per image, each 240x320
	static final int[] colors = {
			0x1E2A4A, // 0 title background, the only image of page (0, 6)
			0xF4E8CB, // 1 parchment
			0x2A2A3A, // 2 dark
			0xC83C3C, // 3 red
			0x3C64C8, // 4 blue
			0xE0B040, // 5 gold
			0x8A8A8A, // 6 grey
			0xD8C090, // 7 tan
			0x3CA050, // 8 green
			0x6A3A2A, // 9 brown
			0x23402E // 10 battle ground
	};
	static List<short[]> modules = new ArrayList<>();
	static Map<String, Integer> moduleIds = new HashMap<>();
	static List<List<List<int[][]>>> groups = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		title();
		menus();
		hudAndLoading();
		battle();
		glyphs();
		writeMap("src/main/resources/resmap14.bin");
		writeImages("src/main/resources/resmap13.bin");
	}

	static void title() {
		frame(0, 0, 0, box(2, 30, 238, 180, 34), rect(70, 244, 100, 22), rect(44, 244, 20, 22), rect(176, 244, 20, 22));
		frame(0, 1, 0, box(7, 50, 100, 140, 120), rect(60, 110, 120, 28), rect(60, 146, 120, 28), rect(60, 182, 120, 28));
		for (int f = 0; f < 8; f++) {
			frame(0, 2, f, mid(9, 96, 20));
		}
		frame(0, 3, 0, at(2, 8, 320, -4, 160));
		frame(0, 3, 1, at(2, 8, 320, 4, 160));
		frame(0, 4, 0, mid(5, 12, 16));
		frame(0, 5, 0, mid(5, 12, 16));
		frame(0, 6, 0, box(0, 0, 0, 240, 320));
		frame(0, 7, 0, rect(20, 20, 200, 20), rect(10, 44, 220, 200), rect(20, 60, 200, 168), rect(112, 48, 16, 8),
				rect(112, 234, 16, 8));
		frame(0, 7, 1, mid(3, 12, 6));
		frame(0, 7, 2, mid(3, 12, 6));
		frame(0, 9, 0, box(5, 60, 80, 8, 8));
		frame(0, 9, 1, box(5, 172, 90, 8, 8));
	}

	/**
	 * The game menu and its tabs share the panel (0, 30, 240, 260), whose center is (120, 160).
	 */
	static void menus() {
		frame(1, 0, 0, box(2, 0, 0, 240, 320), box(1, 0, 30, 240, 260), rect(0, 30, 240, 260), rect(10, 3, 40, 24),
				rect(54, 3, 40, 24), rect(98, 3, 40, 24), rect(142, 3, 40, 24), rect(186, 3, 40, 24), rect(8, 294, 110, 22),
				rect(124, 294, 50, 22), rect(180, 294, 50, 22));
		// skill tree info, laid out around (120, 160) and moved to the info panel's center; also
		// the selected icon of tab 0
		frame(1, 0, 1, rect(12, 122, 40, 24), rect(56, 122, 40, 24), rect(100, 122, 40, 24), rect(12, 150, 44, 16),
				rect(56, 150, 24, 16), rect(84, 150, 44, 16), rect(128, 150, 24, 16), rect(156, 150, 44, 16),
				rect(200, 150, 24, 16), rect(12, 172, 44, 16), rect(56, 172, 60, 16), rect(120, 172, 44, 16),
				rect(164, 172, 40, 16));
		for (int f = 2; f < 12; f++) {
			frame(1, 0, f, f == 6 ? rect(0, 0, 1, 1) : mid(f < 6 ? 5 : 6, 16, 16));
		}
		frame(1, 0, 12, rect(0, 0, 1, 1));
		// portraits of classes 0 to 2 at 13 to 15, which are also the HP and MP bar fills; 16 and
		// 17 are the bar backs and the tab frames
		frame(1, 0, 13, mid(8, 40, 24));
		frame(1, 0, 14, mid(3, 40, 24));
		frame(1, 0, 15, mid(4, 40, 24));
		frame(1, 0, 16, mid(6, 40, 24));
		frame(1, 0, 17, mid(7, 40, 24));
		frame(1, 0, 18, mid(5, 8, 8));
		frame(1, 0, 19, mid(3, 8, 8));
		// equipment
		frame(1, 1, 0, rect(8, 32, 224, 2), rect(50, 36, 40, 24), rect(100, 36, 40, 24), rect(150, 36, 40, 24),
				rect(40, 90, 160, 28), rect(40, 124, 160, 28), rect(40, 158, 160, 28), rect(8, 196, 224, 2),
				rect(16, 204, 208, 80));
		frame(1, 1, 1, mid(2, 160, 28));
		frame(1, 1, 2, mid(7, 160, 28));
		for (int f = 3; f < 8; f++) {
			frame(1, 1, f, at(5, 8, 8, -72 + 2 * (f - 3), 0));
		}
		// items
		frame(1, 2, 0, rect(8, 32, 224, 2), rect(50, 36, 40, 24), rect(100, 36, 40, 24), rect(150, 36, 40, 24),
				rect(30, 90, 170, 26), rect(30, 120, 170, 26), rect(30, 150, 170, 26), rect(206, 90, 8, 86),
				rect(16, 196, 208, 88));
		frame(1, 2, 1, mid(2, 170, 26));
		frame(1, 2, 2, mid(7, 170, 26));
		// skills: rows of icon, name and upgrade mark
		int[][] skill = new int[17][];
		skill[0] = rect(8, 32, 224, 2);
		for (int i = 0; i < 3; i++) {
			skill[i + 1] = rect(50 + 50 * i, 36, 40, 24);
		}
		for (int i = 0; i < 4; i++) {
			skill[i + 4] = rect(20, 80 + 30 * i, 24, 24);
			skill[i + 8] = rect(50, 80 + 30 * i, 130, 24);
			skill[i + 12] = rect(186, 80 + 30 * i, 30, 24);
		}
		skill[16] = rect(16, 206, 208, 78);
		frame(1, 3, 0, skill);
		frame(1, 3, 1, mid(2, 130, 24));
		frame(1, 3, 2, mid(7, 130, 24));
		frame(1, 3, 3, mid(8, 16, 16));
		frame(1, 3, 4, mid(6, 16, 16));
		// skill tree: background, info panel, map view, node text; then one map per class with
		// node i at rect i, as SkillTree's tables place them
		frame(1, 4, 0, rect(4, 34, 232, 252), rect(8, 38, 224, 84), rect(8, 126, 224, 110), rect(8, 240, 224, 42));
		for (int map = 1; map <= 3; map++) {
			frame(1, 4, map, box(6 + map, 60, 110, 120, 100), rect(119, 159, 2, 2), rect(79, 159, 2, 2),
					rect(159, 159, 2, 2), rect(119, 124, 2, 2), rect(119, 194, 2, 2));
		}
		frame(1, 4, 4, mid(6, 12, 12));
		frame(1, 4, 5, mid(5, 12, 12));
		// quests
		frame(1, 5, 0, rect(16, 40, 190, 24), rect(16, 68, 190, 24), rect(16, 96, 190, 24), rect(16, 124, 190, 24),
				rect(212, 40, 10, 108), rect(16, 160, 208, 120));
		frame(1, 5, 1, mid(7, 190, 24));
		frame(1, 5, 2, mid(5, 190, 24));
		// shop: heading, five row frames, scroll bar, two unused, description, gold, five names,
		// five prices; then the amount dialog
		int[][] shop = new int[21][];
		shop[0] = rect(40, 8, 160, 24);
		for (int i = 0; i < 5; i++) {
			shop[i + 1] = rect(10, 40 + 30 * i, 220, 26);
			shop[i + 11] = rect(16, 40 + 30 * i, 140, 26);
			shop[i + 16] = rect(160, 40 + 30 * i, 64, 26);
		}
		shop[6] = rect(232, 40, 6, 146);
		shop[7] = rect(10, 192, 100, 20);
		shop[8] = rect(120, 192, 110, 20);
		shop[9] = rect(14, 216, 212, 68);
		shop[10] = rect(120, 292, 110, 22);
		frame(1, 6, 0, add(shop, box(1, 0, 0, 240, 320), box(2, 36, 6, 168, 28)));
		frame(1, 6, 1, mid(2, 220, 26));
		frame(1, 6, 2, mid(7, 220, 26));
		frame(1, 6, 3, box(2, 40, 110, 160, 60), rect(50, 116, 140, 20), rect(50, 142, 60, 20), rect(110, 142, 40, 20),
				rect(150, 142, 30, 20));
		// status: a dark strip behind the white class name
		frame(1, 7, 0, box(2, 16, 70, 208, 22), rect(8, 32, 224, 2), rect(50, 36, 40, 24), rect(100, 36, 40, 24),
				rect(150, 36, 40, 24), rect(20, 72, 100, 18), rect(130, 72, 90, 18), rect(20, 100, 136, 10),
				rect(160, 98, 72, 14), rect(20, 118, 136, 10), rect(160, 116, 72, 14), rect(20, 136, 136, 10),
				rect(160, 134, 72, 14), rect(90, 160, 60, 16), rect(90, 182, 60, 16), rect(90, 204, 60, 16),
				rect(90, 226, 60, 16));
		frame(1, 7, 1, mid(3, 136, 10));
		frame(1, 7, 2, mid(4, 136, 10));
		frame(1, 7, 3, mid(5, 136, 10));
		frame(1, 7, 4, rect(0, 0, 1, 1));
		// the member's badge at the panel's top left corner
		frame(1, 7, 5, box(8, 6, 34, 22, 22));
		frame(1, 7, 6, box(3, 6, 34, 22, 22));
		frame(1, 7, 7, box(4, 6, 34, 22, 22));
		frame(1, 12, 0, rect(40, 100, 160, 50), rect(40, 170, 160, 50));
		frame(1, 12, 1, mid(1, 160, 50));
		frame(1, 12, 2, mid(7, 160, 50));
		// skill icons: a base per icon % 4, then a strip per icon / 4
		int[] iconColors = {3, 4, 5, 8};
		for (int f = 0; f < 4; f++) {
			frame(1, 13, f, mid(iconColors[f], 20, 20));
		}
		frame(1, 13, 4, at(6, 20, 4, 0, 8));
		frame(1, 13, 5, at(1, 20, 4, 0, 8));
	}

	static void hudAndLoading() {
		frame(3, 0, 0, box(2, 0, 0, 240, 40));
		frame(3, 0, 1, box(9, 0, 0, 240, 40));
		frame(3, 1, 0, box(7, 4, 6, 232, 28));
		frame(3, 2, 0, box(2, 0, 300, 240, 20));
		frame(3, 3, 0, rect(6, 8, 40, 24), rect(50, 14, 60, 14), rect(112, 14, 60, 14), rect(174, 14, 60, 14));
		frame(4, 0, 0, box(1, 0, 0, 240, 320), box(6, 20, 250, 200, 12), rect(20, 250, 200, 12), rect(20, 150, 200, 80),
				rect(100, 60, 40, 40));
		frame(4, 0, 1, mid(3, 200, 12));
		int[][] spin = {{-10, -10}, {10, -10}, {10, 10}, {-10, 10}};
		for (int f = 0; f < spin.length; f++) {
			frame(4, 1, f, at(5, 16, 16, spin[f][0], spin[f][1]));
		}
	}

	static void battle() {
		// enemies at 0 to 6; unit slot s at 3s + 7 to 3s + 9, members in slots 0 to 2 at the
		// bottom; command menu and picker anchors; HP and MP numbers at 2s + 27 and 2s + 28
		int[][] layout = new int[39][];
		int[][] enemies = {{100, 60}, {30, 50}, {170, 50}, {30, 110}, {170, 110}, {100, 120}, {100, 10}};
		for (int i = 0; i < enemies.length; i++) {
			layout[i] = rect(enemies[i][0], enemies[i][1], 40, 40);
		}
		for (int s = 0; s < 6; s++) {
			int x = 20 + 80 * (s % 3);
			int y = s < 3 ? 222 : 150;
			layout[3 * s + 7] = rect(x, y, 36, 44);
			layout[3 * s + 8] = rect(x - 2, y + 46, 40, 5);
			layout[3 * s + 9] = rect(x - 2, y + 53, 40, 5);
			layout[2 * s + 27] = rect(x - 6, y + 60, 52, 7);
			layout[2 * s + 28] = rect(x - 6, y + 68, 52, 7);
		}
		layout[25] = rect(80, 140, 80, 80);
		layout[26] = rect(20, 55, 200, 150);
		frame(5, 0, 0, add(layout, box(10, 0, 0, 240, 320)));
		frame(5, 0, 1, mid(6, 36, 44));
		frame(5, 0, 2, mid(6, 40, 5));
		frame(5, 0, 3, mid(6, 40, 5));
		frame(5, 0, 4, mid(3, 40, 5));
		frame(5, 0, 5, mid(4, 40, 5));
		// the combo prompt's strip, with the marker's spot
		frame(5, 1, 0, box(2, 0, 150, 240, 32), rect(188, 154, 24, 24));
		// command buttons 0 up, 1 left, 2 down, 3 right, moving out from the center
		for (int f = 0; f < 5; f++) {
			int d = 26 * (f + 1) / 5;
			int e = 40 * (f + 1) / 5;
			frame(5, 2, f, box(2, 60, 122, 120, 76), rect(102, 149 - d, 36, 22), rect(102 - e, 149, 36, 22),
					rect(102, 149 + d, 36, 22), rect(102 + e, 149, 36, 22));
		}
		frame(5, 3, 0, box(2, 20, 85, 200, 150), box(1, 26, 196, 188, 36), rect(28, 92, 168, 22), rect(28, 118, 168, 22),
				rect(28, 144, 168, 22), rect(28, 170, 168, 22), rect(202, 92, 10, 100), rect(28, 198, 184, 32));
		frame(5, 3, 1, mid(6, 168, 22));
		frame(5, 3, 2, mid(7, 168, 22));
		frame(5, 5, 0, rect(60, 120, 120, 30), rect(60, 160, 56, 24), rect(124, 160, 56, 24));
		for (int f = 0; f < 3; f++) {
			frame(5, 7, f, mid(5, 40 - 2 * f, 26 - 2 * f));
		}
		frame(5, 8, 0, mid(6, 36, 22));
		// command labels: attack, items, skills, flee; + 4 when selected
		int[] labelColors = {3, 8, 4, 1};
		for (int f = 0; f < 8; f++) {
			frame(5, 9, f, mid(labelColors[f % 4], f < 4 ? 20 : 26, f < 4 ? 8 : 10));
		}
		// combo markers: style 0 asks for left, 1 for up, 2 for right, and each sits off its spot
		// that way
		int[][] markers = {{3, -8, 0}, {4, 0, -8}, {8, 8, 0}};
		for (int style = 0; style < 3; style++) {
			int[] m = markers[style];
			frame(5, 10 + style, 0, at(m[0], 16, 16, m[1], m[2]));
			frame(5, 10 + style, 1, at(m[0], 12, 12, m[1], m[2]));
		}
		frame(5, 16, 0, at(5, 10, 10, 0, -28));
		frame(5, 16, 1, at(5, 10, 10, 0, -30));
		frame(5, 17, 0, mid(5, 140, 40));
		frame(5, 18, 0, mid(6, 140, 40));
		for (int f = 0; f < 12; f++) {
			frame(5, 19, f, rect(50, Math.min(-40 + 25 * f, 140), 140, 40));
		}
		// level-up cards, one per member: sliding in, holding, sliding out
		for (int f = 0; f < 4; f++) {
			frame(5, 20, f, cards(-110 + 50 * f));
			frame(5, 21, f, cards(40 + 70 * (f + 1)));
		}
		frame(5, 22, 0, cards(40));
		frame(5, 22, 1, rect(40, 134, 160, 52), rect(46, 148, 40, 24), rect(92, 140, 104, 18), rect(92, 162, 104, 18));
		// the combo banner slides in, then holds
		for (int f = 0; f < 22; f++) {
			frame(5, 23, f, rect(Math.min(-120 + 16 * f, 8), 156, 120, 20));
		}
		frame(5, 24, 0, mid(6, 120, 20));
		frame(5, 25, 0, mid(5, 120, 20));
		frame(5, 26, 0, box(2, 40, 140, 160, 40), rect(40, 140, 160, 40));
	}

	static int[][] cards(int x) {
		return new int[][]{rect(x, 44, 160, 52), rect(x, 134, 160, 52), rect(x, 224, 160, 52)};
	}

	/**
	 * Digits, borders, the map tile and the cursor, drawn from their top left corner at a point.
	 */
	static void glyphs() {
		int[][] digitSizes = {{7, 7}, {5, 7}, {7, 10}, {4, 5}, {4, 5}, {10, 14}, {10, 14}};
		for (int set = 0; set < digitSizes.length; set++) {
			for (int f = 0; f < 13; f++) {
				frame(6, set, f, corner(6, digitSizes[set][0] - 1, digitSizes[set][1]));
			}
		}
		// corner width and height, edge piece width and height, side piece width and height
		int[][] borders = {{4, 4, 28, 3, 3, 22}, {3, 3, 29, 3, 3, 13}};
		for (int style = 0; style < 2; style++) {
			int[] b = borders[style];
			for (int f = 0; f < 4; f++) {
				frame(7, style, f, corner(9, b[0], b[1]));
			}
			frame(7, style, 4, corner(9, b[2], b[3]));
			frame(7, style, 5, corner(9, b[4], b[5]));
		}
		frame(8, 0, 0, corner(6, 30, 30));
		frame(9, 0, 0, corner(5, 8, 8));
	}

	/**
	 * An image part covering the screen rect (x, y, width, height).
	 */
	static int[] box(int image, int x, int y, int width, int height) {
		return at(image, width, height, x + width / 2 - 120, y + height / 2 - 160);
	}

	/**
	 * A placeholder part that becomes the layout rect (x, y, width, height).
	 */
	static int[] rect(int x, int y, int width, int height) {
		return new int[]{module(-1, 0, 0, 0, width, height), x + width / 2 - 120, y + height / 2 - 160};
	}

	static int[] mid(int image, int width, int height) {
		return at(image, width, height, 0, 0);
	}

	static int[] corner(int image, int width, int height) {
		return at(image, width, height, width / 2, height / 2);
	}

	static int[] at(int image, int width, int height, int dx, int dy) {
		return new int[]{module(image, 0, 0, width, height), dx, dy};
	}

	static int module(int... values) {
		String key = java.util.Arrays.toString(values);
		Integer id = moduleIds.get(key);
		if (id == null) {
			short[] module = new short[values.length];
			for (int i = 0; i < values.length; i++) {
				module[i] = (short) values[i];
			}
			id = modules.size();
			modules.add(module);
			moduleIds.put(key, id);
		}
		return id;
	}

	static int[][] add(int[][] parts, int[]... more) {
		int[][] all = new int[parts.length + more.length][];
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(parts, 0, all, more.length, parts.length);
		return all;
	}

	/**
	 * Makes sure the group exists with pages up to the given index; groups and pages before it
	 * that nothing fills stay empty.
	 */
	static List<List<int[][]>> page(int group, int page) {
		while (groups.size() <= group) {
			groups.add(new ArrayList<>());
		}
		List<List<int[][]>> pages = groups.get(group);
		while (pages.size() <= page) {
			pages.add(new ArrayList<>());
		}
		return pages;
	}

	static void frame(int group, int page, int frame, int[]... parts) {
		List<int[][]> frames = page(group, page).get(page);
		if (frames.size() != frame) {
			throw new IllegalStateException("frames out of order at " + group + "," + page + "," + frame);
		}
		frames.add(parts);
	}

	static void writeMap(String file) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeShort(modules.size());
		for (short[] module : modules) {
			out.writeShort(module.length);
			for (short value : module) {
				out.writeShort(value);
			}
		}
		out.writeShort(groups.size());
		for (List<List<int[][]>> pages : groups) {
			out.writeShort(pages.size());
			for (List<int[][]> frames : pages) {
				out.writeShort(frames.size());
				for (int[][] parts : frames) {
					out.writeShort(parts.length * 3);
					for (int[] part : parts) {
						for (int value : part) {
							out.writeShort(value);
						}
					}
				}
			}
		}
		out.close();
	}

	static void writeImages(String file) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeShort(colors.length);
		out.writeShort(colors.length);
		for (int i = 0; i < colors.length; i++) {
			BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 320; y++) {
				for (int x = 0; x < 240; x++) {
					image.setRGB(x, y, colors[i]);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			out.writeShort(i);
			out.writeInt(png.size());
			out.write(png.toByteArray());
		}
		out.close();
	}
}
