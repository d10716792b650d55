/*
 * Wraps a RandomAccessFile opened for reading and writing, adding a length cap and a tracked
 * position, and also holds a static helper that hands an entity to the minimap renderer. The
 * constructor applies the cap up front, then rewinds so the tracked position and the file pointer
 * both start at 0. read, seek and write each keep position in step with the file pointer, and
 * write refuses to go past maxLength. close releases the handle once, so later calls and finalize
 * find a null file and do nothing.
 */
package app.scene;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

@ObfuscatedName("to")
public final class CacheFile {

	@ObfuscatedName("at")
	public RandomAccessFile file;

	@ObfuscatedName("ah")
	@ObfuscatedSignature(
		descriptor = "J"
	)
	@Export("maxLength")
	public final long maxLength;

	@ObfuscatedName("ar")
	@ObfuscatedSignature(
		descriptor = "J"
	)
	@Export("position")
	public long position;

	public CacheFile(File path, long maxLength) throws IOException {
		// A cap of -1 means no limit, so it becomes Long.MAX_VALUE and the length checks below can
		// never trip.
		this.maxLength = maxLength != -1L ? maxLength : Long.MAX_VALUE;
		// An existing file already longer than the cap is deleted, so it opens as a new empty
		// file.
		if (path.length() > this.maxLength) {
			path.delete();
		}

		this.file = new RandomAccessFile(path, "rw");
		// Rewrite the first byte in place
		int first = this.file.read();
		// On an empty file read returns -1 and nothing is written; otherwise the byte just read is
		// written back unchanged at offset 0.
		if (first != -1) {
			this.file.seek(0L);
			this.file.write(first);
		}

		this.file.seek(0L);
		this.position = 0L;
	}

	@ObfuscatedName("ao")
	public final void close(boolean sync) throws IOException {
		// The null check makes a second close, or a close after finalize, do nothing.
		if (this.file != null) {
			if (sync) {
				try {
					// The data is flushed to the device before closing; a failed sync is ignored
					// and the close still happens.
					this.file.getFD().sync();
				} catch (SyncFailedException ignored) {
				}
			}

			this.file.close();
			this.file = null;
		}
	}

	@ObfuscatedName("ab")
	public final long length() throws IOException {
		return this.file.length();
	}

	@ObfuscatedName("au")
	public final int read(byte[] bytes, int offset, int length) throws IOException {
		int read = this.file.read(bytes, offset, length);
		// Only a positive count moves the position, so the -1 returned at end of file leaves it
		// unchanged.
		if (read > 0) {
			this.position += (long) read;
		}

		return read;
	}

	@ObfuscatedName("at")
	public final void seek(long position) throws IOException {
		this.file.seek(position);
		this.position = position;
	}

	@ObfuscatedName("ah")
	public final void write(byte[] bytes, int offset, int length) throws IOException {
		// Example: with maxLength 100, position 98 and length 4, 102 exceeds 100. Nothing from
		// bytes is written; one byte goes at offset 100 instead, leaving the file at least 101
		// bytes long, so the next constructor call deletes it.
		if (this.position + (long)length > this.maxLength) {
			this.file.seek(this.maxLength);
			this.file.write(1);
			throw new EOFException();
		} else {
			this.file.write(bytes, offset, length);
			this.position += (long)length;
		}
	}

	@Override
	public final void finalize() throws IOException {
		if (this.file != null) {
			System.out.println("");
			this.close(false);
		}

	}

	@ObfuscatedName("jf")
	@ObfuscatedSignature(
		descriptor = "(Lds;ZB)V"
	)
	public static void queueTileUpdate(Navigator player, boolean markTarget) {
		// Entities that are null, have no model or have showName set are not submitted at all.
		if (player != null && player.hasModel() && !player.showName) {
			player.visible = false;
			int cycle = ClientState2.cycle;
			// Visibility is turned back on only when more than 200 players are active, markTarget
			// is set and the entity's movement sequence equals its ready sequence.
			if (PlayerTable.activeCount > 200 && markTarget && player.movementSequence == player.readySequence) {
				player.visible = true;
			}

			// Shifting by 7 divides by 128 to give the tile index; only tiles 0 to 103 on each
			// axis are handled.
			int regionX = player.x >> 7;
			int regionY = player.y >> 7;
			if (regionX >= 0 && regionX < 104 && regionY >= 0 && regionY < 104) {
				long tag = Navigator.packFlags(0, 0, 0, false, player.turnSpeed);
				// While a linked entity exists and the cycle lies in [minPlaneLimit,
				// maxPlaneLimit), the entity is drawn over its whole tile rectangle. Example: minX
				// 3 and maxX 5 give a width of 3.
				if (player.linkedEntity != null && ClientState2.cycle >= player.minPlaneLimit && ClientState2.cycle < player.maxPlaneLimit) {
					player.visible = false;
					player.targetY = TileHeights.getTileHeight(player.x, player.y, ClientState.timer);
					player.lastTick = ClientState2.cycle;
					MinimapRenderer.minimapSprite.drawEntityRegion(ClientState.timer, player.minX, player.minY, player.maxX - player.minX + 1, player.maxY - player.minY + 1, player.x, player.y, player.targetY, player, player.orientation, true, tag, 0);
				} else {
					// Only queue once per tile per mark value when centred on the tile
					if ((player.x & 127) == 64 && (player.y & 127) == 64) {
						// Example: x = 1344 is 10 * 128 + 64, so x & 127 is 64 and regionX is 10.
						// A mark already equal to frameTick means this tile was queued in the
						// current frame.
						if (ClientState2.tileMarks[regionX][regionY] == ClientState2.frameTick) {
							return;
						}

						ClientState2.tileMarks[regionX][regionY] = ClientState2.frameTick;
					}

					// The ground height at the entity's exact position is stored in targetY before
					// queueing, with 60 passed to queueEntity alongside it.
					player.targetY = TileHeights.getTileHeight(player.x, player.y, ClientState.timer);
					player.lastTick = ClientState2.cycle;
					MinimapRenderer.minimapSprite.queueEntity(ClientState.timer, player.x, player.y, player.targetY, 60, player, player.orientation, tag, player.sequenceStretches);
				}

			}
		}
	}
}
