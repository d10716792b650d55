/*
 * Performs the client's login handshake on the calling thread and ends every path in either stage
 * 25 or a call to VarBitDefinition.showLoginError. login drives the sequence. readByte and
 * readShort build on readFully, which polls the stream's available count instead of blocking, and
 * encrypt wraps the secure block. The four seeds are the only state carried from the sending half
 * to the receiving half, where they key both ISAAC ciphers. Results leave through static fields of
 * other classes: ClientState2.connection, localPlayerIndex, the saved settings and the stage.
 */
package app.scene;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;

/**
 * The login exchange that {@code BaseActivity.connect} runs once validateCredentials has accepted
 * the typed email and password (stage 20):
 * <ol>
 * <li>connect to the game port (Host.address, Client.port) and send the login service byte;</li>
 * <li>read the reply status and the proof-of-work challenge, and solve it through
 * {@link BackgroundLoader} / {@link WidgetTable};</li>
 * <li>send the login block: type, size, revision, the 8-byte nonce, the RSA block (magic byte, the
 * four ISAAC seeds, the password) and the email;</li>
 * <li>read the response code: {@link #SUCCESS}, followed by the local player's slot (an unsigned
 * short, ClientState2.localPlayerIndex), opens the game connection (ClientState2.connection,
 * ISAAC out with the seeds and in with each seed plus 50) and moves to the loading stage, any
 * other code goes to VarBitDefinition.showLoginError (-3 timeout, -2 no connection, -1 no
 * reply).</li>
 * </ol>
 * The RSA modulus is the setting {@link #MODULUS_PROPERTY} when it is set (so that a development
 * key pair can be used), else LocationGrid's.
 */
public final class LoginExchange {

	/** The service byte that opens a login on the game port. */
	public static final int SERVICE_LOGIN = 14;

	/** Login type byte of a fresh login. */
	public static final int TYPE_NEW_LOGIN = 16;

	/** Magic first byte of the RSA block. */
	public static final int RSA_MAGIC = 10;

	/** Response code of a good login. */
	public static final int SUCCESS = 2;

	/** System property that replaces the RSA modulus (decimal). */
	public static final String MODULUS_PROPERTY = "client.rsa.modulus";

	/** Milliseconds the exchange waits for the socket and for each reply. */
	public static final int TIMEOUT = 5000;

	private LoginExchange() {
	}

	/** The RSA modulus the login block is encrypted with. */
	public static BigInteger modulus() {
		String setting = System.getProperty(MODULUS_PROPERTY);
		// A blank property counts as unset and surrounding spaces are trimmed, but any other
		// non-decimal text makes the BigInteger constructor throw NumberFormatException. Only the
		// modulus can be replaced; the exponent at 100 is always LocationGrid's.
		return setting != null && !setting.isEmpty() ? new BigInteger(setting.trim()) : LocationGrid.rsaModulus;
	}

