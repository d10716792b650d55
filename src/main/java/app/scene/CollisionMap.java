/*
 * Keeps a 104-by-104 grid of bit flags per tile and changes it with OR and AND-NOT masks. reset
 * fills interior and border tiles with two base values, markArea sets one flag over a clipped
 * rectangle, and addWallFlags sets a flag on a tile plus the matching flag on the neighbour it
 * faces. Every write goes through addFlag, so masks build up rather than replace each other. The
 * static callback does not touch the grid; it queues a request for a shared background worker and
 * starts that worker when none is running.
 */
package app.scene;

@Obfuscation.MemberAlias("iw")
public final class CollisionMap {

	@Obfuscation.HashAnnotation(intValue = 703712075)
	@Obfuscation.MemberAlias("vj")
	public static int sequence;
	@Obfuscation.MemberAlias("bj")
	public int[][] flags;

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I[BLrg;I)V")
	public static void callback(int id, byte[] data, Chunk chunk) {
		// The request is queued under the queue's own monitor, and CacheHolder2.lock is taken only
		// afterwards, so queuing never waits on thread start-up.
		ScriptOpcodes2 request = new ScriptOpcodes2();
		request.opIndex = 0;
		request.pieceIndex = id;
		request.buffer = data;
		request.stringPool = chunk;
		LinkedNodeList queue = CacheHolder2.queue;
		synchronized (queue) {
			queue.addLast(request);
		}

		synchronized (CacheHolder2.lock) {
			// An idleCycles of zero is taken to mean no worker is running, so a new daemon thread
			// is started; otherwise the existing one is reused.
			if (CacheHolder2.idleCycles == 0) {
				CacheHolder2.thread = new Thread(new CacheHolder2());
				CacheHolder2.thread.setDaemon(true);
				CacheHolder2.thread.start();
				CacheHolder2.thread.setPriority(5);
			}

			// Every call resets the idle counter to 600 and clears shutdown, so a running worker
			// stays alive after new work arrives.
			CacheHolder2.idleCycles = 600;
			CacheHolder2.shutdown = false;
		}
	}

