/*
 * Holds one map region's per-tile terrain, loaded once from an archive file and decoded tile by
 * tile, and also carries two static interface helpers. loadRegion fetches the bytes named by
 * archiveId and fileId, passes them to the subclass's decode, and sets both load flags only after
 * decode returns; decodeTile fills the level-indexed tile arrays, which must already be allocated.
 * renderWidgets walks a widget array for one parent id, clips each widget against its parent's
 * rectangle, turns pointer, key and counter changes into events on the client queues, and recurses
 * into containers. markSlotEmpty rewrites the equipment slots of a widget's model data.
 */
package app.scene;

import app.mapping.Descriptor;
import app.mapping.HashAnnotation;
import app.mapping.MemberAlias;
import com.talrabex.mobile.LunaActivity;

import java.util.LinkedList;

/**
 * Abstract because decode is left to subclasses; every tile array below is indexed [level][x][y]
 * and is written, never allocated, by this class.
 */
@MemberAlias("jm")
public abstract class MapRegion3 {

	/**
	 * Both flags start false, so isLoaded stays false until a loadRegion call finds data;
	 * archiveId and fileId start at -1 and must be set before loadRegion is called.
	 */
	public MapRegion3() {
		dataLoaded = false;
		ready = false;
		archiveId = -1;
		fileId = -1;
		new LinkedList();
	}

	/**
	 * Loads this region's map data from an {@link Archive} and decodes it.
	 *
	 * <p>The data is fetched from the given archive using the current archive and file
	 * identifiers. If data is present, it is decoded from a {@link ByteReader},
	 * the region is flagged as containing data, and marked as ready.</p>
	 *
	 * @param container The archive from which to retrieve region data.
	 */
	@MemberAlias("an")
	@Descriptor(descriptor = "(Lol;I)V")
	public final void loadRegion(Archive container) {
		// Once loaded, further calls return at once. If getFile yields null, neither flag changes,
		// so a later call tries again.
		if (!isLoaded()) {
			byte[] data = container.getFile(archiveId, fileId, null);
			if (data != null) {
				// Decoding runs before the flags are set, so if decode throws, the region still
				// reports not loaded.
				decode(new ByteReader(data));
				dataLoaded = true;
				ready = true;
			}
		}
	}

	/**
	 * Decodes and stores terrain data for a single tile within the region.
	 *
	 * <p>This method reads tile information from the provided {@code ByteReader}, populating
	 * overlay and underlay identifiers, shape and rotation values, and any attached
	 * {@link PooledPoint} objects according to the tile data flags.</p>
	 *
	 * <p>The method processes multiple bit-encoded flags that determine which attributes
	 * are present in the stream and how they should be parsed.</p>
	 *
	 * @param cursorX The x-coordinate of the tile within the region.
	 * @param cursorY The y-coordinate of the tile within the region.
	 * @param buffer The reader used to read the encoded tile data.
	 */
	@MemberAlias("ad")
	@Descriptor(descriptor = "(IILuj;I)V")
	public final void decodeTile(int cursorX, int cursorY, ByteReader buffer) {
		// The first byte is a flag set; a zero byte means the tile carries no data and every array
		// entry for it is left as it was.
		int flags = buffer.readUnsignedByte();
		if (flags == 0) {
			return;
		}
		// Bit 0 selects the short form, which only touches level 0: an optional underlay short
		// (present when bit 1 is set) followed by the overlay short.
		if ((flags & 1) != 0) {
			boolean flag = (flags & 2) != 0;
			if (flag) {
				underlayIds[0][cursorX][cursorY] = (short) buffer.readUnsignedShort();
			}
			overlayIds[0][cursorX][cursorY] = (short) buffer.readUnsignedShort();
			return;
		}
		// Bits 3 and 4 hold the level count minus one, so the count is 1 to 4; for example flags
		// 0x1C gives (0x18 >> 3) + 1 = 4 levels.
		int levels = (flags & 0x18) >> 3;
		levels++;

		// In the long form bit 1 means a counted underlay list follows and bit 2 means location
		// lists follow, one per level.
		boolean hasOverlayMap = (flags & 2) != 0;
		boolean hasLocations = (flags & 4) != 0;

		// The overlay short is always read in the long form and always goes to level 0, whatever
		// the level count.
		overlayIds[0][cursorX][cursorY] = (short) buffer.readUnsignedShort();

		if (hasOverlayMap) {
			// This count indexes the first array dimension directly, so it must not exceed the
			// number of levels allocated in underlayIds, shapes and rotations.
			int underlayCountSub1 = buffer.readUnsignedByte();
			for (int p = 0; p < underlayCountSub1; p++) {
				int id = buffer.readUnsignedShort();
				// A zero id takes only its two bytes; no shape byte follows it and that level's
				// entries stay unchanged.
				if (id != 0) {
					underlayIds[p][cursorX][cursorY] = (short) id;
					// One byte packs shape in the upper six bits and rotation in the lower two;
					// for example 0x2D (45) gives shape 11 and rotation 1.
					int typeAndRotation = buffer.readUnsignedByte();
					shapes[p][cursorX][cursorY] = (byte) (typeAndRotation >> 2);
					rotations[p][cursorX][cursorY] = (byte) (typeAndRotation & 0x03);
				}
			}
		}

		if (hasLocations) {
			for (int k = 0; k < levels; k++) {
				// An empty count leaves any earlier location array for this level in place; a
				// nonzero count replaces it with a new one.
				int count = buffer.readUnsignedByte();
				if (count == 0) {
					continue;
				}
				PooledPoint[] locationList = locations[k][cursorX][cursorY] = new PooledPoint[count];
				for (int idx = 0; idx < count; idx++) {
					// Each location takes five bytes: a four-byte code, then a byte split like the
					// underlay byte, so 0x0E yields 3 and 2.
					int code = buffer.readInt();
					int data = buffer.readUnsignedByte();
					locationList[idx] = new PooledPoint(code, data >> 2, data & 0x3);
				}
			}
		}
	}

