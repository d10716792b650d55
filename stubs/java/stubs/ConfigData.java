package stubs;

import app.scene.NpcOverheadInfo;
import app.scene.TableLookup;

/**
 * The stand-in server's var-bit and actor-overlay definitions (part of the stand-in, not of the
 * client), in the config archive (0) in the layouts the client decodes them: var-bit
 * {@link #VARBIT} (app.scene.TableLookup.lookup, group {@link TableLookup#VARBIT_GROUP}) is bit 0
 * of the root interface's var (InterfaceData.VAR); overlay {@link #OVERLAY}
 * (VarBitDefinition.loadDefinition, group {@link NpcOverheadInfo#GROUP}) draws the value in white
 * with the regular font over the "icon" disc, shown for {@link #DURATION} client cycles.
 */
public final class ConfigData {

	public static final int CONFIG = 0;
	public static final int VARBIT = 0, OVERLAY = 0;
	public static final int DURATION = 60;

	private ConfigData() {
	}

	public static void add(CacheBuilder cache) {
		cache.put(CONFIG, TableLookup.VARBIT_GROUP, VARBIT, varbit(InterfaceData.VAR, 0, 0));
		cache.put(CONFIG, NpcOverheadInfo.GROUP, OVERLAY, overlay());
	}

	/** A var-bit record: opcode 1, the var (unsigned short), low and high bit; 0 ends. */
	public static byte[] varbit(int var, int low, int high) {
		return new byte[] {1, (byte) (var >> 8), (byte) var, (byte) low, (byte) high, 0};
	}

	/** Overlay OVERLAY: 1 font, 4 middle sprite, 2 colour, 9 duration; 0 ends. */
	public static byte[] overlay() {
		int font = ArtData.FONT_REGULAR, sprite = ArtData.ICON, white = InterfaceData.WHITE;
		return new byte[] {1, (byte) (font >> 8), (byte) font, 4, (byte) (sprite >> 8), (byte) sprite,
				2, (byte) (white >> 16), (byte) (white >> 8), (byte) white, 9, (byte) (DURATION >> 8), (byte) DURATION, 0};
	}
}
