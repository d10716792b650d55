/*
 * Gives the speed of one path step as an enum whose getId returns its byte code. It also advances
 * one actor by one client cycle. updateMovement first places the actor, either by sliding it
 * through a timed exact move or by stepping toward its next path waypoint. It then pulls an actor
 * that has left the map back to a tile, faces it toward a target, tile or direction, and turns it
 * by turnSpeed. Last it advances the movement animation, the spot animations and the main
 * sequence, in that order. assignDefaultKit fills one appearance slot with the first matching kit.
 */
package app.scene;

/**
 * Movement speed of a single path step.
 * Also holds the per-cycle update of an actor's position, orientation, movement animation,
 * spot animations and current animation.
 */
public enum PlayerTemplate implements Prioritized {

	/**
	 * The getId values run from -1 for NONE to 2 for FAST.
	 */
	NONE((byte) -1), SLOW((byte) 0), NORMAL((byte) 1), FAST((byte) 2);

	public static String label;
	public static LoadContext[] pendingEntries;
	/** The world-list star icons (loaded once by WorldSelect). */
	public static LoadContext[] worldIcons;

	/**
	 * The byte given to the constructor, returned unchanged by getId.
	 */
	public byte code;

	private PlayerTemplate(byte code) {
		this.code = code;
	}

	@Override
	public final int getId() {
		return this.code;
	}

