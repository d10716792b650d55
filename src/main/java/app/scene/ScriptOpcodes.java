/*
 * Runs the world-map script opcodes 6600–6640 and 6693–6699. They work on a shared int stack
 * (SceneLoader.indexBuffer, pointer WidgetCache.stackPointer) and a string stack
 * (SceneLoader.labelTable, pointer ViewState.cameraX). Each branch pops its arguments, reads or
 * changes ClientConstants.worldMap or a definition from BitSetting.lookupNode, pushes any results
 * and returns 1. Locals declared between branches (percent, plane, tileX, location) carry their
 * start values into every later branch. reset silences each fade entry in SceneLists.tempListA,
 * tells every callback its group id, then empties the list. call returns a freshly drawn
 * SecureRandom.
 */
package app.scene;

import Obfuscation.Descriptor;
import Obfuscation.MemberAlias;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;

@MemberAlias("dx")
public final class ScriptOpcodes implements Callable {

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lol;")
	public static Archive state;

	/*
	 * Coordinates on the script stack are packed as plane << 28 | x << 14 | y,
	 * with -1 meaning "no coordinate".
	 */
	@MemberAlias("bz")
	@Descriptor(descriptor = "(ILdt;ZI)I")
	public static int runOpcode(int opcode) {
		// A pop reads indexBuffer[--stackPointer] and a push writes indexBuffer[++stackPointer -
		// 1], so the pointer always names the next free slot; branches that pop two at once
		// subtract 2 and read the lower slot first.
		if (opcode == 6600) {
			int timer = ClientState.timer;
			Actor actor = CombatLevels.localPlayer;
			// Shifting right by 7 turns the actor's fine position into a tile, and adding the base
			// offsets makes it absolute; for example x 1600 gives 1600 >> 7 = 12, and with baseX
			// 3200 the result is 3212.
			int sceneX = (actor.x >> 7) + ClientConstants.baseX;
			int sceneY = (actor.y >> 7) + ColorSettings.revision;
			ClientConstants.worldMap.moveTo(timer, sceneX, sceneY, true);
			return 1;
		}
		// Pushed by 6601 when the entry id is not found, so the string stack still grows by
		// exactly one.
		String empty = "";
		if (opcode == 6601) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			String text = entry != null ? entry.tag : empty;
			// The string stack has its own pointer, ViewState.cameraX, separate from the int
			// stack's pointer.
			SceneLoader.labelTable[++ViewState.cameraX - 1] = text;
			return 1;
		}
		if (opcode == 6602) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			WorldMap view = ClientConstants.worldMap;
			MapSection entry = view.findEntry(entryId);
			if (entry != null) {
				view.remove(entry);
			}
			return 1;
		}
		// Stays 50 for zoom 2.0, because that branch assigns nothing.
		int percent = 50;
		if (opcode == 6603) {
			int[] stack = SceneLoader.indexBuffer;
			int slot = ++WidgetCache.stackPointer - 1;
			double zoom = ClientConstants.worldMap.zoom;
			// The comparisons are exact, so 1.0→25, 1.5→37, 2.0→50, 3.0→75 and 4.0→100, while any
			// other value, such as 2.5, gives 200.
			if (zoom == 1.0) {
				percent = 25;
			} else if (zoom == 1.5) {
				percent = 37;
			} else if (2.0 != zoom) {
				percent = zoom == 3.0 ? 75 : 4.0 == zoom ? 100 : 200;
			}
			stack[slot] = percent;
			return 1;
		}
		if (opcode == 6604) {
			int zoomPercent = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			WorldMap view = ClientConstants.worldMap;
			// The setter paired with 6603; a zoomFor result outside the five exact values reads
			// back through 6603 as 200.
			view.zoom = view.zoomFor(zoomPercent);
			return 1;
		}
		if (opcode == 6605) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientConstants.worldMap.layout.visible ? 1 : 0;
			return 1;
		}
		// Shared defaults: an empty coordinate (-1) leaves plane at -1 and x at 0 in the branches
		// that decode it.
		int plane = -1;
		int tileX = 0;
		if (opcode == 6606) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int tileY;
			if (packed == -1) {
				tileY = 0;
			} else {
				// The 14-bit masks give x and y in 0..16383; for example 1 << 28 | 3200 << 14 |
				// 3200 decodes to plane 1, x 3200, y 3200.
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			// 6606 and 6607 ignore the plane bits and use the decoded tile directly.
			ClientConstants.worldMap.setSelection(tileX, tileY);
			return 1;
		}
		if (opcode == 6607) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int tileY;
			if (packed == -1) {
				tileY = 0;
			} else {
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			ClientConstants.worldMap.setHover(tileX, tileY);
			return 1;
		}
		if (opcode == 6608) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int tileY;
			int localX;
			if (packed == -1) {
				tileY = 0;
				localX = 0;
			} else {
				// When packed is -1, plane keeps its start value of -1 and the coordinates are
				// 0,0, and tilesAt receives those.
				plane = packed >> 28 & 3;
				localX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			WorldMap view = ClientConstants.worldMap;
			MapSection current = view.mapArea;
			if (current != null) {
				// The selection changes only if there is a current map area and tilesAt maps the
				// point to a non-null pair.
				int[] point = current.tilesAt(plane, localX, tileY);
				if (point != null) {
					view.setSelection(point[0], point[1]);
				}
			}
			return 1;
		}
		if (opcode == 6609) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int tileY;
			int localX;
			if (packed == -1) {
				tileY = 0;
				localX = 0;
			} else {
				plane = packed >> 28 & 3;
				localX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			WorldMap view = ClientConstants.worldMap;
			MapSection current = view.mapArea;
			if (current != null) {
				int[] point = current.tilesAt(plane, localX, tileY);
				if (point != null) {
					view.setHover(point[0], point[1]);
				}
			}
			return 1;
		}
		if (opcode == 6610) {
			// X is pushed before Y, so a script pops Y first.
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientConstants.worldMap.getCenterX();
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientConstants.worldMap.getCenterY();
			return 1;
		}
		if (opcode == 6611) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			if (entry == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			} else {
				int[] stack = SceneLoader.indexBuffer;
				int slot = ++WidgetCache.stackPointer - 1;
				PackedLocation location = entry.region;
				int locationPlane = location.plane;
				int regionX = location.regionX;
				int regionY = location.regionY;
				MapDefaults defaults = MapResources.defaults;
				// Uses the same layout as stack coordinates; plane 0 with region 50,50 gives 50 <<
				// 14 | 50 = 819250. A missing entry pushes 0, which decodes as a real point rather
				// than -1.
				stack[slot] = regionY | (locationPlane << 28 | regionX << 14);
			}
			return 1;
		}
		if (opcode == 6612) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			if (entry == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			} else {
				// Inclusive span times 64; minX 40 and maxX 42 give 3 * 64 = 192.
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (entry.maxX - entry.minX + 1) * 64;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (entry.maxY - entry.minY + 1) * 64;
			}
			return 1;
		}
		if (opcode == 6613) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			if (entry == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			} else {
				// Inclusive bounds: minX 40 and maxX 42 give 2560 and 42 * 64 + 63 = 2751.
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.minX * 64;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.minY * 64;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.maxX * 64 + 64 - 1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.maxY * 64 + 64 - 1;
			}
			return 1;
		}
		if (opcode == 6614) {
			int entryId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			if (entry == null) {
				// Unlike 6611–6613, a missing entry pushes -1 here instead of 0.
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.revision;
			}
			return 1;
		}
		PackedLocation location = null;
		if (opcode == 6615) {
			WorldMap view = ClientConstants.worldMap;
			MapSection current = view.mapArea;
			if (current != null) {
				location = current.regionAt(view.getCenterX(), view.getCenterY());
			}
			int[] stack = SceneLoader.indexBuffer;
			int slot = ++WidgetCache.stackPointer - 1;
			// Pushes either two values or -1 twice, so the stack depth is the same in both cases.
			if (location == null) {
				stack[slot] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				stack[slot] = location.regionX;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = location.regionY;
			}
			return 1;
		}
		if (opcode == 6616) {
			int[] stack = SceneLoader.indexBuffer;
			int slot = ++WidgetCache.stackPointer - 1;
			MapSection current = ClientConstants.worldMap.mapArea;
			// No earlier branch has run here, so plane is still -1, and -1 is pushed when there is
			// no map area.
			stack[slot] = current != null ? current.sectionId : plane;
			return 1;
		}
		if (opcode == 6617) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int localPlane;
			int tileY;
			int localX;
			if (packed == -1) {
				localPlane = -1;
				tileY = 0;
				localX = 0;
			} else {
				localPlane = packed >> 28 & 3;
				localX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			MapSection current = ClientConstants.worldMap.mapArea;
			// Two -1 values are pushed when there is no map area or no mapped point, so callers
			// always pop a pair.
			if (current == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				return 1;
			}
			// Unlike 6608 and 6609, an empty packed value passes plane -1 through to tilesAt.
			int[] point = current.tilesAt(localPlane, localX, tileY);
			if (point == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = point[0];
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = point[1];
			}
			return 1;
		}
		if (opcode == 6618) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int tileY;
			if (packed == -1) {
				tileY = 0;
			} else {
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			MapSection current = ClientConstants.worldMap.mapArea;
			if (current == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				return 1;
			}
			// Pushes one packed value (or -1), unlike the x,y pair that 6617 pushes.
			PackedLocation point = current.regionAt(tileX, tileY);
			if (point == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = point.pack();
			}
			return 1;
		}
		if (opcode == 6619) {
			// The entry id was pushed first and sits below the packed coordinate.
			WidgetCache.stackPointer -= 2;
			int entryId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			int packed = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
			int tileY;
			if (packed == -1) {
				tileY = 0;
			} else {
				plane = packed >> 28 & 3;
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			Navigator player = CombatLevels.localPlayer;
			int playerPlane = player.moveSpeed;
			int playerX = (player.x >> 7) + ClientConstants.baseX;
			int playerY = (player.y >> 7) + ColorSettings.revision;
			WorldMap view = ClientConstants.worldMap;
			Objects.requireNonNull(view);
			if (entry != null) {
				MapSection current = view.mapArea;
				// select is called only when a different entry, or no entry, is current.
				if (current == null || entry != current) {
					view.select(entry);
				}
				// prefer the player's own position when it lies inside the selected entry
				if (view.mapArea.hasAnyLayerAt(playerPlane, playerX, playerY)) {
					view.setTargetAt(playerPlane, playerX, playerY);
				} else {
					// Falls back to the popped coordinate, which is plane -1 at 0,0 when packed
					// was -1.
					view.setTargetAt(plane, tileX, tileY);
				}
			}
			return 1;
		}
		if (opcode == 6620) {
			WidgetCache.stackPointer -= 2;
			int entryId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			int packed = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
			int tileY;
			if (packed == -1) {
				tileY = 0;
			} else {
				plane = packed >> 28 & 3;
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			int playerPlane = CombatLevels.localPlayer.moveSpeed;
			WorldMap view = ClientConstants.worldMap;
			Objects.requireNonNull(view);
			if (entry != null) {
				MapSection current = view.mapArea;
				if (current == null || entry != current) {
					// Unlike 6619, the popped coordinate is always the target, whatever the
					// player's position.
					view.select(entry);
				}
				view.setTargetAt(plane, tileX, tileY);
			}
			return 1;
		}
		if (opcode == 6621) {
			WidgetCache.stackPointer -= 2;
			int entryId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			int packed = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
			int tileY;
			int localX;
			if (packed == -1) {
				tileY = 0;
				localX = 0;
			} else {
				plane = packed >> 28 & 3;
				localX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			MapSection entry = ClientConstants.worldMap.findEntry(entryId);
			if (entry == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
				return 1;
			}
			// Pushes 0 both for a missing entry and for a point that has no layer in the entry.
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.hasAnyLayerAt(plane, localX, tileY) ? 1 : 0;
			return 1;
		}
		if (opcode == 6622) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientConstants.worldMap.width;
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientConstants.worldMap.height;
			return 1;
		}
		if (opcode == 6623) {
			int packed = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			int localPlane;
			int tileY;
			if (packed == -1) {
				localPlane = -1;
				tileY = 0;
			} else {
				localPlane = packed >> 28 & 3;
				tileX = packed >> 14 & 0x3fff;
				tileY = packed & 0x3fff;
			}
			// An empty coordinate searches with plane -1 at 0,0; the section id is pushed, or -1
			// if nothing is found.
			MapSection entry = ClientConstants.worldMap.findEntryAt(localPlane, tileX, tileY);
			if (entry == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = entry.sectionId;
			}
			return 1;
		}
		if (opcode == 6624) {
			WorldMap view = ClientConstants.worldMap;
			int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			Objects.requireNonNull(view);
			// Values below 1 are ignored and leave the current limit in place; 6625 sets it back
			// to 3.
			if (value >= 1) {
				view.maxWidth = value;
			}
			return 1;
		}
		if (opcode == 6625) {
			ClientConstants.worldMap.maxWidth = 3;
			return 1;
		}
		if (opcode == 6626) {
			WorldMap view = ClientConstants.worldMap;
			int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			Objects.requireNonNull(view);
			// As with 6624, values below 1 are ignored; 6627 sets the limit back to 50.
			if (value >= 1) {
				view.maxHeight = value;
			}
			return 1;
		}
		if (opcode == 6627) {
			ClientConstants.worldMap.maxHeight = 50;
			return 1;
		}
		if (opcode == 6628) {
			// Only exactly 1 counts as true; 2 or -1 gives false.
			int flag = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1 ? 1 : 0;
			ClientConstants.worldMap.wrap = flag != 0;
			return 1;
		}
		if (opcode == 6629) {
			int groupId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			WorldMap view = ClientConstants.worldMap;
			Objects.requireNonNull(view);
			(view.flashingIds = new HashSet<>()).add(groupId);
			view.selectedCount = 0;
			view.selectedIndex = 0;
			return 1;
		}
		if (opcode == 6630) {
			int spacing = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			WorldMap view = ClientConstants.worldMap;
			Objects.requireNonNull(view);
			view.flashingIds = new HashSet<>();
			view.selectedCount = 0;
			view.selectedIndex = 0;
			// Scans definition indices 0 up to Windows1252Codec.seed - 1, skipping null lookups,
			// and adds the groupId of each definition whose spacing matches.
			for (int index = 0; index < Windows1252Codec.seed; index++) {
				if (BitSetting.lookupNode(index) != null && BitSetting.lookupNode(index).spacing == spacing) {
					view.flashingIds.add(BitSetting.lookupNode(index).groupId);
				}
			}
			return 1;
		}
		if (opcode == 6631) {
			// Null, rather than an empty set, clears flashing entirely.
			ClientConstants.worldMap.flashingIds = null;
			return 1;
		}
		if (opcode == 6632) {
			int flag = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1 ? 1 : 0;
			// Stores the inverse: an argument of 1 makes hidden false, and 6635 inverts it again,
			// so it reads back as 1.
			ClientConstants.worldMap.hidden = (flag ^ 1) != 0;
			return 1;
		}
		if (opcode == 6633) {
			WidgetCache.stackPointer -= 2;
			int groupId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			// An argument of 1 removes the id from pinnedA and any other value adds it; 6636 then
			// pushes 1 only for ids not in the set.
			int hide = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1] == 1 ? 1 : 0;
			WorldMap view = ClientConstants.worldMap;
			HashSet set = view.pinnedA;
			Integer boxed = groupId;
			if (hide == 0) {
				set.add(boxed);
			} else {
				set.remove(boxed);
			}
			// combined is rebuilt as the union of pinnedA and tagSet after every change, so it
			// never lags behind either set.
			view.combined.clear();
			view.combined.addAll(view.pinnedA);
			view.combined.addAll(view.tagSet);
			return 1;
		}
		if (opcode == 6634) {
			WidgetCache.stackPointer -= 2;
			int spacing = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			int hide;
			if (SceneLoader.indexBuffer[WidgetCache.stackPointer + 1] == 1) {
				hide = 1;
			} else {
				hide = 0;
			}
			WorldMap view = ClientConstants.worldMap;
			HashSet set = view.pinnedB;
			Integer boxed = spacing;
			if (hide == 0) {
				set.add(boxed);
			} else {
				set.remove(boxed);
			}
			// Applies the same add or remove to tagSet for the groupId of each definition with
			// this spacing.
			for (int index = 0; index < Windows1252Codec.seed; index++) {
				if (BitSetting.lookupNode(index) != null && BitSetting.lookupNode(index).spacing == spacing) {
					int groupId = BitSetting.lookupNode(index).groupId;
					HashSet tags = view.tagSet;
					Integer boxedGroup = groupId;
					if (hide == 0) {
						tags.add(boxedGroup);
					} else {
						tags.remove(boxedGroup);
					}
				}
			}
			view.combined.clear();
			view.combined.addAll(view.pinnedA);
			view.combined.addAll(view.tagSet);
			return 1;
		}
		if (opcode == 6635) {
			// Pushes 1 when the map is not hidden, matching the argument 6632 took.
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = !ClientConstants.worldMap.hidden ? 1 : 0;
			return 1;
		}
		if (opcode == 6636) {
			int groupId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = !ClientConstants.worldMap.pinnedA.contains(groupId) ? 1 : 0;
			return 1;
		}
		if (opcode == 6637) {
			int spacing = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = !ClientConstants.worldMap.pinnedB.contains(spacing) ? 1 : 0;
			return 1;
		}
		if (opcode == 6638) {
			WidgetCache.stackPointer -= 2;
			int entryId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
			// The second argument is decoded by the PackedLocation constructor; the resolved
			// location is packed back, or -1 is pushed if there is none.
			PackedLocation requested = new PackedLocation(SceneLoader.indexBuffer[WidgetCache.stackPointer + 1]);
			PackedLocation resolved = ClientConstants.worldMap.resolve(entryId, requested);
			if (resolved == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = resolved.pack();
			}
			return 1;
		}
		if (opcode == 6639) {
			// Pushes the x offset and the packed vertical spec, or -1 twice when there are no
			// bounds; 6640 does the same with the last bounds.
			WidgetBounds bounds = ClientConstants.worldMap.firstBounds();
			if (bounds == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = bounds.getOffsetX();
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = bounds.verticalSpec.pack();
			}
			return 1;
		}
		if (opcode == 6640) {
			WidgetBounds bounds = ClientConstants.worldMap.lastBounds();
			if (bounds == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = bounds.getOffsetX();
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = bounds.verticalSpec.pack();
			}
			return 1;
		}
		if (opcode == 6693) {
			// A null name is pushed as "", so the string stack always grows by one.
			String name = BitSetting.lookupNode(SceneLoader.indexBuffer[--WidgetCache.stackPointer]).name;
			if (name == null) {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			} else {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = name;
			}
			return 1;
		}
		if (opcode == 6694) {
			MapElementDefinition node = BitSetting.lookupNode(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = node.mode;
			return 1;
		}
		if (opcode == 6695) {
			MapElementDefinition node = BitSetting.lookupNode(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
			if (node == null) {
				// A missing definition pushes -1 here and in 6696.
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = node.spacing;
			}
			return 1;
		}
		if (opcode == 6696) {
			MapElementDefinition node = BitSetting.lookupNode(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
			if (node == null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = node.key2;
			}
			return 1;
		}
		if (opcode == 6697) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Mode.current.value;
			return 1;
		}
		if (opcode == 6698) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Mode.current.left.pack();
			return 1;
		}
		if (opcode == 6699) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = Mode.current.right.pack();
			return 1;
		}
		// 2 marks an opcode that none of these branches handles.
		return 2;
	}

	@MemberAlias("av")
	@Descriptor(descriptor = "(I)V")
	public static void reset() {
		// Null entries are skipped; each fade's synth is cleared, set to volume 0 and sustain 0,
		// and then every callback gets its group id.
		for (FadeState fade : (ArrayList<FadeState>) SceneLists.tempListA) {
			if (fade == null) continue;
			fade.synth.clearState();
			fade.synth.clearCache();
			fade.synth.setVolume(0);
			fade.synth.sustainState = 0;
			int id = fade.groupId;
			for (TickListener listener : (ArrayList<TickListener>) SceneLists.callbacks) {
				listener.onEvent(id);
			}
		}
		// The list is emptied only after the loop, because changing an ArrayList during its
		// for-each iteration throws ConcurrentModificationException.
		SceneLists.tempListA.clear();
	}

	@Override
	public final Object call() {
		PieceRequest request = ComponentTable.request;
		Random random = new SecureRandom();
		// Drawing one int makes SecureRandom seed itself inside call, before the instance is
		// returned.
		random.nextInt();
		return random;
	}
}
