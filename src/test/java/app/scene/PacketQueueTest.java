/*
 * Drives the game connection over a real loopback socket. Tests write ISAAC-framed server packets
 * from the server end and call PacketQueue.readPacket until one packet is handled. They then check
 * the static client state that the handler updated. Outgoing checks work the other way: they read
 * bytes from the server socket and remove the cipher with an IsaacRandom seeded like the client's.
 * connect builds a fresh socket pair and connection before each test, and close tears them down.
 * Two tests exercise codecs only: chat text compression and the packed player position list.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.LoginService;

/** The game connection: server packets read and dispatched, client packets framed, chat text. */
public class PacketQueueTest {

	/**
	 * Seeds for the client's outgoing cipher. The incoming cipher uses each seed plus 50, giving
	 * 61, 72, 83, 94. The server-side toClient ciphers use those same seeds, so both ends step
	 * through the same stream.
	 */
	private static final int[] SEEDS = { 11, 22, 33, 44 };

	private ServerSocket listener;
	private Socket server;
	private ConnectionHandler connection;

	@Before
	public void connect() throws IOException {
		// Port 0 lets the system pick a free port. A backlog of 1 covers the single client
		// connection.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		server = listener.accept();
		// The 2-second read timeout turns a missing outgoing byte into a failure instead of a
		// hang.
		server.setSoTimeout(2000);
		connection = new ConnectionHandler();
		connection.setStream(new SocketStream(client));
		// The field named buffer holds the outgoing cipher. It receives a copy, so SEEDS stays
		// intact for the tests that rebuild the same cipher to decode what the client sent.
		connection.buffer = new IsaacRandom(SEEDS.clone());
		int[] in = new int[4];
		for (int i = 0; i < 4; i++) {
			in[i] = SEEDS[i] + 50;
		}
		connection.input.setCipherKeys(in);
		// Code that sends without being given the connection, such as the keep-alive and the
		// script command below, reaches it through this static.
		ClientState2.connection = connection;
	}

	@After
	public void close() throws IOException {
		connection.closeStream();
		server.close();
		listener.close();
		ClientState2.connection = null;
	}