	/** Runs the whole exchange; on return the stage is 25 (logged in) or 10 with a message. */
	public static void login() {
		// Stays null until the socket is wrapped, so the catch blocks' close() skips it when the
		// failure comes earlier.
		SocketStream stream = null;
		try {
			Socket socket = new Socket();
			try {
				// A failed or timed-out connect lands in this catch, so it reports -2 and never
				// the -3 of the outer SocketTimeoutException handler. The socket is closed here
				// because no stream owns it yet.
				socket.connect(new InetSocketAddress(Host.address, Client.port), TIMEOUT);
			} catch (IOException e) {
				socket.close();
				VarBitDefinition.showLoginError(-2);
				return;
			}
			stream = MapRegion.createStream(socket);
			// One 5000-byte buffer serves both writes: first the single service byte, then the
			// whole login block after position is rewound at 102.
			ByteReader out = new ByteReader(5000);
			out.writeByte(SERVICE_LOGIN);
			stream.write(out.data, out.position);

			int status = readByte(stream);
			// Zero lets the exchange go on, and any other status byte is shown as the error code
			// itself.
			if (status != 0) {
				stream.close();
				VarBitDefinition.showLoginError(status);
				return;
			}
			// The challenge length is an unsigned big-endian short, so it is 0 to 65535 bytes.
			byte[] challenge = new byte[readShort(stream)];
			readFully(stream, challenge, challenge.length);
			BackgroundLoader worker = new BackgroundLoader(new ByteReader(challenge), null);
			// Only proof's bytes up to its position are sent, at 107.
			ByteReader proof = worker.getResult();
			worker.shutdown();

			int[] seeds = new int[4];
			// The generator the client built in the background while it loaded (Client.initialize).
			SecureRandom random = Client.secureRandom != null ? Client.secureRandom.getRandom() : new SecureRandom();
			for (int i = 0; i < 4; ++i) {
				seeds[i] = random.nextInt();
			}
			// The capacity covers the magic byte and the 16 seed bytes with room to spare, plus
			// two bytes per password character.
			ByteReader secure = new ByteReader(100 + LoginFields.password.length() * 2);
			secure.writeByte(RSA_MAGIC);
			for (int i = 0; i < 4; ++i) {
				secure.writeInt(seeds[i]);
			}
			secure.writeString(LoginFields.password);
			// Only the first position bytes of the buffer are encrypted.
			byte[] rsa = encrypt(secure.data, secure.position, LocationGrid.rsaExponent, modulus());

			out.position = 0;
			out.writeByte(TYPE_NEW_LOGIN);
			// Reserves space for the block size, which is known only once the email is written;
			// start marks the first byte that the size counts.
			out.writeShort(0);
			int start = out.position;
			out.writeInt(ClientState2.revision);
			out.writeBytes(proof.data, proof.position);
			// The encrypted length varies, because toByteArray drops leading zeros and may add a
			// sign byte, so it is sent explicitly.
			out.writeShort(rsa.length);
			out.writeBytes(rsa, rsa.length);
			out.writeString(LoginFields.username);
			int size = out.position - start;
			// Patches the reserved size big-endian. For example, start is 3 (the type byte plus
			// two size bytes), so if position ends at 203 the size is 200, written as 0x00 then
			// 0xC8.
			out.data[start - 2] = (byte) (size >> 8);
			out.data[start - 1] = (byte) size;
			stream.write(out.data, out.position);

			int code = readByte(stream);
			// Any code but 2 ends the exchange, and the code goes to showLoginError unchanged.
			if (code != SUCCESS) {
				stream.close();
				VarBitDefinition.showLoginError(code);
				return;
			}
			// Then the local player's slot (1-2047; the player updates keep no player in slot 0).
			ClientState2.localPlayerIndex = readShort(stream);
			ConnectionHandler connection = new ConnectionHandler();
			connection.setStream(stream);
			// The outgoing cipher takes the seeds as sent inside the RSA block, while the incoming
			// one adds 50 to each. For example, seed 7 becomes 57, and a seed near
			// Integer.MAX_VALUE wraps to a negative int.
			connection.buffer = new IsaacRandom(seeds);
			int[] inSeeds = new int[4];
			for (int i = 0; i < 4; ++i) {
				inSeeds[i] = seeds[i] + 50;
			}
			connection.input.setCipherKeys(inSeeds);
			ClientState2.connection = connection;
			// The cache connection is told the client is logged in (MessageLog.reset: logged out).
			if (MessageLog.compressor != null) MessageLog.compressor.writeHeader(true);
			// The password is cleared only here, after success; every failure path returns with
			// the typed password still set.
			LoginFields.password = "";
			// The email is remembered in the preferences file, for the login box of the next start.
			Mixer.settings.rememberedUsername = LoginFields.username;
			Mixer.settings.save();
			AsyncLoader.setBuildInfo("", "", "");
			// The first packets (region, players) finish the move into the game (stage 30).
			FlagTable.setState(25);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and EOFException are both IOExceptions, so their handlers
			// must come before the general one for the -3 and -1 codes to be reachable.
			close(stream);
			VarBitDefinition.showLoginError(-3);
		} catch (EOFException e) {
			close(stream);
			VarBitDefinition.showLoginError(-1);
		} catch (IOException e) {
			close(stream);
			VarBitDefinition.showLoginError(-2);
		}
	}

	/** RSA: the block as a positive number raised to the exponent modulo the modulus. */
	public static byte[] encrypt(byte[] data, int length, BigInteger exponent, BigInteger modulus) {
		byte[] plain = new byte[length];
		System.arraycopy(data, 0, plain, 0, length);
		// new BigInteger(byte[]) reads two's complement, so the number is positive only when the
		// first byte is below 128. Putting RSA_MAGIC (10) as that byte ensures this.
		return new BigInteger(plain).modPow(exponent, modulus).toByteArray();
	}

	private static void close(SocketStream stream) {
		if (stream != null) {
			stream.close();
		}
	}

	private static int readByte(SocketStream stream) throws IOException {
		byte[] one = new byte[1];
		readFully(stream, one, 1);
		// Masking with 255 gives 0 to 255 instead of a signed byte.
		return one[0] & 255;
	}

	private static int readShort(SocketStream stream) throws IOException {
		byte[] two = new byte[2];
		readFully(stream, two, 2);
		// The value is big-endian: bytes 0x01 and 0x02 give 258.
		return (two[0] & 255) << 8 | two[1] & 255;
	}

	/** Waits up to {@link #TIMEOUT} ms for length bytes; the pump's EOF arrives as -1's error. */
	private static void readFully(SocketStream stream, byte[] data, int length) throws IOException {
		// The deadline is set per call, so each reply gets its own 5 seconds rather than the
		// exchange as a whole.
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			int available;
			try {
				available = stream.available();
			} catch (IOException e) {
				// An IOException that wraps an EOFException is unwrapped, so login reports it as
				// -1 (no reply) rather than -2.
				throw e.getCause() instanceof EOFException ? (EOFException) e.getCause() : e;
			}
			if (available >= length) {
				// The read starts only after available reports at least length bytes, so data
				// arriving in pieces is waited for over several polls.
				stream.read(data, 0, length);
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new SocketTimeoutException();
			}
			// Polls every 5 ms, and an interrupt is reported as a timeout, which login shows as
			// -3.
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				throw new SocketTimeoutException();
			}
		}
	}
}
