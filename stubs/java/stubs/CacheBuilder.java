/*
 * Collects files into groups per archive in TreeMaps, so ids come out sorted, then build turns
 * them into containers keyed archive << 16 | group, which get serves. build must run after every
 * put, because it encodes the groups as they stand then and clears its earlier output. Every
 * archive from 0 up to the highest id gets a reference table, empty archives included, and the
 * master index lists their CRCs and versions in id order. Named puts take the id after the highest
 * one in use. A table's version is the highest group version in it, or 0 when the archive is
 * empty.
 */
package stubs;

import app.scene.Archive;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * The stand-in server's small cache, built in memory at start (part of the stand-in server, not of
 * the client). Data sources add files to groups of archives; {@link #build()} then encodes every
 * archive the way the client decodes it: groups in containers (Bytes.decompress), one reference
 * table per archive (Archive.decodeIndex, protocol 6) and the master index (Compressor.decodeChunk:
 * an uncompressed container holding a CRC and a version per archive). Names are hashed with the
 * client's own Archive.hashName.
 */
public final class CacheBuilder {

	/** Container compression bytes as Bytes.decompress reads them. */
	public static final int NONE = 0, BZIP2 = 1, GZIP = 2;

	/** A group: its files by id, optional names, and the version its trailer carries. */
	static final class Group {
		final TreeMap<Integer, byte[]> files = new TreeMap<>();
		final TreeMap<Integer, Integer> fileNames = new TreeMap<>();
		Integer nameHash;
		int version = 1;
		int compression = NONE;
	}

	final TreeMap<Integer, TreeMap<Integer, Group>> archives = new TreeMap<>();

	/** Encoded cache: key archive << 16 | group, with 255 << 16 | 255 the master index. */
	private final Map<Integer, byte[]> containers = new TreeMap<>();

	/** Makes an archive exist (empty when nothing is put in it). */
	public CacheBuilder archive(int archive) {
		if (archive < 0 || archive >= 255) {
			throw new IllegalArgumentException("archive " + archive);
		}
		archives.computeIfAbsent(archive, a -> new TreeMap<>());
		return this;
	}

	private Group group(int archive, int group) {
		if (group < 0 || group > 65535) {
			throw new IllegalArgumentException("group " + group);
		}
		archive(archive);
		return archives.get(archive).computeIfAbsent(group, g -> new Group());
	}

	/** Puts a group that holds one file (file 0). */
	public CacheBuilder put(int archive, int group, byte[] data) {
		return put(archive, group, 0, data);
	}

	/** Puts one file of a group; a group with several files is encoded with the client's split. */
	public CacheBuilder put(int archive, int group, int file, byte[] data) {
		group(archive, group).files.put(file, data.clone());
		return this;
	}

	/** Puts a named group of one file at the next free group id; returns that id. */
	public int put(int archive, String groupName, byte[] data) {
		int group = nextGroup(archive);
		put(archive, group, 0, data);
		group(archive, group).nameHash = Archive.hashName(groupName);
		return group;
	}

	/** Puts a named file in the named group (created at the next free id when new); returns the group id. */
	public int put(int archive, String groupName, String fileName, byte[] data) {
		int hash = Archive.hashName(groupName);
		int group = -1;
		for (Map.Entry<Integer, Group> e : archives.computeIfAbsent(archive, a -> new TreeMap<>()).entrySet()) {
			if (e.getValue().nameHash != null && e.getValue().nameHash == hash) {
				group = e.getKey();
			}
		}
		if (group < 0) {
			group = nextGroup(archive);
			group(archive, group).nameHash = hash;
		}
		Group g = group(archive, group);
		int file = g.files.isEmpty() ? 0 : g.files.lastKey() + 1;
		g.files.put(file, data.clone());
		g.fileNames.put(file, Archive.hashName(fileName));
		return group;
	}

	/** Names a group that was put by id. */
	public CacheBuilder name(int archive, int group, String name) {
		group(archive, group).nameHash = Archive.hashName(name);
		return this;
	}

	/** Sets the version a group's reference entry and disk trailer carry (0..65535). */
	public CacheBuilder version(int archive, int group, int version) {
		group(archive, group).version = version;
		return this;
	}

	/** Sets how a group's container is compressed: NONE or GZIP (the stand-in has no bzip2 encoder). */
	public CacheBuilder compression(int archive, int group, int compression) {
		if (compression != NONE && compression != GZIP) {
			throw new IllegalArgumentException("compression " + compression);
		}
		group(archive, group).compression = compression;
		return this;
	}

	private int nextGroup(int archive) {
		TreeMap<Integer, Group> groups = archives.computeIfAbsent(archive, a -> new TreeMap<>());
		return groups.isEmpty() ? 0 : groups.lastKey() + 1;
	}

	/** Encodes every archive; call after all data is put. */
	public CacheBuilder build() {
		containers.clear();
		int count = archives.isEmpty() ? 0 : archives.lastKey() + 1;
		ByteArrayOutputStream master = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(master);
		try {
			for (int a = 0; a < count; a++) {
				TreeMap<Integer, Group> groups = archives.getOrDefault(a, new TreeMap<>());
				int tableVersion = 0;
				TreeMap<Integer, byte[]> encoded = new TreeMap<>();
				for (Map.Entry<Integer, Group> e : groups.entrySet()) {
					byte[] container = container(e.getValue().compression, groupPayload(e.getValue()));
					encoded.put(e.getKey(), container);
					containers.put(a << 16 | e.getKey(), container);
					tableVersion = Math.max(tableVersion, e.getValue().version);
				}
				byte[] table = container(NONE, referenceTable(groups, encoded, tableVersion));
				containers.put(255 << 16 | a, table);
				index.writeInt(crc(table, table.length));
				index.writeInt(tableVersion);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		containers.put(255 << 16 | 255, container(NONE, master.toByteArray()));
		return this;
	}

	/** The container for a request, or null when the cache has no such group. */
	public byte[] get(int archive, int group) {
		return containers.get(archive << 16 | group);
	}

	/** CRC32 of the first length bytes, as the client computes it. */
	public static int crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	/**
	 * A group's payload: one file as is; several files concatenated, then each file's size as an
	 * int (difference from the previous file's size) and a final byte holding the chunk count 1.
	 */
	static byte[] groupPayload(Group g) throws IOException {
		if (g.files.size() == 1) {
			return g.files.firstEntry().getValue();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (byte[] f : g.files.values()) {
			out.write(f);
		}
		int previous = 0;
		for (byte[] f : g.files.values()) {
			// With file sizes 10 then 4, this writes 10 and then -6.
			out.writeInt(f.length - previous);
			previous = f.length;
		}
		out.writeByte(1);
		return bytes.toByteArray();
	}

	/**
	 * A reference table (protocol 6): version int, flags byte (1 = names), group count u16, group
	 * ids as u16 differences, [group name hashes], CRCs, versions, file counts u16, then per group
	 * its file ids as u16 differences, [then per group its file name hashes].
	 */
	static byte[] referenceTable(TreeMap<Integer, Group> groups, TreeMap<Integer, byte[]> encoded, int version) throws IOException {
		boolean named = false;
		for (Group g : groups.values()) {
			named |= g.nameHash != null || !g.fileNames.isEmpty();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(6);
		out.writeInt(version);
		out.writeByte(named ? 1 : 0);
		out.writeShort(groups.size());
		int last = 0;
		for (int id : groups.keySet()) {
			out.writeShort(id - last);
			last = id;
		}
		if (named) {
			for (Group g : groups.values()) {
				out.writeInt(g.nameHash == null ? 0 : g.nameHash);
			}
		}
		for (byte[] container : encoded.values()) {
			out.writeInt(crc(container, container.length));
		}
		for (Group g : groups.values()) {
			out.writeInt(g.version);
		}
		for (Group g : groups.values()) {
			out.writeShort(g.files.size());
		}
		for (Group g : groups.values()) {
			int lastFile = 0;
			for (int id : g.files.keySet()) {
				out.writeShort(id - lastFile);
				lastFile = id;
			}
		}
		if (named) {
			for (Group g : groups.values()) {
				for (int id : g.files.keySet()) {
					out.writeInt(g.fileNames.getOrDefault(id, 0));
				}
			}
		}
		return bytes.toByteArray();
	}

	/** Encodes a payload in a container: compression byte, length int, [plain length int,] data. */
	public static byte[] container(int compression, byte[] payload) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(compression);
			if (compression == NONE) {
				out.writeInt(payload.length);
				out.write(payload);
			} else if (compression == GZIP) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
					gzip.write(payload);
				}
				out.writeInt(packed.size());
				out.writeInt(payload.length);
				out.write(packed.toByteArray());
			} else {
				throw new IllegalArgumentException("compression " + compression);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
