package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * A stand-in for the game server, which can't be had: a plain server on this machine that lets the
 * client's code run. It listens on the game port given in stubs/data/server.properties, takes the
 * client's connections and drains and logs what the client sends. The services the client asks
 * for (cache, world list, login) are added here as the client's side of each is joined.
 */
public final class StandInServer implements AutoCloseable {
	public static final Path DATA = Paths.get("stubs", "data");

	public final Properties settings = new Properties();
	private final ServerSocket gameSocket;
	private final Thread acceptor;
	private volatile boolean closed;

	private StandInServer() throws IOException {
		try (InputStream in = new FileInputStream(DATA.resolve("server.properties").toFile())) {
			settings.load(in);
		}
		InetAddress host = InetAddress.getByName(settings.getProperty("host"));
		gameSocket = new ServerSocket(Integer.parseInt(settings.getProperty("game.port")), 50, host);
		acceptor = new Thread(this::acceptLoop, "stand-in game port");
		acceptor.setDaemon(true);
	}

	/** Starts the stand-in on the address and ports of its settings file. */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		server.acceptor.start();
		log("listening on " + server.gameSocket.getLocalSocketAddress());
		return server;
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket socket = gameSocket.accept();
				Thread session = new Thread(() -> drain(socket), "stand-in session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				if (!closed) {
					log("accept failed: " + e);
				}
			}
		}
	}

	/** Reads and logs what the client sends until it closes the connection. */
	private static void drain(Socket socket) {
		log("client connected from " + socket.getRemoteSocketAddress());
		try (Socket s = socket; InputStream in = s.getInputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				log("received " + n + " bytes");
			}
		} catch (IOException e) {
			log("session ended: " + e);
		}
	}

	static void log(String message) {
		System.out.println("[stand-in] " + message);
	}

	@Override
	public void close() throws IOException {
		closed = true;
		gameSocket.close();
	}
}