	/**
	 * Decodes this region's data from the given reader.
	 *
	 * @param  data The reader containing encoded region data.
	 */
	@MemberAlias("ah")
	@Descriptor(descriptor = "(Luj;B)V")
	public abstract void decode(ByteReader data);

	/**
	 * Determines whether the region has been fully loaded.
	 * <p>
	 * A region is considered loaded if both {@code dataLoaded}
	 * and {@code ready} flags are true.
	 * </p>
	 *
	 * @return {@code true} if this region is fully loaded, {@code false} otherwise.
	 */
	@MemberAlias("ae")
	@Descriptor(descriptor = "(I)Z")
	public final boolean isLoaded() {
		// Both flags are only ever set together in loadRegion, so in this class either one alone
		// would give the same answer.
		return dataLoaded && ready;
	}

	/**
	 * Assigns the specified item ID to the widget's input state.
	 * <p>
	 * This method looks up the item definition, sets the primary slot to
	 * {@code 512 + i}, and resets any associated secondary or tertiary
	 * slots to 0 before resetting the input state.
	 * </p>
	 *
	 * @param  def The widget whose input state is changed.
	 * @param  i The item ID to assign.
	 */
	@MemberAlias("bu")
	@Descriptor(descriptor = "(Lnn;II)V")
	public static void markSlotEmpty(final Widget2 def, final int i) {
		// Writes 512 plus the item id into the item's main slot, for example id 1205 gives 1717.
		final ItemDef itemDef = DefLookup.getItemDef(i);
		final ModelData wData = def.inputState;
		wData.groupIds[itemDef.equipSlot] = 512 + i;
		// A value of -1 means the item has no such extra slot; otherwise that slot is cleared to
		// 0.
		if (itemDef.secondarySlot != -1) {
			wData.groupIds[itemDef.secondarySlot] = 0;
		}
		if (itemDef.tertiarySlot != -1) {
			wData.groupIds[itemDef.tertiarySlot] = 0;
		}
		// Reset runs after all slot writes so it sees the final slot values.
		wData.reset();
	}

	@MemberAlias("uk")
	@HashAnnotation(intValue = -1415695039)
	public static int sharedCounter = 0;

	@MemberAlias("ab")
	@HashAnnotation(intValue = -1332930427)
	public int baseX;

	@MemberAlias("au")
	@HashAnnotation(intValue = 481624933)
	public int baseY;

	@MemberAlias("aa")
	@HashAnnotation(intValue = -1733375591)
	public int chunkX;

	@MemberAlias("ac")
	@HashAnnotation(intValue = 1535123345)
	public int chunkY;

	@MemberAlias("al")
	@HashAnnotation(intValue = 1960357167)
	public int regionId;

	@MemberAlias("az")
	@HashAnnotation(intValue = -459409055)
	public int plane;

