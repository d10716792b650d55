package stubs;

import java.io.ByteArrayOutputStream;

/**
 * The stand-in server's map (part of the stand-in, not of the client), in the formats the client
 * decodes (app.scene.MapLoader, RequestExecutor.decodeTile, ColorSettings.loadColor, Model): one
 * flat region (50, 50), world tiles 3200..3263 on both axes, every level-0 tile with underlay 0 (a
 * green floor) at height 0; one location, LOC_ID, a 1 by 1 object (type 10) at world tile (3224,
 * 3220), whose model MODEL_ID is a plain solid shape: a brown box 96 units wide and 128 high.
 * The login places the player in this region (LoginService: player.x / player.z, 3222 / 3218).
 */
public final class MapData {

	/** Archive ids of the stand-in's cache (see CacheBuilder's list). */
	public static final int CONFIG = 0, MODELS = 5, MAPS = 7;

	/** The region, the location id and the model id. */
	public static final int REGION_X = 50, REGION_Y = 50, LOC_ID = 0, MODEL_ID = 100;

	/** Where the location stands, in tiles inside the region. */
	public static final int LOC_X = 24, LOC_Y = 20;

	/** The floor colour (RGB) of underlay 0. */
	public static final int FLOOR_RGB = 0x30a030;

	/** The box colour, packed HSL (hue 5 of 64, saturation 3 of 8, lightness 50 of 128). */
	public static final int BOX_HSL = 5 << 10 | 3 << 7 | 50;

	private MapData() {
	}

	public static void add(CacheBuilder cache) {
		// Underlay definitions: config group 1, file = id; opcode 1 is a 24-bit colour, 0 ends.
		cache.put(CONFIG, 1, 0, new byte[] {1, (byte) (FLOOR_RGB >> 16), (byte) (FLOOR_RGB >> 8), (byte) FLOOR_RGB, 0});
		cache.put(MAPS, "m" + REGION_X + "_" + REGION_Y, terrain());
		cache.put(MAPS, "l" + REGION_X + "_" + REGION_Y, locations());
		cache.put(MODELS, MODEL_ID, box(48, 128, BOX_HSL));
		cache.put(CONFIG, LOC_GROUP, LOC_ID, location());
	}

	/** The config group of location definitions (app.scene.ObjectLoader.GROUP). */
	public static final int LOC_GROUP = 6;

	/**
	 * Location LOC_ID's definition in ObjectLoader's layout: opcode 2 (one type-10 part, model
	 * MODEL_ID), 3 (name "Box"), 16 (action 0 "Open"), 0 ends; its size stays the default 1 x 1.
	 */
	public static byte[] location() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {2, 1, (byte) (MODEL_ID >> 8), (byte) MODEL_ID});
		out.write(3);
		out.writeBytes("Box".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.write(0);
		out.writeBytes(new byte[] {16, 0});
		out.writeBytes("Open".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.write(0);
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * Terrain: for levels 0..3, columns x and rows y (64 each), a tile's opcodes. Level 0: opcode
	 * 82 (underlay 82 - 81 = 1, stored 1-based), then 1 with a height byte 0 (which ends the
	 * tile); levels 1..3: opcode 0 (the level below minus 240; nothing is drawn there).
	 */
	public static byte[] terrain() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int level = 0; level < 4; level++) {
			for (int tile = 0; tile < 64 * 64; tile++) {
				if (level == 0) {
					out.write(82);
					out.write(1);
					out.write(0);
				} else {
					out.write(0);
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Locations (MapLoader.decodeLocations): smart id step (from -1), smart position step (from 0,
	 * step - 1; position level << 12 | x << 6 | y), a byte type << 2 | rotation; 0 ends a group and
	 * the file.
	 */
	public static byte[] locations() {
		int position = LOC_X << 6 | LOC_Y;
		return new byte[] {(byte) (LOC_ID + 1), (byte) (position + 1 >> 8 | 0x80), (byte) (position + 1), 10 << 2, 0, 0};
	}

	/**
	 * A box in the client's plain model layout (Model(byte[]), 18-byte trailer): half width w,
	 * height h (y runs down, so the top is -h), twelve faces in one colour, each face's corners
	 * running clockwise when seen from outside (the side the lit model draws).
	 */
	public static byte[] box(int w, int h, int hsl) {
		int[][] corners = {{-w, 0, -w}, {w, 0, -w}, {w, 0, w}, {-w, 0, w}, {-w, -h, -w}, {w, -h, -w}, {w, -h, w}, {-w, -h, w}};
		// Quads by corner index, clockwise seen from outside: south, east, north, west, top,
		// bottom (south is -z, top is -y).
		int[][] quads = {{4, 5, 1, 0}, {5, 6, 2, 1}, {6, 7, 3, 2}, {7, 4, 0, 3}, {7, 6, 5, 4}, {0, 1, 2, 3}};
		ByteArrayOutputStream flags = new ByteArrayOutputStream();
		ByteArrayOutputStream xs = new ByteArrayOutputStream();
		ByteArrayOutputStream ys = new ByteArrayOutputStream();
		ByteArrayOutputStream zs = new ByteArrayOutputStream();
		int[] last = new int[3];
		for (int[] corner : corners) {
			flags.write(7);
			ByteArrayOutputStream[] axes = {xs, ys, zs};
			for (int axis = 0; axis < 3; axis++) {
				writeShort(axes[axis], corner[axis] - last[axis]);
				last[axis] = corner[axis];
			}
		}
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		ByteArrayOutputStream indices = new ByteArrayOutputStream();
		ByteArrayOutputStream colours = new ByteArrayOutputStream();
		int lastVertex = 0;
		int faces = 0;
		for (int[] quad : quads) {
			for (int[] triangle : new int[][] {{quad[0], quad[1], quad[2]}, {quad[0], quad[2], quad[3]}}) {
				// Type 1: three steps, a from the last vertex, b from a, c from b.
				types.write(1);
				writeShort(indices, triangle[0] - lastVertex);
				writeShort(indices, triangle[1] - triangle[0]);
				writeShort(indices, triangle[2] - triangle[1]);
				lastVertex = triangle[2];
				writeShort(colours, hsl);
				faces++;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(flags.toByteArray());
		out.writeBytes(types.toByteArray());
		out.writeBytes(indices.toByteArray());
		out.writeBytes(colours.toByteArray());
		out.writeBytes(xs.toByteArray());
		out.writeBytes(ys.toByteArray());
		out.writeBytes(zs.toByteArray());
		// Trailer: vertex and face counts, texture count, face info, alpha mode, face flags,
		// face levels, vertex groups (one byte each), then the x, y, z and index data lengths.
		writeShort(out, corners.length);
		writeShort(out, faces);
		out.writeBytes(new byte[] {0, 0, 0, 0, 0, 0});
		writeShort(out, xs.size());
		writeShort(out, ys.size());
		writeShort(out, zs.size());
		writeShort(out, indices.size());
		return out.toByteArray();
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}
}
