/*
 * Decodes one 64x64 map region in two steps. readHeader fills the inherited fields: ids, plane
 * count, base and chunk coordinates, archive and file ids. decode then reads a second stream,
 * checks it against chunkX and chunkY and passes each tile to decodeTile, so readHeader must run
 * first. equals and hashCode both key on chunkX and chunkY. The static helpers wrap a socket, hand
 * out the next SortItem layer and form-encode text through Windows-1252.
 */
package app.scene;

import java.io.IOException;
import java.net.Socket;

@Obfuscation(alias = "ii")
public final class MapRegion extends MapRegion3 {

	@Obfuscation(alias = "gl", descriptor = "Loh;")
	public static PieceRequest sharedBuffer;

	@Obfuscation(alias = "at", descriptor = "(Ljava/net/Socket;III)Lro;")
	public static SocketStream createStream(Socket socket) throws IOException {
		return new SocketStream(socket);
	}

	@Obfuscation(alias = "ac", descriptor = "(I)Lcr;")
	public static SortItem takeFreeSlot() {
		// Returns layers[nextIndex] and advances nextIndex; returns null once nextIndex reaches
		// count.
		return SortItem.nextIndex < SortItem.count ? SizeTables.layers[++SortItem.nextIndex - 1] : null;
	}

	@Obfuscation(alias = "at", descriptor = "(Ljava/lang/CharSequence;I)Ljava/lang/String;")
	public static String encodeUrlComponent(CharSequence value) {
		// Keeps letters, digits and . - * _; a space becomes '+'; any other character becomes '%'
		// plus its Windows-1252 byte in two uppercase hex digits, so '&' (0x26) becomes "%26".
		int length = value.length();
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char current = value.charAt(i);
			if ((current < 'a' || current > 'z') && (current < 'A' || current > 'Z')
					&& (current < '0' || current > '9') && current != '.' && current != '-'
					&& current != '*' && current != '_') {
				if (current == ' ') {
					current = '+';
				} else {
					byte encodedByte = Windows1252Codec.encodeCp1252(current);
					builder.append('%');
					// The byte is signed, so the mask is needed: -23 (0xE9) shifts to -2, and
					// masking gives 14, written as 'E'.
					int highNibble = (encodedByte >> 4) & 0xF;
					if (highNibble >= 10) {
						// Adding 55 maps 10..15 to 'A'..'F', and adding 48 maps 0..9 to '0'..'9';
						// for example 12 + 55 = 67 = 'C'.
						highNibble += 55;
					} else {
						highNibble += 48;
					}
					builder.append((char) highNibble);
					int lowNibble = encodedByte & 0xF;
					if (lowNibble >= 10) {
						lowNibble += 55;
					} else {
						lowNibble += 48;
					}
					// The low digit is appended by the shared append after this block.
					current = (char) lowNibble;
				}
			}
			builder.append(current);
		}
		return builder.toString();
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof MapRegion)) {
			return false;
		}
		MapRegion3 region = (MapRegion) other;
		// Compares only chunk coordinates, matching hashCode.
		return region.chunkX == this.chunkX && this.chunkY == region.chunkY;
	}

	@Override
	@Obfuscation(alias = "ah", descriptor = "(Luj;B)V")
	public final void decode(ByteReader reader) {
		// Caps plane at 4 before sizing the per-plane arrays; overlayIds always gets a single
		// plane.
		plane = Math.min(plane, 4);
		overlayIds = new short[1][64][64];
		underlayIds = new short[plane][64][64];
		shapes = new byte[plane][64][64];
		rotations = new byte[plane][64][64];
		locations = new PooledPoint[plane][64][64][];
		// The first byte must be zero, otherwise IllegalStateException.
		if (reader.readUnsignedByte() != 0) {
			throw new IllegalStateException("");
		}
		int expectedChunkX = reader.readUnsignedByte();
		int expectedChunkY = reader.readUnsignedByte();
		// Coordinates here are single bytes, so a chunk set above 255 by readHeader can never
		// match and always throws.
		if (expectedChunkX != chunkX || expectedChunkY != chunkY) {
			throw new IllegalStateException("");
		}
		// Reads 4096 tiles, column by column: every y for x = 0, then x = 1, and so on.
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				decodeTile(x, y, reader);
			}
		}
	}

	@Obfuscation(alias = "at", descriptor = "(Luj;B)V")
	public final void readHeader(ByteReader reader) {
		if (reader.readUnsignedByte() != 0) {
			throw new IllegalStateException("");
		}
		regionId = reader.readUnsignedByte();
		plane = reader.readUnsignedByte();
		baseX = reader.readUnsignedShort();
		baseY = reader.readUnsignedShort();
		chunkX = reader.readUnsignedShort();
		chunkY = reader.readUnsignedShort();
		archiveId = reader.readInt();
		fileId = reader.readInt();
	}

	@Override
	public final int hashCode() {
		// chunkX 50 and chunkY 3 give 50 | 768 = 818.
		return chunkX | (chunkY << 8);
	}
}
