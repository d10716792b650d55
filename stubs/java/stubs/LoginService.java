package stubs;

import app.scene.ByteReader;
import app.scene.EntryKind;
import app.scene.HuffmanDecoder;
import app.scene.IsaacRandom;
import app.scene.LoginExchange;
import app.scene.PacketQueue;
import app.scene.Scene;
import app.scene.TagKind;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The stand-in's login service (part of the stand-in, not of the client): it answers a connection
 * whose first byte is the client's login service byte ({@link LoginExchange#SERVICE_LOGIN}) in the
 * client's own exchange: status 0 and a proof-of-work challenge; then it reads the login block,
 * checks the nonce, opens the RSA block with its private key (stubs/data/login-key.properties),
 * and checks the account of stubs/data/server.properties ({@code account.email},
 * {@code account.password}): a wrong password or email gets code 3, a bad block 22, another
 * revision 6. After success (code 2) it sends the first game packets (region, root interface, a
 * var, a stat, an inventory, a chat line, an area sound on the player's tile, the player's appearance, the run energy and
 * weight, two NPCs: NpcData) framed with ISAAC (each seed + 50), then reads, deciphers and logs the
 * client's packets, sized by the client's TagKind table, until the client closes (a walk with its
 * destination). After code 2 comes the player's slot (PlayerData.SLOT); a walk is answered by
 * player updates that walk the player there (Walker).
 */
public final class LoginService {

	/** The stand-in's Huffman code lengths for chat text (also what its cache would serve). */
	public static byte[] huffmanLengths() {
		byte[] lengths = new byte[256];
		String common = " etaoinshrdlucmfwypvbgkqjxz.,!?ETAOINSHRDLUCMFWYPVB";
		for (int symbol = 0; symbol < 256; symbol++) {
			lengths[symbol] = 10;
		}
		// 32 common symbols of 6 bits (half the code space), the rest 10 bits (224/1024).
		for (int i = 0; i < 32; i++) {
			lengths[common.charAt(i)] = 6;
		}
		return lengths;
	}

	/** Adds the chat Huffman table to the cache: the named group "huffman" of the font archive. */
	static void add(CacheBuilder cache) {
		cache.put(app.scene.CacheLoading.FONTS, "huffman", huffmanLengths());
	}

	private final Properties settings;
	private final Socket socket;
	private final BigInteger modulus;
	private final BigInteger privateExponent;

	LoginService(Properties settings, Socket socket) throws IOException {
		this.settings = settings;
		this.socket = socket;
		Properties key = key();
		this.modulus = new BigInteger(key.getProperty("modulus"));
		this.privateExponent = new BigInteger(key.getProperty("privateExponent"));
	}

	/** The stand-in's key pair; its modulus is published to the client as its RSA setting. */
	static Properties key() throws IOException {
		Properties key = new Properties();
		try (InputStream in = new FileInputStream(StandInServer.DATA.resolve("login-key.properties").toFile())) {
			key.load(in);
		}
		return key;
	}

	/** Points the client in this process at the stand-in's public key. */
	static void publishKey() throws IOException {
		System.setProperty(LoginExchange.MODULUS_PROPERTY, key().getProperty("modulus"));
	}