	/**
	 * Creates a new, empty {@link CollisionMap}.
	 */
	public CollisionMap() {
		// reset has to run here because a new int array holds only zeros.
		flags = new int[104][104];
		reset();
	}

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(IIIIZB)V")
	public final void markArea(int x, int y, int xLen, int yLen, boolean blocking) {
		// 131328 is 256 | 131072, so a blocking area carries the plain 256 bit plus one more.
		int flag = blocking ? 131328 : 256;
		int startX = x;
		int startY = y;
		// The end coordinates are inclusive: x 10 with xLen 2 covers columns 10 and 11.
		int endX = xLen + x - 1;
		int endY = yLen + y - 1;

		for (x = startX; x <= endX; ++x) {
			// Off-grid cells are skipped one at a time, so a rectangle partly past the edge still
			// marks its in-range part.
			if (x >= 0 && x < 104) {
				for (y = startY; y <= endY; ++y) {
					if (y >= 0 && y < 104) {
						addFlag(x, y, flag);
					}
				}
			}
		}
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)V")
	public final void reset() {
		for (int x = 0; x < 104; ++x) {
			for (int y = 0; y < 104; ++y) {
				// Tiles with both coordinates from 1 to 98 get 16777216; row and column 0 and
				// everything from 99 to 103 get 16777215, which has all 24 low bits set.
				if (x != 0 && y != 0 && x < 99 && y < 99) {
					this.flags[x][y] = 16777216;
				} else {
					this.flags[x][y] = 16777215;
				}
			}
		}

	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(IIIIZI)V")
	public final void addWallFlags(int x, int y, int type, int rotation, boolean blocking) {
		// Each wall writes one bit on its own tile and the opposite bit on the neighbour across
		// it, e.g. type 0 rotation 0 puts 128 on (x,y) and 8 on (x-1,y). addFlag has no bounds
		// check, so the neighbour must lie within 0..103 or the array access throws.
		if (type == 0) {
			if (rotation == 0) {
				this.addFlag(x, y, 128);
				this.addFlag(x - 1, y, 8);
			}

			if (rotation == 1) {
				this.addFlag(x, y, 2);
				this.addFlag(x, y + 1, 32);
			}

			if (rotation == 2) {
				this.addFlag(x, y, 8);
				this.addFlag(x + 1, y, 128);
			}

			if (rotation == 3) {
				this.addFlag(x, y, 32);
				this.addFlag(x, y - 1, 2);
			}
		}

		// Types 1 and 3 use the diagonal neighbour instead, e.g. rotation 1 writes 4 on (x,y) and
		// 64 on (x+1,y+1).
		if (type == 1 || type == 3) {
			if (rotation == 0) {
				this.addFlag(x, y, 1);
				this.addFlag(x - 1, y + 1, 16);
			}

			if (rotation == 1) {
				this.addFlag(x, y, 4);
				this.addFlag(x + 1, y + 1, 64);
			}

			if (rotation == 2) {
				this.addFlag(x, y, 16);
				this.addFlag(x + 1, y - 1, 1);
			}

			if (rotation == 3) {
				this.addFlag(x, y, 64);
				this.addFlag(x - 1, y - 1, 4);
			}
		}

		// Type 2 is the union of type 0 at rotation r and r+1: rotation 0 writes 130 = 128|2 on
		// the tile, and 8 and 32 on the two neighbours.
		if (type == 2) {
			if (rotation == 0) {
				this.addFlag(x, y, 130);
				this.addFlag(x - 1, y, 8);
				this.addFlag(x, y + 1, 32);
			}

			if (rotation == 1) {
				this.addFlag(x, y, 10);
				this.addFlag(x, y + 1, 32);
				this.addFlag(x + 1, y, 128);
			}

			if (rotation == 2) {
				this.addFlag(x, y, 40);
				this.addFlag(x + 1, y, 128);
				this.addFlag(x, y - 1, 2);
			}

			if (rotation == 3) {
				this.addFlag(x, y, 160);
				this.addFlag(x, y - 1, 2);
				this.addFlag(x - 1, y, 8);
			}
		}

		// The blocking pass repeats the same layout with a second set of bits, e.g. 65536 and 4096
		// where the plain pass used 128 and 8.
		if (blocking) {
			if (type == 0) {
				if (rotation == 0) {
					this.addFlag(x, y, 65536);
					this.addFlag(x - 1, y, 4096);
				}

				if (rotation == 1) {
					this.addFlag(x, y, 1024);
					this.addFlag(x, y + 1, 16384);
				}

				if (rotation == 2) {
					this.addFlag(x, y, 4096);
					this.addFlag(x + 1, y, 65536);
				}

				if (rotation == 3) {
					this.addFlag(x, y, 16384);
					this.addFlag(x, y - 1, 1024);
				}
			}

			if (type == 1 || type == 3) {
				if (rotation == 0) {
					this.addFlag(x, y, 512);
					this.addFlag(x - 1, y + 1, 8192);
				}

				if (rotation == 1) {
					this.addFlag(x, y, 2048);
					this.addFlag(x + 1, y + 1, 32768);
				}

				if (rotation == 2) {
					this.addFlag(x, y, 8192);
					this.addFlag(x + 1, y - 1, 512);
				}

				if (rotation == 3) {
					this.addFlag(x, y, 32768);
					this.addFlag(x - 1, y - 1, 2048);
				}
			}

			if (type == 2) {
				if (rotation == 0) {
					this.addFlag(x, y, 66560);
					this.addFlag(x - 1, y, 4096);
					this.addFlag(x, y + 1, 16384);
				}

				if (rotation == 1) {
					this.addFlag(x, y, 5120);
					this.addFlag(x, y + 1, 16384);
					this.addFlag(x + 1, y, 65536);
				}

				if (rotation == 2) {
					this.addFlag(x, y, 20480);
					this.addFlag(x + 1, y, 65536);
					this.addFlag(x, y - 1, 1024);
				}

				if (rotation == 3) {
					this.addFlag(x, y, 81920);
					this.addFlag(x, y - 1, 1024);
					this.addFlag(x - 1, y, 4096);
				}
			}
		}

	}

	@Obfuscation.MemberAlias("au")
	@Obfuscation.Descriptor(descriptor = "(IIIB)V")
	public final void addFlag(int x, int y, int mask) {
		this.flags[x][y] |= mask;
	}

	@Obfuscation.MemberAlias("al")
	@Obfuscation.Descriptor(descriptor = "(IIII)V")
	public final void removeFlag(int x, int y, int mask) {
		// Clears only the bits in mask; clearing a bit that was not set leaves the cell unchanged.
		this.flags[x][y] &= ~mask;
	}

}
