/*
 * Describes every packet the server can send and drives reading them off the game connection. The
 * table is built once, in the static initializer, from the sixteen fixed kinds plus one
 * byte-length kind per zone update. readPackets calls readPacket until a packet is incomplete or
 * the limit is hit. readPacket keeps its progress across calls in the connection's current packet
 * and the static length, so a half-arrived packet can span many calls. handle reads the payload
 * from the shared input buffer into client-wide state and pushes changed var, inventory and skill
 * ids into 32-slot rings.
 */
package app.scene;

import java.io.IOException;

/**
 * A server packet kind (ConnectionHandler's current, last and second-last packet): its opcode and
 * payload size (-1: a byte length comes first, -2: a short length). The table below is the
 * server's side of the protocol; {@link #readPacket} is the read cycle: the opcode through the
 * input ISAAC (one byte, or two when the first deciphered byte has its top bit set), the size,
 * the payload into ConnectionHandler.input, then the handler.
 */
@Obfuscation.MemberAlias("lu")
public final class PacketQueue {

	/** Region rebuild; right after login it starts with the player list. */
	public static final PacketQueue REBUILD_REGION = new PacketQueue(0, -2);
	/** Player movement and updates (SceneLoader.decodeRegion). */
	public static final PacketQueue PLAYER_INFO = new PacketQueue(1, -2);
	/** The zone (8x8 tiles) that the zone updates below address: x then y, scene-relative. */
	public static final PacketQueue ZONE_BASE = new PacketQueue(2, 2);
	/** A chat line: type, sender, Huffman text. */
	public static final PacketQueue CHAT_MESSAGE = new PacketQueue(3, -1);
	/** Opens the root interface (group). */
	public static final PacketQueue IF_OPEN_TOP = new PacketQueue(4, 2);
	/** Opens a group inside a component: component id, group, type. */
	public static final PacketQueue IF_OPEN_SUB = new PacketQueue(5, 7);
	/** Closes the group open inside a component. */
	public static final PacketQueue IF_CLOSE_SUB = new PacketQueue(6, 4);
	/** Closes the open interfaces (StackTraces.resetRuntime). */
	public static final PacketQueue IF_CLOSE = new PacketQueue(7, 0);
	/** Sets a var to a byte value. */
	public static final PacketQueue VARP_SMALL = new PacketQueue(8, 3);
	/** Sets a var to an int value. */
	public static final PacketQueue VARP_LARGE = new PacketQueue(9, 6);
	/** A skill's current level and experience. */
	public static final PacketQueue UPDATE_STAT = new PacketQueue(10, 6);
	/** The server ends the session. */
	public static final PacketQueue LOGOUT = new PacketQueue(11, 0);
	/** An inventory's slots: inventory id, slot count, then per slot id + 1 (0 empty) and amount. */
	public static final PacketQueue UPDATE_INV = new PacketQueue(12, -2);
	/** The local player's run energy in hundredths of a percent, unsigned short (script ops 3321, 3331, 11). */
	public static final PacketQueue UPDATE_RUN_ENERGY = new PacketQueue(13, 2);
	/** The weight the local player carries, signed short (script ops 3322, 12). */
	public static final PacketQueue UPDATE_RUN_WEIGHT = new PacketQueue(14, 2);
	/** NPCs added, stepped and removed (SceneLoader.decodeNpcs). */
	public static final PacketQueue NPC_INFO = new PacketQueue(15, -2);

	/** The zone updates follow from this opcode on, one each, in StackTraces.allKinds() order. */
	public static final int ZONE_UPDATE_BASE = 16;

	/** Every server packet, by opcode. */
	public static final PacketQueue[] table;

	/** Payload size of the packet being read, -1/-2 until its length bytes are in. */
	public static int length;

	static {
		// allKinds is read once, here, so its order fixes each zone update's opcode: kind i gets
		// opcode 16 + i, and the table holds 16 + k entries for k kinds.
		EntryKind[] kinds = StackTraces.allKinds();
		table = new PacketQueue[ZONE_UPDATE_BASE + kinds.length];
		// Each fixed packet lands at the index equal to its id. Ids 0 to 15 must therefore stay
		// distinct and below ZONE_UPDATE_BASE, or one entry overwrites another.
		PacketQueue[] fixed = { REBUILD_REGION, PLAYER_INFO, ZONE_BASE, CHAT_MESSAGE, IF_OPEN_TOP, IF_OPEN_SUB,
				IF_CLOSE_SUB, IF_CLOSE, VARP_SMALL, VARP_LARGE, UPDATE_STAT, LOGOUT, UPDATE_INV, UPDATE_RUN_ENERGY,
				UPDATE_RUN_WEIGHT, NPC_INFO };
		for (PacketQueue packet : fixed) {
			table[packet.id] = packet;
		}
		for (int i = 0; i < kinds.length; ++i) {
			// Every zone update uses the byte-length form (-1), and its handler finds the kind
			// through zoneKind.
			table[ZONE_UPDATE_BASE + i] = new PacketQueue(ZONE_UPDATE_BASE + i, -1);
			table[ZONE_UPDATE_BASE + i].zoneKind = kinds[i];
		}
	}