	void run() {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int difficulty = Integer.parseInt(settings.getProperty("pow.difficulty", "8"));
			String challenge = Long.toHexString(System.nanoTime());
			int prefix = 1;
			ByteReader block = new ByteReader(100);
			block.writeByte(prefix);
			block.writeByte(difficulty);
			block.writeString(challenge);
			ByteReader reply = new ByteReader(103);
			reply.writeByte(0);
			reply.writeShort(block.position);
			reply.writeBytes(block.data, block.position);
			out.write(reply.data, 0, reply.position);
			out.flush();

			int type = in.readUnsignedByte();
			byte[] body = new byte[in.readUnsignedShort()];
			in.readFully(body);
			ByteReader login = new ByteReader(body);
			int revision = login.readInt();
			long nonce = login.readLong();
			byte[] rsa = new byte[login.readUnsignedShort()];
			login.readBytes(rsa, rsa.length);
			String email = login.readString();
			ByteReader secure = new ByteReader(new BigInteger(rsa).modPow(privateExponent, modulus).toByteArray());
			int code;
			int[] seeds = new int[4];
			String password = null;
			try {
				if (secure.readUnsignedByte() == LoginExchange.RSA_MAGIC) {
					for (int i = 0; i < 4; i++) {
						seeds[i] = secure.readInt();
					}
					password = secure.readString();
				}
			} catch (RuntimeException e) {
				password = null;
			}
			// A block opened with another key's numbers is noise: no magic, or not ending after the password.
			if (type != LoginExchange.TYPE_NEW_LOGIN || !proofHolds(prefix, difficulty, challenge, nonce) || password == null
					|| secure.position != secure.data.length) {
				code = 22;
			} else if (revision != Integer.parseInt(settings.getProperty("revision", "218"))) {
				code = 6;
			} else {
				code = email.equalsIgnoreCase(settings.getProperty("account.email"))
						&& password.equals(settings.getProperty("account.password")) ? LoginExchange.SUCCESS : 3;
			}
			StandInServer.log("login of " + email + ": code " + code);
			out.write(code);
			if (code == LoginExchange.SUCCESS) {
				// The local player's slot, an unsigned short.
				out.write(PlayerData.SLOT >> 8);
				out.write(PlayerData.SLOT);
			}
			out.flush();
			if (code != LoginExchange.SUCCESS) {
				return;
			}
			int[] outSeeds = new int[4];
			for (int i = 0; i < 4; i++) {
				outSeeds[i] = seeds[i] + 50;
			}
			IsaacRandom toClient = new IsaacRandom(outSeeds);
			for (ByteReader packet : firstPackets(toClient)) {
				out.write(packet.data, 0, packet.position);
			}
			out.flush();
			Walker walker = new Walker(out, toClient, Integer.parseInt(settings.getProperty("player.x", "3222")),
					Integer.parseInt(settings.getProperty("player.z", "3218")), Long.parseLong(settings.getProperty("tick.ms", "600")));
			walker.start();
			try {
				drain(in, new IsaacRandom(seeds), walker);
			} finally {
				walker.interrupt();
			}
		} catch (IOException e) {
			StandInServer.log("login session ended: " + e);
		}
	}

	/** The WidgetTable search's condition: enough leading zero bits in the digest. */
	static boolean proofHolds(int prefix, int difficulty, String challenge, long nonce) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((Integer.toHexString(prefix) + Integer.toHexString(difficulty) + challenge
					+ Long.toHexString(nonce)).getBytes(StandardCharsets.UTF_8));
			int zeros = 0;
			for (byte b : hash) {
				if (b != 0) {
					zeros += Integer.numberOfLeadingZeros(b & 255) - 24;
					break;
				}
				zeros += 8;
			}
			return zeros >= difficulty;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Region (with the player list), root interface, a var, a stat, an inventory, a chat line, an area sound, run energy and weight, the NPCs. */
	ByteReader[] firstPackets(IsaacRandom cipher) {
		int x = Integer.parseInt(settings.getProperty("player.x", "3222"));
		int z = Integer.parseInt(settings.getProperty("player.z", "3218"));
		// The player list: 30 bits (plane 2, x 14, z 14), then 18 bits for each slot but 0 and the player's.
		BitWriter bits = new BitWriter(8000);
		bits.write(30, x << 14 | z);
		for (int other = 1; other < 2048; other++) {
			if (other != PlayerData.SLOT) {
				bits.write(18, 0);
			}
		}
		ByteReader region = new ByteReader(9000);
		region.writeBytes(bits.data, bits.byteLength());
		int chunkX = x >> 3;
		int chunkY = z >> 3;
		region.writeShort(chunkY);
		region.writeMedium(chunkX);
		int regions = ((chunkX + 6) / 8 - (chunkX - 6) / 8 + 1) * ((chunkY + 6) / 8 - (chunkY - 6) / 8 + 1);
		region.writeShort(regions);
		for (int i = 0; i < regions * 4; i++) {
			region.writeInt(0);
		}
		ByteReader root = new ByteReader(2);
		root.writeShort(InterfaceData.ROOT);
		ByteReader var = new ByteReader(3);
		var.writeShort(InterfaceData.VAR);
		var.writeByte(1);
		ByteReader stat = new ByteReader(6);
		stat.writeByte(0);
		stat.writeInt(1000);
		stat.writeByte(10);
		// Inventory 93: 28 slots, coins (995) x 100 in the first.
		ByteReader inventory = new ByteReader(200);
		inventory.writeShort(93);
		inventory.writeShort(28);
		for (int slot = 0; slot < 28; slot++) {
			inventory.writeShort(slot == 0 ? 995 + 1 : 0);
			inventory.writeByte(slot == 0 ? 100 : 0);
		}
		ByteReader chat = new ByteReader(200);
		chat.writeByte(0);
		chat.writeString("");
		encodeText(chat, settings.getProperty("welcome", "Welcome to the stand-in server."));
		// Framed in order: each opcode takes the next cipher value.
		ByteReader[] first = { frame(cipher, PacketQueue.REBUILD_REGION, region), frame(cipher, PacketQueue.IF_OPEN_TOP, root),
				frame(cipher, PacketQueue.VARP_SMALL, var), frame(cipher, PacketQueue.UPDATE_STAT, stat),
				frame(cipher, PacketQueue.UPDATE_INV, inventory),
				frame(cipher, PacketQueue.CHAT_MESSAGE, chat) };
		ByteReader[] sound = areaSound(cipher, x, z, Integer.parseInt(settings.getProperty("sound.delay", "100")));
		// Last, the player info that gives the logged-in player an appearance (PlayerData).
		ByteReader players = frame(cipher, PacketQueue.PLAYER_INFO, PlayerData.playerInfo(settings.getProperty("player.name", "Player"), Integer.parseInt(settings.getProperty("revision", "218"))));
		// Then the run energy (hundredths of a percent) and the carried weight.
		ByteReader energy = new ByteReader(2);
		energy.writeShort(Integer.parseInt(settings.getProperty("player.energy", "10000")));
		ByteReader weight = new ByteReader(2);
		weight.writeShort(Integer.parseInt(settings.getProperty("player.weight", "0")));
		ByteReader[] run = { frame(cipher, PacketQueue.UPDATE_RUN_ENERGY, energy), frame(cipher, PacketQueue.UPDATE_RUN_WEIGHT, weight) };
		// Then the NPCs near the player (NpcData).
		ByteReader npcs = frame(cipher, PacketQueue.NPC_INFO, NpcData.added(x, z));
		return new ByteReader[] { first[0], first[1], first[2], first[3], first[4], first[5], sound[0], sound[1], players, run[0], run[1], npcs };
	}

	/**
	 * A sound effect in game (the stand-in's effect, played once after delay client cycles): the
	 * zone base, then the zone update that queues an area sound (the client's
	 * WidgetTrigger.dispatchUpdate reads it) on tile (x, z), both scene-relative: the scene the
	 * region packet for (x, z) opens starts 6 chunks before the chunk of (x, z).
	 */
	public static ByteReader[] areaSound(IsaacRandom cipher, int x, int z, int delay) {
		int sceneX = x - ((x >> 3) - 6) * 8;
		int sceneY = z - ((z >> 3) - 6) * 8;
		ByteReader zone = new ByteReader(2);
		zone.writeByte(sceneX & ~7);
		zone.writeByte(sceneY & ~7);
		ByteReader sound = new ByteReader(5);
		sound.writeByte(SOUND_RADIUS << 4 | 1);
		sound.writeByteNeg(delay);
		sound.writeShortLE(AudioData.EFFECT_ID);
		sound.writeByteNeg((sceneX & 7) << 4 | sceneY & 7);
		return new ByteReader[] { frame(cipher, PacketQueue.ZONE_BASE, zone), frame(cipher, zoneUpdate(EntryKind.PLAYER_ACTION), sound) };
	}

	/** Tiles around the area sound within which it is heard (the packet's 4-bit radius). */
	public static final int SOUND_RADIUS = 5;

	/** The server packet that carries a zone update of the given kind. */
	static PacketQueue zoneUpdate(EntryKind kind) {
		for (PacketQueue packet : PacketQueue.table) {
			if (packet.zoneKind == kind) {
				return packet;
			}
		}
		throw new IllegalArgumentException("no zone update packet");
	}

	/** A server packet: opcode plus the next cipher value, the length where the size is -1/-2, payload. */
	public static ByteReader frame(IsaacRandom cipher, PacketQueue packet, ByteReader payload) {
		ByteReader framed = new ByteReader(payload.position + 4);
		if (packet.id < 128) {
			framed.writeByte(packet.id + cipher.nextValue());
		} else {
			framed.writeByte((packet.id >> 8) + 128 + cipher.nextValue());
			framed.writeByte(packet.id + cipher.nextValue());
		}
		if (packet.size == -1) {
			framed.writeByte(payload.position);
		} else if (packet.size == -2) {
			framed.writeShort(payload.position);
		}
		framed.writeBytes(payload.data, payload.position);
		return framed;
	}

	/** The client's packet sizes by opcode, from its TagKind table. */
	static Map<Integer, Integer> clientSizes() {
		Map<Integer, Integer> sizes = new HashMap<>();
		for (Field field : TagKind.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == TagKind.class) {
				try {
					TagKind kind = (TagKind) field.get(null);
					if (kind != null) {
						sizes.put(kind.tagId, kind.tagValue);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return sizes;
	}

	/**
	 * Reads the client's packets (opcode through ISAAC) and logs each until the client closes; a
	 * walk is handed to the walker.
	 */
	static void drain(DataInputStream in, IsaacRandom cipher, Walker walker) throws IOException {
		Map<Integer, Integer> sizes = clientSizes();
		while (true) {
			int first = in.read();
			if (first == -1) {
				StandInServer.log("client closed the game connection");
				return;
			}
			int opcode = first - cipher.nextValue() & 255;
			Integer size = sizes.get(opcode);
			if (size == null) {
				StandInServer.log("client packet " + opcode + ": unknown, draining");
				while (in.read() != -1) {
				}
				return;
			}
			int length = size == -1 ? in.readUnsignedByte() : size == -2 ? in.readUnsignedShort() : size;
			byte[] payload = new byte[length];
			in.readFully(payload);
			String walk = "";
			if (opcode == Scene.WALK.tagId) {
				// The walk (Scene.sendWalk): the destination's world x, then y.
				ByteReader destination = new ByteReader(payload);
				int x = destination.readUnsignedShort();
				int y = destination.readUnsignedShort();
				walk = ": walk to " + x + ", " + y;
				walker.walkTo(x, y);
			}
			String npc = NpcData.describe(opcode, payload);
			if (npc != null) {
				walk = ": " + npc;
			}
			if (opcode == TagKind.TAG_3.tagId) {
				// The client's keep-alive (FireEffect.sendKeepAlive), after 50 ticks without a packet from here.
				walk = ": keep-alive";
			}
			StandInServer.log("client packet " + opcode + " (" + length + " bytes)" + walk);
		}
	}

	/**
	 * The walk's answer (a thread of the game session): each server tick (setting tick.ms) it moves
	 * the player one tile toward the last walk's destination, diagonally while both axes differ,
	 * with a player update (PlayerData.walkStep). The stand-in's ground is open, so it goes the
	 * straight way. At tick NpcData.GUIDE_STEP_TICK it steps the guide a tile east. It ends with
	 * the session.
	 */
	static final class Walker extends Thread {
		private final OutputStream out;
		private final IsaacRandom cipher;
		private final long tick;
		private int x;
		private int y;
		private int destinationX;
		private int destinationY;

		Walker(OutputStream out, IsaacRandom cipher, int x, int y, long tick) {
			this.out = out;
			this.cipher = cipher;
			this.x = destinationX = x;
			this.y = destinationY = y;
			this.tick = tick;
			setDaemon(true);
		}

		synchronized void walkTo(int x, int y) {
			destinationX = x;
			destinationY = y;
		}

		/** Takes the next tile: its direction, or -1 when the player stands on the destination. */
		private synchronized int step() {
			int dx = Integer.signum(destinationX - x);
			int dy = Integer.signum(destinationY - y);
			if (dx == 0 && dy == 0) {
				return -1;
			}
			x += dx;
			y += dy;
			return PlayerData.direction(dx, dy);
		}

		@Override
		public void run() {
			try {
				for (int ticks = 1; !isInterrupted(); ticks++) {
					Thread.sleep(tick);
					if (ticks == NpcData.GUIDE_STEP_TICK) {
						ByteReader packet = frame(cipher, PacketQueue.NPC_INFO, NpcData.guideStepsEast());
						out.write(packet.data, 0, packet.position);
						out.flush();
						StandInServer.log("the guide steps east");
					}
					int direction = step();
					if (direction >= 0) {
						ByteReader packet = frame(cipher, PacketQueue.PLAYER_INFO, PlayerData.walkStep(direction));
						out.write(packet.data, 0, packet.position);
						out.flush();
						StandInServer.log("player steps to " + x + ", " + y);
					}
				}
			} catch (InterruptedException | IOException e) {
				// the session has ended
			}
		}
	}

	/** Writes bit fields most significant bit first, as BitBuffer.readBits reads them. */
	static final class BitWriter {
		final byte[] data;
		int bitPosition;

		BitWriter(int size) {
			data = new byte[size];
		}

		void write(int count, int value) {
			for (int bit = count - 1; bit >= 0; bit--) {
				if ((value >> bit & 1) != 0) {
					data[bitPosition >> 3] |= (byte) (0x80 >> (bitPosition & 7));
				}
				bitPosition++;
			}
		}

		int byteLength() {
			return (bitPosition + 7) >> 3;
		}
	}

	/**
	 * Chat text as the client's Compressor.decompress reads it: the length (a byte below 128, else
	 * a short plus 32768), then each windows-1252 byte's code from the stand-in's Huffman lengths.
	 */
	static void encodeText(ByteReader buffer, String text) {
		HuffmanDecoder codes = new HuffmanDecoder(huffmanLengths());
		byte[] bytes = text.getBytes(java.nio.charset.Charset.forName("windows-1252"));
		if (bytes.length < 128) {
			buffer.writeByte(bytes.length);
		} else {
			buffer.writeShort(32768 + bytes.length);
		}
		BitWriter bits = new BitWriter(bytes.length * 4 + 1);
		for (byte b : bytes) {
			int length = codes.codeLengths[b & 255];
			// Codes are kept left-aligned in the int.
			bits.write(length, codes.codeIndex[b & 255] >>> (32 - length));
		}
		buffer.writeBytes(bits.data, bits.byteLength());
	}
}
