package stubs;

import app.scene.ByteReader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The stand-in's world list over HTTP (part of the stand-in, not of the client): it serves
 * {@code /worldlist.ws} on {@code http.port} (the launch config's param 17) in the format the
 * client's DataLoader reads: a short (skipped), the world count (int), then per world u16 id,
 * int property flags, host, activity (strings), u8 location and s16 population (-1 off). The
 * worlds are the {@code world.N=id,flags,host,activity,location,population} lines of
 * stubs/data/server.properties.
 */
public final class WorldListServer implements AutoCloseable {

	private final HttpServer server;

	private WorldListServer(HttpServer server) {
		this.server = server;
	}

	/** Starts serving the world list of the settings. */
	public static WorldListServer start(Properties settings) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(settings.getProperty("host")),
				Integer.parseInt(settings.getProperty("http.port"))), 8);
		byte[] body = worldList(settings);
		server.createContext("/worldlist.ws", exchange -> {
			StandInServer.log("world list requested");
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		StandInServer.log("world list on " + server.getAddress());
		return new WorldListServer(server);
	}

	/** The list's bytes. */
	static byte[] worldList(Properties settings) {
		List<String[]> worlds = new ArrayList<>();
		for (int n = 1; settings.getProperty("world." + n) != null; n++) {
			worlds.add(settings.getProperty("world." + n).split(",", -1));
		}
		ByteReader out = new ByteReader(6 + worlds.size() * 300);
		out.writeShort(0);
		out.writeInt(worlds.size());
		for (String[] world : worlds) {
			out.writeShort(Integer.parseInt(world[0].trim()));
			out.writeInt(Integer.parseInt(world[1].trim()));
			out.writeString(world[2].trim());
			out.writeString(world[3].trim());
			out.writeByte(Integer.parseInt(world[4].trim()));
			out.writeShort(Integer.parseInt(world[5].trim()));
		}
		byte[] body = new byte[out.position];
		System.arraycopy(out.data, 0, body, 0, body.length);
		return body;
	}

	/** The port it listens on. */
	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
