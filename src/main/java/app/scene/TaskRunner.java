/*
 * Draws the client's interface widget tree and holds a handful of static client routines, plus a
 * Runnable that ticks up to two audio mixers. drawComponents walks a flat widget array and picks
 * each widget whose alignment matches the parent id. It records root widgets in Client's parallel
 * root arrays, draws each widget by content type and then by widget type, and recurses into
 * containers with a narrowed clip. markDirtyRegion reads those same root arrays, so it sees the
 * roots recorded by earlier draw calls. handleScriptOp pushes and pops camera values on the shared
 * int stack SceneLoader.indexBuffer, indexed by WidgetCache.stackPointer.
 */
package app.scene;

import annotations.Descriptor;
import annotations.MemberAlias;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Runnable whose run ticks the mixers stored in its two-slot tasks array, unless stopped is set.
 */
@MemberAlias("bz")
public final class TaskRunner implements Runnable {
   /**
    * Array of two mixer slots. It is volatile, so a new array reference stored by one thread is
    * seen by the thread calling run. Only the reference is volatile, not the slots inside the
    * array.
    */
   @MemberAlias("at")
   @Descriptor(
           descriptor = "[Lby;"
   )
   public volatile AudioMixer[] tasks;
   /**
    * When true, run returns at once without ticking any mixer.
    */
   public boolean stopped =false;

   public TaskRunner() {
      // Both slots start null, so run ticks nothing until a mixer is stored in slot 0 or 1.
      tasks = new AudioMixer[2];
   }

   /**
    * Picks the login state. With neither a session nor an account, it shows the email-and-password
    * prompt, sets state 2, optionally clears the password, resets the fields and saves settings.
    * In every other case it sets state 10.
    */
   @MemberAlias("ay")
   @Descriptor(
           descriptor = "(ZI)V"
   )
   public static void resetLogin(boolean clearPassword) {
      // The prompt path needs both checks to fail; having a session alone goes straight to state
      // 10.
      if (!Client.instance.hasSession()) {
         Objects.requireNonNull(Client.instance);
         if (!Client.instance.hasAccount()) {
            SortSettings.messageLine1 = "";
            SortSettings.messageLine2 = "Enter your email & password.";
            SortSettings.messageLine3 = "";
            CacheIndex.setLoginState(2);
            // The password is cleared only when the caller asks, and before LoginFields.reset and
            // the settings save run.
            if (clearPassword) {
               LoginFields.password = "";
            }

            LoginFields.reset();
            Debug.saveSettings();
            // The early return keeps the state-10 assignment below from overwriting state 2.
            return;
         }
      }

      // Reached when a session exists, or when there is no session but an account exists.
      CacheIndex.setLoginState(10);
   }

