package app.scene;

/**
 * Groups the actor overlay drawing routine with a shared cache; both members are static.
 */
@Obfuscation.MemberAlias("gt")
public final class EntityOverlayRenderer extends LinkNode {

    /**
     * Shared static cache, created once when the class loads, with 64 passed to its constructor.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache cache = new RecentCache(64);

    /**
     * Draws everything stacked over one actor in a fixed order: it queues chat text, then draws
     * health bars, then icons for players or sprites for NPCs, then up to four timed overhead text
     * slots. extraY carries the running pixel height of the stack, so each piece is placed above
     * the one before it. Indexes below PlayerTable.activeCount are players; the rest are NPCs,
     * offset by that count. Each ValueType.projectToScreen call overwrites
     * ClientState2.projectedX/Y, and a projectedX of -1 or less is treated as off screen.
     */
    @Obfuscation.MemberAlias("jy")
    @Obfuscation.Descriptor(descriptor = "(Ldf;IIIIIS)V")
    public static final void drawEntityOverlay(Actor actor, int index, int screenX, int screenY, int viewWidth, int viewHeight) {
        // Actors with no model get nothing drawn, not even their text or bars.
        if (actor != null && actor.hasModel()) {
            NpcDefinition def = null;
            // Only ActorState actors have a definition that can transform. If transform() yields
            // null, the method returns before queuing or drawing anything for this actor.
            if (actor instanceof ActorState) {
                def = ((ActorState) actor).model;
                if (def.transforms != null) {
                    def = def.transform();
                }

                if (def == null) {
                    return;
                }
            }

            // Players occupy slots 0..count-1. An NPC's slot is index - count, which is how
            // npcIndices is read further down.
            int count = PlayerTable.activeCount;
            int[] ids = PlayerTable.queue;
            // renderName really means "this actor is a player". Every later player-only branch and
            // every cast to Navigator depends on it.
            boolean renderName = index < count;
            int extraY = -2;

            // For NPCs, any non-null text qualifies. A player's text needs blocked to be false,
            // and then either gameState 4, or skipOverlay false with gameState 0 or 3, or
            // gameState 1 with resolveC1State() true. The Navigator cast is reached only for
            // players, so NPCs never hit it.
            if (actor.text != null && (!renderName || !actor.blocked && (ClientState2.gameState == 4 || !actor.skipOverlay && (ClientState2.gameState == 0 || ClientState2.gameState == 3 || ClientState2.gameState == 1 && ((Navigator) actor).resolveC1State())))) {
                int baseHeight = actor.modelHeight;
                // Text is anchored at the top of the model, using modelHeight as the height.
                ValueType.projectToScreen(actor.x, actor.y, baseHeight);
                if (ClientState2.projectedX > -1) {
                    // Labels are only queued into parallel arrays here, not drawn. Once
                    // activeLabelCount reaches overlayCapacity, further text is dropped for this
                    // frame and extraY stays at -2.
                    if (ClientState2.activeLabelCount < ClientState2.overlayCapacity) {
                        // Only the half-width is stored, so whoever later draws the name can
                        // centre it on labelBaseX without measuring it again.
                        ClientState2.labelWidth[ClientState2.activeLabelCount] = OverlayFonts.nameFont.textWidth(actor.text) / 2;
                        ClientState2.labelHeight[ClientState2.activeLabelCount] = OverlayFonts.nameFont.ascent;
                        ClientState2.labelBaseX[ClientState2.activeLabelCount] = ClientState2.projectedX;
                        // The label sits 2 px below the projected point.
                        ClientState2.labelBaseY[ClientState2.activeLabelCount] = ClientState2.projectedY + 2;
                        ClientState2.labelStyle[ClientState2.activeLabelCount] = actor.chatColor;
                        ClientState2.labelType[ClientState2.activeLabelCount] = actor.chatEffect;
                        ClientState2.labelValue[ClientState2.activeLabelCount] = actor.chatTimer;
                        ClientState2.labelCache[ClientState2.activeLabelCount] = actor.chatCodes;
                        ClientState2.labelText[ClientState2.activeLabelCount] = actor.text;
                        // The slot counter advances only after all nine arrays for this slot are
                        // filled, so every array stays aligned by index.
                        ClientState2.activeLabelCount++;
                        // Assigned rather than added, because nothing has been stacked before the
                        // text.
                        extraY = 10;
                    }
                }
            }

            // Each element of healthBars is a group holding a time-ordered queue of bar entries.
            if (!actor.healthBars.isEmpty()) {
                // Bars are projected 15 units above the model top. projectedX/Y then hold this
                // point for the whole loop.
                int barHeight = actor.modelHeight + 15;
                ValueType.projectToScreen(actor.x, actor.y, barHeight);

                // The list's first()/next() cursor is used while group.unlink() runs inside the
                // loop. Removing the current group must keep next() valid, or later groups would
                // be skipped.
                for (HealthBar group = (HealthBar) actor.healthBars.first(); group != null; group = (HealthBar) actor.healthBars.next()) {
                    int now = ClientState2.cycle;
                    Region tick = (Region) group.entries.first();
                    // If the first entry has not started yet (its left is after the current
                    // cycle), nothing is drawn for this group this frame.
                    if (tick != null && tick.left <= now) {
                        // Keeps only the newest entry that has started and unlinks every earlier
                        // one. For example, with entries starting at cycles 100, 105 and 120 and
                        // now at 110, entry 100 is removed, 105 is shown, and 120 stays queued.
                        for (Region entry = (Region) group.entries.next(); entry != null && entry.left <= now; entry = (Region) group.entries.next()) {
                            tick.unlink();
                            tick = entry;
                        }

                        // An entry lives for bottom cycles of animation plus maxTicks more. With
                        // left 105, bottom 10 and maxTicks 30, it is removed at cycle 145.
                        if (group.owner.maxTicks + tick.left + tick.bottom <= now) {
                            tick.unlink();
                            tick = null;
                        }
                    } else {
                        tick = null;
                    }

                    // The group itself is dropped only once its queue is empty. A group that still
                    // has a future entry stays for later frames.
                    if (tick == null) {
                        if (group.entries.isEmpty()) {
                            group.unlink();
                        }
                    } else {
                        ComponentTable def2 = group.owner;
                        Sprite background = null;
                        // Both sprites are optional, and a negative id means none. They are
                        // fetched lazily through ComponentTable.spriteCache keyed by id. A failed
                        // load is not cached, so it is retried on the next frame.
                        if (def2.primarySpriteId >= 0) {
                            background = (Sprite) ComponentTable.spriteCache.get(def2.primarySpriteId);
                            if (background == null) {
                                background = FontLoader.loadFont(ScriptOpcodes.state, def2.primarySpriteId);
                                if (background != null) {
                                    ComponentTable.spriteCache.put(background, def2.primarySpriteId);
                                }
                            }
                        }

                        Sprite bar = null;
                        if (def2.secondarySpriteId >= 0) {
                            bar = (Sprite) ComponentTable.spriteCache.get(def2.secondarySpriteId);
                            if (bar == null) {
                                bar = FontLoader.loadFont(ScriptOpcodes.state, def2.secondarySpriteId);
                                if (bar != null) {
                                    ComponentTable.spriteCache.put(bar, def2.secondarySpriteId);
                                }
                            }
                        }

                        int fillWidth;
                        int offsetX;
                        // The sprite-based bar needs both the background and the fill sprite. With
                        // either one missing, it falls back to a plain rectangle barLength pixels
                        // wide.
                        if (background != null && bar != null) {
                            offsetX = def2.barPadding;
                            // Padding that would use up the whole fill sprite is ignored. With a
                            // bar width of 30 and padding 15, 2*15 >= 30, so offsetX becomes 0 and
                            // fillWidth is 30.
                            if (2 * offsetX >= bar.width) {
                                offsetX = 0;
                            }

                            // The inner width that the fill can actually grow across, after
                            // padding on both sides.
                            fillWidth = bar.width - 2 * offsetX;
                        } else {
                            fillWidth = def2.barLength;
                            offsetX = 0;
                        }

                        int elapsed = ClientState2.cycle - tick.left;
                        // Scales the entry's target value from barLength units to pixels. With
                        // right 15, barLength 30 and fillWidth 50, gap is 25.
                        int gap = tick.right * fillWidth / def2.barLength;
                        int width;
                        int alpha;
                        // During the first bottom cycles, the width slides linearly from the old
                        // value (top) to the new one (right). With scrolledWidth 10, gap 25,
                        // bottom 10 and elapsed 4: (25-10)*4/10 + 10 = 16 px, drawn fully opaque.
                        if (tick.bottom > elapsed) {
                            width = (elapsed / 1) * 1;
                            int scrolledWidth = tick.top * fillWidth / def2.barLength;
                            width = (gap - scrolledWidth) * width / tick.bottom + scrolledWidth;
                            alpha = 255;
                        } else {
                            int startAlpha = def2.maxTicks + tick.bottom - elapsed;
                            if (def2.minTicks >= 0) {
                                alpha = (startAlpha << 8) / (def2.maxTicks - def2.minTicks);
                                width = gap;
                            } else {
                                alpha = 255;
                                width = gap;
                            }
                        }

                        // A bar whose value is above zero never shrinks to nothing; at least 1 px
                        // of fill stays visible.
                        if (tick.right > 0 && width < 1) {
                            width = 1;
                        }

                        // The clip width is widened so the padding on the fill sprite shows too. A
                        // full bar gets both sides: fillWidth 40 with offsetX 3 becomes 46. A
                        // partial bar gets only the left side, so width 20 becomes 23.
                        if (background != null && bar != null) {
                            if (width == fillWidth) {
                                width += offsetX * 2;
                            } else {
                                width += offsetX;
                            }

                            // The stack grows before y is computed, so the bar's top edge lies
                            // above everything drawn so far.
                            extraY += background.height;
                            // Centres the inner fill area on the projected point. The sprites are
                            // then drawn offsetX further left, so the padding lies outside that
                            // centred span.
                            int x = ClientState2.projectedX + screenX - (fillWidth >> 1);
                            int y = ClientState2.projectedY + screenY - extraY;
                            int ptr = x - offsetX;
                            // Alpha values outside 0..254 are drawn opaque. This includes fade
                            // values of 255 or more early in the fade.
                            if (alpha >= 0 && alpha < 255) {
                                background.drawAlpha(ptr, y, alpha);
                                // The background is drawn whole. The clip is then cut down to
                                // width, so only the filled part of the bar sprite shows on top of
                                // it.
                                RasterBuffers.intersectClip(ptr, y, width + ptr, background.height + y);
                                bar.drawAlpha(ptr, y, alpha);
                            } else {
                                background.draw(ptr, y);
                                RasterBuffers.intersectClip(ptr, y, width + ptr, background.height + y);
                                bar.draw(ptr, y);
                            }

                            // Puts the clip back to the viewport. Otherwise every later draw in
                            // this method and afterwards would stay limited to the last bar's
                            // rectangle.
                            RasterBuffers.setClip(screenX, screenY, screenX + viewWidth, screenY + viewHeight);
                        } else {
                            // The fallback bar is 5 px tall.
                            extraY += 5;
                            if (ClientState2.projectedX > -1) {
                                int x = ClientState2.projectedX + screenX - (fillWidth >> 1);
                                int y = ClientState2.projectedY + screenY - extraY;
                                // The first rectangle covers the filled part in colour 65280. The
                                // second covers the rest of fillWidth in colour 16711680, so the
                                // two together always span fillWidth.
                                RasterBuffers.fillRect(x, y, width, 5, 65280);
                                RasterBuffers.fillRect(x + width, y, fillWidth - width, 5, 16711680);
                            }
                        }

                        // A 2 px gap separates stacked bars.
                        extraY += 2;
                    }
                }
            }

            // If no text was queued and no bar was drawn, the stack starts 5 px above the anchor
            // instead of -2.
            if (extraY == -2) {
                extraY += 7;
            }

            // Players only, and only when their lastTick equals the current cycle.
            if (renderName && actor.lastTick == ClientState2.cycle) {
                Navigator local = (Navigator) actor;
                boolean renderOverlay = false;
                // Bit 8 covers the local player. For everyone else, bit 4 alone suffices, bit 1
                // needs resolveC1State(), and bit 2 needs resolveD1State(). With overlayFlags at
                // 0, nothing is shown.
                if (ClientState2.overlayFlags != 0) {
                    if (local == CombatLevels.localPlayer) {
                        if ((ClientState2.overlayFlags & 8) != 0) {
                            renderOverlay = true;
                        }
                    } else {
                        renderOverlay = (ClientState2.overlayFlags & 4) != 0 || (ClientState2.overlayFlags & 1) != 0 && local.resolveC1State();
                        if (!renderOverlay) {
                            renderOverlay = (ClientState2.overlayFlags & 2) != 0 && local.resolveD1State();
                        }
                    }
                }

                if (renderOverlay && renderName) {
                    int labelHeight = actor.modelHeight + 15;
                    ValueType.projectToScreen(actor.x, actor.y, labelHeight);
                    // Draws location.text centred on the projected point in colour 16777215. It
                    // gets 4 px of space before and 18 px after, so later icons clear it.
                    Font font = (Font) ClientState2.fontMap.get(FontIndex.fontKey);
                    extraY += 4;
                    font.drawText(local.location.text, screenX + ClientState2.projectedX, ClientState2.projectedY + screenY - extraY, 16777215, 0);
                    extraY += 18;
                }
            }

            if (renderName) {
                Navigator localPlayer = (Navigator) actor;
                // When showName is set, the method returns here. That skips the icons, the marker
                // and all four timed overlay slots below for this player.
                if (localPlayer.showName) {
                    return;
                }

                // Each field that is not -1 indexes its own sprite array. Each icon drawn raises
                // the stack by 25 px and is placed 12 px left of centre.
                if (localPlayer.idleAnimation != -1 || localPlayer.walkAnimation != -1) {
                    int iconHeight = actor.modelHeight + 15;
                    ValueType.projectToScreen(actor.x, actor.y, iconHeight);
                    int projX = ClientState2.projectedX;
                    if (projX > -1) {
                        if (localPlayer.idleAnimation != -1) {
                            extraY += 25;
                            HitMarkerSprites.frames[localPlayer.idleAnimation].draw(projX + screenX - 12, ClientState2.projectedY + screenY - extraY);
                        }

                        if (localPlayer.walkAnimation != -1) {
                            extraY += 25;
                            Tile.sceneTiles[localPlayer.walkAnimation].draw(ClientState2.projectedX + screenX - 12, ClientState2.projectedY + screenY - extraY);
                        }
                    }
                }

                // Marker for the selected player when hintArrowType is 10. ids[index] is only
                // read after index >= 0 has been checked.
                if (index >= 0 && ClientState2.hintArrowType == 10 && ids[index] == ClientState2.hintArrowPlayerIndex) {
                    int markerHeight = actor.modelHeight + 15;
                    ValueType.projectToScreen(actor.x, actor.y, markerHeight);
                    int projX = ClientState2.projectedX;
                    if (projX > -1) {
                        Sprite[] sprites = Fonts.sprites;
                        // The marker sits directly above the current stack, using its own height
                        // instead of a fixed step.
                        int markerY = extraY + sprites[1].height;
                        sprites[1].draw(projX + screenX - 12, ClientState2.projectedY + screenY - markerY);
                    }
                }
            } else {
                // NPC branch. Only ActorState actors can reach it, because earlier code assumed
                // players are Navigator.
                ActorState actorState = (ActorState) actor;
                IndexTable recolorData = actorState.pathBuffer;
                // If pathBuffer is present, both arrays come from it; otherwise both come from the
                // model, so they never mix sources. They are parallel: entry i pairs a sprite
                // archive id with a frame index, and a negative value in either skips the pair.
                int[] recolorSpriteIds = recolorData != null ? recolorData.indices : actorState.model.indices;
                short[] recolorIndices = recolorData != null ? recolorData.flags : actorState.model.flags;
                if (recolorIndices != null && recolorSpriteIds != null) {
                    for (int i = 0; i < recolorIndices.length; ++i) {
                        if (recolorIndices[i] >= 0 && recolorSpriteIds[i] >= 0) {
                            // The key is the id shifted left 8 bits, ORed with the frame index. Id
                            // 5 with frame 3 gives 5*256+3 = 1283.
                            long spriteKey = ((long) recolorSpriteIds[i] << 8) | recolorIndices[i];
                            Sprite overlaySprite = (Sprite) ClientState2.spriteCache.get(spriteKey);
                            if (overlaySprite == null) {
                                Sprite[] spriteArray = SpriteLoader.loadSprites(PriorityComparator.sortHelper, recolorSpriteIds[i], 0);
                                // A frame is cached only if the load succeeded and the index is
                                // within the loaded array. Otherwise nothing is cached and the
                                // load is tried again next frame.
                                if (spriteArray != null && recolorIndices[i] < spriteArray.length) {
                                    overlaySprite = spriteArray[recolorIndices[i]];
                                    ClientState2.spriteCache.put(spriteKey, overlaySprite);
                                }
                            }

                            if (overlaySprite != null) {
                                int spriteHeight = actor.modelHeight + 15;
                                ValueType.projectToScreen(actor.x, actor.y, spriteHeight);
                                int projX = ClientState2.projectedX;
                                if (projX > -1) {
                                    int drawX = projX + screenX - (overlaySprite.width >> 1);
                                    // Each NPC sprite is centred horizontally, with its bottom
                                    // edge 4 px above the anchor. extraY is not used, so several
                                    // sprites share the same spot.
                                    overlaySprite.draw(drawX, screenY - overlaySprite.height + ClientState2.projectedY - 4);
                                }
                            }
                        }
                    }
                }

                // The hint icon blinks: it shows while cycle % 20 is 0..9 and hides for the next
                // 10 cycles. It sits a fixed 28 px above the anchor, regardless of the stack.
                if (ClientState2.hintArrowType == 1 && ClientState2.npcIndices[index - count] == ClientState2.hintArrowNpcIndex && ClientState2.cycle % 20 < 10) {
                    int iconHeight = actor.modelHeight + 15;
                    ValueType.projectToScreen(actor.x, actor.y, iconHeight);
                    int projX = ClientState2.projectedX;
                    if (projX > -1) {
                        Fonts.sprites[0].draw(projX + screenX - 12, ClientState2.projectedY + screenY - 28);
                    }
                }
            }

            // Each actor has four timed overlay slots. An expiry of -1 in a slot marks it as
            // empty.
            for (int overlay = 0; overlay < 4; ++overlay) {
                int expiry = actor.overlayExpiry[overlay];
                NpcOverheadInfo info;
                int removeTick;
                if (actor.overlayVarbits[overlay] >= 0) {
                    if (expiry <= ClientState2.cycle) {
                        continue;
                    }

                    info = VarBitDefinition.loadDefinition(actor.overlayVarbits[overlay]);
                    removeTick = info.duration;
                    if (info.transform != null) {
                        info = info.resolveTransform();
                        if (info == null) {
                            // A transform that resolves to nothing disables the slot permanently
                            // by writing -1.
                            actor.overlayExpiry[overlay] = -1;
                            continue;
                        }
                    }
                } else {
                    if (expiry < 0) {
                        continue;
                    }

                    info = null;
                    removeTick = 0;
                }

                NpcOverheadInfo info1;
                // The second definition is optional. Its transform may resolve to null, which
                // simply leaves out the second half of the line.
                if (actor.overlayVarps[overlay] >= 0) {
                    info1 = VarBitDefinition.loadDefinition(actor.overlayVarps[overlay]);
                    if (info1.transform != null) {
                        info1 = info1.resolveTransform();
                    }
                } else {
                    info1 = null;
                }

                // The slot shows during its last duration cycles. With expiry 200 and duration 50,
                // it is drawn for cycles 150 through 199.
                if (expiry - removeTick <= ClientState2.cycle) {
                    if (info == null) {
                        actor.overlayExpiry[overlay] = -1;
                    } else {
                        // Timed overlays are anchored at half the model height, lower than bars
                        // and icons.
                        int overheadHeight = actor.modelHeight / 2;
                        ValueType.projectToScreen(actor.x, actor.y, overheadHeight);
                        if (ClientState2.projectedX > -1) {
                            // Spreads the slots apart: slot 0 stays centred, slot 1 moves up 20
                            // px, and slots 2 and 3 move 15 px left or right and 10 px up. The
                            // shared projected values are changed, but the next slot projects
                            // again.
                            if (overlay == 1) {
                                ClientState2.projectedY -= 20;
                            }

                            if (overlay == 2) {
                                ClientState2.projectedX -= 15;
                                ClientState2.projectedY -= 10;
                            }

                            if (overlay == 3) {
                                ClientState2.projectedX += 15;
                                ClientState2.projectedY -= 10;
                            }

                            // Each definition supplies up to four decoration sprites. A missing
                            // sprite contributes width 0 and offset 0, which keeps the layout sums
                            // valid.
                            Sprite besides = info.getLeftSprite();
                            int besidesWidth = 0;
                            int besidesOffset = 0;
                            if (besides != null) {
                                besidesWidth = besides.width;
                                besidesOffset = besides.offsetX;
                            }

                            Sprite pushdown = info.getTopSprite();
                            int pushdownWidth = 0;
                            int pushdownOffset = 0;
                            if (pushdown != null) {
                                pushdownWidth = pushdown.width;
                                pushdownOffset = pushdown.offsetX;
                            }

                            Sprite besides2 = info.getRightSprite();
                            int besides2Width = 0;
                            int besides2Offset = 0;
                            if (besides2 != null) {
                                besides2Width = besides2.width;
                                besides2Offset = besides2.offsetX;
                            }

                            Sprite pushdown2 = info.getBottomSprite();
                            int pushdown2Width = 0;
                            int pushdown2Offset = 0;
                            if (pushdown2 != null) {
                                pushdown2Width = pushdown2.width;
                                pushdown2Offset = pushdown2.offsetX;
                            }

                            Sprite otherBesides = null;
                            Sprite otherPushdown = null;
                            Sprite otherBesides2 = null;
                            Sprite otherPushdown2 = null;
                            int otherBesidesWidth = 0;
                            int otherBesidesOffset = 0;
                            int otherPushdownWidth = 0;
                            int otherPushdownOffset = 0;
                            int otherBesides2Width = 0;
                            int otherBesides2Offset = 0;
                            int otherPushdown2Width = 0;
                            int otherPushdown2Offset = 0;
                            if (info1 != null) {
                                otherBesides = info1.getLeftSprite();
                                if (otherBesides != null) {
                                    otherBesidesWidth = otherBesides.width;
                                    otherBesidesOffset = otherBesides.offsetX;
                                }

                                otherPushdown = info1.getTopSprite();
                                if (otherPushdown != null) {
                                    otherPushdownWidth = otherPushdown.width;
                                    otherPushdownOffset = otherPushdown.offsetX;
                                }

                                otherBesides2 = info1.getRightSprite();
                                if (otherBesides2 != null) {
                                    otherBesides2Width = otherBesides2.width;
                                    otherBesides2Offset = otherBesides2.offsetX;
                                }

                                otherPushdown2 = info1.getBottomSprite();
                                if (otherPushdown2 != null) {
                                    otherPushdown2Width = otherPushdown2.width;
                                    otherPushdown2Offset = otherPushdown2.offsetX;
                                }
                            }

                            // A definition without its own font uses Block.sharedLoader, so text
                            // width can always be measured.
                            Font font1 = info.getFont();
                            if (font1 == null) {
                                font1 = Block.sharedLoader;
                            }

                            Font font2 = info1 == null ? null : info1.getFont();
                            if (font2 == null) {
                                font2 = Block.sharedLoader;
                            }

                            String text1 = info.formatText(actor.overlayTexts[overlay]);
                            int width1 = font1.textWidth(text1);
                            String text2;
                            int width2;
                            if (info1 != null) {
                                text2 = info1.formatText(actor.overlayTexts2[overlay]);
                                width2 = font2.textWidth(text2);
                            } else {
                                text2 = null;
                                width2 = 0;
                            }

                            // number of times the middle sprite repeats under each text
                            int repeat1;
                            int repeat2;
                            // For the first text, a middle sprite with no right or bottom sprite
                            // is drawn once. Otherwise enough tiles are drawn to cover the text,
                            // width1/pushdownWidth + 1: text 45 px wide over 10 px tiles gives 5
                            // tiles, or 50 px. Without a middle sprite, there are no tiles.
                            if (pushdownWidth > 0) {
                                if (besides2 == null && pushdown2 == null) {
                                    repeat1 = 1;
                                    repeat2 = 1;
                                } else {
                                    repeat2 = 1;
                                    repeat1 = width1 / pushdownWidth + 1;
                                }
                            } else {
                                repeat2 = 1;
                                repeat1 = 0;
                            }

                            // The second text follows the same rule, except that repeat2 stays 1
                            // when it has no right or bottom sprite. It becomes 0 when there is no
                            // second definition or it has no middle sprite.
                            if (info1 != null && otherPushdownWidth > 0) {
                                if (otherBesides2 != null || otherPushdown2 != null) {
                                    repeat2 = width2 / otherPushdownWidth + 1;
                                }
                            } else {
                                repeat2 = 0;
                            }

                            // Left to right, the layout is: left sprite at 0, a 2 px gap, the
                            // right-named sprite, the middle tiles with the text centred over
                            // them, then the bottom-named sprite.
                            int besides2X;
                            if (besidesWidth > 0) {
                                besides2X = besidesWidth;
                            } else {
                                besides2X = 0;
                            }

                            besides2X += 2;
                            int pushdownX;
                            if (besides2Width > 0) {
                                pushdownX = besides2Width + besides2X;
                            } else {
                                pushdownX = besides2X;
                            }

                            int pushdown2X;
                            int text1X;
                            if (pushdownWidth > 0) {
                                int span = pushdownWidth * repeat1;
                                pushdown2X = pushdownX + span;
                                // Centres the text over its tiles. A 50 px span with 45 px of text
                                // places the text 2 px after the first tile.
                                text1X = (span - width1) / 2 + pushdownX;
                            } else {
                                // With no tiles, the text takes up its own width and starts right
                                // after the preceding sprites.
                                pushdown2X = pushdownX + width1;
                                text1X = pushdownX;
                            }

                            int lineWidth;
                            if (pushdown2Width > 0) {
                                lineWidth = pushdown2X + pushdown2Width;
                            } else {
                                lineWidth = pushdown2X;
                            }

                            int text2X;
                            int otherPushdown2X;
                            int otherBesidesX;
                            int otherPushdownX;
                            int otherBesides2X;
                            if (info1 != null) {
                                // The second group starts 2 px after the first and repeats the
                                // same layout. lineWidth ends as the total width of both groups.
                                lineWidth += 2;
                                if (otherBesidesWidth > 0) {
                                    otherBesides2X = lineWidth + otherBesidesWidth;
                                } else {
                                    otherBesides2X = lineWidth;
                                }

                                otherBesides2X += 2;
                                if (otherBesides2Width > 0) {
                                    otherPushdownX = otherBesides2X + otherBesides2Width;
                                } else {
                                    otherPushdownX = otherBesides2X;
                                }

                                if (otherPushdownWidth > 0) {
                                    int span = otherPushdownWidth * repeat2;
                                    text2X = (span - width2) / 2 + otherPushdownX;
                                    otherPushdown2X = otherPushdownX + span;
                                } else {
                                    otherPushdown2X = otherPushdownX + width2;
                                    text2X = otherPushdownX;
                                }

                                // lineWidth at this point still marks where the second group
                                // begins, so it is captured before lineWidth is moved to the end.
                                otherBesidesX = lineWidth;
                                if (otherPushdown2Width > 0) {
                                    lineWidth = otherPushdown2X + otherPushdown2Width;
                                } else {
                                    lineWidth = otherPushdown2X;
                                }
                            } else {
                                otherBesidesX = 0;
                                otherBesides2X = 0;
                                otherPushdownX = 0;
                                text2X = 0;
                                otherPushdown2X = 0;
                            }

                            // remaining counts down to 0 at expiry. The X offset moves from 0
                            // toward startX, and the Y offset from 0 toward -startY. With startX
                            // and startY 20, duration 50 and remaining 25, they are 10 and -10.
                            int remaining = actor.overlayExpiry[overlay] - ClientState2.cycle;
                            int startOffset = info.startX - remaining * info.startX / info.duration;
                            int endOffset = remaining * info.startY / info.duration + -info.startY;
                            // Centres the whole line, both groups together, on the projected
                            // point.
                            int renderX = ClientState2.projectedX + screenX - (lineWidth >> 1) + startOffset;
                            int renderY = androidx.appcompat.widget.d_2.a(ClientState2.projectedY, screenY, -12, endOffset);
                            // Text baselines sit 15 px below the line's top, plus each
                            // definition's own baseOffset.
                            int fontHeight = info.baseOffset + renderY + 15;
                            int secondFontHeight;
                            if (info1 != null) {
                                secondFontHeight = info1.baseOffset + renderY + 15;
                            } else {
                                secondFontHeight = 0;
                            }

                            int transparency;
                            // When fadeStart >= 0, alpha is remaining*256/(duration - fadeStart).
                            // With duration 50, fadeStart 30 and remaining 10, that gives 128.
                            // Values of 255 or more are drawn opaque.
                            if (info.fadeStart >= 0) {
                                transparency = (remaining << 8) / (info.duration - info.fadeStart);
                            } else {
                                transparency = 255;
                            }

                            // The translucent path sets the static Font.alpha right before each
                            // text draw. It is shared state that the font reads.
                            if (transparency >= 0 && transparency < 255) {
                                if (besides != null) {
                                    besides.drawAlpha(renderX + 0 - besidesOffset, renderY, transparency);
                                }

                                if (besides2 != null) {
                                    besides2.drawAlpha(besides2X + renderX - besides2Offset, renderY, transparency);
                                }

                                if (pushdown != null) {
                                    for (int i = 0; i < repeat1; ++i) {
                                        pushdown.drawAlpha(pushdownX + renderX - pushdownOffset + i * pushdownWidth, renderY, transparency);
                                    }
                                }

                                if (pushdown2 != null) {
                                    pushdown2.drawAlpha(renderX + pushdown2X - pushdown2Offset, renderY, transparency);
                                }

                                font1.setColors(info.color, 0);
                                Font.alpha = transparency;
                                font1.drawAlpha(text1, text1X + renderX, fontHeight);
                                if (info1 != null) {
                                    if (otherBesides != null) {
                                        otherBesides.drawAlpha(otherBesidesX + renderX - otherBesidesOffset, renderY, transparency);
                                    }

                                    if (otherBesides2 != null) {
                                        otherBesides2.drawAlpha(renderX + otherBesides2X - otherBesides2Offset, renderY, transparency);
                                    }

                                    if (otherPushdown != null) {
                                        for (int i = 0; i < repeat2; ++i) {
                                            otherPushdown.drawAlpha(otherPushdownX + renderX - otherPushdownOffset + i * otherPushdownWidth, renderY, transparency);
                                        }
                                    }

                                    if (otherPushdown2 != null) {
                                        otherPushdown2.drawAlpha(otherPushdown2X + renderX - otherPushdown2Offset, renderY, transparency);
                                    }

                                    if (text2 != null) {
                                        font2.setColors(info1.color, 0);
                                        Font.alpha = transparency;
                                        font2.drawAlpha(text2, text2X + renderX, secondFontHeight);
                                    }
                                }
                            } else {
                                if (besides != null) {
                                    besides.draw(renderX + 0 - besidesOffset, renderY);
                                }

                                if (besides2 != null) {
                                    besides2.draw(besides2X + renderX - besides2Offset, renderY);
                                }

                                if (pushdown != null) {
                                    for (int i = 0; i < repeat1; ++i) {
                                        pushdown.draw(pushdownX + renderX - pushdownOffset + i * pushdownWidth, renderY);
                                    }
                                }

                                if (pushdown2 != null) {
                                    pushdown2.draw(renderX + pushdown2X - pushdown2Offset, renderY);
                                }

                                // The opaque path draws shadowed text. ORing in -16777216 sets the
                                // top eight bits of the colour before it is passed on.
                                font1.drawShadow(text1, renderX + text1X, fontHeight, info.color | -16777216, 0);
                                if (info1 != null) {
                                    if (otherBesides != null) {
                                        otherBesides.draw(renderX + otherBesidesX - otherBesidesOffset, renderY);
                                    }

                                    if (otherBesides2 != null) {
                                        otherBesides2.draw(otherBesides2X + renderX - otherBesides2Offset, renderY);
                                    }

                                    if (otherPushdown != null) {
                                        for (int i = 0; i < repeat2; ++i) {
                                            otherPushdown.draw(otherPushdownX + renderX - otherPushdownOffset + i * otherPushdownWidth, renderY);
                                        }
                                    }

                                    if (otherPushdown2 != null) {
                                        otherPushdown2.draw(otherPushdown2X + renderX - otherPushdown2Offset, renderY);
                                    }

                                    // text2 cannot be null here, because it is set whenever info1
                                    // is non-null.
                                    font2.drawShadow(text2, renderX + text2X, secondFontHeight, info1.color | -16777216, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
