/*
 * Tests Archive's decoding of an index table and its splitting of a group stored in several
 * chunks, with no network or disk: archive() makes fetch do nothing and getProgress return 0, and
 * group bytes are put into entries by hand. plain() wraps a payload as an uncompressed container
 * made of a 0 byte, a 4-byte length and the data.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import org.junit.Test;

public class ArchiveTest {

	/** An archive whose groups are put in by hand (no network, no disk). */
	private static Archive archive() {
		return new Archive(false, true) {
			@Override
			public int getProgress(int group) {
				return 0;
			}

			@Override
			public void fetch(int group) {
			}
		};
	}

	private static byte[] plain(byte[] payload) {
		return ByteBuffer.allocate(5 + payload.length).put((byte) 0).putInt(payload.length).put(payload).array();
	}

	/**
	 * A named table (protocol 6): group 3 "pair" holding files 2 "left" and 7 "right", and group
	 * 10 "single" holding file 0; ids are written as differences.
	 */
	private static byte[] table() {
		ByteBuffer b = ByteBuffer.allocate(200);
		// The header is protocol 6, then an int 42 and a byte 1, then a group count of 2.
		b.put((byte) 6).putInt(42).put((byte) 1).putShort((short) 2);
		// Group ids are stored as differences: 3, then 3 + 7 = 10.
		b.putShort((short) 3).putShort((short) 7);
		b.putInt(Archive.hashName("pair")).putInt(Archive.hashName("single"));
		// The CRCs 111 and 222 are followed by versions 5 and 6, then file counts 2 and 1.
		b.putInt(111).putInt(222);
		b.putInt(5).putInt(6);
		b.putShort((short) 2).putShort((short) 1);
		// File ids for group 3 are also differences: 2, then 2 + 5 = 7; group 10's single file is
		// 0.
		b.putShort((short) 2).putShort((short) 5);
		b.putShort((short) 0);
		b.putInt(Archive.hashName("left")).putInt(Archive.hashName("right"));
		b.putInt(Archive.hashName("only"));
		byte[] payload = new byte[b.position()];
		b.flip();
		b.get(payload);
		return plain(payload);
	}

	@Test
	public void tableGivesGroupsFilesAndNames() {
		Archive a = archive();
		a.decodeIndex(table());
		// The array length is the highest group id plus one: 10 + 1 = 11.
		assertEquals(11, a.entries.length);
		// The uppercase name still finds group 3.
		assertEquals(3, a.getGroupId("PAIR"));
		assertEquals(7, a.getFileId(3, "right"));
		assertEquals(10, a.getGroupId("single"));
		assertEquals(222, a.entryCrcs[10]);
		assertEquals(5, a.entryVersions[3]);
		// Group 4 is not in the table, so its file count is 0.
		assertEquals(0, a.getFileCount(4));
		assertArrayEquals(new int[] {2, 7}, a.getFileIds(3));
	}

	@Test
	public void groupOfSeveralFilesInTwoChunksIsSplit() {
		Archive a = archive();
		a.decodeIndex(table());
		// Chunk 1 holds "ab" of file 2 and "xyz" of file 7, chunk 2 "c" and "w"; then the sizes
		// as differences per chunk (2, 1; 1, 0) and the chunk count.
		ByteBuffer g = ByteBuffer.allocate(7 + 16 + 1);
		g.put("abxyzcw".getBytes());
		// Chunk 1 holds file 2 with 2 bytes and file 7 with 2 + 1 = 3; chunk 2 holds file 2 with 1
		// byte and file 7 with 1 + 0 = 1.
		g.putInt(2).putInt(1).putInt(1).putInt(0).put((byte) 2);
		a.entries[3] = plain(g.array());
		assertArrayEquals("abc".getBytes(), a.getFile(3, 2));
		assertArrayEquals("xyzw".getBytes(), a.getFile(3, 7));
		// Group 3 has no file 5, so the lookup gives null.
		assertNull(a.getFile(3, 5));
	}
}