	/**
	 * Filled by decodeTile for each level up to the tile's level count; levels whose count byte is
	 * zero keep their previous array.
	 */
	@MemberAlias("aj")
	@Descriptor(descriptor = "[[[[Ljs;")
	public PooledPoint[][][][] locations;

	/**
	 * Written only in the long tile form, and in the short form only on level 0 when flag bit 1 is
	 * set.
	 */
	@MemberAlias("as")
	public short[][][] underlayIds;

	/**
	 * decodeTile only ever writes level 0 of this array.
	 */
	@MemberAlias("ax")
	public short[][][] overlayIds;

	/**
	 * Written in the same step as underlayIds, so a level with a zero underlay id keeps its old
	 * shape and rotation.
	 */
	@MemberAlias("ay")
	public byte[][][] shapes;

	@MemberAlias("ak")
	public byte[][][] rotations;

	/**
	 * Together with fileId, selects the file read by loadRegion; both start at -1.
	 */
	@MemberAlias("ap")
	@HashAnnotation(intValue = 1748298895)
	public int archiveId;

	@MemberAlias("av")
	@HashAnnotation(intValue = 611955849)
	public int fileId;

	@MemberAlias("am")
	public boolean dataLoaded;

	@MemberAlias("aq")
	public boolean ready;

	@MemberAlias("mn")
	@Descriptor(descriptor = "([Lnn;IIIIIIIB)V")
	public static final void renderWidgets(final Widget2[] scrollableContainer, final int parentId, final int cullX1, final int cullY1, final int cullX2, final int cullY2, final int offsetX, final int offsetY) {
		// Only widgets whose alignment equals parentId are handled, so one flat array can hold
		// many parents' children and each call picks out one group.
		for (int i = 0; i < scrollableContainer.length; i++) {
			Widget2 current = scrollableContainer[i];
			if (current != null && current.alignment == parentId) {
				boolean shown;
				// A widget counts as hidden from view only when it is flagged hidden, is not type
				// 0, 11 or 12, is not loaded, and does not have content type 1338.
				if (current.hidden && current.type != 0 && current.type != 11 && !current.loaded && current.contentType != 1338 && current.type != 12) {
					shown = false;
				} else {
					shown = true;
				}
				// Widgets that are not shown are still processed when they have a nonzero render
				// depth or hold focus.
				if (shown || SizeTables.getRenderDepth(current) != 0 || current == Client.focusedWidget) {
					// Clipped widgets are skipped when hidden, and type 0 ones too unless they are
					// the current loadQueueB widget.
					if (current.hidden && current.clipped || current.type == 0 && current != SceneLoader.loadQueueB && current.clipped) {
						continue;
					}
					final int n = current.type;
					// For type 11, a true updateChildren result redraws the widget if loaded and
					// queues its clickHandler script, if any, with no pointer data.
					if (n == 11) {
						if (current.updateChildren(Interfaces.loader, Fonts.worker)) {
							if (current.isLoaded()) {
								Redraw.invalidate(current);
								WidgetLayer.redrawLayer(current.children, current, true);
							}
							Object[] elements = current.clickHandler;
							if (elements != null) {
								final ComponentData eventInfo = new ComponentData();
								eventInfo.parentLink = current;
								eventInfo.elements = elements;
								Client.actionQueue.addLast(eventInfo);
							}
						}
					} else if (n == 12 && current.updateTextEditor(Interfaces.loader)) {
						Redraw.invalidate(current);
					}

					// Screen position is the parent's offset plus this widget's margins; children
					// later receive this minus the padding.
					final int effectiveX = offsetX + current.marginLeft;
					final int effectiveY = offsetY + current.marginTop;
					int localCullX2;
					int localCullY2;
					int cullX3;
					int cullY3;
					// Type 9 may have a negative width or height, so the ends are swapped into
					// order and one is added so the end pixel is included; for example x 100 and
					// width -20 gives 80 to 101 before clamping to the parent clip.
					if (current.type == 9) {
						localCullX2 = effectiveX + current.width;
						localCullY2 = effectiveY + current.heightRatio;
						cullX3 = effectiveX;
						if (localCullX2 < effectiveX) {
							cullX3 = localCullX2;
							localCullX2 = effectiveX;
						}
						cullY3 = effectiveY;
						if (localCullY2 < effectiveY) {
							cullY3 = localCullY2;
							localCullY2 = effectiveY;
						}
						localCullX2 += 1;
						localCullY2 += 1;
						if (cullX3 <= cullX1) {
							cullX3 = cullX1;
						}
						if (cullY3 <= cullY1) {
							cullY3 = cullY1;
						}
						if (localCullX2 >= cullX2) {
							localCullX2 = cullX2;
						}
						if (localCullY2 >= cullY2) {
							localCullY2 = cullY2;
						}
					} else {
						// Other types intersect their rectangle with the parent clip; the result
						// may be empty, with the start at or past the end.
						localCullX2 = effectiveX + current.width;
						localCullY2 = effectiveY + current.heightRatio;
						cullX3 = effectiveX;
						if (cullX1 > effectiveX) {
							cullX3 = cullX1;
						}
						cullY3 = effectiveY;
						if (cullY1 > effectiveY) {
							cullY3 = cullY1;
						}
						if (localCullX2 >= cullX2) {
							localCullX2 = cullX2;
						}
						if (localCullY2 >= cullY2) {
							localCullY2 = cullY2;
						}
					}

					int localX1 = cullX3;
					int localX2 = localCullX2;
					int localY2 = localCullY2;
					// The dragged widget records its screen origin for the client each time it is
					// visited.
					if (current == Client.draggedWidget) {
						Client.hasCapture = true;
						Client.captureX = effectiveX;
						Client.captureY = effectiveY;
					}

					// In mode 0 every model widget qualifies, mode 2 matches the upper 16 bits of
					// widgetId to the target, mode 3 matches the full id, and any other mode gives
					// false.
					boolean isModel = false;
					if (current.usesModel) {
						if (Client.interactionMode == 0) {
							isModel = true;
						} else if (Client.interactionMode == 2) {
							isModel = Client.interactionTarget == current.widgetId >>> 16;
						} else {
							isModel = Client.interactionMode == 3 && current.widgetId == Client.interactionTarget;
						}
					}

					// Hidden widgets with an empty clip are dropped here unless they take key
					// input as a model widget.
					if (!isModel && current.hidden && (localX1 >= localX2 || cullY3 >= localY2)) {
						continue;
					}

					if (current.hidden) {
						// With the pointer inside a dirty hidden widget, every dirty queued event
						// is removed and its widget unhovered, every pending effect released, and
						// drag, focus and menu options reset as their guards allow.
						if (current.dirty) {
							if (KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2) {
								SceneEffect effectExec;
								for (ComponentData clickEvt = (ComponentData) Client.actionQueue.first(); clickEvt != null; clickEvt = (ComponentData) Client.actionQueue.next()) {
									if (clickEvt.dirty) {
										clickEvt.unlink();
										clickEvt.parentLink.hovered = false;
									}
								}
								for (effectExec = (SceneEffect) Client.effectQueue.first(); effectExec != null; effectExec = (SceneEffect) Client.effectQueue.next()) {
									effectExec.release();
								}
								if (ByteValueSlot.counter == 0) {
									Client.draggedWidget = null;
									Client.focusedWidget = null;
								}
								if (!Client.locked) {
									ResultComparator.resetMenuOptions();
								}
							}
						} else if (current.pendingRedraw && KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2) {
							for (ComponentData clickEv = (ComponentData) Client.actionQueue.first(); clickEv != null; clickEv = (ComponentData) Client.actionQueue.next()) {
								if (clickEv.dirty && clickEv.parentLink.dataS == clickEv.elements) {
									clickEv.unlink();
								}
							}
						}
					}

					// While mouseState is 0 the press start point is used instead of the live
					// pointer.
					int u = KeyHandlerState.mouseX;
					int v = KeyHandlerState.mouseY;
					if (KeyHandlerState.mouseState == 0) {
						u = KeyHandlerState.startX;
						v = KeyHandlerState.startY;
					}
					SessionState text2 = (SessionState) Client.interfaceParents.get(current.widgetId);
					// The tooltip is suppressed over dirty widgets or those whose parent entry has
					// height 0, except for content type 1337 and while a touch is active.
					if ((current.dirty || (text2 != null && text2.height == 0)) && KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2 && current.contentType != 1337 && !LunaActivity.isTouching) {
						Client.showTooltip = false;
					}

					boolean w;
					// w tests u and v, which may be the press start, whereas the other hit tests
					// below use the live pointer.
					if (u >= localX1 && v >= cullY3 && u < localX2 && v < localY2) {
						w = true;
					} else {
						w = false;
					}
					final int cs2Id = current.contentType;
					// Content type 1337 forwards the pointer to the viewport and shows the tooltip
					// on a fresh press; 1338 runs a script; 1400 feeds the world map.
					if (cs2Id == 1337) {
						if (!Client.showMenu && !Client.locked && w) {
							ViewportInput.handlePointer(u, v, localX1, cullY3);
							if (KeyHandlerState.mouseState == 1 && KeyHandlerState.pressState == 0) {
								Client.showTooltip = true;
							}
						}
					} else if (cs2Id == 1338) {
						ScriptRunner.runScript(current, effectiveX, effectiveY);
					} else {
						if (cs2Id == 1400) {
							ClientConstants.worldMap.updateEntry(KeyHandlerState.mouseX, KeyHandlerState.mouseY, w, effectiveX, effectiveY, current.width, current.heightRatio);
						}
						if (!Client.locked && w) {
							if (current.contentType == 1400) {
								ClientConstants.worldMap.drawOverlay(effectiveX, effectiveY, current.width, current.heightRatio, u, v);
							} else {
								MenuBuilder.buildMenu(current);
							}
						}

						// For each op, its key list is scanned: a key counts if it is down on the
						// keyboard (only once groupIds exists) or appears in this cycle's pressed
						// codes.
						if (isModel) {
							for (int opIndex = 0; opIndex < current.spriteBytesA.length; opIndex++) {
								boolean flag = false;
								boolean cursorCandidate = false;
								if (current.spriteBytesA[opIndex] != null) {
									for (int t = 0; t < current.spriteBytesA[opIndex].length; t++) {
										boolean touchPress = current.groupIds != null && Client.keyboard.isKeyDown(current.spriteBytesA[opIndex][t]);
										boolean keyPressed = false;
										byte keyCode = current.spriteBytesA[opIndex][t];
										for (int c = 0; c < Client.pressedCount; c++) {
											if (Client.pressedCodes[c] == keyCode) {
												keyPressed = true;
												break;
											}
										}
										if (keyPressed || touchPress) {
											flag = true;
											// groupIds holds each op's next allowed cycle; while
											// that is still in the future the scan for this op
											// stops without firing.
											if (current.groupIds == null || current.groupIds[opIndex] <= Client.cycle) {
												// Bit 0x8 requires keys 86, 82 and 81 to be up; bits 0x2, 0x1 and 0x4 require each of them to be down
												byte requiredModifiers = current.spriteBytesB[opIndex][t];
												if (requiredModifiers == 0 || (requiredModifiers & 0x8) == 0 || !Client.keyboard.isKeyDown(86) && !Client.keyboard.isKeyDown(82) && !Client.keyboard.isKeyDown(81)) {
													if ((requiredModifiers & 0x2) == 0 || Client.keyboard.isKeyDown(86)) {
														if ((requiredModifiers & 0x1) == 0 || Client.keyboard.isKeyDown(82)) {
															if ((requiredModifiers & 0x4) == 0 || Client.keyboard.isKeyDown(81)) {
																cursorCandidate = true;
																break;
															}
														}
													}
												}
											} else {
												cursorCandidate = false;
												break;
											}
										}
									}
								}
								// Ops 0 to 9 dispatch as actions 1 to 10; op 10 instead selects
								// the component and sets the tooltip text.
								if (cursorCandidate) {
									if (opIndex < 10) {
										WidgetDefinition.dispatchAction(opIndex + 1, current.widgetId, current.linkId, current.soundId, "");
									} else if (opIndex == 10) {
										TrackDecoder.notifyPendingObject();
										FadeOutTask.selectComponent(current.widgetId, current.linkId, SizeTables.getRenderDepth(current) >> 11 & 63, current.soundId);
										Client.tooltipText = Flags.getNonBlankLabel(current);
										if (Client.tooltipText == null) {
											Client.tooltipText = "null";
										}
										Client.tooltipColored = current.name + ColourTag.colourTag(16777215);
									}
									// The arrays are made lazily at the op count. A nonzero varId
									// sets the next allowed cycle: on a first fire it adds
									// varValues, for example 5 + 1000 + 20 = 1025, later fires
									// give 1005. A zero varId blocks the op until its keys are all
									// released.
									int varId = current.varIds[opIndex];
									if (current.groupIds == null) {
										current.groupIds = new int[current.spriteBytesA.length];
									}
									if (current.varValues == null) {
										current.varValues = new int[current.spriteBytesA.length];
									}
									if (varId != 0) {
										if (current.groupIds[opIndex] == 0) {
											current.groupIds[opIndex] = varId + Client.cycle + current.varValues[opIndex];
										} else {
											current.groupIds[opIndex] = varId + Client.cycle;
										}
									} else {
										current.groupIds[opIndex] = Integer.MAX_VALUE;
									}
								}
								// Releasing every key of an op clears its cooldown so the next
								// press fires at once.
								if (!flag && current.groupIds != null) {
									current.groupIds[opIndex] = 0;
								}
							}
						}

						if (KeyHandlerState.mouseState != 1) {
							Client.hasMenuTarget = false;
						}
						if (current.hidden) {
							boolean mouseInside = KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2;
							// Held needs mouse state 1, or 4 when debug is off, with the pointer
							// inside; triggered needs the press start inside the clip.
							boolean mouseHeld = (KeyHandlerState.mouseState == 1 || !ConnectionTask.debugEnabled && KeyHandlerState.mouseState == 4) && mouseInside;
							boolean actionTriggered = (KeyHandlerState.pressState == 0 && KeyHandlerState.mouseState == 1 || !ConnectionTask.debugEnabled && KeyHandlerState.pressState == 4) && KeyHandlerState.startX >= localX1 && KeyHandlerState.startY >= cullY3 && KeyHandlerState.startX < localX2 && KeyHandlerState.startY < localY2;
							if (actionTriggered) {
								// The overlay gets the press start relative to the widget origin.
								Overlays.drawOverlay(current, KeyHandlerState.startX - effectiveX, KeyHandlerState.startY - effectiveY);
							}
							// Layout widgets queue effect 0 on a new press and effect 1 while
							// held, using the live pointer relative to the widget.
							if (current.isLayoutType()) {
								if (actionTriggered) {
									Client.effectQueue.addLast(new SceneEffect(0, KeyHandlerState.mouseX - effectiveX, KeyHandlerState.mouseY - effectiveY, current));
								}
								if (mouseHeld) {
									Client.effectQueue.addLast(new SceneEffect(1, KeyHandlerState.mouseX - effectiveX, KeyHandlerState.mouseY - effectiveY, current));
								}
							}

							if (current.contentType == 1400) {
								// The non-short-circuit operators here give the same result as &&
								// since all operands are plain booleans.
								ClientConstants.worldMap.setFlags(u, v, mouseHeld & mouseInside, mouseInside & actionTriggered);
							}
							// While dragging, another widget under the pointer becomes the hover
							// target only if its render depth marks it as a drop target.
							if (Client.draggedWidget != null && current != Client.draggedWidget && mouseInside && DragTargets.isDropTarget(SizeTables.getRenderDepth(current))) {
								Client.hoverTarget = current;
							}
							if (current == Client.focusedWidget) {
								Client.hasFocusCapture = true;
								Client.focusX = effectiveX;
								Client.focusY = effectiveY;
							}

							if (current.loaded) {
								ComponentData actionEvent;
								// The dataS event is queued before the pointer flags are cleared
								// below, so it alone sees the pointer during a drag or lock; its
								// height carries the action mask.
								if (mouseInside && Client.actionMask != 0) {
									Object[] dataS = current.dataS;
									if (dataS != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.height = Client.actionMask;
										actionEvent.elements = dataS;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								// During a drag or lock the later press, hold and hover events all
								// see the pointer as outside and not pressed.
								if (Client.draggedWidget != null || Client.locked) {
									mouseInside = false;
									actionTriggered = false;
									mouseHeld = false;
								}
								// gridVisible latches a press: set on trigger, kept while held,
								// cleared on release; type 0 widgets taller in colorA than
								// heightRatio become the menu target.
								if (!current.gridVisible && actionTriggered) {
									current.gridVisible = true;
									if (current.type == 0 && current.colorA > current.heightRatio) {
										Client.menuTarget = current;
										Client.hasMenuTarget = true;
									}
								}
								if (current.gridVisible && mouseHeld) {
									Object[] dataC = current.dataC;
									if (dataC != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataC;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								// Release queues dataB with the press start on the action queue
								// and dataD with the current pointer on the update queue.
								if (current.gridVisible && !mouseHeld) {
									current.gridVisible = false;
									Object[] dataB = current.dataB;
									if (dataB != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.startX - effectiveX;
										actionEvent.height = KeyHandlerState.startY - effectiveY;
										actionEvent.elements = dataB;
										Client.actionQueue.addLast(actionEvent);
									}
									dataB = current.dataD;
									if (dataB != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataB;
										Client.updateQueue.addLast(actionEvent);
									}
								}
								if (mouseHeld) {
									Object[] dataE = current.dataE;
									if (dataE != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataE;
										Client.actionQueue.addLast(actionEvent);
										LunaActivity.isTouching = true;
									}
								}

								Object[] dataG;
								// On entry hovered is set before the next check, so dataF and
								// dataG are both queued on the same call.
								if (!current.hovered && mouseInside) {
									current.hovered = true;
									dataG = current.dataF;
									if (dataG != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataG;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								if (current.hovered && mouseInside) {
									dataG = current.dataG;
									if (dataG != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataG;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								// Leaving queues dataH on the update queue rather than the action
								// queue.
								if (current.hovered && !mouseInside) {
									current.hovered = false;
									dataG = current.dataH;
									if (dataG != null) {
										actionEvent = new ComponentData();
										actionEvent.dirty = true;
										actionEvent.parentLink = current;
										actionEvent.width = KeyHandlerState.mouseX - effectiveX;
										actionEvent.height = KeyHandlerState.mouseY - effectiveY;
										actionEvent.elements = dataG;
										Client.updateQueue.addLast(actionEvent);
									}
								}
								// dataP is queued on every visit of a loaded widget, with no
								// pointer data.
								if (current.dataP != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataP;
									Client.pendingQueue.addLast(actionEvent);
								}
								// With few new changes, fire only if one of them is watched by this widget
								if (current.dataM != null && Client.counterA > current.gridX) {
									// The client keeps the last 32 changes in a ring at counter &
									// 31, and gridX records how far this widget has seen; for
									// example gridX 40 and counterA 43 scans slots 8, 9 and 10.
									// With no watch list or more than 32 new changes it fires
									// without checking.
									if (current.intsA != null && Client.counterA - current.gridX <= 32) {
										outer:
												for (int r = current.gridX; r < Client.counterA; r++) {
													int vk = Client.ringA[r & 31];
													for (int q = 0; q < current.intsA.length; q++) {
														if (vk == current.intsA[q]) {
															actionEvent = new ComponentData();
															actionEvent.parentLink = current;
															actionEvent.elements = current.dataM;
															Client.actionQueue.addLast(actionEvent);
															break outer;
														}
													}
												}
									} else {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.elements = current.dataM;
										Client.actionQueue.addLast(actionEvent);
									}
									// The seen mark advances even when no watched change matched,
									// so those changes are not scanned again.
									current.gridX = Client.counterA;
								}
								// Same ring scheme as above for the second counter, with gridY as
								// the seen mark.
								if (current.dataN != null && Client.counterB > current.gridY) {
									if (current.intsB != null && Client.counterB - current.gridY <= 32) {
										outer:
												for (int r = current.gridY; r < Client.counterB; r++) {
													int vk = Client.ringB[r & 31];
													for (int q = 0; q < current.intsB.length; q++) {
														if (vk == current.intsB[q]) {
															actionEvent = new ComponentData();
															actionEvent.parentLink = current;
															actionEvent.elements = current.dataN;
															Client.actionQueue.addLast(actionEvent);
															break outer;
														}
													}
												}
									} else {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.elements = current.dataN;
										Client.actionQueue.addLast(actionEvent);
									}
									current.gridY = Client.counterB;
								}
								// Same ring scheme for the third counter, with gridPad as the seen
								// mark.
								if (current.dataO != null && Client.counterC > current.gridPad) {
									if (current.intsC != null && Client.counterC - current.gridPad <= 32) {
										outer:
												for (int r = current.gridPad; r < Client.counterC; r++) {
													int vk = Client.ringC[r & 31];
													for (int q = 0; q < current.intsC.length; q++) {
														if (vk == current.intsC[q]) {
															actionEvent = new ComponentData();
															actionEvent.parentLink = current;
															actionEvent.elements = current.dataO;
															Client.actionQueue.addLast(actionEvent);
															break outer;
														}
													}
												}
									} else {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.elements = current.dataO;
										Client.actionQueue.addLast(actionEvent);
									}
									current.gridPad = Client.counterC;
								}
								// Each of these counters fires its script once when it has moved
								// past gridSize, which is set to the current cycle just after.
								if (Client.counterD > current.gridSize && current.dataT != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataT;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterE > current.gridSize && current.dataX != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataX;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterF > current.gridSize && current.dataY != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataY;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterG > current.gridSize && current.dataZ != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataZ;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterH > current.gridSize && current.dataAe != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataAe;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterI > current.gridSize && current.dataAf != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataAf;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterJ > current.gridSize && current.fillStyle != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.fillStyle;
									Client.actionQueue.addLast(actionEvent);
								}
								if (Client.counterK > current.gridSize && current.dataR != null) {
									actionEvent = new ComponentData();
									actionEvent.parentLink = current;
									actionEvent.elements = current.dataR;
									Client.actionQueue.addLast(actionEvent);
								}
								current.gridSize = Client.cycle;
								// One event per pressed code this cycle, carrying the code and its
								// value.
								if (current.dataU != null) {
									for (int r = 0; r < Client.pressedCount; r++) {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.offsetX = Client.pressedCodes[r];
										actionEvent.offsetY = Client.pressedValues[r];
										actionEvent.elements = current.dataU;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								// dataV and dataW get one event per key the keyboard reports as
								// pressed or released.
								if (current.dataV != null) {
									int[] pressedKeys = Client.keyboard.getPressedKeys();
									for (int r = 0; r < pressedKeys.length; r++) {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.offsetX = pressedKeys[r];
										actionEvent.elements = current.dataV;
										Client.actionQueue.addLast(actionEvent);
									}
								}
								if (current.dataW != null) {
									int[] releasedKeys = Client.keyboard.getReleasedKeys();
									for (int r = 0; r < releasedKeys.length; r++) {
										actionEvent = new ComponentData();
										actionEvent.parentLink = current;
										actionEvent.offsetX = releasedKeys[r];
										actionEvent.elements = current.dataW;
										Client.actionQueue.addLast(actionEvent);
									}
								}
							}
						}

						// For shown widgets a drag or lock skips the rest, including the recursion
						// below.
						if (!current.hidden) {
							if (Client.draggedWidget != null || Client.locked) {
								continue;
							}
							int animId = current.animId;
							// A non-negative animId points at another widget by index in this same
							// array, and that widget becomes loadQueueB, the one exempt from the
							// clip skip above.
							if (animId >= 0 || current.colorD != 0) {
								boolean inside = KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2;
								if (inside) {
									if (animId >= 0) {
										SceneLoader.loadQueueB = scrollableContainer[animId];
									} else {
										SceneLoader.loadQueueB = current;
									}
								}
							}
							if (current.type == 8 && KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2) {
								SwapSongTask.widget = current;
							}
							// Widgets whose colorA exceeds heightRatio get a clip drawn at their
							// right edge with the live pointer.
							if (current.colorA > current.heightRatio) {
								ClipRenderer.renderClip(current, effectiveX + current.width, effectiveY, current.heightRatio, current.colorA, KeyHandlerState.mouseX, KeyHandlerState.mouseY);
							}
						}
						switch (current.type) {
							case 0:
								// Containers recurse twice with their own clip and their offset
								// minus padding: first over this array for widgets parented to
								// this id, then over their own children.
								renderWidgets(scrollableContainer, current.widgetId, localX1, cullY3, localX2, localY2, effectiveX - current.paddingX, effectiveY - current.paddingY);
								if (current.children != null) {
									renderWidgets(current.children, current.widgetId, localX1, cullY3, localX2, localY2, effectiveX - current.paddingX, effectiveY - current.paddingY);
								}
								// A parent entry with height 0 under the pointer clears dirty
								// events, drag, focus and menu options like the hidden case above,
								// then the entry's clip region is applied.
								SessionState text3 = (SessionState) Client.interfaceParents.get(current.widgetId);
								if (text3 != null) {
									if (text3.height == 0 && KeyHandlerState.mouseX >= localX1 && KeyHandlerState.mouseY >= cullY3 && KeyHandlerState.mouseX < localX2 && KeyHandlerState.mouseY < localY2 && !Client.locked) {
										for (ComponentData ev = (ComponentData) Client.actionQueue.first(); ev != null; ev = (ComponentData) Client.actionQueue.next()) {
											if (ev.dirty) {
												ev.unlink();
												ev.parentLink.hovered = false;
											}
										}
										if (ByteValueSlot.counter == 0) {
											Client.draggedWidget = null;
											Client.focusedWidget = null;
										}
										if (!Client.locked) {
											ResultComparator.resetMenuOptions();
										}
									}
									TextBuffer.clipRegion(text3.width, localX1, cullY3, localX2, localY2, effectiveX, effectiveY);
								}
						}
					}
				}
			}
		}
	}
}