	public final int id;

	public final int size;

	/** The zone update this packet carries, or null. */
	public EntryKind zoneKind;

	private PacketQueue(int id, int size) {
		this.id = id;
		this.size = size;
	}

	/**
	 * Reads and handles the packets that have fully arrived on the game connection; a packet
	 * whose bytes are not all in yet is finished on a later call. Returns the number handled.
	 */
	public static int readPackets(ConnectionHandler connection, int limit) throws IOException {
		int handled = 0;
		// readPacket is not called once the limit is reached, so a limit of 0 or less reads
		// nothing.
		while (handled < limit && readPacket(connection)) {
			++handled;
		}
		return handled;
	}

	/** One step of the read cycle: true when a whole packet was read and handled. */
	public static boolean readPacket(ConnectionHandler connection) throws IOException {
		SocketStream stream = connection.getStream();
		// Without a stream the call does nothing and leaves any half-read packet as it was.
		if (stream == null) {
			return false;
		}
		BitBuffer input = connection.input;
		// current is null only between packets. When it is set, the opcode was read on an earlier
		// call, and this call resumes at the length or the payload.
		if (connection.current == null) {
			if (stream.available() < 1) {
				return false;
			}
			// Both opcode bytes are placed at index 0 and 1, so decoding must start at position 0.
			input.position = 0;
			stream.read(input.data, 0, 1);
			// The top bit of the first deciphered byte announces a two-byte opcode.
			if (input.readBit()) {
				stream.read(input.data, 1, 1);
			}
			// readSmartInt decodes the one or two bytes just read into the opcode.
			int opcode = input.readSmartInt();
			// An opcode with no table entry ends the cycle with an IOException, and current stays
			// null.
			if (opcode >= table.length) {
				throw new IOException("unknown packet " + opcode);
			}
			connection.current = table[opcode];
			// length starts as the fixed size, or as -1 or -2 while the length bytes are still to
			// come.
			length = connection.current.size;
		}
		// A read length replaces the -1 or -2, so a call that then has to wait for the payload
		// skips this step next time.
		if (length == -1) {
			if (stream.available() < 1) {
				return false;
			}
			length = stream.read();
		} else if (length == -2) {
			if (stream.available() < 2) {
				return false;
			}
			// The two length bytes go through the buffer and come out as an unsigned short, 0 to
			// 65535.
			stream.read(input.data, 0, 2);
			input.position = 0;
			length = input.readUnsignedShort();
		}
		// The whole payload must be available before any of it is read, so handlers never see a
		// partial buffer; a size-0 packet passes at once.
		if (stream.available() < length) {
			return false;
		}
		input.position = 0;
		stream.read(input.data, 0, length);
		connection.ticks = 0;
		// pending takes incoming before incoming takes the new packet, which keeps the last two
		// kinds in order.
		connection.pending = connection.incoming;
		connection.incoming = connection.current;
		PacketQueue packet = connection.current;
		// current is cleared before handle runs, so if a handler throws, the next call starts on a
		// fresh opcode.
		connection.current = null;
		handle(packet, input, length);
		return true;
	}