	/** Reads until a packet has been handled (the bytes arrive through the pump thread). */
	private void readOne() throws IOException {
		// Up to 200 tries 5 ms apart, about one second in total, because the bytes reach the
		// connection asynchronously.
		for (int i = 0; i < 200; i++) {
			if (PacketQueue.readPacket(connection)) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		throw new AssertionError("no packet handled");
	}

	@Test
	public void serverPacketsReachTheirHandlersWithTheirFields() throws IOException {
		IsaacRandom toClient = new IsaacRandom(new int[] { 61, 72, 83, 94 });
		// VARP_LARGE payload: varp 1234 set to -7.
		ByteReader var = new ByteReader(6);
		var.writeShort(1234);
		var.writeInt(-7);
		ByteReader stat = new ByteReader(6);
		// UPDATE_STAT payload: skill 3, experience 1000, current level 7.
		stat.writeByte(3);
		stat.writeInt(1000);
		stat.writeByte(7);
		ByteReader inventory = new ByteReader(20);
		// UPDATE_INV payload: inventory 93 with 2 slots. Each slot is an item id plus one as a
		// short, then an amount byte, where 255 means an int amount follows. Slot 0 is empty (0)
		// and slot 1 holds item 995 with 100000.
		inventory.writeShort(93);
		inventory.writeShort(2);
		inventory.writeShort(0);
		inventory.writeByte(0);
		inventory.writeShort(995 + 1);
		inventory.writeByte(255);
		inventory.writeInt(100000);
		// Ring counters taken before the packets, so the entries these packets add sit at counter
		// & 31.
		int counterA = Client.counterA;
		int counterC = Client.counterC;
		OutputStream out = server.getOutputStream();
		// Sent in pieces, so that the read cycle has to finish a packet on a later call.
		ByteReader first = LoginService.frame(toClient, PacketQueue.VARP_LARGE, var);
		ByteReader second = LoginService.frame(toClient, PacketQueue.UPDATE_STAT, stat);
		// Only the first 3 bytes of the first packet arrive, so readPacket must return false and
		// keep the partial packet for the next call.
		out.write(first.data, 0, 3);
		out.flush();
		assertFalse(PacketQueue.readPacket(connection));
		out.write(first.data, 3, first.position - 3);
		out.write(second.data, 0, second.position);
		ByteReader third = LoginService.frame(toClient, PacketQueue.UPDATE_INV, inventory);
		out.write(third.data, 0, third.position);
		out.flush();

		readOne();
		assertEquals(-7, BitUtil.values[1234]);
		assertEquals(1234, Client.ringA[counterA & 31]);
		assertEquals(counterA + 1, Client.counterA);
		readOne();
		assertEquals(7, Client.skillLevels[3]);
		assertEquals(1000, Client.skillExperience[3]);
		// 1000 experience lies between the level 9 (969) and level 10 (1154) steps.
		assertEquals(9, Client.skillBaseLevels[3]);
		assertEquals(3, Client.ringC[counterC & 31]);
		// After the stat packet, incoming holds the opcode just handled and pending holds the one
		// before it.
		assertEquals(PacketQueue.UPDATE_STAT, connection.incoming);
		assertEquals(PacketQueue.VARP_LARGE, connection.pending);
		readOne();
		// Script ops 3301/3302 read the slots: an empty first slot, then 100000 of item 995.
		assertEquals(-1, TableLookup.lookup(93, 0));
		assertEquals(995, TableLookup.lookup(93, 1));
		assertEquals(100000, IntArrayCache.getArrayValue(93, 1));
		assertEquals(100000, KeyBindings.sumWeights(93, 995));
		// No packet is left in progress after the third one is handled.
		assertNull(connection.current);
	}

	@Test
	public void theStandInsAreaSoundIsQueuedOnThePlayersTile() throws IOException {
		IsaacRandom toClient = new IsaacRandom(new int[] { 61, 72, 83, 94 });
		// The player at world (3222, 3218): its region packet starts the scene at chunk 402 - 6,
		// tile 3168, so the player stands on scene tile (54, 50).
		Navigator player = new Navigator();
		player.pathX[0] = 54;
		player.pathY[0] = 50;
		CombatLevels.localPlayer = player;
		ClientState2.queuedSoundCount = 0;
		OutputStream out = server.getOutputStream();
		// areaSound yields the region packet followed by the sound packet, read by the two readOne
		// calls below.
		for (ByteReader packet : LoginService.areaSound(toClient, 3222, 3218, 100)) {
			out.write(packet.data, 0, packet.position);
		}
		out.flush();
		try {
			readOne();
			readOne();
			assertEquals(1, ClientState2.queuedSoundCount);
			assertEquals(stubs.AudioData.EFFECT_ID, ClientState2.queuedSoundIds[0]);
			assertEquals(1, ClientState2.queuedSoundLoops[0]);
			assertEquals(100, ClientState2.queuedSoundDelays[0]);
			// x << 16 | y << 8 | radius
			assertEquals(54 << 16 | 50 << 8 | LoginService.SOUND_RADIUS, ClientState2.queuedSoundLocations[0]);
		} finally {
			// Cleared even when an assertion fails, because the local player and the sound queue
			// are static.
			CombatLevels.localPlayer = null;
			ClientState2.queuedSoundCount = 0;
		}
	}

	@Test
	public void npcUpdatesAddNpcsThenStepOneAndRemoveTheOther() throws IOException {
		IsaacRandom toClient = new IsaacRandom(new int[] { 61, 72, 83, 94 });
		// In list order the guard steps east (bits 1 1 100), the guide is removed (1 0); none added (65535).
		ByteReader later = new ByteReader(3);
		later.writeBytes(new byte[] { (byte) 0xe5, (byte) 0xff, (byte) 0xfe }, 3);
		OutputStream out = server.getOutputStream();
		for (ByteReader packet : new ByteReader[] { LoginService.frame(toClient, PacketQueue.NPC_INFO, stubs.NpcData.added(3222, 3218)),
				LoginService.frame(toClient, PacketQueue.NPC_INFO, later) }) {
			out.write(packet.data, 0, packet.position);
		}
		out.flush();
		try {
			// The first NPC_INFO packet adds both NPCs at positions built from world (3222, 3218).
			readOne();
			assertEquals(2, ClientState2.npcCount);
			assertEquals(stubs.NpcData.GUARD, ClientState2.npcIndices[0]);
			assertEquals(stubs.NpcData.GUIDE, ClientState2.npcIndices[1]);
			ActorState guard = ClientState2.npcs[stubs.NpcData.GUARD];
			assertEquals(stubs.NpcData.GUARD, guard.model.id);
			// World (3221, 3219) in the scene that starts at tile 3168, centred on the tile.
			assertEquals(53 * 128 + 64, guard.x);
			assertEquals(51 * 128 + 64, guard.y);
			assertEquals(stubs.NpcData.GUIDE, ClientState2.npcs[stubs.NpcData.GUIDE].model.id);

			readOne();
			assertEquals(1, ClientState2.npcCount);
			assertEquals(stubs.NpcData.GUARD, ClientState2.npcIndices[0]);
			assertNull(ClientState2.npcs[stubs.NpcData.GUIDE]);
			// The step waits on the path for the cycles to walk it.
			assertEquals(1, guard.pathLength);
			assertEquals(54, guard.pathX[0]);
			assertEquals(51, guard.pathY[0]);
			assertEquals(53 * 128 + 64, guard.x);
		} finally {
			ClientState2.npcCount = 0;
			ClientState2.npcs[stubs.NpcData.GUARD] = null;
			ClientState2.npcs[stubs.NpcData.GUIDE] = null;
		}
	}

	@Test
	public void runEnergyAndWeightPacketsReachTheScriptOps() throws IOException {
		IsaacRandom toClient = new IsaacRandom(new int[] { 61, 72, 83, 94 });
		ByteReader energy = new ByteReader(2);
		energy.writeShort(7550);
		ByteReader weight = new ByteReader(2);
		weight.writeShort(-3);
		OutputStream out = server.getOutputStream();
		for (ByteReader packet : new ByteReader[] { LoginService.frame(toClient, PacketQueue.UPDATE_RUN_ENERGY, energy),
				LoginService.frame(toClient, PacketQueue.UPDATE_RUN_WEIGHT, weight) }) {
			out.write(packet.data, 0, packet.position);
		}
		out.flush();
		readOne();
		readOne();
		// Stack pointer 0, so the three ops push their results into indexBuffer in order: percent,
		// raw energy, then weight.
		WidgetCache.stackPointer = 0;
		// 7550 hundredths is 75 whole percent; the weight keeps its sign.
		assertEquals(1, ScriptOpcodes3.executeOpcode(3321));
		assertEquals(1, ScriptOpcodes3.executeOpcode(3331));
		assertEquals(1, ScriptOpcodes3.executeOpcode(3322));
		assertEquals(75, SceneLoader.indexBuffer[0]);
		assertEquals(7550, SceneLoader.indexBuffer[1]);
		assertEquals(-3, SceneLoader.indexBuffer[2]);
	}

	@Test
	public void aServerPacketPutsTheKeepAliveOff() throws IOException {
		Client.writeFailed = false;
		// A short timeout turns "nothing sent" into a SocketTimeoutException after 150 ms.
		server.setSoTimeout(150);
		InputStream in = server.getInputStream();
		// 30 idle ticks, fewer than the 50 that send a keep-alive.
		for (int tick = 0; tick < 30; tick++) {
			FireEffect.sendKeepAlive(false);
		}
		ByteReader var = new ByteReader(3);
		var.writeShort(1);
		var.writeByte(1);
		ByteReader packet = LoginService.frame(new IsaacRandom(new int[] { 61, 72, 83, 94 }), PacketQueue.VARP_SMALL, var);
		server.getOutputStream().write(packet.data, 0, packet.position);
		server.getOutputStream().flush();
		// Handling a packet restarts the idle count, which is why 49 more ticks send nothing.
		readOne();
		// 30 + 49 idle ticks in all, but only 49 since the packet: nothing goes out.
		for (int tick = 0; tick < 49; tick++) {
			FireEffect.sendKeepAlive(false);
		}
		try {
			in.read();
			throw new AssertionError("a keep-alive before 50 idle ticks");
		} catch (java.net.SocketTimeoutException expected) {
			// nothing sent
		}
		// The 50th idle tick since the packet sends the keep-alive. Its first byte minus the first
		// outgoing cipher value gives TAG_3's id.
		FireEffect.sendKeepAlive(false);
		assertEquals(TagKind.TAG_3.tagId, in.read() - new IsaacRandom(SEEDS.clone()).nextValue() & 255);
	}

	@Test
	public void aTwoByteOpcodeIsReadThroughTheCipher() throws IOException {
		IsaacRandom toClient = new IsaacRandom(new int[] { 61, 72, 83, 94 });
		// Opcode 300 goes out as two bytes, each plus the next cipher value: 128 + 1, then 44.
		int high = 129 + toClient.nextValue() & 255;
		int low = 44 + toClient.nextValue() & 255;
		server.getOutputStream().write(new byte[] { (byte) high, (byte) low });
		server.getOutputStream().flush();
		try {
			// readOne lets readPacket's IOException through, so the unknown opcode surfaces as
			// that exception.
			readOne();
			throw new AssertionError("opcode 300 is not in the table");
		} catch (IOException e) {
			assertEquals("unknown packet 300", e.getMessage());
		}
	}

	@Test
	public void outgoingPacketIsFramedWithTheIsaacOpcodeAndItsSize() throws IOException {
		ViewState.cameraX = 0;
		WidgetCache.stackPointer = 0;
		// ViewState.cameraX serves here as the pointer into labelTable, and
		// WidgetCache.stackPointer as the pointer into indexBuffer. Command 3604 takes the string
		// "Rank" and the int 302.
		SceneLoader.labelTable[ViewState.cameraX++] = "Rank";
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 302;
		assertEquals(1, ScriptCommands.runCommand(3604));
		// The command only queues the packet. flushOutput is what writes it to the socket.
		connection.flushOutput();

		DataInputStream in = new DataInputStream(server.getInputStream());
		IsaacRandom fromClient = new IsaacRandom(SEEDS.clone());
		assertEquals(TagKind.TAG_11.tagId, in.readUnsignedByte() - fromClient.nextValue() & 255);
		// TAG_11 has a tagValue of -1, and its packet has a one-byte size after the opcode.
		assertEquals(-1, TagKind.TAG_11.tagValue);
		// The size byte covers the string, its terminator and the int after it.
		int size = in.readUnsignedByte();
		assertEquals(4 + 1 + 4, size);
		byte[] payload = new byte[size];
		in.readFully(payload);
		assertArrayEquals("Rank\0".getBytes(StandardCharsets.ISO_8859_1), java.util.Arrays.copyOf(payload, 5));
		assertEquals(302, new ByteReader(payload) {
			{
				// An instance initializer sets the read position to just after "Rank\0", where the
				// int starts.
				position = 5;
			}
		}.readInt());
		// After the flush, the connection's size is back to 0.
		assertEquals(0, connection.size);
	}

	@Test
	public void chatTextSurvivesCompressionAndDecompression() {
		byte[] lengths = new byte[256];
		for (int symbol = 0; symbol < 256; symbol++) {
			// Every byte value gets a code length: 8 bits below 128 and 9 bits from 128 up.
			lengths[symbol] = (byte) (symbol < 128 ? 8 : 9);
		}
		// A few short codes, so that the code lengths differ across byte boundaries.
		lengths['e'] = 3;
		lengths[' '] = 4;
		lengths['l'] = 5;
		// Bytes 0 to 3 get length 0.
		lengths[0] = 0;
		lengths[1] = 0;
		lengths[2] = 0;
		lengths[3] = 0;
		// Installed as the static decoder before the text is encoded and decoded.
		ScriptCommands.commandSink = new HuffmanDecoder(lengths);
		// The last two characters are above 127 and so take 9-bit codes.
		String line = "Hello there, well met! \u00e9\u00e8";
		ByteReader buffer = new ByteReader(200);
		int written = AudioMixer.writeEncodedString(buffer, line);
		// written is the count of bytes written, and it must come in under the text's length plus
		// one.
		assertTrue(written < line.length() + 1);
		ByteReader reader = new ByteReader(buffer.data);
		assertEquals(line, Compressor.decompress(reader));
		// Decompressing consumes exactly the bytes that were written.
		assertEquals(written, reader.position);
	}

	@Test
	public void playerListUnpacksTheOtherPlayersPositions() {
		BitBuffer buffer = new BitBuffer(5000);
		int local = ClientState2.localPlayerIndex;
		long bits = 0;
		int bitCount = 0;
		ByteReader out = new ByteReader(5000);
		int[] fields = new int[2048 + 1];
		// Local player: plane 0, x 3222, z 3218; every other player: plane 1, x 0x12, z 0x34.
		int[] widths = new int[2048];
		int n = 0;
		// Local player's field is 30 bits: 2 of plane, 14 of x and 14 of z. 3222 and 3218 each fit
		// in 14 bits.
		fields[n] = 3222 << 14 | 3218;
		widths[n++] = 30;
		for (int i = 1; i < 2048; i++) {
			if (i != local) {
				// Other players' fields are 18 bits: 2 of plane, 8 of x and 8 of z.
				fields[n] = 1 << 16 | 0x12 << 8 | 0x34;
				widths[n++] = 18;
			}
		}
		// Fields are packed most significant bit first. Whenever 8 or more bits are pending, the
		// top 8 are written out. A long holds at most 30 + 7 bits here.
		for (int i = 0; i < n; i++) {
			bits = bits << widths[i] | fields[i];
			bitCount += widths[i];
			while (bitCount >= 8) {
				out.writeByte((int) (bits >> (bitCount - 8)));
				bitCount -= 8;
			}
		}
		if (bitCount > 0) {
			// The final partial byte is padded with zeros on the right.
			out.writeByte((int) (bits << (8 - bitCount)));
		}
		System.arraycopy(out.data, 0, buffer.data, 0, out.position);
		PlayerTable.readPlayers(buffer);
		int other = local == 1 ? 2 : 1;
		// readPlayers widens each 18-bit field to plane << 28 | x << 14 | z, here plane 1, x 0x12,
		// z 0x34.
		assertEquals(1 << 28 | 0x12 << 14 | 0x34, PlayerTable.positions[other]);
		// The read must consume exactly the bytes that were packed.
		assertEquals(out.position, buffer.position);
	}
}
