package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's interface data (part of the stand-in, not of the client): the root
 * interface the stand-in opens after login and the client scripts it runs, encoded in the formats
 * the client decodes them (WidgetLoader.loadWidget, the new component format; the client script
 * format of ClientConstants.decodeDefinition, core ops of Goal).
 *
 * Root interface {@link #ROOT} (archive 3): 0 a container filling the frame; 1 the 3D view
 * (content type 1337) filling it behind the others; 2 a blue rectangle; 3 a text; 4 a sprite; 5 a
 * purple button (a filled rectangle with the op "Press", whose release runs script
 * {@link #TOGGLE}); 6 the button's word; 7 the minimap (content type 1338), 10 pixels in from the
 * top right, shown inside the transparent disc of its sprite (ArtData.MINIMAP_MASK). Script {@link #TOGGLE} flips var
 * {@link #VAR}, writes "On"/"Off" into the text and calls script {@link #COLOUR}, which gives the
 * rectangle the colour passed to it. Script {@link #ZOOM} (the id a pinch names) moves the camera
 * pitch, and with it the camera distance, a level up or down.
 */
public final class InterfaceData {

	public static final int INTERFACES = 3, SCRIPTS = 4;
	public static final int ROOT = 100;
	public static final int TOGGLE = 100, COLOUR = 101;
	public static final int VAR = 7;
	/** The components of the root interface (file = child index). */
	public static final int CONTAINER = 0, VIEW = 1, RECTANGLE = 2, TEXT = 3, SPRITE = 4, BUTTON = 5, LABEL = 6, MINIMAP = 7;
	/** Font and sprite ids drawn by the text and the sprite (stand-in data of the 2D part). */
	public static final int FONT_ID = ArtData.FONT_REGULAR, SPRITE_ID = ArtData.ICON;
	public static final int BLUE = 0x3060c0, ORANGE = 0xe08020, PURPLE = 0x7040b0, WHITE = 0xffffff;

	/** Core script opcodes (Goal) and the component ops used. */
	static final int PUSH_INT = 0, PUSH_STRING = 1, GET_VAR = 2, SET_VAR = 3, IF_NE = 5, GET_INT_LOCAL = 11, CALL = 17, RETURN = 18;
	static final int SET_TEXT_OF = 2102, SET_COLOUR_OF = 2111;
	/** The camera ops (TaskRunner.handleScriptOp): set pitch and yaw, push the pitch, push the yaw. */
	static final int SET_CAMERA = 5504, GET_PITCH = 5505, GET_YAW = 5506;
	static final int IF_LT = 7, IF_GT = 8, SET_INT_LOCAL = 12;
	/** The script a pinch runs (the client queues {ZOOM, step}, ScaleListener) and its camera pitches, low to high. */
	public static final int ZOOM = 39;
	public static final int[] ZOOM_PITCHES = {128, 192, 256, 320, 383};

	private InterfaceData() {
	}

	/** Adds the root interface and its scripts to the stand-in's cache. */
	public static void add(CacheBuilder cache) {
		List<byte[]> root = rootInterface();
		for (int file = 0; file < root.size(); file++) {
			cache.put(INTERFACES, ROOT, file, root.get(file));
		}
		cache.put(SCRIPTS, TOGGLE, toggleScript());
		cache.put(SCRIPTS, COLOUR, colourScript());
		cache.put(SCRIPTS, ZOOM, zoomScript());
	}

	/** The component files of the root interface, file i = component i. */
	public static List<byte[]> rootInterface() {
		int id = ROOT << 16;
		List<byte[]> files = new ArrayList<>();
		// the container and the 3D view: size modes 1 (parent size minus 0) on both axes
		files.add(new Component(0).size(0, 0, 1, 1).bytes());
		files.add(new Component(0).content(1337).size(0, 0, 1, 1).parent(CONTAINER).bytes());
		files.add(new Component(3).at(20, 20).size(200, 100, 0, 0).parent(CONTAINER).colour(BLUE).bytes());
		files.add(new Component(4).at(30, 140).size(200, 20, 0, 0).parent(CONTAINER).text(FONT_ID, "Tap the button", WHITE).bytes());
		files.add(new Component(5).at(240, 20).size(64, 64, 0, 0).parent(CONTAINER).sprite(SPRITE_ID).bytes());
		files.add(new Component(3).at(20, 180).size(120, 40, 0, 0).parent(CONTAINER).colour(PURPLE)
				.ops("Button", 2, "Press").onRelease(TOGGLE).bytes());
		files.add(new Component(4).at(20, 190).size(120, 20, 0, 0).parent(CONTAINER).text(FONT_ID, "Press", WHITE).align(1).bytes());
		files.add(new Component(5).content(1338).at(10, 10).modes(2, 0).size(64, 64, 0, 0).parent(CONTAINER).sprite(ArtData.MINIMAP_MASK).bytes());
		return files;
	}

	/** Script TOGGLE: var VAR 0 -> 1 with "On" and orange, else back to 0 with "Off" and blue. */
	public static byte[] toggleScript() {
		int text = ROOT << 16 | TEXT;
		Script s = new Script("toggle", 0, 0, 0, 0);
		s.op(GET_VAR, VAR).op(PUSH_INT, 0).op(IF_NE, 8);
		s.op(PUSH_INT, 1).op(SET_VAR, VAR).string("On").op(PUSH_INT, text).op(SET_TEXT_OF, 0).op(PUSH_INT, ORANGE).op(CALL, COLOUR).op(RETURN, 0);
		s.op(PUSH_INT, 0).op(SET_VAR, VAR).string("Off").op(PUSH_INT, text).op(SET_TEXT_OF, 0).op(PUSH_INT, BLUE).op(CALL, COLOUR).op(RETURN, 0);
		return s.bytes();
	}

	/** Script COLOUR(int colour): sets the rectangle's colour. */
	public static byte[] colourScript() {
		Script s = new Script("colour", 1, 0, 1, 0);
		s.op(GET_INT_LOCAL, 0).op(PUSH_INT, ROOT << 16 | RECTANGLE).op(SET_COLOUR_OF, 0).op(RETURN, 0);
		return s.bytes();
	}

	/**
	 * Script ZOOM(int step), run by a pinch: step > 0 (fingers together) moves the camera pitch to
	 * the next of ZOOM_PITCHES above it, step <= 0 (apart) to the next below; the scene's camera
	 * distance grows with the pitch (ModelData.renderScene: pitch * 3 + 600). The core ops have no
	 * arithmetic, so the pitch is compared with each level in turn.
	 */
	public static byte[] zoomScript() {
		int[] levels = ZOOM_PITCHES;
		int n = levels.length;
		Script s = new Script("zoom", 2, 0, 1, 0);
		s.op(GET_PITCH, 0).op(SET_INT_LOCAL, 1).op(GET_INT_LOCAL, 0).op(PUSH_INT, 0).op(IF_GT, 3 * (n - 1) + 1);
		// the setters follow both searches: setter i at first + 4 i
		int first = 5 + 2 * (3 * (n - 1) + 1);
		for (int i = n - 2; i >= 0; i--) {
			s.op(GET_INT_LOCAL, 1).op(PUSH_INT, levels[i]).op(IF_GT, first + 4 * i - s.ops.size() - 1);
		}
		s.op(RETURN, 0);
		for (int i = 1; i < n; i++) {
			s.op(GET_INT_LOCAL, 1).op(PUSH_INT, levels[i]).op(IF_LT, first + 4 * i - s.ops.size() - 1);
		}
		s.op(RETURN, 0);
		for (int level : levels) {
			s.op(PUSH_INT, level).op(GET_YAW, 0).op(SET_CAMERA, 0).op(RETURN, 0);
		}
		return s.bytes();
	}

	/** A new-format component file (the byte layout WidgetLoader.loadWidget reads after 0xFF). */
	public static final class Component {
		final int type;
		int contentType, x, y, xMode, yMode, width, height, widthMode, heightMode, parent = 65535, colour, font = 65535, sprite = -1, flags, xAlign;
		String text = "", name = "";
		String[] ops = new String[0];
		int[] release;

		public Component(int type) {
			this.type = type;
		}

		public Component content(int contentType) {
			this.contentType = contentType;
			return this;
		}

		public Component at(int x, int y) {
			this.x = x;
			this.y = y;
			return this;
		}

		/** Position modes (ScreenLayout.computeLayout): 0-2 pixels from start, centre, end; 3-5 the same in 1/16384 of the parent. */
		public Component modes(int xMode, int yMode) {
			this.xMode = xMode;
			this.yMode = yMode;
			return this;
		}

		public Component size(int width, int height, int widthMode, int heightMode) {
			this.width = width;
			this.height = height;
			this.widthMode = widthMode;
			this.heightMode = heightMode;
			return this;
		}

		public Component parent(int child) {
			this.parent = child;
			return this;
		}

		public Component colour(int colour) {
			this.colour = colour;
			return this;
		}

		public Component text(int font, String text, int colour) {
			this.font = font;
			this.text = text;
			this.colour = colour;
			return this;
		}

		public Component align(int xAlign) {
			this.xAlign = xAlign;
			return this;
		}

		public Component sprite(int sprite) {
			this.sprite = sprite;
			return this;
		}

		/** The name and op texts shown in the menu; flags bit k (1-5) enables op k (FrameSequence.testBit). */
		public Component ops(String name, int flags, String... ops) {
			this.name = name;
			this.flags = flags;
			this.ops = ops;
			return this;
		}

		/** The release listener: the script id, then its int arguments. */
		public Component onRelease(int... scriptAndArgs) {
			this.release = scriptAndArgs;
			return this;
		}

		public byte[] bytes() {
			Out o = new Out();
			o.b(255).b(type).s(contentType).s(x).s(y).s(width).s(height);
			o.b(widthMode).b(heightMode).b(xMode).b(yMode).s(parent).b(0);
			if (type == 0) {
				o.s(0).s(0).b(0);
			}
			if (type == 5) {
				o.i(sprite).s(0).b(0).b(0).b(0).i(0).b(0).b(0);
			}
			if (type == 4) {
				o.s(font).str(text).b(0).b(xAlign).b(0).b(0).i(colour);
			}
			if (type == 3) {
				o.i(colour).b(1).b(0);
			}
			o.m(flags).str(name).b(ops.length);
			for (String op : ops) {
				o.str(op);
			}
			o.b(0).b(0).b(0).str("");
			// 18 listener lists in the loader's order: on-load (dataA), hover enter, hover leave,
			// four more, var/inv/stat transmit, timer, op, hover repeat, release (dataB), then five
			for (int list = 0; list < 18; list++) {
				if (list == 11 && release != null) {
					o.s(release.length);
					for (int value : release) {
						o.s(0).i(value);
					}
				} else {
					o.s(0);
				}
			}
			o.s(0).s(0).s(0);
			return o.bytes();
		}
	}

	/** A client script file (the layout ClientConstants.decodeDefinition reads). */
	public static final class Script {
		final String name;
		final int intLocals, stringLocals, intArgs, stringArgs;
		final List<int[]> switches = new ArrayList<>();
		final List<Object[]> ops = new ArrayList<>();

		public Script(String name, int intLocals, int stringLocals, int intArgs, int stringArgs) {
			this.name = name;
			this.intLocals = intLocals;
			this.stringLocals = stringLocals;
			this.intArgs = intArgs;
			this.stringArgs = stringArgs;
		}

		public Script op(int opcode, int operand) {
			ops.add(new Object[] {opcode, operand});
			return this;
		}

		public Script string(String value) {
			ops.add(new Object[] {PUSH_STRING, value});
			return this;
		}

		/** Adds a switch table of (value, offset) pairs; its index is the SWITCH operand. */
		public Script switchTable(int... valueOffsetPairs) {
			switches.add(valueOffsetPairs);
			return this;
		}

		public byte[] bytes() {
			Out o = new Out();
			o.str(name).s(intLocals).s(stringLocals).s(intArgs).s(stringArgs).b(switches.size());
			for (int[] table : switches) {
				o.s(table.length / 2);
				for (int value : table) {
					o.i(value);
				}
			}
			o.s(ops.size());
			for (Object[] op : ops) {
				o.s((Integer) op[0]);
				if (op[1] instanceof String) {
					o.str((String) op[1]);
				} else {
					o.i((Integer) op[1]);
				}
			}
			return o.bytes();
		}
	}

	/** Big-endian writer with the client's 0-terminated strings. */
	static final class Out {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Out b(int v) {
			out.write(v);
			return this;
		}

		Out s(int v) {
			return b(v >> 8).b(v);
		}

		Out m(int v) {
			return b(v >> 16).b(v >> 8).b(v);
		}

		Out i(int v) {
			return s(v >> 16).s(v);
		}

		Out str(String v) {
			out.writeBytes(v.getBytes(StandardCharsets.ISO_8859_1));
			return b(0);
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
