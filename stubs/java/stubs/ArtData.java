package stubs;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Placeholder art for the stand-in server's cache (part of the stand-in, not of the client).
 *
 * <p>Sprites: every folder under stubs/data/art is a sprite group named after the folder, put in
 * the sprite archive with one file named "" (the way the client's loaders look it up); each PNG in
 * it is one frame, numbered by its file name ("03.png" is frame 3, "00-07.png" fills frames 0 to
 * 7). The group ids: "icon" right after the fonts (ICON), then "minimapmask", the other folders in name order. Fonts: copies of a font the machine has (DejaVu Sans, else the JDK's sans-serif) drawn into
 * glyph masks, put under the same name and group id in the sprite archive (the glyph group) and in
 * the font archive (the metrics file). Both are encoded in the client's formats, as
 * app.scene.SpriteDecoder.decode and Font.readMetrics read them.
 */
public final class ArtData {

	/** The archive of sprite groups (and font glyph groups), and the archive of font metrics. */
	public static final int SPRITES = 1, FONTS = 2;

	/**
	 * Group ids: the fonts (in both archives), the first art folder, "icon" (a 64x64 disc), and the
	 * second, "minimapmask" (64x64, transparent inside the disc: Widget2.buildSpriteMask takes a
	 * sprite's transparent span of each row as where the minimap shows).
	 */
	public static final int FONT_SMALL = 0, FONT_REGULAR = 1, FONT_BOLD = 2, ICON = 3, MINIMAP_MASK = 4;

	/** The fonts: name, machine font file, bold, pixel size. Group ids follow this order. */
	static final Object[][] FONT_LIST = {
			{"font_small", "DejaVuSans.ttf", false, 11},
			{"font_regular", "DejaVuSans.ttf", false, 12},
			{"font_bold", "DejaVuSans-Bold.ttf", true, 12},
	};

	static final Path FONT_DIR = Path.of("/usr/share/fonts/truetype/dejavu");

	private ArtData() {
	}

	/** Adds the fonts (first, so that their group ids match in both archives) and the sprite groups. */
	public static void add(CacheBuilder cache) {
		System.setProperty("java.awt.headless", "true");
		for (Object[] font : FONT_LIST) {
			byte[][] encoded = encodeFont(loadFont((String) font[1], (Boolean) font[2], (Integer) font[3]));
			String name = (String) font[0];
			int glyphs = cache.put(SPRITES, name, "", encoded[0]);
			int metrics = cache.put(FONTS, name, "", encoded[1]);
			if (glyphs != metrics) {
				throw new IllegalStateException("ArtData must add its fonts before other sprite groups");
			}
		}

		Path root = StandInServer.DATA.resolve("art");
		try (Stream<Path> folders = Files.list(root)) {
			List<Path> list = folders.filter(Files::isDirectory).sorted().collect(Collectors.toList());
			// "icon" and "minimapmask" first, at the fixed ids ICON and MINIMAP_MASK; the others follow in name order
			List<String> fixed = List.of("icon", "minimapmask");
			list.sort(java.util.Comparator.comparing(f -> {
				int rank = fixed.indexOf(f.getFileName().toString());
				return rank < 0 ? fixed.size() : rank;
			}));
			for (Path folder : list) {
				String name = folder.getFileName().toString();
				int group = cache.put(SPRITES, name, "", encodeSprites(readFrames(folder)));
				if (fixed.contains(name) && group != ICON + fixed.indexOf(name)) {
					throw new IllegalStateException(name + " is group " + group + ", not " + (ICON + fixed.indexOf(name)));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The frames of a folder, by number, as 0xAARRGGBB images. */
	static List<BufferedImage> readFrames(Path folder) throws IOException {
		Map<Integer, BufferedImage> frames = new java.util.TreeMap<>();
		try (Stream<Path> files = Files.list(folder)) {
			for (Path file : files.filter(f -> f.toString().endsWith(".png")).collect(Collectors.toList())) {
				String stem = file.getFileName().toString().replace(".png", "");
				String[] range = stem.split("-");
				int first = Integer.parseInt(range[0]);
				int last = Integer.parseInt(range[range.length - 1]);
				BufferedImage image = ImageIO.read(file.toFile());
				for (int frame = first; frame <= last; ++frame) {
					frames.put(frame, image);
				}
			}
		}

		List<BufferedImage> list = new ArrayList<>();
		for (int frame = 0; frames.containsKey(frame); ++frame) {
			list.add(frames.get(frame));
		}

		return list;
	}

	/**
	 * A sprite group from whole images: each frame at (0, 0) on a canvas as large as the largest
	 * frame; pixels with alpha below 128 are transparent (index 0), the others opaque (opaque black
	 * is stored as 0x000001, since the client's sprites take 0 for transparent).
	 */
	static byte[] encodeSprites(List<BufferedImage> images) {
		Map<Integer, Integer> palette = new LinkedHashMap<>();
		List<int[]> frames = new ArrayList<>();
		List<byte[]> frameIndices = new ArrayList<>();
		for (BufferedImage image : images) {
			int w = image.getWidth();
			int h = image.getHeight();
			byte[] indices = new byte[w * h];
			for (int y = 0; y < h; ++y) {
				for (int x = 0; x < w; ++x) {
					int argb = image.getRGB(x, y);
					if (argb >>> 24 >= 128) {
						int rgb = argb & 0xffffff;
						if (rgb == 0) {
							rgb = 1;
						}

						// Indices start at 1 because index 0 marks a transparent pixel, so a 256th
						// distinct colour would get index 256 and throws.
						Integer index = palette.computeIfAbsent(rgb, c -> palette.size() + 1);
						if (index > 255) {
							throw new IllegalArgumentException("more than 255 colours in a sprite group");
						}

						indices[x + y * w] = (byte) (int) index;
					}
				}
			}

			frames.add(new int[] {0, 0, w, h});
			frameIndices.add(indices);
		}

		return encodeGroup(frames, frameIndices, new ArrayList<>(palette.keySet()));
	}

	/** The group layout SpriteDecoder.decode reads; frames hold xOffset, yOffset, width, height. */
	static byte[] encodeGroup(List<int[]> frames, List<byte[]> indices, List<Integer> colours) {
		int maxWidth = 0;
		int maxHeight = 0;
		for (int[] f : frames) {
			maxWidth = Math.max(maxWidth, f[0] + f[2]);
			maxHeight = Math.max(maxHeight, f[1] + f[3]);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		short16(out, frames.size());
		short16(out, maxWidth);
		short16(out, maxHeight);
		out.write(colours.size());
		for (int colour : colours) {
			out.write(colour >> 16);
			out.write(colour >> 8);
			out.write(colour);
		}

		for (int i = 0; i < frames.size(); ++i) {
			for (int value : frames.get(i)) {
				short16(out, value);
			}

			out.write(indices.get(i), 0, indices.get(i).length);
		}

		return out.toByteArray();
	}

	private static void short16(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}

	static Font loadFont(String file, boolean bold, int size) {
		File path = FONT_DIR.resolve(file).toFile();
		try {
			if (path.isFile()) {
				return Font.createFont(Font.TRUETYPE_FONT, path).deriveFont((float) size);
			}
		} catch (Exception e) {
			// falls back to the JDK's font below
		}

		return new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, size);
	}

	/**
	 * A font in the client's two files: [0] the glyph group (frame c is character code c of
	 * Windows-1252, its pixels set where the glyph is, placed relative to the pen and the top of the
	 * ascent), [1] the metrics (256 advances, ascent, descent, line height).
	 */
	static byte[][] encodeFont(Font font) {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D pg = probe.createGraphics();
		FontMetrics metrics = pg.getFontMetrics(font);
		pg.dispose();
		int ascent = metrics.getAscent();
		int descent = metrics.getDescent();
		int cellWidth = font.getSize() * 3;
		int cellHeight = ascent + descent;
		Charset cp1252 = Charset.forName("windows-1252");
		int[] advances = new int[256];
		List<int[]> frames = new ArrayList<>();
		List<byte[]> indices = new ArrayList<>();
		for (int code = 0; code < 256; ++code) {
			String text = new String(new byte[] {(byte) code}, cp1252);
			char c = text.charAt(0);
			if (code < 32 || c == '\ufffd' || !font.canDisplay(c)) {
				frames.add(new int[] {0, 0, 0, 0});
				indices.add(new byte[0]);
				continue;
			}

			advances[code] = metrics.charWidth(c);
			BufferedImage cell = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = cell.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g.setFont(font);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(text, 0, ascent);
			g.dispose();
			int left = cellWidth, top = cellHeight, right = -1, bottom = -1;
			for (int y = 0; y < cellHeight; ++y) {
				for (int x = 0; x < cellWidth; ++x) {
					if ((cell.getRGB(x, y) & 0xffffff) != 0) {
						left = Math.min(left, x);
						right = Math.max(right, x);
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
				}
			}

			if (right < 0) {
				frames.add(new int[] {0, 0, 0, 0});
				indices.add(new byte[0]);
				continue;
			}

			int w = right - left + 1;
			int h = bottom - top + 1;
			byte[] mask = new byte[w * h];
			for (int y = 0; y < h; ++y) {
				for (int x = 0; x < w; ++x) {
					if ((cell.getRGB(left + x, top + y) & 0xffffff) != 0) {
						mask[x + y * w] = 1;
					}
				}
			}

			frames.add(new int[] {left, top, w, h});
			indices.add(mask);
		}

		byte[] glyphs = encodeGroup(frames, indices, List.of(0xffffff));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int advance : advances) {
			out.write(advance);
		}

		out.write(ascent);
		out.write(descent);
		out.write(metrics.getHeight());
		return new byte[][] {glyphs, out.toByteArray()};
	}
}