	/**
	 * Positions use 128 units per tile; a tile's centre is tile * 128 + 64 * size, so a size-1
	 * actor on tile 10 sits at 1344.
	 */
	public static final void updateMovement(Actor actor) {
		if (actor.exactMoveStartCycle >= ClientState2.cycle) {
			// Before the exact move starts, the actor covers 1/remaining of the gap each cycle and
			// so arrives as the start cycle is reached; e.g. x 1000, target 1256, remaining 4
			// gives x 1064. The max keeps the divisor at 1 or more on the start cycle itself.
			int remaining = Math.max(1, actor.exactMoveStartCycle - ClientState2.cycle);
			int targetX = actor.exactMoveStartX * 128 + 64 * actor.size;
			int targetY = 128 * actor.exactMoveStartY + 64 * actor.size;
			actor.x = actor.x + (targetX - actor.x) / remaining;
			actor.y = (-actor.y + targetY) / remaining + actor.y;
			actor.stalledCycles = 0;
			actor.targetOrientation = actor.exactMoveDirection;
		} else if (actor.exactMoveEndCycle < ClientState2.cycle) {
			// Defaults to the ready animation so that an actor with no step to take shows it.
			actor.movementSequence = actor.readySequence;
			if (actor.pathLength == 0) {
				actor.stalledCycles = 0;
			} else {
				stepPath: {
					if (actor.sequence != -1 && actor.sequenceDelay == 0) {
						FrameData2 sequence = ModelCache2.getFrameData(actor.sequence);
						// the current animation holds the actor in place
						if (actor.queuedSteps > 0 && sequence.movingBehavior == 0 || actor.queuedSteps <= 0 && sequence.idleBehavior == 0) {
							// stalledCycles is spent later as a catch-up allowance, giving one
							// step of 8 for each held cycle.
							actor.stalledCycles++;
							break stepPath;
						}
					}
					int currentX = actor.x;
					int currentY = actor.y;
					// The next waypoint is the last used path entry; pathLength-- on arrival moves
					// on to the one before it, so index 0 is the last waypoint reached.
					int tileX = actor.pathX[-1 + actor.pathLength] * 128;
					int offset = 64 * actor.size;
					int destX = tileX + offset;
					int destY = actor.pathY[-1 + actor.pathLength] * 128 + offset;
					// Picks one of eight headings on a 2048-unit circle; e.g. a destination at
					// larger x and larger y gives 1280, and one straight at smaller y gives 0.
					if (currentX < destX) {
						if (currentY < destY) {
							actor.targetOrientation = 1280;
						} else if (currentY > destY) {
							actor.targetOrientation = 1792;
						} else {
							actor.targetOrientation = 1536;
						}
					} else if (currentX > destX) {
						if (currentY < destY) {
							actor.targetOrientation = 768;
						} else if (currentY > destY) {
							actor.targetOrientation = 256;
						} else {
							actor.targetOrientation = 512;
						}
					} else if (currentY < destY) {
						actor.targetOrientation = 1024;
					} else if (currentY > destY) {
						actor.targetOrientation = 0;
					}
					PlayerTemplate speed = actor.pathSpeeds[actor.pathLength - 1];
					int dx = destX - actor.x;
					int dy;
					// Within 256 units (two tiles) on both axes the actor walks; any further away
					// it snaps straight to the waypoint.
					if (dx <= 256 && dx >= -256 && (dy = destY - actor.y) <= 256 && dy >= -256) {
						// Folds the turn into -1023..1024; e.g. target 256 from orientation 1792
						// gives 512, which picks the right-walk animation.
						int turn = actor.targetOrientation - actor.orientation & 2047;
						if (turn > 1024) {
							turn -= 2048;
						}
						int animation = actor.walkBackSequence;
						// Within 256 either way is forward, 256..767 is right and -768..-256 is
						// left; the rest is back. Forward is checked first, so 256 counts as
						// forward.
						if (turn >= -256 && turn <= 256) {
							animation = actor.walkSequence;
						} else if (turn >= 256 && turn < 768) {
							animation = actor.walkRightSequence;
						} else if (turn >= -768 && turn <= -256) {
							animation = actor.walkLeftSequence;
						}
						if (animation == -1) {
							animation = actor.walkSequence;
						}
						actor.movementSequence = animation;
						boolean smooth = true;
						if (actor instanceof ActorState) {
							smooth = ((ActorState) actor).model.smoothWalk;
						}
						// With smooth walking, 1 or 2 waypoints left give 4 (or 2 while still
						// turning with no target), 3 give 6 and more give 8. Without it, 1 gives
						// 4, 2 give 6 and more give 8. A held cycle is spent for 8 when more than
						// one waypoint remains.
						int step = 6;
						if (smooth) {
							int slowStep = 4;
							if (actor.orientation != actor.targetOrientation && actor.targetIndex == -1 && actor.turnSpeed != 0) {
								slowStep = 2;
							}
							if (actor.pathLength <= 2) {
								step = slowStep;
							}
							if (actor.pathLength > 3) {
								step = 8;
							}
							if (actor.stalledCycles > 0 && actor.pathLength > 1) {
								actor.stalledCycles--;
								step = 8;
							}
						} else {
							if (actor.pathLength <= 1) {
								step = 4;
							}
							if (actor.pathLength > 2) {
								step = 8;
							}
							if (actor.stalledCycles > 0 && actor.pathLength > 1) {
								actor.stalledCycles--;
								step = 8;
							}
						}
						// FAST doubles the step and SLOW halves it, e.g. 8 becomes 16 and 2
						// becomes 1.
						if (speed == FAST) {
							step <<= 1;
						} else if (speed == SLOW) {
							step >>= 1;
						}
						int speedAnimation = -1;
						// A step of 8 or more swaps the chosen walk for its run variant, and one
						// of 2 or less for its crawl variant, when that variant exists.
						if (step >= 8) {
							if (actor.walkSequence == animation && actor.runSequence != -1) {
								speedAnimation = actor.runSequence;
							} else if (animation == actor.walkBackSequence && actor.runBackSequence != -1) {
								speedAnimation = actor.runBackSequence;
							} else if (actor.walkLeftSequence == animation && actor.runLeftSequence != -1) {
								speedAnimation = actor.runLeftSequence;
							} else if (actor.walkRightSequence == animation && actor.runRightSequence != -1) {
								speedAnimation = actor.runRightSequence;
							}
						} else if (step <= 2) {
							if (actor.walkSequence == animation && actor.crawlSequence != -1) {
								speedAnimation = actor.crawlSequence;
							} else if (actor.walkBackSequence == animation && actor.crawlBackSequence != -1) {
								speedAnimation = actor.crawlBackSequence;
							} else if (actor.walkLeftSequence == animation && actor.crawlLeftSequence != -1) {
								speedAnimation = actor.crawlLeftSequence;
							} else if (actor.walkRightSequence == animation && actor.crawlRightSequence != -1) {
								speedAnimation = actor.crawlRightSequence;
							}
						}
						if (speedAnimation != -1) {
							actor.movementSequence = speedAnimation;
						}
						// Each axis moves by the full step and is clamped at the destination, so a
						// diagonal step moves on both axes and never overshoots.
						if (destX != currentX || destY != currentY) {
							if (currentX < destX) {
								actor.x = currentX + step;
								if (actor.x > destX) {
									actor.x = destX;
								}
							} else if (currentX > destX) {
								actor.x = currentX - step;
								if (actor.x < destX) {
									actor.x = destX;
								}
							}
							if (currentY < destY) {
								actor.y = currentY + step;
								if (actor.y > destY) {
									actor.y = destY;
								}
							} else if (currentY > destY) {
								actor.y = currentY - step;
								if (actor.y < destY) {
									actor.y = destY;
								}
							}
						}
						// Reaching the waypoint uses up one path entry and one queued step.
						if (destX == actor.x && destY == actor.y) {
							actor.pathLength--;
							if (actor.queuedSteps > 0) {
								actor.queuedSteps--;
							}
						}
					} else {
						actor.x = destX;
						actor.y = destY;
						actor.pathLength--;
						if (actor.queuedSteps > 0) {
							actor.queuedSteps--;
						}
					}
				}
			}
		} else {
			// Inside the exact-move window the position is only updated once the current frame of
			// a running sequence has ended, or when no sequence blocks it.
			boolean move = actor.exactMoveEndCycle == ClientState2.cycle || actor.sequence == -1 || actor.sequenceDelay != 0;
			if (!move) {
				FrameData2 sequence = ModelCache2.getFrameData(actor.sequence);
				move = sequence.isSkeletal() || actor.sequenceFrameCycle + 1 > sequence.frameLengths[actor.sequenceFrame];
			}
			if (move) {
				int duration = actor.exactMoveEndCycle - actor.exactMoveStartCycle;
				int elapsed = ClientState2.cycle - actor.exactMoveStartCycle;
				int startX = 128 * actor.exactMoveStartX + actor.size * 64;
				int startY = 64 * actor.size + actor.exactMoveStartY * 128;
				int endX = 128 * actor.exactMoveEndX + 64 * actor.size;
				int endY = 128 * actor.exactMoveEndY + 64 * actor.size;
				// Linear blend from start to end; e.g. duration 10 and elapsed 5 with startX 1000
				// and endX 2000 gives 1500. This branch needs start < cycle <= end, so duration is
				// at least 1.
				actor.x = (startX * (duration - elapsed) + endX * elapsed) / duration;
				actor.y = (startY * (duration - elapsed) + endY * elapsed) / duration;
			}
			actor.stalledCycles = 0;
			actor.orientation = actor.targetOrientation = actor.exactMoveDirection;
		}
		// An actor outside 128..13183 loses its animation, exact move and spots and is put on
		// pathX[0] with an empty path.
		if (actor.x < 128 || actor.y < 128 || actor.x >= 13184 || actor.y >= 13184) {
			actor.sequence = -1;
			actor.exactMoveStartCycle = 0;
			actor.exactMoveEndCycle = 0;
			actor.clearSpotAnimations();
			actor.x = actor.size * 64 + 128 * actor.pathX[0];
			actor.y = actor.size * 64 + actor.pathY[0] * 128;
			actor.pathLength = 0;
			actor.queuedSteps = 0;
		}
		// The actor held in CombatLevels.localPlayer has a tighter range, 1536..11775
		// (tiles 12 to 91).
		if (CombatLevels.localPlayer == actor && (actor.x < 1536 || actor.y < 1536 || actor.x >= 0x2E00 || actor.y >= 0x2E00)) {
			actor.sequence = -1;
			actor.exactMoveStartCycle = 0;
			actor.exactMoveEndCycle = 0;
			actor.clearSpotAnimations();
			actor.x = 128 * actor.pathX[0] + actor.size * 64;
			actor.y = actor.size * 64 + actor.pathY[0] * 128;
			actor.pathLength = 0;
			actor.queuedSteps = 0;
		}
		// Facing the interaction target overrides the path heading each cycle that the target
		// exists and is not at the same spot.
		if (actor.targetIndex != -1) {
			Actor target;
			// indices from 65536 upwards refer to the player list
			if (actor.targetIndex < 65536) {
				target = ClientState2.npcs[actor.targetIndex];
			} else {
				target = ClientState2.players[actor.targetIndex - 65536];
			}
			if (target != null) {
				int dx = actor.x - target.x;
				int dy = actor.y - target.y;
				if (dx != 0 || dy != 0) {
					actor.targetOrientation = FrameData2.orientationFor(dx, dy);
				}
			}
		}
		// A facing tile or direction is applied only while idle or stalled, and clearFacing makes
		// it a one-time request.
		if (actor.pathLength == 0 || actor.stalledCycles > 0) {
			int direction = -1;
			if (actor.facingTileX != -1 && actor.facingTileY != -1) {
				int faceX = FixedMath.offset(ClientConstants.baseX, 128, 128 * actor.facingTileX, 64);
				int faceY = FixedMath.offset(ColorSettings.revision, 128, actor.facingTileY * 128, 64);
				int dx = actor.x - faceX;
				int dy = actor.y - faceY;
				if (dx != 0 || dy != 0) {
					direction = FrameData2.orientationFor(dx, dy);
				}
			} else if (actor.facingDirection != -1) {
				direction = actor.facingDirection;
			}
			if (direction != -1) {
				actor.targetOrientation = direction;
				if (actor.instantTurn) {
					actor.orientation = direction;
				}
			}
			actor.clearFacing();
		}
		// Turns by turnSpeed the short way round and snaps once less than turnSpeed remains; e.g.
		// speed 32 from 0 to 2000 goes to 2016, then snaps to 2000 on the next cycle.
		int turn = actor.targetOrientation - actor.orientation & 2047;
		if (turn != 0) {
			actor.turnCycles++;
			boolean stillTurning = false;
			boolean increasing = true;
			if (turn > 1024) {
				increasing = false;
			}
			if (increasing) {
				actor.orientation += actor.turnSpeed;
			} else {
				actor.orientation -= actor.turnSpeed;
			}
			if (turn >= actor.turnSpeed && turn <= 2048 - actor.turnSpeed) {
				stillTurning = true;
			} else {
				actor.orientation = actor.targetOrientation;
			}
			// A standing actor that turns, or has kept turning for more than 25 cycles, plays its
			// turn-right or turn-left animation, falling back to walk when that one is -1.
			if (actor.turnSpeed > 0 && actor.movementSequence == actor.readySequence && (actor.turnCycles > 25 || stillTurning)) {
				if (increasing || (actor.movementSequence = actor.turnLeftSequence) == -1) {
					if (increasing) {
						if ((actor.movementSequence = actor.turnRightSequence) == -1) {
							actor.movementSequence = actor.walkSequence;
						}
					} else {
						actor.movementSequence = actor.walkSequence;
					}
				}
			}
			actor.orientation &= 2047;
		} else {
			actor.turnCycles = 0;
		}
		actor.sequenceStretches = false;
		// Frame-based animations move to the next frame once its length in cycles is passed. At
		// the end they rewind by frameStep, or restart at 0 when the rewind leaves range or the
		// loop limit is reached. Each new frame goes to TimedEffect.enqueueLocation.
		if (actor.movementSequence != -1) {
			FrameData2 movement = ModelCache2.getFrameData(actor.movementSequence);
			if (!movement.isSkeletal() && movement.frameIds != null) {
				actor.movementFrameCycle++;
				if (actor.movementFrame < movement.frameIds.length && actor.movementFrameCycle > movement.frameLengths[actor.movementFrame]) {
					actor.movementFrameCycle = 1;
					actor.movementFrame++;
					TimedEffect.enqueueLocation(movement, actor.movementFrame, actor.x, actor.y, actor);
				}
				if (actor.movementFrame >= movement.frameIds.length) {
					if (movement.frameStep > 0) {
						actor.movementFrame -= movement.frameStep;
						if (movement.limitedLoops) {
							actor.movementLoopCount++;
						}
						if (actor.movementFrame < 0 || actor.movementFrame >= movement.frameIds.length || movement.limitedLoops && actor.movementLoopCount >= movement.maxLoops) {
							actor.movementFrame = 0;
							actor.movementFrameCycle = 0;
							actor.movementLoopCount = 0;
						}
					} else {
						actor.movementFrame = 0;
						actor.movementFrameCycle = 0;
					}
					TimedEffect.enqueueLocation(movement, actor.movementFrame, actor.x, actor.y, actor);
				}
			} else if (movement.isSkeletal()) {
				// Skeletal animations advance exactly one frame per cycle across skeletalEndFrame
				// - skeletalStartFrame frames.
				actor.movementFrame++;
				int frameCount = movement.skeletalEndFrame - movement.skeletalStartFrame;
				if (actor.movementFrame >= frameCount) {
					if (movement.frameStep > 0) {
						actor.movementFrame -= movement.frameStep;
						if (movement.limitedLoops) {
							actor.movementLoopCount++;
						}
						if (actor.movementFrame < 0 || actor.movementFrame >= frameCount || movement.limitedLoops && actor.movementLoopCount >= movement.maxLoops) {
							actor.movementFrame = 0;
							actor.movementFrameCycle = 0;
							actor.movementLoopCount = 0;
						}
					} else {
						actor.movementFrame = 0;
						actor.movementFrameCycle = 0;
					}
				}
				TimedEffect.enqueueLocation(movement, actor.movementFrame, actor.x, actor.y, actor);
			} else {
				// An animation with neither frames nor a skeleton is cleared.
				actor.movementSequence = -1;
			}
		}
		// For each spot, x is the id loaded through CacheLoader, height the start cycle, depth the
		// frame and count the cycles spent in that frame. A spot is unlinked once its animation
		// ends or has no sequence.
		NodeIterator iterator = new NodeIterator(actor.spotAnimations);
		for (Bounds spot = (Bounds) iterator.advance(); spot != null; spot = (Bounds) iterator.next()) {
			if (spot.x != -1 && ClientState2.cycle >= spot.height) {
				int sequenceId = CacheLoader.loadItem(spot.x).modelIndex;
				if (sequenceId == -1) {
					spot.unlink();
					actor.spotAnimationCount--;
				} else {
					spot.depth = Math.max(spot.depth, 0);
					FrameData2 spotSequence = ModelCache2.getFrameData(sequenceId);
					if (spotSequence.frameIds == null || spotSequence.isSkeletal()) {
						if (spotSequence.isSkeletal()) {
							spot.depth++;
							if (spot.depth < spotSequence.skeletalEndFrame - spotSequence.skeletalStartFrame) {
								TimedEffect.enqueueLocation(spotSequence, spot.depth, actor.x, actor.y, actor);
							} else {
								spot.unlink();
								actor.spotAnimationCount--;
							}
						} else {
							spot.unlink();
							actor.spotAnimationCount--;
						}
					} else {
						spot.count++;
						if (spot.depth < spotSequence.frameIds.length && spot.count > spotSequence.frameLengths[spot.depth]) {
							spot.count = 1;
							spot.depth++;
							TimedEffect.enqueueLocation(spotSequence, spot.depth, actor.x, actor.y, actor);
						}
						if (spot.depth >= spotSequence.frameIds.length) {
							spot.unlink();
							actor.spotAnimationCount--;
						}
					}
				}
			}
		}
		if (actor.sequence != -1 && actor.sequenceDelay <= 1) {
			FrameData2 pending = ModelCache2.getFrameData(actor.sequence);
			// A sequence with movingBehavior 1 waits while steps are queued and no exact move
			// runs. The early return also skips the delay countdown, so the delay stays at 1.
			if (pending.movingBehavior == 1 && actor.queuedSteps > 0 && actor.exactMoveStartCycle <= ClientState2.cycle && actor.exactMoveEndCycle < ClientState2.cycle) {
				actor.sequenceDelay = 1;
				return;
			}
		}
		// Unlike the movement animation, every loop is counted here, and the sequence ends (-1)
		// when maxLoops is reached or the rewind falls out of range.
		if (actor.sequence != -1 && actor.sequenceDelay == 0) {
			FrameData2 sequence = ModelCache2.getFrameData(actor.sequence);
			if (!sequence.isSkeletal() && sequence.frameIds != null) {
				actor.sequenceFrameCycle++;
				if (actor.sequenceFrame < sequence.frameIds.length && actor.sequenceFrameCycle > sequence.frameLengths[actor.sequenceFrame]) {
					actor.sequenceFrameCycle = 1;
					actor.sequenceFrame++;
					TimedEffect.enqueueLocation(sequence, actor.sequenceFrame, actor.x, actor.y, actor);
				}
				if (actor.sequenceFrame >= sequence.frameIds.length) {
					actor.sequenceFrame -= sequence.frameStep;
					actor.sequenceLoopCount++;
					if (actor.sequenceLoopCount >= sequence.maxLoops || actor.sequenceFrame < 0 || actor.sequenceFrame >= sequence.frameIds.length) {
						actor.sequence = -1;
					} else {
						TimedEffect.enqueueLocation(sequence, actor.sequenceFrame, actor.x, actor.y, actor);
					}
				}
				actor.sequenceStretches = sequence.stretches;
			} else if (sequence.isSkeletal()) {
				actor.sequenceFrame++;
				int frameCount = sequence.skeletalEndFrame - sequence.skeletalStartFrame;
				if (actor.sequenceFrame >= frameCount) {
					actor.sequenceFrame -= sequence.frameStep;
					actor.sequenceLoopCount++;
					if (actor.sequenceLoopCount >= sequence.maxLoops || actor.sequenceFrame < 0 || actor.sequenceFrame >= frameCount) {
						actor.sequence = -1;
					} else {
						TimedEffect.enqueueLocation(sequence, actor.sequenceFrame, actor.x, actor.y, actor);
					}
				} else {
					TimedEffect.enqueueLocation(sequence, actor.sequenceFrame, actor.x, actor.y, actor);
				}
			} else {
				actor.sequence = -1;
			}
		}
		// Counts down one cycle of delay; the sequence above only runs once this reaches 0.
		if (actor.sequenceDelay > 0) {
			actor.sequenceDelay--;
		}
	}

	/**
	 * Scans kit ids 0 to fileCount-1 and takes the first one that is not dirty and whose cursor
	 * matches. If none matches, the slot is left unchanged.
	 */
	public static void assignDefaultKit(int gender, int[] appearance, int bodyPart) {
		for (int kitId = 0; kitId < Constants.fileCount; kitId++) {
			ModelData2 kit = WidgetTable.loadDefinition(kitId);
			// kits for gender 1 use body part ids offset by 7
			if (!kit.dirty && kit.cursor == (gender == 1 ? 7 : 0) + bodyPart) {
				int slot = ModelData.slotIds[bodyPart];
				// Stores the kit id plus 256; e.g. gender 1, body part 2 matches cursor 9, and kit
				// 14 is stored as 270. The break ends the loop before the changed index is used
				// again.
				kitId += 256;
				appearance[slot] = kitId;
				break;
			}
		}
	}

}
