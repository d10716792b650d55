package stubs;

import app.scene.ByteReader;
import app.scene.LoginController;
import app.scene.TagKind;

import java.util.Arrays;

/**
 * The stand-in server's NPCs (part of the stand-in, not of the client): two NPC definitions in the
 * config archive (group LoginController.NPC_GROUP, the layout LoginController.lookup reads), their
 * placeholder models (plain boxes, MapData.box: a red guard, a yellow guide), and the NPC updates
 * (PacketQueue.NPC_INFO, the layout SceneLoader.decodeNpcs reads) that add both a few tiles from
 * the player after login and later step the guide a tile east. It also names the NPC option
 * packets the client sends (OpcodeHandler), for the log.
 */
public final class NpcData {

	public static final int CONFIG = 0, MODELS = 5;

	/** Definition ids, which are also the NPCs' slots. */
	public static final int GUARD = 1, GUIDE = 2;

	public static final int GUARD_MODEL = 103, GUIDE_MODEL = 104;

	/** Each one's options, from slot 0. */
	static final String[] GUARD_ACTIONS = {"Talk-to", "Attack"}, GUIDE_ACTIONS = {"Talk-to"};

	/** The guard's combat level. */
	public static final int GUARD_LEVEL = 5;

	/** Where each stands after login, in world tiles, and the server tick at which the guide steps east. */
	public static final int GUARD_X = 3221, GUARD_Y = 3219, GUIDE_X = 3224, GUIDE_Y = 3217, GUIDE_STEP_TICK = 5;

	/** Box colours, packed HSL: a red and a yellow. */
	public static final int RED_HSL = 1 << 10 | 6 << 7 | 50, YELLOW_HSL = 10 << 10 | 6 << 7 | 70;

	private NpcData() {
	}

	public static void add(CacheBuilder cache) {
		cache.put(CONFIG, LoginController.NPC_GROUP, GUARD, definition("Guard", GUARD_MODEL, GUARD_LEVEL, GUARD_ACTIONS));
		cache.put(CONFIG, LoginController.NPC_GROUP, GUIDE, definition("Guide", GUIDE_MODEL, 0, GUIDE_ACTIONS));
		cache.put(MODELS, GUARD_MODEL, MapData.box(40, 140, RED_HSL));
		cache.put(MODELS, GUIDE_MODEL, MapData.box(40, 110, YELLOW_HSL));
	}

	/** A definition: 1 name, 3 an action in each slot from 0, 4 the combat level (when not 0), 11 one model; 0 ends. */
	public static byte[] definition(String name, int model, int level, String... actions) {
		ByteReader out = new ByteReader(100);
		out.writeByte(1);
		out.writeString(name);
		for (int i = 0; i < actions.length; i++) {
			out.writeByte(3);
			out.writeByte(i);
			out.writeString(actions[i]);
		}
		if (level != 0) {
			out.writeByte(4);
			out.writeShort(level);
		}
		out.writeByte(11);
		out.writeByte(1);
		out.writeShort(model);
		out.writeByte(0);
		return Arrays.copyOf(out.data, out.position);
	}

	/**
	 * The update after login (the client's list is empty): the guard and the guide added on their
	 * tiles, scene-relative to the scene that the region packet for the player's tile (x, z) opens.
	 */
	public static ByteReader added(int x, int z) {
		int baseX = ((x >> 3) - 6) * 8, baseY = ((z >> 3) - 6) * 8;
		LoginService.BitWriter bits = new LoginService.BitWriter(16);
		bits.write(16, GUARD);
		bits.write(16, GUARD);
		bits.write(7, GUARD_X - baseX);
		bits.write(7, GUARD_Y - baseY);
		bits.write(16, GUIDE);
		bits.write(16, GUIDE);
		bits.write(7, GUIDE_X - baseX);
		bits.write(7, GUIDE_Y - baseY);
		bits.write(16, 65535);
		return bytes(bits);
	}

	/** The guard unchanged, the guide one tile east (direction 4), none added. */
	public static ByteReader guideStepsEast() {
		LoginService.BitWriter bits = new LoginService.BitWriter(4);
		bits.write(1, 0);
		bits.write(1, 1);
		bits.write(1, 1);
		bits.write(3, 4);
		bits.write(16, 65535);
		return bytes(bits);
	}

	private static ByteReader bytes(LoginService.BitWriter bits) {
		ByteReader out = new ByteReader(bits.byteLength());
		out.writeBytes(bits.data, bits.byteLength());
		return out;
	}

	/**
	 * What an NPC packet of the client asks, or null for another packet: an option (OpcodeHandler
	 * menu opcodes 9-13, the definition's actions 0-4, each its own packet and slot coding) on the
	 * NPC in the slot, or Examine (1003) of a definition.
	 */
	public static String describe(int opcode, byte[] payload) {
		ByteReader in = new ByteReader(payload);
		int action;
		int slot;
		if (opcode == TagKind.TAG_15.tagId) {
			action = 0;
			slot = in.readUnsignedShort();
		} else if (opcode == TagKind.TAG_1.tagId) {
			action = 1;
			in.readByte();
			slot = in.readUnsignedShortLE();
		} else if (opcode == TagKind.TAG_2.tagId) {
			action = 2;
			slot = in.readUnsignedShortAdd();
		} else if (opcode == TagKind.TAG_56.tagId || opcode == TagKind.TAG_29.tagId) {
			action = opcode == TagKind.TAG_56.tagId ? 3 : 4;
			in.readByte();
			slot = in.readUnsignedShort();
		} else if (opcode == TagKind.TAG_55.tagId) {
			return "Examine " + name(in.readUnsignedShortAdd());
		} else {
			return null;
		}
		String[] actions = slot == GUARD ? GUARD_ACTIONS : slot == GUIDE ? GUIDE_ACTIONS : new String[0];
		return (action < actions.length ? actions[action] : "option " + (action + 1)) + " " + name(slot) + " (npc " + slot + ")";
	}

	private static String name(int id) {
		return id == GUARD ? "Guard" : id == GUIDE ? "Guide" : "npc " + id;
	}
}