	/** Hands a packet's payload (in input from position 0) to its handler. */
	public static void handle(PacketQueue packet, BitBuffer input, int length) {
		// Zone updates are matched first, through zoneKind; every other packet is one of the fixed
		// constants, compared by identity.
		if (packet.zoneKind != null) {
			game.WidgetTrigger.dispatchUpdate(packet.zoneKind);
		} else if (packet == REBUILD_REGION) {
			// Right after login (stage 25, no local player yet) the player list comes first.
			if (CombatLevels.localPlayer == null) {
				PlayerTable.readPlayers(input);
			}
			// loadMapData runs on every rebuild, after any player list has been consumed from the
			// same buffer.
			ItemOrderComparator.loadMapData(false, input, false);
		} else if (packet == PLAYER_INFO) {
			SceneLoader.decodeRegion(input, length);
		} else if (packet == NPC_INFO) {
			SceneLoader.decodeNpcs(input, length);
		} else if (packet == ZONE_BASE) {
			// Two unsigned bytes, 0 to 255 each, give the zone base that later zone updates are
			// addressed from.
			game.SceneBaseX.offsetX = input.readUnsignedByte();
			game.SceneBaseY.baseY = input.readUnsignedByte();
		} else if (packet == CHAT_MESSAGE) {
			int type = input.readUnsignedByte();
			String sender = input.readString();
			// The text is decompressed from the buffer position just after the sender string.
			ItemOrderComparator.logMessage(type, sender, Compressor.decompress(input));
		} else if (packet == IF_OPEN_TOP) {
			ClientState2.selectedIndex = input.readUnsignedShort();
			game.WidgetTrigger.dispatchPending(ClientState2.selectedIndex);
		} else if (packet == IF_OPEN_SUB) {
			int component = input.readInt();
			SessionState session = new SessionState();
			session.width = input.readUnsignedShort();
			session.height = input.readUnsignedByte();
			// The session is keyed by the component id, which is what IF_CLOSE_SUB later looks up.
			ClientState2.interfaceParents.put(session, component);
			game.WidgetTrigger.dispatchPending(session.width);
		} else if (packet == IF_CLOSE_SUB) {
			SessionState session = (SessionState) ClientState2.interfaceParents.get(input.readInt());
			// A close for a component that has nothing open is ignored.
			if (session != null) {
				Sessions.close(session, true);
			}
		} else if (packet == IF_CLOSE) {
			StackTraces.resetRuntime();
		} else if (packet == VARP_SMALL || packet == VARP_LARGE) {
			int id = input.readUnsignedShort();
			// The small form reads a signed byte, so 0xFF stores -1, not 255.
			BitUtil.values[id] = packet == VARP_SMALL ? input.readByte() : input.readInt();
			// The counter only grows, and & 31 picks the slot: with counterA at 32 the id goes to
			// slot 0 and counterA becomes 33.
			Client.ringA[++Client.counterA - 1 & 31] = id;
		} else if (packet == UPDATE_STAT) {
			int skill = input.readUnsignedByte();
			int experience = input.readInt();
			// The wire order is skill, then experience, then the current level.
			Client.skillLevels[skill] = input.readUnsignedByte();
			Client.skillExperience[skill] = experience;
			// The base level is the number of table steps the experience has reached, plus one.
			int level = 1;
			// Example: experience of at least xpTable[0] but below xpTable[1] stops the loop at
			// level 2. No experience gives more than 99.
			while (level < 99 && experience >= ExperienceTable.xpTable[level - 1]) {
				++level;
			}
			Client.skillBaseLevels[skill] = level;
			Client.ringC[++Client.counterC - 1 & 31] = skill;
		} else if (packet == UPDATE_INV) {
			int id = input.readUnsignedShort();
			int slots = input.readUnsignedShort();
			// An inventory is created and cached on its first update; later updates reuse it by
			// id.
			WeightTable inventory = (WeightTable) WeightTable.cache.get((long) id);
			if (inventory == null) {
				inventory = new WeightTable();
				WeightTable.cache.put(inventory, (long) id);
			}
			// The inventory (item ids in keys, amounts in weights) is replaced whole.
			inventory.keys = new int[slots];
			inventory.weights = new int[slots];
			for (int slot = 0; slot < slots; ++slot) {
				// Ids travel as id + 1, so a 0 on the wire becomes -1 for an empty slot.
				inventory.keys[slot] = input.readUnsignedShort() - 1;
				int amount = input.readUnsignedByte();
				// An amount byte of 255 means a full int follows: bytes FF 00 00 01 00 give 256. A
				// byte of 254 or less is the amount itself.
				inventory.weights[slot] = amount == 255 ? input.readInt() : amount;
			}
			// Only the low 15 bits of the inventory id go into the ring, so id 32768 is recorded
			// as 0.
			Client.ringB[++Client.counterB - 1 & 31] = id & 32767;
		} else if (packet == UPDATE_RUN_ENERGY) {
			// The value is an unsigned short in hundredths of a percent, so 10000 is 100 percent.
			Client.runEnergy = input.readUnsignedShort();
		} else if (packet == UPDATE_RUN_WEIGHT) {
			// The weight is signed, so it can be negative.
			Client.weight = input.readShort();
		} else if (packet == LOGOUT) {
			ClientState2.connection.closeStream();
			MessageLog.reset();
			TaskRunner.resetLogin(false);
			FlagTable.setState(10);
		}
	}
}
