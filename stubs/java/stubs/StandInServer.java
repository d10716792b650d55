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
import java.util.function.Consumer;

/**
 * A stand-in for the game server, which can't be had: a plain server on this machine that lets the
 * client's code run. It listens on the game port given in stubs/data/server.properties, takes the
 * client's connections and dispatches each by its first byte, the service the client asks for:
 * the cache service ({@link #CACHE_SERVICE}) answers from a small cache built at start
 * ({@link CacheBuilder}, data added in {@link #addCacheData}); the login service
 * ({@link app.scene.LoginExchange#SERVICE_LOGIN}) is answered by {@link LoginService}; other first
 * bytes are drained and logged. It also starts the world list over HTTP ({@link WorldListServer}).
 */
public final class StandInServer implements AutoCloseable {
	public static final Path DATA = Paths.get("stubs", "data");

	/** First byte of a cache connection (the client's Compressor.SERVICE), followed by its revision (int). */
	public static final int CACHE_SERVICE = app.scene.Compressor.SERVICE;

	public final Properties settings = new Properties();
	/** The cache served to the client, built at start. */
	public final CacheBuilder cache = new CacheBuilder();
	private final ServerSocket gameSocket;
	private WorldListServer worldList;
	private final Thread acceptor;
	private volatile boolean closed;

	/** Replies the cache service has sent (all connections). */
	public final java.util.concurrent.atomic.AtomicInteger cacheReplies = new java.util.concurrent.atomic.AtomicInteger();

	private StandInServer(Consumer<CacheBuilder> extraData, Properties overrides) throws IOException {
		try (InputStream in = new FileInputStream(DATA.resolve("server.properties").toFile())) {
			settings.load(in);
		}
		settings.putAll(overrides);
		addCacheData(cache);
		extraData.accept(cache);
		cache.build();
		InetAddress host = InetAddress.getByName(settings.getProperty("host"));
		gameSocket = new ServerSocket(Integer.parseInt(settings.getProperty("game.port")), 50, host);
		acceptor = new Thread(this::acceptLoop, "stand-in game port");
		acceptor.setDaemon(true);
	}

	/** Starts the stand-in on the address and ports of its settings file. */
	public static StandInServer start() throws IOException {
		return start(cache -> {
		});
	}

	/** Starts the stand-in with extra cache data (tests) besides that of {@link #addCacheData}. */
	public static StandInServer start(Consumer<CacheBuilder> extraData) throws IOException {
		return start(extraData, new Properties());
	}

	/**
	 * Starts the stand-in with extra cache data and settings that replace those of the file (tests:
	 * game.port=0 and http.port=0 take free ports; {@link #gamePort()} tells the game port).
	 */
	public static StandInServer start(Consumer<CacheBuilder> extraData, Properties overrides) throws IOException {
		StandInServer server = new StandInServer(extraData, overrides);
		server.acceptor.start();
		server.worldList = WorldListServer.start(server.settings);
		LoginService.publishKey();
		log("listening on " + server.gameSocket.getLocalSocketAddress());
		return server;
	}

	/** The port the game socket listens on. */
	public int gamePort() {
		return gameSocket.getLocalPort();
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket socket = gameSocket.accept();
				Thread session = new Thread(() -> dispatch(socket), "stand-in session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				if (!closed) {
					log("accept failed: " + e);
				}
			}
		}
	}

	/**
	 * The stand-in's cache data: the archives the client's loader opens, and one line a data source
	 * (e.g. {@code GfxData.add(cache);}) adding its groups with the {@link CacheBuilder} puts.
	 */
	static void addCacheData(CacheBuilder cache) {
		for (int archive = 0; archive < app.scene.CacheLoading.ARCHIVE_COUNT; archive++) {
			cache.archive(archive);
		}
		ArtData.add(cache);
		InterfaceData.add(cache);
		AudioData.add(cache);
		MapData.add(cache);
		WorldMapData.add(cache);
		ConfigData.add(cache);
		PlayerData.add(cache);
		NpcData.add(cache);
		LoginService.add(cache);
	}

	/** Hands a connection to the service its first byte names. */
	private void dispatch(Socket socket) {
		log("client connected from " + socket.getRemoteSocketAddress());
		try {
			socket.setSoTimeout(0);
			InputStream in = socket.getInputStream();
			int service = in.read();
			if (service == app.scene.LoginExchange.SERVICE_LOGIN) {
				new LoginService(settings, socket).run();
				return;
			}
			if (service == CACHE_SERVICE) {
				new CacheService(this, socket).run();
				return;
			}
			log("service " + service + ": not served, draining");
			drain(socket);
		} catch (IOException e) {
			log("session ended: " + e);
		}
	}

	/** Reads and logs what the client sends until it closes the connection. */
	private static void drain(Socket socket) {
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
		if (worldList != null) {
			worldList.close();
		}
	}
}
