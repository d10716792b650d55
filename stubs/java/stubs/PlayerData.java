package stubs;

import app.scene.ByteReader;
import app.scene.ModelData;
import app.scene.ShortValues;
import app.scene.TextureSlots;

/**
 * The stand-in server's player (part of the stand-in, not of the client): two body kits in the
 * config archive (group {@link #KIT_GROUP}, the layout WidgetTable.loadDefinition reads: opcode 2
 * with one model, 0 ends), their placeholder models (plain boxes, MapData.box) coloured in the
 * client's recolourable source colours, and the player-info packet that gives the logged-in
 * player an appearance wearing them (SceneLoader.decodeRegion, Navigator.readFromStream).
 */
public final class PlayerData {

	public static final int CONFIG = 0, MODELS = 5, KIT_GROUP = 3;

	/** Kit 0, the body: a box 60 wide and 150 high; kit 1 a thin box 200 high showing above it. */
	public static final int BODY_MODEL = 101, HEAD_MODEL = 102;

	/** The logged-in player's slot, told in the login reply (the player updates keep slot 0 empty). */
	public static final int SLOT = 1;

	/** The appearance's colour indices by part (part 1: index 11 of the palette, a blue). */
	public static final int[] COLOURS = {0, 11, 0, 0, 0};

	private PlayerData() {
	}

	public static void add(CacheBuilder cache) {
		cache.put(CONFIG, KIT_GROUP, 0, kit(BODY_MODEL));
		cache.put(CONFIG, KIT_GROUP, 1, kit(HEAD_MODEL));
		cache.put(MODELS, BODY_MODEL, model(BODY_MODEL));
		cache.put(MODELS, HEAD_MODEL, model(HEAD_MODEL));
	}

	/** A kit of one model. */
	public static byte[] kit(int model) {
		return new byte[] {2, 1, (byte) (model >> 8), (byte) model, 0};
	}

	/** The body in part 1's main source colour, the head in its shade source colour. */
	public static byte[] model(int id) {
		return id == BODY_MODEL ? MapData.box(30, 150, ShortValues.shortValues[1]) : MapData.box(12, 200, TextureSlots.slots[1]);
	}

	/**
	 * The appearance block as Navigator.readFromStream reads it: variant 0, no idle or walk
	 * animation, twelve slots (kit 0 in the torso slot, kit 1 in the hair slot, as 256 + kit; a
	 * 0 byte for an empty slot), from revision 213 on the same twelve again, the five colour
	 * indices, seven sequences none (65535), the name, combat level 3, name colour 0, name shown
	 * 0, no overrides, three empty actions, texture 0.
	 */
	public static byte[] appearance(String name, int revision) {
		ByteReader out = new ByteReader(200);
		out.writeByte(0);
		out.writeByte(-1);
		out.writeByte(-1);
		for (int block = revision >= 213 ? 2 : 1; block > 0; --block) {
			for (int slot = 0; slot < 12; ++slot) {
				int kit = slot == ModelData.slotIds[2] ? 0 : slot == ModelData.slotIds[0] ? 1 : -1;
				if (kit < 0) {
					out.writeByte(0);
				} else {
					out.writeShort(256 + kit);
				}
			}
		}
		for (int colour : COLOURS) {
			out.writeByte(colour);
		}
		for (int i = 0; i < 7; ++i) {
			out.writeShort(65535);
		}
		out.writeString(name);
		out.writeByte(3);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(0);
		for (int i = 0; i < 3; ++i) {
			out.writeString("");
		}
		out.writeByte(0);
		return java.util.Arrays.copyOf(out.data, out.position);
	}

	/**
	 * The player-info payload after login (SceneLoader.decodeRegion): the local player (slot
	 * {@link #SLOT}, the only one active) has an update block and does not move (bits 1, 1, 00);
	 * the 2046 free slots are skipped (bit 0, then a run length of 11 bits: 2045 more); then the local player's
	 * block: mask 2 (appearance), its length (a one-byte smart) and the bytes last first.
	 */
	public static ByteReader playerInfo(String name, int revision) {
		byte[] appearance = appearance(name, revision);
		LoginService.BitWriter bits = new LoginService.BitWriter(4);
		bits.write(1, 1);
		bits.write(1, 1);
		bits.write(2, 0);
		bits.bitPosition = 8;
		bits.write(1, 0);
		bits.write(2, 3);
		bits.write(11, 2045);
		ByteReader out = new ByteReader(appearance.length + 8);
		out.writeBytes(bits.data, bits.byteLength());
		out.writeByte(2);
		out.writeByte(appearance.length);
		for (int i = appearance.length - 1; i >= 0; --i) {
			out.writeByte(appearance[i]);
		}
		return out;
	}

	/**
	 * The player-info payload that walks the logged-in player one tile, once the first has been
	 * read (SceneLoader.decodeRegion, HttpMethod.decodeMovement): the player, still in the first
	 * pass, is updated with no update block and walks (bits 1, 0, 01, then the 3-bit direction
	 * of {@link #direction}); the 2046 free slots, skipped before and so now in the third pass, are
	 * skipped again (bit 0, run length 2045).
	 */
	public static ByteReader walkStep(int direction) {
		LoginService.BitWriter bits = new LoginService.BitWriter(3);
		bits.write(1, 1);
		bits.write(1, 0);
		bits.write(2, 1);
		bits.write(3, direction);
		bits.bitPosition = 8;
		bits.write(1, 0);
		bits.write(2, 3);
		bits.write(11, 2045);
		ByteReader out = new ByteReader(3);
		out.writeBytes(bits.data, bits.byteLength());
		return out;
	}

	/**
	 * The walk direction of a one-tile step (dx, dy each -1, 0 or 1, y north), as decodeMovement
	 * reads it: 0 south-west, 1 south, 2 south-east, 3 west, 4 east, 5 north-west, 6 north, 7
	 * north-east.
	 */
	public static int direction(int dx, int dy) {
		int index = (dy + 1) * 3 + dx + 1;
		return index > 4 ? index - 1 : index;
	}
}
