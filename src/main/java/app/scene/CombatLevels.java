/*
 * Finds a walking route on a tile grid for a mover that is mode tiles on a side. It does a
 * breadth-first search outward from the start, using the scratch tables of the first Grid, and a
 * tile is blocked when its CollisionMap flag word has bits from a mask set. Each visited cell
 * stores the step back toward its parent and its step count, and the search stops at the first
 * tile that Goal.reached accepts. If no tile is accepted, the visited tile nearest the goal
 * rectangle inside a 21 by 21 window is used instead. The route is then traced back from that end
 * tile to the start and written as turning points into the caller's pathX and pathY arrays, start
 * side first.
 */
package app.scene;

@Obfuscation.MemberAlias("iy")
public final class CombatLevels {
	/**
	 * Scratch grids for the search. findPath uses only the first entry and overwrites its tables,
	 * queues, head and tail on every call, so calls on one instance must not overlap.
	 */
	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "[Lig;")
	public Grid[] grids;

	/**
	 * This field is static, so one value is shared by every instance; findPath does not read it.
	 */
	@Obfuscation.MemberAlias("nq")
	@Obfuscation.Descriptor(descriptor = "Lds;")
	public static Navigator localPlayer;

	/**
	 * Returns the number of waypoints written. It returns 0 when the end tile is the start tile,
	 * and -1 when the goal is not reached and no tile in the window around the goal was reached
	 * within 99 steps. x and y are absolute start coordinates, and the mover's lowest corner sits
	 * on the tile being tested. The start is placed at the grid's centre, so only tiles within
	 * about half the grid size of it can be visited.
	 */
	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(IIILit;Liw;Z[I[IB)I")
	public final int findPath(int x, int y, int mode, Goal goal, CollisionMap collisionMap, int[] pathX, int[] pathY) {
		// All search state lives in this shared grid, not in locals, so the results of an earlier
		// call are lost from here on.
		Grid grid = this.grids[0];

		// Reset before every search. A direction of 0 marks a cell as unvisited, and 99999999 is a
		// distance no search sets, which keeps unvisited cells out of the fallback's below-100
		// test.
		for (int column = 0; column < grid.table.length; ++column) {
			for (int row = 0; row < grid.table[column].length; ++row) {
				grid.table[column][row] = 0;
				grid.tableCopy[column][row] = 99999999;
			}
		}

		// These are defaults for the outer variables. Each mode branch assigns them the same
		// values again, and the backtracking after the branches reads them.
		int sizeX = grid.table.length;
		int sizeY = grid.getWidth();
		int[][] distances = grid.tableCopy;
		int[][] directions = grid.table;
		int[] queueX = grid.buffer;
		int[] queueY = grid.buffer2;
		boolean found = false;
		if (mode == 1) {
			// Breadth-first search for a mover that occupies a single tile
			sizeX = grid.table.length;
			sizeY = grid.getWidth();
			distances = grid.tableCopy;
			directions = grid.table;
			queueX = grid.buffer;
			queueY = grid.buffer2;
			int mask = grid.mask;
			// Grid index = world coordinate - offset. For example, with sizeX 104 and x 3200,
			// centerX is 52 and offsetX is 3148, so world x 3199 maps to index 51.
			int centerX = sizeX >> 1;
			int centerY = sizeY >> 1;
			int offsetX = x - centerX;
			int offsetY = y - centerY;
			// 99 is only a nonzero visited mark. The backtrack stops when it reaches the start, so
			// these bits are never applied as a step.
			directions[centerX][centerY] = 99;
			distances[centerX][centerY] = 0;
			queueX[0] = x;
			queueY[0] = y;
			int[][] flags = collisionMap.flags;
			// queueHead and queueTail index a ring buffer, and equal values mean it is empty. An
			// index advances as (i + 1) & mask, because + binds tighter than &; with mask 4095,
			// index 4095 wraps to 0.
			int queueTail = 1;
			int queueHead = 0;
			int currentX = x;
			int currentY = y;

			while (true) {
				// The queue is empty and no goal was found. head and tail keep the last dequeued
				// tile, but the fallback below either replaces the end tile or returns -1.
				if (queueTail == queueHead) {
					grid.head = currentX;
					grid.tail = currentY;
					found = false;
					break;
				}

				currentX = queueX[queueHead];
				currentY = queueY[queueHead];
				queueHead = queueHead + 1 & mask;
				int localX = currentX - offsetX;
				int localY = currentY - offsetY;
				// Collision flags are read by absolute coordinates with no bounds test. The flags
				// array must therefore cover every tile the grid can reach, plus its neighbours.
				int flagX = currentX + 0;
				int flagY = currentY + 0;
				// The goal is tested when a tile is dequeued, not when it is queued, so the start
				// tile itself can satisfy it. Because of breadth-first order, the first match has
				// the fewest steps.
				if (goal.reached(currentX, currentY)) {
					grid.head = currentX;
					grid.tail = currentY;
					found = true;
					break;
				}

				// Each queued neighbour gets its parent's step count plus one, and a diagonal step
				// also counts as one.
				int nextDistance = distances[localX][localY] + 1;
				// A neighbour is queued only if it is inside the grid, not yet visited (direction
				// 0), and its flag word has none of the mask bits set. The stored code points back
				// to the parent: bit 2 means x + 1, bit 8 means x - 1, bit 1 means y + 1 and bit 4
				// means y - 1, so a move to x - 1 stores 2.
				if (localX > 0 && directions[localX - 1][localY] == 0 && (flags[flagX - 1][flagY] & 0x1240108) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY] = 2;
					distances[localX - 1][localY] = nextDistance;
				}

				if (localX < sizeX - 1 && directions[localX + 1][localY] == 0 && (flags[flagX + 1][flagY] & 0x1240180) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY] = 8;
					distances[localX + 1][localY] = nextDistance;
				}

				if (localY > 0 && directions[localX][localY - 1] == 0 && (flags[flagX][flagY - 1] & 0x1240102) == 0) {
					queueX[queueTail] = currentX;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX][localY - 1] = 1;
					distances[localX][localY - 1] = nextDistance;
				}

				if (localY < sizeY - 1 && directions[localX][localY + 1] == 0 && (flags[flagX][flagY + 1] & 0x1240120) == 0) {
					queueX[queueTail] = currentX;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX][localY + 1] = 4;
					distances[localX][localY + 1] = nextDistance;
				}

				// Diagonal codes combine the two axis codes: 3 = 2 | 1, 9 = 8 | 1, 6 = 2 | 4 and
				// 12 = 8 | 4. A diagonal also requires both side-adjacent tiles to pass their
				// straight-move masks, so the path never cuts across a blocked corner.
				if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0 && (flags[flagX - 1][flagY - 1] & 0x124010e) == 0 && (flags[flagX - 1][flagY] & 0x1240108) == 0 && (flags[flagX][flagY - 1] & 0x1240102) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY - 1] = 3;
					distances[localX - 1][localY - 1] = nextDistance;
				}

				if (localX < sizeX - 1 && localY > 0 && directions[localX + 1][localY - 1] == 0 && (flags[flagX + 1][flagY - 1] & 0x1240183) == 0 && (flags[flagX + 1][flagY] & 0x1240180) == 0 && (flags[flagX][flagY - 1] & 0x1240102) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY - 1] = 9;
					distances[localX + 1][localY - 1] = nextDistance;
				}

				if (localX > 0 && localY < sizeY - 1 && directions[localX - 1][localY + 1] == 0 && (flags[flagX - 1][flagY + 1] & 0x1240138) == 0 && (flags[flagX - 1][flagY] & 0x1240108) == 0 && (flags[flagX][flagY + 1] & 0x1240120) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY + 1] = 6;
					distances[localX - 1][localY + 1] = nextDistance;
				}

				if (localX < sizeX - 1 && localY < sizeY - 1 && directions[localX + 1][localY + 1] == 0 && (flags[flagX + 1][flagY + 1] & 0x12401e0) == 0 && (flags[flagX + 1][flagY] & 0x1240180) == 0 && (flags[flagX][flagY + 1] & 0x1240120) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY + 1] = 12;
					distances[localX + 1][localY + 1] = nextDistance;
				}
			}
		} else if (mode == 2) {
			// Breadth-first search for a mover that occupies 2x2 tiles
			sizeX = grid.table.length;
			sizeY = grid.getWidth();
			distances = grid.tableCopy;
			directions = grid.table;
			queueX = grid.buffer;
			queueY = grid.buffer2;
			int mask = grid.mask;
			int centerX = sizeX >> 1;
			int centerY = sizeY >> 1;
			int offsetX = x - centerX;
			int offsetY = y - centerY;
			directions[centerX][centerY] = 99;
			distances[centerX][centerY] = 0;
			queueX[0] = x;
			queueY[0] = y;
			int[][] flags = collisionMap.flags;
			int currentX = x;
			int currentY = y;
			int queueHead = 0;
			int queueTail = 1;

			while (true) {
				if (queueHead == queueTail) {
					grid.head = currentX;
					grid.tail = currentY;
					found = false;
					break;
				}

				currentX = queueX[queueHead];
				currentY = queueY[queueHead];
				queueHead = queueHead + 1 & mask;
				int localX = currentX - offsetX;
				int localY = currentY - offsetY;
				int flagX = currentX + 0;
				int flagY = currentY + 0;
				if (goal.reached(currentX, currentY)) {
					grid.head = currentX;
					grid.tail = currentY;
					found = true;
					break;
				}

				int nextDistance = distances[localX][localY] + 1;
				// The current tile is the mover's lowest corner, so a step tests only the two
				// tiles of the edge it moves into. For -x that is the column at flagX - 1, rows
				// flagY and flagY + 1.
				if (localX > 0 && directions[localX - 1][localY] == 0 && (flags[flagX - 1][flagY] & 0x124010e) == 0 && (flags[flagX - 1][flagY + 1] & 0x1240138) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY] = 2;
					distances[localX - 1][localY] = nextDistance;
				}

				// The bound sizeX - 2 keeps the mover's far column, localX + 2, inside the grid,
				// and the tiles tested are in column flagX + 2, just past the mover's right side.
				if (localX < sizeX - 2 && directions[localX + 1][localY] == 0 && (flags[flagX + 2][flagY] & 0x1240183) == 0 && (flags[flagX + 2][flagY + 1] & 0x12401e0) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY] = 8;
					distances[localX + 1][localY] = nextDistance;
				}

				if (localY > 0 && directions[localX][localY - 1] == 0 && (flags[flagX][flagY - 1] & 0x124010e) == 0 && (flags[flagX + 1][flagY - 1] & 0x1240183) == 0) {
					queueX[queueTail] = currentX;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX][localY - 1] = 1;
					distances[localX][localY - 1] = nextDistance;
				}

				if (localY < sizeY - 2 && directions[localX][localY + 1] == 0 && (flags[flagX][flagY + 2] & 0x1240138) == 0 && (flags[flagX + 1][flagY + 2] & 0x12401e0) == 0) {
					queueX[queueTail] = currentX;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX][localY + 1] = 4;
					distances[localX][localY + 1] = nextDistance;
				}

				// A diagonal move tests three tiles: the new corner and the two tiles beside it on
				// the leading edges, each with a wider mask than a straight step uses.
				if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0 && (flags[flagX - 1][flagY] & 0x124013e) == 0 && (flags[flagX - 1][flagY - 1] & 0x124010e) == 0 && (flags[flagX][flagY - 1] & 0x124018f) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY - 1] = 3;
					distances[localX - 1][localY - 1] = nextDistance;
				}

				if (localX < sizeX - 2 && localY > 0 && directions[localX + 1][localY - 1] == 0 && (flags[flagX + 1][flagY - 1] & 0x124018f) == 0 && (flags[flagX + 2][flagY - 1] & 0x1240183) == 0 && (flags[flagX + 2][flagY] & 0x12401e3) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY - 1;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY - 1] = 9;
					distances[localX + 1][localY - 1] = nextDistance;
				}

				if (localX > 0 && localY < sizeY - 2 && directions[localX - 1][localY + 1] == 0 && (flags[flagX - 1][flagY + 1] & 0x124013e) == 0 && (flags[flagX - 1][flagY + 2] & 0x1240138) == 0 && (flags[flagX][flagY + 2] & 0x12401f8) == 0) {
					queueX[queueTail] = currentX - 1;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX - 1][localY + 1] = 6;
					distances[localX - 1][localY + 1] = nextDistance;
				}

				if (localX < sizeX - 2 && localY < sizeY - 2 && directions[localX + 1][localY + 1] == 0 && (flags[flagX + 1][flagY + 2] & 0x12401f8) == 0 && (flags[flagX + 2][flagY + 2] & 0x12401e0) == 0 && (flags[flagX + 2][flagY + 1] & 0x12401e3) == 0) {
					queueX[queueTail] = currentX + 1;
					queueY[queueTail] = currentY + 1;
					queueTail = queueTail + 1 & mask;
					directions[localX + 1][localY + 1] = 12;
					distances[localX + 1][localY + 1] = nextDistance;
				}
			}
		} else {
			// Breadth-first search for a mover that occupies mode x mode tiles
			sizeX = grid.table.length;
			sizeY = grid.getWidth();
			distances = grid.tableCopy;
			directions = grid.table;
			queueX = grid.buffer;
			queueY = grid.buffer2;
			int mask = grid.mask;
			int centerX = sizeX >> 1;
			int centerY = sizeY >> 1;
			int offsetX = x - centerX;
			int offsetY = y - centerY;
			directions[centerX][centerY] = 99;
			distances[centerX][centerY] = 0;
			queueX[0] = x;
			queueY[0] = y;
			int[][] flags = collisionMap.flags;
			int currentY = y;
			int currentX = x;
			int queueTail = 1;
			int queueHead = 0;

			while (true) {
				if (queueTail == queueHead) {
					grid.head = currentX;
					grid.tail = currentY;
					found = false;
					break;
				}

				currentX = queueX[queueHead];
				currentY = queueY[queueHead];
				queueHead = queueHead + 1 & mask;
				int localX = currentX - offsetX;
				int localY = currentY - offsetY;
				int flagX = currentX + 0;
				int flagY = currentY + 0;
				if (goal.reached(currentX, currentY)) {
					grid.head = currentX;
					grid.tail = currentY;
					found = true;
					break;
				}

				int nextDistance = distances[localX][localY] + 1;
				// The condition tests the two end tiles of the leading edge, and the loop then
				// checks the mode - 2 tiles between them. For mode 3, the loop checks only row
				// flagY + 1 before queuing the tile.
				if (localX > 0 && directions[localX - 1][localY] == 0 && (flags[flagX - 1][flagY] & 0x124010e) == 0 && (flags[flagX - 1][mode + flagY - 1] & 0x1240138) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode - 1) {
							queueX[queueTail] = currentX - 1;
							queueY[queueTail] = currentY;
							queueTail = queueTail + 1 & mask;
							directions[localX - 1][localY] = 2;
							distances[localX - 1][localY] = nextDistance;
							break;
						}

						if ((flags[flagX - 1][flagY + step] & 0x124013e) != 0) {
							break;
						}

						++step;
					}
				}

				// Here the leading edge is the column at flagX + mode. The bound sizeX - mode
				// keeps localX + mode within the grid.
				if (localX < sizeX - mode && directions[localX + 1][localY] == 0 && (flags[mode + flagX][flagY] & 0x1240183) == 0 && (flags[mode + flagX][mode + flagY - 1] & 0x12401e0) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode - 1) {
							queueX[queueTail] = currentX + 1;
							queueY[queueTail] = currentY;
							queueTail = queueTail + 1 & mask;
							directions[localX + 1][localY] = 8;
							distances[localX + 1][localY] = nextDistance;
							break;
						}

						if ((flags[mode + flagX][flagY + step] & 0x12401e3) != 0) {
							break;
						}

						++step;
					}
				}

				if (localY > 0 && directions[localX][localY - 1] == 0 && (flags[flagX][flagY - 1] & 0x124010e) == 0 && (flags[mode + flagX - 1][flagY - 1] & 0x1240183) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode - 1) {
							queueX[queueTail] = currentX;
							queueY[queueTail] = currentY - 1;
							queueTail = queueTail + 1 & mask;
							directions[localX][localY - 1] = 1;
							distances[localX][localY - 1] = nextDistance;
							break;
						}

						if ((flags[flagX + step][flagY - 1] & 0x124018f) != 0) {
							break;
						}

						++step;
					}
				}

				if (localY < sizeY - mode && directions[localX][localY + 1] == 0 && (flags[flagX][mode + flagY] & 0x1240138) == 0 && (flags[mode + flagX - 1][mode + flagY] & 0x12401e0) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode - 1) {
							queueX[queueTail] = currentX;
							queueY[queueTail] = currentY + 1;
							queueTail = queueTail + 1 & mask;
							directions[localX][localY + 1] = 4;
							distances[localX][localY + 1] = nextDistance;
							break;
						}

						if ((flags[flagX + step][mode + flagY] & 0x12401f8) != 0) {
							break;
						}

						++step;
					}
				}

				// A diagonal loop runs step from 1 to mode - 1 and tests one tile on each leading
				// edge per step. Together with the corner tested in the condition, it covers all 2
				// * mode - 1 tiles the mover enters.
				if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0 && (flags[flagX - 1][flagY - 1] & 0x124010e) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode) {
							queueX[queueTail] = currentX - 1;
							queueY[queueTail] = currentY - 1;
							queueTail = queueTail + 1 & mask;
							directions[localX - 1][localY - 1] = 3;
							distances[localX - 1][localY - 1] = nextDistance;
							break;
						}

						if ((flags[flagX - 1][step + flagY - 1] & 0x124013e) != 0 || (flags[step + flagX - 1][flagY - 1] & 0x124018f) != 0) {
							break;
						}

						++step;
					}
				}

				if (localX < sizeX - mode && localY > 0 && directions[localX + 1][localY - 1] == 0 && (flags[mode + flagX][flagY - 1] & 0x1240183) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode) {
							queueX[queueTail] = currentX + 1;
							queueY[queueTail] = currentY - 1;
							queueTail = queueTail + 1 & mask;
							directions[localX + 1][localY - 1] = 9;
							distances[localX + 1][localY - 1] = nextDistance;
							break;
						}

						if ((flags[mode + flagX][step + flagY - 1] & 0x12401e3) != 0 || (flags[flagX + step][flagY - 1] & 0x124018f) != 0) {
							break;
						}

						++step;
					}
				}

				if (localX > 0 && localY < sizeY - mode && directions[localX - 1][localY + 1] == 0 && (flags[flagX - 1][mode + flagY] & 0x1240138) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode) {
							queueX[queueTail] = currentX - 1;
							queueY[queueTail] = currentY + 1;
							queueTail = queueTail + 1 & mask;
							directions[localX - 1][localY + 1] = 6;
							distances[localX - 1][localY + 1] = nextDistance;
							break;
						}

						if ((flags[flagX - 1][step + flagY] & 0x124013e) != 0 || (flags[step + flagX - 1][mode + flagY] & 0x12401f8) != 0) {
							break;
						}

						++step;
					}
				}

				if (localX < sizeX - mode && localY < sizeY - mode && directions[localX + 1][localY + 1] == 0 && (flags[mode + flagX][mode + flagY] & 0x12401e0) == 0) {
					int step = 1;

					while (true) {
						if (step >= mode) {
							queueX[queueTail] = currentX + 1;
							queueY[queueTail] = currentY + 1;
							queueTail = queueTail + 1 & mask;
							directions[localX + 1][localY + 1] = 12;
							distances[localX + 1][localY + 1] = nextDistance;
							break;
						}

						if ((flags[flagX + step][mode + flagY] & 0x12401f8) != 0 || (flags[mode + flagX][step + flagY] & 0x12401e3) != 0) {
							break;
						}

						++step;
					}
				}
			}
		}

		// World coordinates of grid cell (0, 0), the same offset that each branch used.
		int originX = x - (sizeX >> 1);
		int originY = y - (sizeY >> 1);
		int endX = grid.head;
		int endY = grid.tail;
		if (!found) {
			// Goal not reached: pick the visited tile closest to the goal area
			int bestDistance = Integer.MAX_VALUE;
			int bestCost = Integer.MAX_VALUE;
			int goalX = goal.x;
			int goalY = goal.y;
			int goalWidth = goal.width;
			int goalHeight = goal.height;

			// Scans the 21 by 21 tiles around goal.x and goal.y, skipping any tile outside the
			// grid or not reached within 99 steps.
			for (int tileX = goalX - 10; tileX <= goalX + 10; ++tileX) {
				for (int tileY = goalY - 10; tileY <= goalY + 10; ++tileY) {
					int localX = tileX - originX;
					int localY = tileY - originY;
					if (localX >= 0 && localY >= 0 && localX < sizeX && localY < sizeY && distances[localX][localY] < 100) {
						int deltaX;
						// deltaX is the gap from the tile to the goal's columns goalX to goalX +
						// width - 1, and 0 inside them. For example, goalX 10 with width 2 covers
						// 10 and 11, so tile 14 gives 3 and tile 8 gives 2.
						if (tileX < goalX) {
							deltaX = goalX - tileX;
						} else if (tileX > goalX + goalWidth - 1) {
							deltaX = tileX - (goalX + goalWidth - 1);
						} else {
							deltaX = 0;
						}

						int deltaY;
						if (tileY < goalY) {
							deltaY = goalY - tileY;
						} else if (tileY > goalHeight + goalY - 1) {
							deltaY = tileY - (goalHeight + goalY - 1);
						} else {
							deltaY = 0;
						}

						// The squared distance keeps the same order as the true distance without a
						// square root; deltaX 3 and deltaY 1 give 10. A tie goes to the tile with
						// the lower step count.
						int distance = deltaY * deltaY + deltaX * deltaX;
						if (distance < bestDistance || distance == bestDistance && distances[localX][localY] < bestCost) {
							bestCost = distances[localX][localY];
							bestDistance = distance;
							endX = tileX;
							endY = tileY;
						}
					}
				}
			}

			// Still MAX_VALUE means no tile qualified, so there is no partial route to return.
			if (bestDistance == Integer.MAX_VALUE) {
				return -1;
			}
		}

		if (endX != x || endY != y) {
			// Walk back to the start along the stored directions, keeping only the turning points
			queueX[0] = endX;
			queueY[0] = endY;
			// Indices are world coordinates minus the origin. Starting from the end tile, each
			// stored code moves one step toward the parent, and a tile is recorded only where the
			// code changes, so straight runs collapse to their turning points.
			int direction = directions[endX - originX][endY - originY];
			int previousDirection = direction;
			int count = 1;

			// The loop ends on the start tile, so the start's 99 is never applied and the start is
			// never recorded.
			while (endX != x || endY != y) {
				if (direction != previousDirection) {
					queueX[count] = endX;
					queueY[count] = endY;
					++count;
					previousDirection = direction;
				}

				// x and y are tested separately, so a diagonal code moves both axes in one step.
				if ((direction & 2) != 0) {
					++endX;
				} else if ((direction & 8) != 0) {
					--endX;
				}

				if ((direction & 1) != 0) {
					++endY;
				} else if ((direction & 4) != 0) {
					--endY;
				}

				direction = directions[endX - originX][endY - originY];
			}

			// queueX and queueY now hold the points end first, reusing the search queue once it is
			// idle. They are copied out in reverse, so pathX[0] is the point nearest the start and
			// the last entry is the end tile.
			int index = 0;

			while (true) {
				--count;
				if (count < 0) {
					return index;
				}

				pathX[index] = queueX[count];
				pathY[index++] = queueY[count];
				// Output stops when pathX is full, which keeps the points nearest the start and
				// drops the rest, end tile included. pathY must be at least as long as pathX.
				if (index >= pathX.length) {
					return index;
				}
			}
		} else {
			// When the end equals the start, that tile is still written to pathX[0] and pathY[0],
			// but 0 is returned, so callers that read only the returned count see no steps.
			pathX[0] = endX;
			pathY[0] = endY;
			return 0;
		}
	}
}