   /**
    * Draws every widget in widgets whose alignment equals parentId, clipped to the given rectangle
    * and shifted by offsetX/offsetY, then recurses into container children. rootIndex -1 marks a
    * top-level call: each matching widget gets a new slot in Client's root arrays. Nested calls
    * pass the caller's slot, so redraw and dirty flags are kept per root.
    */
   @MemberAlias("lk")
   @Descriptor(
           descriptor = "([Lnn;IIIIIIIII)V"
   )
   public static final void drawComponents(Widget2[] widgets, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int rootIndex) {
      // The clip and scanline table are set once for this level. Nested calls and some content
      // types change them, so they are restored after each such widget.
      RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
      Rasterizer.updateScanlines();
      // Copy of clipBottom used when clamping a widget's bottom edge; it is reset to clipBottom
      // after each fully handled widget.
      int bottomLimit = clipBottom;

      for (int index = 0; index < widgets.length; ++index) {
         Widget2 widget = widgets[index];
         // A widget is handled when its alignment equals parentId, or when parentId is the value
         // -1412584499 and the widget is Client.draggedWidget. Null entries are skipped.
         if (widget != null && (widget.alignment == parentId || parentId == -1412584499 && widget == Client.draggedWidget)) {
            int widgetIndex;
            if (rootIndex == -1) {
               // a new root widget: remember its bounds
               Client.rootWidgetXs[Client.rootWidgetCount] = widget.marginLeft + offsetX;
               Client.rootWidgetYs[Client.rootWidgetCount] = offsetY + widget.marginTop;
               Client.rootWidgetWidths[Client.rootWidgetCount] = widget.width;
               Client.rootWidgetHeights[Client.rootWidgetCount] = widget.heightRatio;
               // Post-increment: the new root takes the current count as its slot. For example, a
               // count of 3 gives slot 3 and leaves the count at 4.
               widgetIndex = Client.rootWidgetCount++;
            } else {
               widgetIndex = rootIndex;
            }

            // gridCols keeps the root slot and gridRows the cycle of the last layout. The scene
            // content type reads gridCols back to flag its slot.
            widget.gridCols = widgetIndex;
            int cycle = widget.gridRows = Client.cycle;
            // A widget whose hidden and clipped flags are both true is skipped entirely, including
            // the content-type setup below.
            if (!widget.hidden || !widget.clipped) {
               if (widget.contentType > 0) {
                  // Content types 324 and 325 set actionIndex from two stored values chosen by
                  // settings.variant. While storedActionIndex is still -1, the first such widget
                  // seeds both stored values from its own actionIndex and actionAlt.
                  if (widget.contentType == 324) {
                     if (Client.storedActionIndex == -1) {
                        Client.storedActionIndex = widget.actionIndex;
                        Client.storedActionAlt = widget.actionAlt;
                     }

                     if (ClientState2.settings.variant == 1) {
                        widget.actionIndex = Client.storedActionIndex;
                     } else {
                        widget.actionIndex = Client.storedActionAlt;
                     }
                  } else if (widget.contentType == 325) {
                     if (Client.storedActionIndex == -1) {
                        Client.storedActionIndex = widget.actionIndex;
                        Client.storedActionAlt = widget.actionAlt;
                     }

                     if (ClientState2.settings.variant == 1) {
                        widget.actionIndex = Client.storedActionAlt;
                     } else {
                        widget.actionIndex = Client.storedActionIndex;
                     }
                  } else if (widget.contentType == 327) {
                     widget.dragDelay = 150;
                     widget.dragY = (int)(Math.sin((double)cycle / 40.0D) * 256.0D) & 2047;
                     widget.minValue = 5;
                     widget.maxValue = 0;
                  } else if (widget.contentType == 328) {
                     widget.dragDelay = 150;
                     widget.dragY = (int)(Math.sin((double)cycle / 40.0D) * 256.0D) & 2047;
                     widget.minValue = 5;
                     widget.maxValue = 1;
                  }
               }

               // Absolute top-left of the widget; the drag handling below may replace it.
               int x = offsetX + widget.marginLeft;
               int y = offsetY + widget.marginTop;
               // spacingX is used as the transparency level: 0 is opaque, and most draw calls
               // below turn it into alpha 256 - (t & 255).
               int transparency = widget.spacingX;
               if (widget == Client.draggedWidget) {
                  // A non-selectable dragged widget is drawn only in a call whose parentId is
                  // -1412584499. In any other call, this array and the offsets are stored in
                  // statics and the widget is skipped.
                  if (parentId != -1412584499 && !widget.selectable) {
                     // drawn later on top of everything else
                     ResultComparator.layoutSlots = widgets;
                     WorldSelect.cacheSize = offsetX;
                     ItemSlot.slot = offsetY;
                     continue;
                  }

                  // Once the drag has moved, the widget follows the mouse minus the grab offset,
                  // clamped inside dragContainer. Example: container x 100, width 200, widget
                  // width 50, mouse 290, offset 10 gives 280. Since 280+50 > 300, x becomes 250.
                  if (Client.isDraggingWidget && Client.dragMoved) {
                     int dragX = ModelCache2.mouseX;
                     int dragY = ModelCache2.mouseY;
                     dragX -= Client.dragOffsetX;
                     dragY -= Client.dragOffsetY;
                     if (dragX < Client.dragContainerX) {
                        dragX = Client.dragContainerX;
                     }

                     if (dragX + widget.width > Client.dragContainerX + Client.dragContainer.width) {
                        dragX = Client.dragContainerX + Client.dragContainer.width - widget.width;
                     }

                     if (dragY < Client.dragContainerY) {
                        dragY = Client.dragContainerY;
                     }

                     if (dragY + widget.heightRatio > Client.dragContainerY + Client.dragContainer.height) {
                        dragY = Client.dragContainerY + Client.dragContainer.height - widget.heightRatio;
                     }

                     x = dragX;
                     y = dragY;
                  }

                  // A non-selectable dragged widget draws at transparency 128, which becomes alpha
                  // 128 of 256 in the draws below.
                  if (!widget.selectable) {
                     transparency = 128;
                  }
               }

               int left;
               int top;
               int right;
               int bottom;
               // Type 9 lines may have negative width or height. The two ends are ordered so
               // left/top is the smaller one, and the far edge grows by one pixel so the end point
               // lies inside, before clamping to the clip.
               if (widget.type == 9) {
                  right = x + widget.width;
                  bottom = y + widget.heightRatio;
                  if (right < x) {
                     left = right;
                     right = x;
                  } else {
                     left = x;
                  }

                  if (bottom < y) {
                     top = bottom;
                     bottom = y;
                  } else {
                     top = y;
                  }

                  ++right;
                  ++bottom;
                  // Each edge is clamped to the parent clip, giving this widget's own clip box for
                  // its children and for the visibility test.
                  if (left <= clipLeft) {
                     left = clipLeft;
                  }

                  if (top <= clipTop) {
                     top = clipTop;
                  }

                  if (right >= clipRight) {
                     right = clipRight;
                  }

                  if (bottom >= clipBottom) {
                     // bottomLimit equals clipBottom here, so this clamps to the parent's bottom
                     // edge.
                     bottom = bottomLimit;
                  }
               } else {
                  // Other types are boxes from x,y of width by heightRatio, clamped to the clip
                  // without reordering.
                  right = x + widget.width;
                  bottom = y + widget.heightRatio;
                  if (x > clipLeft) {
                     left = x;
                  } else {
                     left = clipLeft;
                  }

                  if (y > clipTop) {
                     top = y;
                  } else {
                     top = clipTop;
                  }

                  if (right >= clipRight) {
                     right = clipRight;
                  }

                  if (bottom >= clipBottom) {
                     bottom = bottomLimit;
                  }
               }

               // When hidden is false the widget is always processed; when it is true, the clipped
               // box must be non-empty.
               if (!widget.hidden || left < right && top < bottom) {
                  // Non-zero content types draw content owned by other parts of the client.
                  // Content types 1336 to 1339 end the widget with continue, which skips the
                  // type-based drawing and the bottomLimit reset. Content types 1400 to 1402 fall
                  // through to the type drawing.
                  if (widget.contentType != 0) {
                     if (widget.contentType == 1336) {
                        // The FPS and memory lines are right-aligned to the widget's right edge,
                        // each 15 pixels below the previous one.
                        if (!Mixer.settings.hideFps) {
                           y += 15;
                           Font fpsFont = ClientState.cursor;
                           String fpsText = "Fps:" + GameLoop.frameDuration;
                           int fpsRight = widget.width + x;
                           Objects.requireNonNull(fpsFont);
                           if (fpsText != null) {
                              fpsFont.setColors(16776960, -1);
                              fpsFont.drawText(fpsText, fpsRight - fpsFont.textWidth(fpsText), y);
                           }

                           y += 15;
                           Runtime runtime = Runtime.getRuntime();
                           // Used heap in KB is total minus free, divided by 1024. For example,
                           // 400 MiB total with 100 MiB free gives 307200.
                           int memoryKb = (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                           int memoryColor = 16776960;
                           // Above 327680 KB the memory text switches to a second colour.
                           if (memoryKb > 327680) {
                              int flags = Client.statusFlags;
                              memoryColor = 16711680;
                           }

                           Font memoryFont = ClientState.cursor;
                           String memoryText = "Mem:" + memoryKb + "k";
                           int memoryRight = x + widget.width;
                           Objects.requireNonNull(memoryFont);
                           if (memoryText != null) {
                              memoryFont.setColors(memoryColor, -1);
                              memoryFont.drawText(memoryText, memoryRight - memoryFont.textWidth(memoryText), y);
                           }
                        }
                        continue;
                     }

                     if (widget.contentType == 1337) {
                        int flags = Client.statusFlags;
                        ModelData.renderScene(x, y, widget.width, widget.heightRatio);
                        // The scene draw marks this root slot as drawn, and dirty for the next frame
                        // (the scene covers the slot's other components every frame), and may
                        // change the clip, so the clip is reset before moving on.
                        Client.rootWidgetDrawn[widget.gridCols] = Client.rootWidgetDirty[widget.gridCols] = true;
                        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                        continue;
                     }

                     if (widget.contentType == 1338) {
                        // drawMinimap gets the root slot. The clip is reset afterwards, so later
                        // siblings use this level's clip whatever the minimap draw left set.
                        MinimapRenderer.drawMinimap(widget, x, y, widgetIndex);
                        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                        continue;
                     }

                     // Builds a sprite mask from the widget. Render modes below 3 draw it rotated
                     // by cameraYaw through ClientState.font; other modes fill the mask flat. A
                     // null mask draws nothing but still resets the clip.
                     if (widget.contentType == 1339) {
                        SpriteMask mask = widget.buildSpriteMask(Interfaces.loader, false);
                        if (mask != null) {
                           if (Client.renderMode < 3) {
                              ClientState.font.drawRotatedMasked(x, y, mask.width, mask.height, 25, 25, Client.cameraYaw, mask.rowWidths, mask.rowStarts);
                           } else {
                              RasterBuffers.fillMask(x, y, mask.rowWidths, mask.rowStarts);
                           }
                        }

                        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                        continue;
                     }

                     // The world map is drawn and the widget falls through, so its type-based
                     // drawing below still runs.
                     if (widget.contentType == 1400) {
                        ClientConstants.worldMap.draw(x, y, widget.width, widget.heightRatio, Client.cycle);
                     }

                     // The labeled block lets an unfinished overview load leave the 1401 handling
                     // with break, without skipping the rest of this widget.
                     overview: {
                        if (widget.contentType == 1401) {
                           WorldMap worldMap = ClientConstants.worldMap;
                           int mapWidth = widget.width;
                           int mapHeight = widget.heightRatio;
                           // Nothing is drawn until cacheLoader is ready. The overview loads
                           // lazily the first time it is needed, and a frame where loading has not
                           // finished skips the drawing.
                           if (worldMap.cacheLoader.ready) {
                              WorldMapOverview request = worldMap.overview;
                              if (!request.loaded) {
                                 request.load(worldMap.archive, worldMap.mapArea.name, Client.mapDataSource, Client.revision >= 217);
                                 if (!worldMap.overview.loaded) {
                                    break overview;
                                 }
                              }

                              WorldMapOverview overviewRequest = worldMap.overview;
                              HashSet<Integer> flashingIds = worldMap.flashingIds;
                              int flashTick = worldMap.flashTick;
                              int flashPeriod = worldMap.flashPeriod;
                              Sprite overviewSprite = overviewRequest.sprite;
                              if (overviewSprite != null) {
                                 overviewSprite.drawScaled(x, y, mapWidth, mapHeight);
                                 // flashing markers are visible during the first half of each period
                                 if (flashTick > 0 && flashTick % flashPeriod < flashPeriod / 2) {
                                    // The icon lookup table is built once, on the first flashing
                                    // frame that needs it.
                                    if (overviewRequest.iconsById == null) {
                                       overviewRequest.buildIcons();
                                    }

                                    for (Integer flashingId : flashingIds) {
                                       int id = flashingId;
                                       List<WidgetBounds> icons = (List<WidgetBounds>)overviewRequest.iconsById.get(id);
                                       if (icons != null) {
                                          for (WidgetBounds icon : icons) {
                                             PackedLocation location = icon.location;
                                             // Maps region coordinates to pixels, multiplying
                                             // before dividing to keep precision; y is measured up
                                             // from the bottom edge. Example: regionY-originY 10,
                                             // spanY 100, mapHeight 200 gives 200 - 20 = 180
                                             // pixels down from y.
                                             RasterBuffers.fillCircle((location.regionX - overviewRequest.originX) * mapWidth / overviewRequest.spanX + x, mapHeight - (location.regionY - overviewRequest.originY) * mapHeight / overviewRequest.spanY + y, 2, 16776960, 256);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }

                     // Renders the viewport entry cache at x for this cycle, then falls through to
                     // the type drawing.
                     if (widget.contentType == 1402) {
                        ViewportEntry.cache.render(x, Client.cycle);
                     }
                  }

                  // The label lets a clipped type-11 widget break straight to the redraw-gated
                  // drawing below.
                  containers: {
                     // Type 0 containers scroll: their clipped box becomes the children's clip,
                     // and paddingX/paddingY shift the children's origin.
                     if (widget.type == 0) {
                        boolean hidden = widget.hidden;
                        // A container with hidden false and clipped true is skipped unless it is
                        // SceneLoader.loadQueueB. The continue also skips its scrollbar and the
                        // bottomLimit reset.
                        if (!hidden && widget.clipped && widget != SceneLoader.loadQueueB) {
                           continue;
                        }

                        if (!hidden) {
                           // Clamps the scroll position paddingY into 0..(colorA - heightRatio).
                           // For example, content 300 and view 100 allow 0..200. The lower clamp
                           // runs second, so content shorter than the view gives 0.
                           if (widget.paddingY > widget.colorA - widget.heightRatio) {
                              widget.paddingY = widget.colorA - widget.heightRatio;
                           }

                           if (widget.paddingY < 0) {
                              widget.paddingY = 0;
                           }
                        }

                        // Children are found two ways: entries in the same array whose alignment
                        // equals this widgetId, and the widget's own children array. Both use this
                        // root slot and the scrolled origin.
                        drawComponents(widgets, widget.widgetId, left, top, right, bottom, x - widget.paddingX, y - widget.paddingY, widgetIndex);
                        Widget2[] children = widget.children;
                        if (children != null) {
                           drawComponents(children, widget.widgetId, left, top, right, bottom, x - widget.paddingX, y - widget.paddingY, widgetIndex);
                        }

                        // When interfaceParents holds an entry for this widget id,
                        // CacheLoader.markDirty gets that entry's width, the clip box, the origin
                        // and the root slot.
                        SessionState parent = (SessionState)Client.interfaceParents.get(widget.widgetId);
                        if (parent != null) {
                           CacheLoader.markDirty(parent.width, left, top, right, bottom, x, y, widgetIndex);
                        }

                        // The recursion changed the clip and scanlines, so both are restored
                        // before the siblings are drawn.
                        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                        Rasterizer.updateScanlines();
                     } else if (widget.type == 11) {
                        // Type 11 recurses only into its own children array. A clipped one that is
                        // not loadQueueB breaks out, skipping the recursion but still reaching the
                        // drawing below.
                        if (widget.clipped && widget != SceneLoader.loadQueueB) {
                           break containers;
                        }

                        Widget2[] children = widget.children;
                        if (children != null) {
                           drawComponents(children, widget.widgetId, left, top, right, bottom, x - widget.paddingX, y - widget.paddingY, widgetIndex);
                        }

                        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                        Rasterizer.updateScanlines();
                     }

                     // Type drawing happens only during a full redraw or when this root slot is
                     // flagged for redraw. The container recursion above runs regardless.
                     if (!Client.redrawAll && !Client.rootWidgetRedraw[widgetIndex]) {
                        int flags = Client.statusFlags;
                     } else {
                        if (widget.type == 0 && !widget.hidden) {
                           int scrollHeight = widget.colorA;
                           int viewHeight = widget.heightRatio;
                           if (scrollHeight > viewHeight) {
                              // vertical scrollbar
                              int barX = x + widget.width;
                              int scrollPos = widget.paddingY;
                              Renderer.scrollbarSprites[0].draw(barX, y);
                              Renderer.scrollbarSprites[1].draw(barX, viewHeight + y - 16);
                              // Two 16-pixel arrow sprites take the ends, leaving viewHeight - 32
                              // pixels for the track.
                              int trackHeight = viewHeight - 32;
                              RasterBuffers.fillRect(barX, y + 16, 16, trackHeight, Client.scrollbarTrackColor);
                              // The thumb length is proportional to the visible fraction, with an
                              // 8-pixel minimum. For example, view 200, content 600 and track 168
                              // give 56.
                              int thumbHeight = viewHeight * trackHeight / scrollHeight;
                              if (thumbHeight < 8) {
                                 thumbHeight = 8;
                              }

                              // Scales the scroll position onto the free track. For example, track
                              // 168, thumb 56 and scroll 200 of a 400 maximum give 112*200/400 =
                              // 56. The divisor is positive because this branch needs content
                              // taller than the view.
                              int thumbOffset = (trackHeight - thumbHeight) * scrollPos / (scrollHeight - viewHeight);
                              int thumbBase = thumbOffset + y;
                              int thumbTop = thumbBase + 16;
                              RasterBuffers.fillRect(barX, thumbTop, 16, thumbHeight, Client.scrollbarThumbColor);
                              // Light lines on the top and left two pixels and dark lines on the
                              // right and bottom two give the thumb its edges.
                              RasterBuffers.drawVerticalLine(barX, thumbTop, thumbHeight, Client.scrollbarLightColor);
                              int barInnerX = barX + 1;
                              RasterBuffers.drawVerticalLine(barInnerX, thumbTop, thumbHeight, Client.scrollbarLightColor);
                              RasterBuffers.drawHorizontalLine(barX, thumbTop, 16, Client.scrollbarLightColor);
                              int thumbInnerTop = thumbBase + 17;
                              RasterBuffers.drawHorizontalLine(barX, thumbInnerTop, 16, Client.scrollbarLightColor);
                              RasterBuffers.drawVerticalLine(barX + 15, thumbTop, thumbHeight, Client.scrollbarDarkColor);
                              RasterBuffers.drawVerticalLine(barX + 14, thumbInnerTop, thumbHeight - 1, Client.scrollbarDarkColor);
                              int thumbEnd = thumbHeight + thumbOffset + y;
                              RasterBuffers.drawHorizontalLine(barX, thumbEnd + 15, 16, Client.scrollbarDarkColor);
                              RasterBuffers.drawHorizontalLine(barInnerX, thumbEnd + 14, 15, Client.scrollbarDarkColor);
                           }
                        }

                        // Type 3 rectangles use colorC when active and colorB otherwise. colorE
                        // and colorD replace these only for loadQueueB, and only when non-zero.
                        if (widget.type == 3) {
                           int color;
                           if (WidgetState.isActive(widget)) {
                              color = widget.colorC;
                              if (widget == SceneLoader.loadQueueB && widget.colorE != 0) {
                                 color = widget.colorE;
                              }
                           } else {
                              color = widget.colorB;
                              if (widget == SceneLoader.loadQueueB && widget.colorD != 0) {
                                 color = widget.colorD;
                              }
                           }

                           // When bordered is true the rectangle is filled. fillMode 1 draws an
                           // opaque colorB-to-colorC gradient. Mode 2 draws the same gradient with
                           // alphas of 255 minus the low byte of spacingX and of spacingY. Any
                           // other mode draws a solid fill, blended when transparency is non-zero.
                           if (widget.bordered) {
                              int mode = widget.fillMode.value;
                              if (mode == 1) {
                                 RasterBuffers.fillGradient(x, y, widget.width, widget.heightRatio, widget.colorB, widget.colorC);
                              } else if (mode == 2) {
                                 RasterBuffers.fillGradientAlpha(x, y, widget.width, widget.heightRatio, widget.colorB, widget.colorC, 255 - (widget.spacingX & 255), 255 - (widget.spacingY & 255));
                              } else if (transparency == 0) {
                                 RasterBuffers.fillRect(x, y, widget.width, widget.heightRatio, color);
                              } else {
                                 RasterBuffers.fillRectAlpha(x, y, widget.width, widget.heightRatio, color, 256 - (transparency & 255));
                              }
                           } else {
                              // For outlines, the opaque case uses drawRect. With transparency,
                              // four alpha lines are drawn, and the side lines skip the corner
                              // rows so the corners are not blended twice. Boxes under 3 pixels
                              // high get only the top and bottom lines.
                              int rectWidth = widget.width;
                              int rectHeight = widget.heightRatio;
                              if (transparency == 0) {
                                 RasterBuffers.drawRect(x, y, rectWidth, rectHeight, color);
                              } else {
                                 int alpha = 256 - (transparency & 255);
                                 RasterBuffers.drawHorizontalLineAlpha(x, y, rectWidth, color, alpha);
                                 RasterBuffers.drawHorizontalLineAlpha(x, y + rectHeight - 1, rectWidth, color, alpha);
                                 if (rectHeight >= 3) {
                                    RasterBuffers.drawVerticalLineAlpha(x, y + 1, rectHeight - 2, color, alpha);
                                    RasterBuffers.drawVerticalLineAlpha(x + rectWidth - 1, y + 1, rectHeight - 2, color, alpha);
                                 }
                              }
                           }
                        }

                        // For type 5 with hidden false, the sprite is built with the active state.
                        // With hidden true, it is an item icon when soundId is set, otherwise the
                        // inactive sprite, and it is then tiled, rotated or scaled.
                        if (widget.type == 5) {
                           Sprite sprite;
                           if (!widget.hidden) {
                              sprite = widget.buildSprite(Interfaces.loader, WidgetState.isActive(widget), Fonts.worker);
                              if (sprite == null) {
                                 // When invalidateMissing is set, a missing sprite hands the
                                 // widget to Redraw.invalidate.
                                 if (Widget2.invalidateMissing) {
                                    Redraw.invalidate(widget);
                                 }
                              } else {
                                 sprite.draw(x, y);
                              }
                           } else {
                              if (widget.soundId != -1) {
                                 sprite = ColourTag.getItemSprite(widget.soundId, widget.soundDelay, widget.itemOutline, widget.fontStyle, widget.quantityMode, false);
                              } else {
                                 sprite = widget.buildSprite(Interfaces.loader, false, Fonts.worker);
                              }

                              if (sprite == null) {
                                 if (Widget2.invalidateMissing) {
                                    Redraw.invalidate(widget);
                                 }
                              } else {
                                 int spriteWidth = sprite.width;
                                 int spriteHeight = sprite.height;
                                 if (widget.editable) {
                                    // tile the sprite over the widget area
                                    RasterBuffers.intersectClip(x, y, widget.width + x, widget.heightRatio + y);
                                    // Ceiling division gives enough tiles to cover the area. For
                                    // example, width 70 with 32-pixel sprites gives (31+70)/32 = 3
                                    // columns.
                                    int columns = (spriteWidth - 1 + widget.width) / spriteWidth;
                                    int rows = (spriteHeight - 1 + widget.heightRatio) / spriteHeight;

                                    for (int column = 0; column < columns; ++column) {
                                       for (int row = 0; row < rows; ++row) {
                                          // A non-zero cursorPos is used as the rotation; rotated
                                          // tiles are placed by their centres at scale 4096.
                                          if (widget.cursorPos != 0) {
                                             sprite.drawRotated(spriteWidth * column + (spriteWidth / 2 + x), spriteHeight * row + (spriteHeight / 2 + y), widget.cursorPos, 4096);
                                          } else {
                                             int tileX = spriteWidth * column + x;
                                             if (transparency != 0) {
                                                sprite.drawAlpha(tileX, spriteHeight * row + y, 256 - (transparency & 255));
                                             } else {
                                                sprite.draw(tileX, row * spriteHeight + y);
                                             }
                                          }
                                       }
                                    }

                                    // Restores the clip that intersectClip narrowed for the
                                    // tiling.
                                    RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                                 } else {
                                    int targetWidth = widget.width;
                                    // Zoom in units of 4096 is target width over sprite width. For
                                    // example, a 32-pixel sprite in a 64-pixel widget gives 8192.
                                    // It is used only by the rotated draw.
                                    int zoom = targetWidth * 4096 / spriteWidth;
                                    if (widget.cursorPos != 0) {
                                       sprite.drawRotated(targetWidth / 2 + x, widget.heightRatio / 2 + y, widget.cursorPos, zoom);
                                    } else if (transparency != 0) {
                                       sprite.drawScaledAlpha(x, y, targetWidth, widget.heightRatio, 256 - (transparency & 255));
                                    } else if (spriteWidth != targetWidth || spriteHeight != widget.heightRatio) {
                                       sprite.drawScaled(x, y, targetWidth, widget.heightRatio);
                                    } else {
                                       sprite.draw(x, y);
                                    }
                                 }
                              }
                           }
                        }

                        // Type 6 draws a 3D model. The id chosen here (targetId when active,
                        // targetType otherwise) is passed to getFrameData as the animation.
                        if (widget.type == 6) {
                           boolean active = WidgetState.isActive(widget);
                           int modelId;
                           if (active) {
                              modelId = widget.targetId;
                           } else {
                              modelId = widget.targetType;
                           }

                           int xOffset;
                           LitModel model;
                           // With an item set, the model is the item's stack variant, and xOffset
                           // is half its height, later added to the sceneY argument.
                           if (widget.soundId != -1) {
                              model = DefLookup.getItemDef(widget.soundId).resolveStackVariant(widget.soundDelay).buildLitModel(1);
                              if (model != null) {
                                 model.calculateBounds();
                                 xOffset = model.height / 2;
                              } else {
                                 Redraw.invalidate(widget);
                                 xOffset = 0;
                              }
                           } else {
                              // minValue picks the model source: 5 with maxValue 0 the settings
                              // model, 5 with any other maxValue the local player's handler, 7 the
                              // local player's animated model. Anything else uses the widget's own
                              // model, and minValue 6 adds the npc at index maxValue.
                              if (widget.minValue == 5) {
                                 if (widget.maxValue == 0) {
                                    model = ClientState2.settings.getModel(null, -1, null, -1);
                                 } else {
                                    model = CombatLevels.localPlayer.getHandler();
                                 }
                              } else if (widget.minValue == 7) {
                                 model = widget.inputState.build(null, -1, ModelCache2.getFrameData(CombatLevels.localPlayer.sequence), CombatLevels.localPlayer.sequenceFrame);
                              } else {
                                 NpcDefinition actorModel;
                                 ClientConstants actorBounds;
                                 if (widget.minValue == 6) {
                                    int actorIndex = widget.maxValue;
                                    // A negative index, an out-of-range index or an empty npc slot
                                    // leaves the actor data null instead of failing.
                                    if (actorIndex >= 0) {
                                       ActorState[] actors = Client.npcs;
                                       ActorState actor;
                                       if (actorIndex < actors.length && (actor = actors[actorIndex]) != null) {
                                          actorModel = actor.model;
                                          actorBounds = actor.boundsRegion;
                                       } else {
                                          actorModel = null;
                                          actorBounds = null;
                                       }
                                    } else {
                                       actorModel = null;
                                       actorBounds = null;
                                    }
                                 } else {
                                    actorModel = null;
                                    actorBounds = null;
                                 }

                                 FrameData2 sequence;
                                 int frame;
                                 // An id of -1 means no animation: the sequence is null and the
                                 // frame is -1.
                                 if (modelId != -1) {
                                    sequence = ModelCache2.getFrameData(modelId);
                                    frame = widget.animationFrame;
                                 } else {
                                    frame = -1;
                                    sequence = null;
                                 }

                                 model = widget.buildModel(Interfaces.loader, sequence, frame, active, CombatLevels.localPlayer.pathState, actorModel, actorBounds);
                                 if (model == null && Widget2.invalidateMissing) {
                                    Redraw.invalidate(widget);
                                 }
                              }

                              xOffset = 0;
                           }

                           // Moves the rasterizer centre to the widget's centre so the model is
                           // drawn about it.
                           Rasterizer.setCenter(widget.width / 2 + x, widget.heightRatio / 2 + y);
                           int[] sine = Rasterizer.sinTable;
                           int pitch = widget.dragDelay;
                           int zoom = widget.alpha;
                           // Camera offsets are the sine and cosine table entries for the pitch
                           // multiplied by the zoom (alpha), shifted right 16 bits.
                           int sceneY = sine[pitch] * zoom >> 16;
                           int sceneZ = Rasterizer.cosTable[pitch] * zoom >> 16;
                           if (model != null) {
                              // With hidden false, the model is drawn with only the yaw dragY and
                              // the pitch. With hidden true, bounds are computed first, then the
                              // full rotation set plus the dragX offset is used, orthographically
                              // when modelOrthographic is set.
                              if (!widget.hidden) {
                                 model.draw(widget.dragY, 0, pitch, 0, sceneY, sceneZ);
                              } else {
                                 model.calculateBounds();
                                 if (widget.modelOrthographic) {
                                    model.drawOrthographic(widget.dragY, widget.dragTolerance, widget.dragDelay, widget.scrollMode, sceneY + xOffset + widget.dragX, sceneZ + widget.dragX, widget.alpha);
                                 } else {
                                    model.draw(widget.dragY, widget.dragTolerance, widget.dragDelay, widget.scrollMode, xOffset + sceneY + widget.dragX, sceneZ + widget.dragX);
                                 }
                              }
                           }

                           // Runs after every type-6 widget, including when no model was built.
                           Rasterizer.updateClipBounds();
                        }

                        // The type 8 tooltip draws only for the current tooltip widget, and only
                        // on the tick where tooltipTicks equals tooltipDelay.
                        if (widget.type == 8 && widget == Widget2Holder.tooltipWidget && Client.tooltipTicks == Client.tooltipDelay) {
                           // tooltip box sized to its lines
                           Font tooltipFont = ClientState.cursor;
                           String tooltipText = TextTemplates.interpolate(widget.textBefore, widget);
                           int boxWidth = 0;
                           int boxHeight = 0;

                           // The first pass measures: it splits the text on <br>, keeps the widest
                           // line, and adds lineHeight+1 for each line.
                           while (tooltipText.length() > 0) {
                              String rest = "";
                              int breakIndex = tooltipText.indexOf("<br>");
                              if (breakIndex != -1) {
                                 String line = tooltipText.substring(0, breakIndex);
                                 // The +4 skips the four characters of the <br> tag.
                                 rest = tooltipText.substring(breakIndex + 4);
                                 tooltipText = line;
                              }

                              int lineWidth = tooltipFont.textWidth(tooltipText);
                              if (lineWidth > boxWidth) {
                                 boxWidth = lineWidth;
                              }

                              boxHeight = boxHeight + tooltipFont.lineHeight + 1;
                              tooltipText = rest;
                           }

                           boxWidth += 6;
                           boxHeight += 7;
                           int boxX = widget.width + x - 5 - boxWidth;
                           int boxY = widget.heightRatio + y + 5;
                           if (boxX < x + 5) {
                              boxX = x + 5;
                           }

                           if (boxWidth + boxX > clipRight) {
                              boxX = clipRight - boxWidth;
                           }

                           if (boxHeight + boxY > clipBottom) {
                              boxY = clipBottom - boxHeight;
                           }

                           RasterBuffers.fillRect(boxX, boxY, boxWidth, boxHeight, 16777120);
                           RasterBuffers.drawRect(boxX, boxY, boxWidth, boxHeight, 0);
                           int lineY = boxY + tooltipFont.lineHeight + 2;

                           for (String remaining = TextTemplates.interpolate(widget.textBefore, widget); remaining.length() > 0; lineY = lineY + tooltipFont.lineHeight + 1) {
                              int breakIndex = remaining.indexOf("<br>");
                              String line;
                              if (breakIndex != -1) {
                                 line = remaining.substring(0, breakIndex);
                                 remaining = remaining.substring(breakIndex + 4);
                              } else {
                                 line = remaining;
                                 remaining = "";
                              }

                              tooltipFont.drawTextColored(line, boxX + 3, lineY, 0, -1);
                           }
                        }

                        if (widget.type == 9) {
                           int endX;
                           int endY;
                           // lineDirection makes the line start at the bottom-left and end at the
                           // top-right, instead of top-left to bottom-right.
                           if (widget.lineDirection) {
                              int flippedY = y + widget.heightRatio;
                              endX = x + widget.width;
                              endY = y;
                              y = flippedY;
                           } else {
                              endX = x + widget.width;
                              endY = y + widget.heightRatio;
                           }

                           int thickness = widget.layer;
                           // A thickness of 1 uses the plain line. Other thicknesses draw a quad
                           // as two flat triangles.
                           if (thickness == 1) {
                              RasterBuffers.drawLine(x, y, endX, endY, widget.colorB);
                           } else {
                              // thick line drawn as two triangles
                              int lineColor = widget.colorB;
                              int deltaX = endX - x;
                              int deltaY = endY - y;
                              int span;
                              if (deltaX >= 0) {
                                 span = deltaX;
                              } else {
                                 span = -deltaX;
                              }

                              int spanY;
                              if (deltaY >= 0) {
                                 spanY = deltaY;
                              } else {
                                 spanY = -deltaY;
                              }

                              // span is the larger axis distance. Dividing by it gives a 16.16
                              // direction whose major component is ±65536.
                              if (span < spanY) {
                                 span = spanY;
                              }

                              // A zero-length line draws nothing, which also avoids dividing by
                              // zero span.
                              if (span != 0) {
                                 int normalX = (deltaX << 16) / span;
                                 int normalY = (deltaY << 16) / span;
                                 // The perpendicular comes from using normalY for the x offsets
                                 // and normalX for the y offsets, with one component negated.
                                 if (normalY <= normalX) {
                                    normalX = -normalX;
                                 } else {
                                    normalY = -normalY;
                                 }

                                 // Half thickness comes from multiplying by the thickness and
                                 // shifting right 17 (16 for the fixed point plus 1 for halving).
                                 // For example, normal 65536 with thickness 4 gives 2 pixels on
                                 // each side.
                                 int scaledY = normalY * thickness;
                                 int halfY = scaledY >> 17;
                                 int halfYRounded = scaledY + 1 >> 17;
                                 int scaledX = normalX * thickness;
                                 int halfX = scaledX >> 17;
                                 int halfXRounded = scaledX + 1 >> 17;
                                 // The triangle corners are computed relative to the clip origin.
                                 int startX = x - RasterBuffers.clipLeft;
                                 int startY = y - RasterBuffers.clipTop;
                                 int cornerX1 = startX + halfY;
                                 int cornerX2 = startX - halfYRounded;
                                 int farX = startX + deltaX;
                                 int cornerX3 = farX - halfYRounded;
                                 int cornerX4 = halfY + farX;
                                 int cornerY3 = deltaY + startY - halfXRounded;
                                 // checkBounds gets each triangle's three x coordinates just
                                 // before that triangle is drawn.
                                 Rasterizer.checkBounds(cornerX1, cornerX2, cornerX3);
                                 int cornerY1 = halfX + startY;
                                 Rasterizer.drawTriangleFlat(cornerY1, startY - halfXRounded, cornerY3, cornerX1, cornerX2, cornerX3, 0.0F, 0.0F, 0.0F, lineColor);
                                 Rasterizer.checkBounds(cornerX1, cornerX3, cornerX4);
                                 Rasterizer.drawTriangleFlat(cornerY1, cornerY3, deltaY + halfX + startY, cornerX1, cornerX3, cornerX4, 0.0F, 0.0F, 0.0F, lineColor);
                              }
                           }
                        }

                        // Type 12 text input draws only with an active editor, a style and a
                        // loaded font. The last layout argument is true while composing, for
                        // scrollOffsetX % 60 from 0 to 29, and false for 30 to 59.
                        if (widget.type == 12) {
                           TextEditor editor = widget.getTextState();
                           TextLayoutBox style = widget.getTextStyle();
                           if (editor != null && style != null && editor.active) {
                              ClippedBlitter editorFont = widget.loadBlitter(Interfaces.loader);
                              if (editorFont != null) {
                                 Client.textRenderer.setLayout(x, y, widget.width, widget.heightRatio, editor.viewX, editor.viewY, editor.selectionStart, editor.cursorPos, editor.composing && editor.scrollOffsetX % 60 < 30);
                                 int shadow;
                                 if (widget.showItems) {
                                    shadow = widget.fontStyle;
                                 } else {
                                    shadow = -1;
                                 }

                                 TextLayoutBox renderer;
                                 TextBuffer content;
                                 // When not composing and the text is empty, the hint text
                                 // (secondaryModel) is shown in hintColor; otherwise the real text
                                 // is shown in colorB.
                                 if (!editor.composing && editor.textModel.isEmpty()) {
                                    Client.textRenderer.setColors(style.hintColor, shadow, style.horizontalAlign, style.verticalAlign);
                                    renderer = Client.textRenderer;
                                    content = editor.secondaryModel;
                                 } else {
                                    Client.textRenderer.setColors(widget.colorB, shadow, style.horizontalAlign, style.verticalAlign);
                                    renderer = Client.textRenderer;
                                    content = editor.textModel;
                                 }

                                 renderer.draw(content, editorFont);
                                 RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
                              }
                           }
                        }

                        // Type 4 text chooses colours the same way as type 3. Active widgets show
                        // textAfter instead when it is non-empty.
                        if (widget.type == 4) {
                           Font textFont = widget.loadBlitter(Interfaces.loader);
                           if (textFont != null) {
                              String text = widget.textBefore;
                              int textColor;
                              if (WidgetState.isActive(widget)) {
                                 textColor = widget.colorC;
                                 if (widget == SceneLoader.loadQueueB && widget.colorE != 0) {
                                    textColor = widget.colorE;
                                 }

                                 if (widget.textAfter.length() > 0) {
                                    text = widget.textAfter;
                                 }
                              } else {
                                 textColor = widget.colorB;
                                 if (widget == SceneLoader.loadQueueB && widget.colorD != 0) {
                                    textColor = widget.colorD;
                                 }
                              }

                              // With hidden true and an item set, the text is the item name. A
                              // coloured " x count" suffix is added when the item is stackable or
                              // the count is not 1, unless the count is -1.
                              if (widget.hidden && widget.soundId != -1) {
                                 ItemDef item = DefLookup.getItemDef(widget.soundId);
                                 text = item.name;
                                 if (text == null) {
                                    text = "null";
                                 }

                                 if ((item.stackable == 1 || widget.soundDelay != 1) && widget.soundDelay != -1) {
                                    text = ColourTag.colourTag(16748608) + text + "</col> x" + Numbers.formatCount(widget.soundDelay);
                                 }
                              }

                              // The selected widget is checked last among the colour and text
                              // choices, so colorB and the wait text override the item and active
                              // choices.
                              if (widget == Client.selectedWidget) {
                                 textColor = widget.colorB;
                                 text = "Please wait...";
                              }

                              if (!widget.hidden) {
                                 text = TextTemplates.interpolate(text, widget);
                              }

                              int shadow;
                              if (widget.showItems) {
                                 shadow = 0;
                              } else {
                                 shadow = -1;
                              }

                              int textTransparency = widget.spacingX;
                              int[] palette = ColorPalette.rgbPalette;
                              // Alpha is 255 minus the low byte of spacingX. itemCount, itemSlot
                              // and itemId are passed as the last three arguments.
                              textFont.drawTextBox(text, x, y, widget.width, widget.heightRatio, textColor, shadow, 255 - (textTransparency & 255), widget.itemCount, widget.itemSlot, widget.itemId);
                           } else if (Widget2.invalidateMissing) {
                              Redraw.invalidate(widget);
                           }
                        }
                     }
                  }

                  // Reached only by widgets that passed the visibility test without a continue; it
                  // resets bottomLimit before the next sibling.
                  bottomLimit = clipBottom;
               }
            }
         }
      }

   }

   /**
    * Runs the camera opcodes 5504, 5505, 5506, 5530 and 5531 against the shared int stack,
    * returning 1 when one of them was handled and 2 for any other opcode.
    */
   @MemberAlias("bn")
   @Descriptor(
           descriptor = "(ILdt;ZB)I"
   )
   public static int handleScriptOp(int opcode) {
      if (opcode == 5504) {
         // Pops two values: pitch from the lower slot and yaw from the upper one. For example,
         // pointer 5 drops to 3 and slots 3 and 4 are read. The values are consumed even while the
         // camera angle is locked.
         WidgetCache.stackPointer -= 2;
         int pitch = SceneLoader.indexBuffer[WidgetCache.stackPointer];
         int yaw = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
         if (!Client.cameraAngleLocked) {
            Client.cameraPitch = pitch;
            Client.cameraYaw = yaw;
         }

         return 1;
      } else if (opcode == 5505) {
         // Each push writes at the current pointer and then advances it by one.
         SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Client.cameraPitch;
         return 1;
      } else if (opcode == 5506) {
         SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Client.cameraYaw;
         return 1;
      } else if (opcode == 5530) {
         // Pops with a pre-decrement. Negative heights clamp to 0, and there is no upper bound.
         Client.cameraFollowHeight = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
         if (Client.cameraFollowHeight < 0) {
            Client.cameraFollowHeight = 0;
         }

         return 1;
      } else if (opcode == 5531) {
         SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Client.cameraFollowHeight;
         return 1;
      } else {
         return 2;
      }
   }

   /**
    * Clamps the volume to 0..127 before storing it and saving settings. For example, 200 becomes
    * 127 and -5 becomes 0.
    */
   @MemberAlias("mc")
   @Descriptor(
           descriptor = "(IS)V"
   )
   public static final void setVolume(int volume) {
      volume = Math.min(Math.max(volume, 0), 127);
      Mixer.settings.effectVolume = volume;
      Debug.saveSettings();
   }

   /**
    * Flags every recorded root whose box overlaps the given rectangle as dirty.
    */
   @MemberAlias("kg")
   @Descriptor(
           descriptor = "(IIIII)V"
   )
   public static final void markDirtyRegion(int x, int y, int width, int height) {
      for(int rootIndex = 0; rootIndex < Client.rootWidgetCount; ++rootIndex) {
         // Strict comparisons mean boxes that only share an edge are not flagged. For example, a
         // root at x 0 with width 100 against a region at x 100 fails the test 100 > 100.
         if (Client.rootWidgetXs[rootIndex] + Client.rootWidgetWidths[rootIndex] > x && Client.rootWidgetXs[rootIndex] < x + width && Client.rootWidgetYs[rootIndex] + Client.rootWidgetHeights[rootIndex] > y && Client.rootWidgetYs[rootIndex] < height + y) {
            Client.rootWidgetDirty[rootIndex] = true;
         }
      }

   }

   @Override
   public final void run() {
      if(this.stopped)
         return;

      // Covers exactly the two slots made by the constructor. Empty slots are skipped.
      for(int index = 0; index < 2; ++index) {
         try {
            AudioMixer mixer = this.tasks[index];

            if(mixer != null) {
               mixer.tick();
            }
         } catch (Exception e) {
            // An exception from a mixer is reported and ends the loop, so if slot 0 throws, slot 1
            // is not ticked in that call.
            ErrorReporter.report(null, e);
            break;
         }
      }

   }

   @MemberAlias("ge")
   @Descriptor(
           descriptor = "Loh;"
   )
   public static PieceRequest current;
}
