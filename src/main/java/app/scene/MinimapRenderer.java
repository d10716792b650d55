/*
 * Draws the minimap into a widget's area: the rotated map image clipped to the widget's sprite
 * mask, then markers for map icons, ground items, NPCs, other players, a blinking hint arrow, the
 * walk destination and the local player. All positions come from shared client state and are drawn
 * relative to the local player. Actor coordinates are divided by 32 to reach minimap pixels, where
 * a tile spans 4 pixels.
 */
package app.scene;

@Obfuscation.MemberAlias("bw")
public final class MinimapRenderer {

	@Obfuscation.MemberAlias("jj")
	@Obfuscation.Descriptor(descriptor = "Lkf;")
	public static Scene minimapSprite;

	@Obfuscation.HashAnnotation(intValue = -923257993)
	@Obfuscation.MemberAlias("kk")
	public static int flags;

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lpm;")
	public static EntryList2 sharedBuffer = new EntryList2();

	/**
	 * Does nothing, and leaves rootWidgetDrawn[index] unset, if the widget yields no mask.
	 * CombatLevels.localPlayer must be non-null whenever the map itself is drawn.
	 */
	@Obfuscation.MemberAlias("no")
	@Obfuscation.Descriptor(descriptor = "(Lnn;IIII)V")
	public static final void drawMinimap(Widget2 widget, int x, int y, int index) {
		SpriteMask mask = widget.buildSpriteMask(Interfaces.loader, false);
		if (mask != null) {
			RasterBuffers.setClip(x, y, x + mask.width, y + mask.height);
			int state = ClientState2.minimapState;
			// In states 2 and 5 the map is replaced by a fill of the mask shape.
			if (state != 2 && state != 5) {
				// Keeps the yaw within 0 to 2047.
				int angle = ClientState2.cameraYaw & 2047;
				int centerX = CombatLevels.localPlayer.x / 32 + 48;
				int centerY = 464 - CombatLevels.localPlayer.y / 32;
				MapRenderer.instance.drawRotatedMasked(x, y, mask.width, mask.height, centerX, centerY, angle, mask.rowWidths, mask.rowStarts);

				int i;
				int j;
				for (i = 0; i < ClientState2.mapIconCount; ++i) {
					// Tile coordinates times 4 plus 2 give the tile's centre in minimap pixels.
					// For example, tile 10 maps to 42, and a player at x 1344 (1344 / 32 = 42)
					// puts it at offset 0.
					int iconX = ClientState2.mapIconX[i] * 4 + 2 - CombatLevels.localPlayer.x / 32;
					int iconY = ClientState2.mapIconY[i] * 4 + 2 - CombatLevels.localPlayer.y / 32;
					TileDrawer.drawOnMinimap(x, y, iconX, iconY, ClientState2.mapIcons[i], mask);
				}

				// Scans the 104 by 104 ground item grid selected by ClientState.timer. Each
				// non-null cell gets dot 0.
				for (i = 0; i < 104; ++i) {
					for (j = 0; j < 104; ++j) {
						if (ClientState2.groundItems[ClientState.timer][i][j] != null) {
							TileDrawer.drawOnMinimap(x, y, i * 4 + 2 - CombatLevels.localPlayer.x / 32, j * 4 + 2 - CombatLevels.localPlayer.y / 32, Overlays.mapDots[0], mask);
						}
					}
				}

				for (i = 0; i < ClientState2.npcCount; ++i) {
					ActorState npc = ClientState2.npcs[ClientState2.npcIndices[i]];
					if (npc != null && npc.hasModel()) {
						NpcDefinition definition = npc.model;
						// A definition with transforms is replaced by its transformed form. If
						// that form is null, the NPC is not drawn.
						if (definition != null && definition.transforms != null) {
							definition = definition.transform();
						}

						if (definition != null && definition.showOnMinimap && definition.visible) {
							int dotX = npc.x / 32 - CombatLevels.localPlayer.x / 32;
							int dotY = npc.y / 32 - CombatLevels.localPlayer.y / 32;
							TileDrawer.drawOnMinimap(x, y, dotX, dotY, Overlays.mapDots[1], mask);
						}
					}
				}

				int playerCount = PlayerTable.activeCount;
				int[] playerIndices = PlayerTable.queue;

				int k;
				for (k = 0; k < playerCount; ++k) {
					Navigator player = ClientState2.players[playerIndices[k]];
					// Players with showName set, players without a model, and the local player
					// itself get no dot.
					if (player != null && player.hasModel() && !player.showName && player != CombatLevels.localPlayer) {
						int dotX = player.x / 32 - CombatLevels.localPlayer.x / 32;
						int dotY = player.y / 32 - CombatLevels.localPlayer.y / 32;
						Sprite dot;
						// The first matching test picks the dot. Dot 3 outranks a shared nonzero
						// attackDelay (dot 4), which outranks dots 5 and 6; dot 2 is the default.
						if (player.resolveC1State()) {
							dot = Overlays.mapDots[3];
						} else if (CombatLevels.localPlayer.attackDelay != 0 && player.attackDelay != 0 && player.attackDelay == CombatLevels.localPlayer.attackDelay) {
							dot = Overlays.mapDots[4];
						} else if (player.resolveD1State()) {
							dot = Overlays.mapDots[5];
						} else if (player.resolveE1State()) {
							dot = Overlays.mapDots[6];
						} else {
							dot = Overlays.mapDots[2];
						}

						TileDrawer.drawOnMinimap(x, y, dotX, dotY, dot, mask);
					}
				}

				// The arrow shows for 10 cycles out of every 20, so it blinks. Type 1 targets an
				// NPC, type 2 a tile and type 10 a player. Out-of-range indices or empty slots
				// draw nothing.
				if (ClientState2.hintArrowType != 0 && ClientState2.cycle % 20 < 10) {
					if (ClientState2.hintArrowType == 1 && ClientState2.hintArrowNpcIndex >= 0 && ClientState2.hintArrowNpcIndex < ClientState2.npcs.length) {
						Actor target = ClientState2.npcs[ClientState2.hintArrowNpcIndex];
						if (target != null) {
							int arrowX = target.x / 32 - CombatLevels.localPlayer.x / 32;
							int arrowY = target.y / 32 - CombatLevels.localPlayer.y / 32;
							SpriteLinker.drawRotated(x, y, arrowX, arrowY, ArrayUtil.mapMarkers[1], mask);
						}
					}

					if (ClientState2.hintArrowType == 2) {
						int arrowX = FixedMath.offset(ClientConstants.baseX, 4, ClientState2.hintArrowX * 4, 2) - CombatLevels.localPlayer.x / 32;
						int arrowY = FixedMath.offset(ColorSettings.revision, 4, ClientState2.hintArrowY * 4, 2) - CombatLevels.localPlayer.y / 32;
						SpriteLinker.drawRotated(x, y, arrowX, arrowY, ArrayUtil.mapMarkers[1], mask);
					}

					if (ClientState2.hintArrowType == 10 && ClientState2.hintArrowPlayerIndex >= 0 && ClientState2.hintArrowPlayerIndex < ClientState2.players.length) {
						Actor target = ClientState2.players[ClientState2.hintArrowPlayerIndex];
						if (target != null) {
							int arrowX = target.x / 32 - CombatLevels.localPlayer.x / 32;
							int arrowY = target.y / 32 - CombatLevels.localPlayer.y / 32;
							SpriteLinker.drawRotated(x, y, arrowX, arrowY, ArrayUtil.mapMarkers[1], mask);
						}
					}
				}

				// A destinationX of 0 means no destination flag is drawn.
				if (ClientState2.destinationX != 0) {
					int destX = ClientState2.destinationX * 4 + 2 - CombatLevels.localPlayer.x / 32;
					int destY = ClientState2.destinationY * 4 + 2 - CombatLevels.localPlayer.y / 32;
					TileDrawer.drawOnMinimap(x, y, destX, destY, ArrayUtil.mapMarkers[0], mask);
				}

				if (!CombatLevels.localPlayer.showName) {
					// The 3 by 3 square starts one pixel up and left of the mask centre, so it is
					// centred on it.
					RasterBuffers.fillRect(x + mask.width / 2 - 1, y + mask.height / 2 - 1, 3, 3, 16777215);
				}
			} else {
				RasterBuffers.fillMask(x, y, mask.rowWidths, mask.rowStarts);
			}

			ClientState2.rootWidgetDrawn[index] = true;
		}
	}

}
