/*
 * Reads a record of a name, an int and a byte, passes it on as a ModelEntry, and in buildScene
 * turns the loaded per-level tile arrays into a finished scene. buildScene runs in a fixed order:
 * collision marking, a random drift of the minimap colour offsets, then for each level lighting, a
 * sliding-window underlay blend, tile creation and render levels. That level's input arrays are
 * nulled before the next level starts. Later passes light placed models and merge faces between
 * neighbours, move bridge tiles down a plane, and merge occluder flags into quads. All passes
 * share state through static arrays, so the floor flags set during tile creation feed the last
 * pass.
 */
package app.scene;

@Obfuscation.MemberAlias("gm")
public final class SceneBuilder extends Definition {
   /**
    * name, hash and kind are filled by read and copied into a ModelEntry by write.
    */
   @Obfuscation.HashAnnotation(
      intValue = 162234009
   )
   @Obfuscation.MemberAlias("ah")
   public int hash;
   @Obfuscation.MemberAlias("ar")
   public byte kind;
   @Obfuscation.MemberAlias("at")
   public String name = null;

   @Obfuscation.Descriptor(
      descriptor = "(Lgi;)V"
   )
   public SceneBuilder() {
   }

   @Override
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(
      descriptor = "(Luj;I)V"
   )
   public final void read(ByteReader reader) {
      // Step back over the first byte unless it is the 255 marker
      if(reader.readUnsignedByte() != 255) {
         // A first byte other than 255 is put back and readUnsignedByte runs before name, hash and kind are
         // read; after a 255 marker they follow it directly.
         --reader.position;
         reader.readUnsignedByte();
      }

      this.name = reader.readString();
      this.hash = reader.readInt();
      this.kind = reader.readByte();
      // readUnsignedByte runs again after the three fields, so input without the 255 marker
      // reaches it twice.
      reader.readUnsignedByte();
   }

   @Override
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(
      descriptor = "(Lgn;B)V"
   )
   public final void write(EncodeStream stream) {
      // Each call appends a new entry holding name, hash and kind, then sets stream.cache to null,
      // so the stream keeps no cache value from before this entry was added.
      ModelEntry entry = new ModelEntry();
      entry.model = new Username(this.name);
      entry.id = this.hash;
      entry.flag = this.kind;
      stream.entries.add(entry);
      stream.cache = null;
   }

   /**
    * Needs collisionMaps for planes 0 to 3 and static per-level arrays filled for four levels of
    * 104 by 104 tiles. Because each level's input arrays are nulled once that level is built, they
    * must be loaded again before another call.
    */
   @Obfuscation.MemberAlias("av")
   @Obfuscation.Descriptor(
      descriptor = "(Lkf;[Liw;I)V"
   )
   public static final void buildScene(Scene scene, CollisionMap[] collisionMaps) {
      // Mark flagged tiles in the collision maps
      for(int level = 0; level < 4; ++level) {
         for(int x = 0; x < 104; ++x) {
            for(int y = 0; y < 104; ++y) {
               // A tile with bit 1 in tileSettings gets bit 2097152 in a collision map. If the
               // level-1 tile at the same spot has bit 2, the mark goes one plane lower: level 2
               // marks plane 1, and level 0 gives plane -1, which is skipped.
               if((SceneData.tileSettings[level][x][y] & 1) == 1) {
                  int plane = level;
                  if((SceneData.tileSettings[1][x][y] & 2) == 2) {
                     plane = level - 1;
                  }

                  if(plane >= 0) {
                     collisionMaps[plane].flags[x][y] |= 2097152;
                  }
               }
            }
         }
      }

      // (int)(Math.random() * 5) is 0 to 4, so each call moves the offset by -2 to +2; X is
      // clamped to -8..8 and Y to -16..16. These offsets later shift minimap hue and luminance.
      SceneData.randomOffsetX += (int)(Math.random() * 5.0D) - 2;
      if(SceneData.randomOffsetX < -8) {
         SceneData.randomOffsetX = -8;
      }

      if(SceneData.randomOffsetX > 8) {
         SceneData.randomOffsetX = 8;
      }

      SceneData.randomOffsetY += (int)(Math.random() * 5.0D) - 2;
      if(SceneData.randomOffsetY < -16) {
         SceneData.randomOffsetY = -16;
      }

      if(SceneData.randomOffsetY > 16) {
         SceneData.randomOffsetY = 16;
      }

      for(int level = 0; level < 4; ++level) {
         byte[][] shadows = MenuBuilder.flags[level];
         // 5100 is the squared length of the light vector (-50, -10, -50) passed to light below:
         // 2500 + 100 + 2500. Its root truncates to 71, and 71 * 768 >> 8 gives 213.
         int lightDistance = (int)Math.sqrt(5100.0D);
         int lightMagnitude = lightDistance * 768 >> 8;

         for(int y = 1; y < 103; ++y) {
            for(int x = 1; x < 103; ++x) {
               // The normal comes from the height differences of the east/west and north/south
               // neighbours, with the vertical part fixed at 256, and each component is scaled by
               // 256 over the length. Only 1..102 is computed because each tile reads all four
               // neighbours.
               int dx = SceneData.tileFlags[level][x + 1][y] - SceneData.tileFlags[level][x - 1][y];
               int dy = SceneData.tileFlags[level][x][y + 1] - SceneData.tileFlags[level][x][y - 1];
               int length = (int)Math.sqrt((double)(dy * dy + dx * dx + 65536));
               int normalX = (dx << 8) / length;
               int normalZ = 65536 / length;
               int normalY = (dy << 8) / length;
               // On flat ground dx = dy = 0, so length = 256, normalZ = 256 and the others 0;
               // light = -2560 / 213 + 96 = -12 + 96 = 84 before the shadow term.
               int light = (-50 * normalX + -50 * normalY + -10 * normalZ) / lightMagnitude + 96;
               // The tile's own value counts 1/2, the west and south neighbours 1/4, and the north
               // and east neighbours 1/8.
               int shadow = (shadows[x][y + 1] >> 3) + (shadows[x - 1][y] >> 2) + (shadows[x][y - 1] >> 2) + (shadows[x + 1][y] >> 3) + (shadows[x][y] >> 1);
               SceneData.tileIds2D[x][y] = light - shadow;
            }
         }

         // These per-row accumulators only get adds and removes during the sweep, so they must be
         // zeroed for each level.
         for(int index = 0; index < 104; ++index) {
            Tables2.lookupTable[index] = 0;
            SceneData.tileIds[index] = 0;
            ColorSums.blues[index] = 0;
            AccumulatorD.alphas[index] = 0;
            ActionOption.intValues[index] = 0;
         }

         // Blend underlay colours over a sliding window of 11 tiles in each direction
         for(int x = -5; x < 109; ++x) {
            for(int y = 0; y < 104; ++y) {
               // For each row the sweep adds column x + 5 and removes column x - 5, so after step
               // x the sums hold columns x - 4 to x + 5, clipped to 0..103; at x = 10 that is
               // columns 6 to 15.
               int addX = x + 5;
               if(addX >= 0 && addX < 104) {
                  // The low 15 bits (2^15 - 1 = 32767) are the underlay id; 0 means none and ids
                  // are 1-based, hence loadColor(id - 1).
                  int underlayId = LocationGrid.tileFlags[level][addX][y] & (int)(Math.pow(2.0D, 15.0D) - 1L);
                  if(underlayId > 0) {
                     OverlayDef color = ColorSettings.loadColor(underlayId - 1);
                     Tables2.lookupTable[y] += color.hue;
                     SceneData.tileIds[y] += color.saturation;
                     ColorSums.blues[y] += color.lightness;
                     AccumulatorD.alphas[y] += color.chroma;
                     ++ActionOption.intValues[y];
                  }
               }

               int removeX = x - 5;
               if(removeX >= 0 && removeX < 104) {
                  int underlayId = LocationGrid.tileFlags[level][removeX][y] & (int)(Math.pow(2.0D, 15.0D) - 1L);
                  if(underlayId > 0) {
                     OverlayDef color = ColorSettings.loadColor(underlayId - 1);
                     Tables2.lookupTable[y] -= color.hue;
                     SceneData.tileIds[y] -= color.saturation;
                     ColorSums.blues[y] -= color.lightness;
                     AccumulatorD.alphas[y] -= color.chroma;
                     --ActionOption.intValues[y];
                  }
               }
            }

            // Only columns 1..102 produce tiles, but the sweep covers every x so the window sums
            // stay correct.
            if(x >= 1 && x < 103) {
               int redSum = 0;
               int greenSum = 0;
               int blueSum = 0;
               int alphaSum = 0;
               int colorCount = 0;

               // The same window runs down the per-row sums, so at row y the totals cover columns
               // x - 4..x + 5 and rows y - 4..y + 5.
               for(int y = -5; y < 109; ++y) {
                  int addY = y + 5;
                  if(addY >= 0 && addY < 104) {
                     redSum += Tables2.lookupTable[addY];
                     greenSum += SceneData.tileIds[addY];
                     blueSum += ColorSums.blues[addY];
                     alphaSum += AccumulatorD.alphas[addY];
                     colorCount += ActionOption.intValues[addY];
                  }

                  int removeY = y - 5;
                  if(removeY >= 0 && removeY < 104) {
                     redSum -= Tables2.lookupTable[removeY];
                     greenSum -= SceneData.tileIds[removeY];
                     blueSum -= ColorSums.blues[removeY];
                     alphaSum -= AccumulatorD.alphas[removeY];
                     colorCount -= ActionOption.intValues[removeY];
                  }

                  if(y >= 1 && y < 103) {
                     int clientState = Client.state;
                     if(level < SceneData.maxLevel) {
                        SceneData.maxLevel = level;
                     }

                     int underlayId = LocationGrid.tileFlags[level][x][y] & (int)(Math.pow(2.0D, 15.0D) - 1L);
                     int overlayId = SceneLoader.tileHeights[level][x][y] & (int)(Math.pow(2.0D, 15.0D) - 1L);
                     if(underlayId > 0 || overlayId > 0) {
                        // Corners are taken south-west, south-east, north-east, north-west, the
                        // order addTile receives them.
                        int heightSw = SceneData.tileFlags[level][x][y];
                        int heightSe = SceneData.tileFlags[level][x + 1][y];
                        int heightNe = SceneData.tileFlags[level][x + 1][y + 1];
                        int heightNw = SceneData.tileFlags[level][x][y + 1];
                        int lightSw = SceneData.tileIds2D[x][y];
                        int lightSe = SceneData.tileIds2D[x + 1][y];
                        int lightNe = SceneData.tileIds2D[x + 1][y + 1];
                        int lightNw = SceneData.tileIds2D[x][y + 1];
                        int underlayHsl = -1;
                        int underlayMinimapHsl = -1;
                        if(underlayId > 0) {
                           // The hue is the sum of hues times 256 over the sum of chroma;
                           // saturation and luminance are plain averages over colorCount
                           // underlays. colorCount is at least 1 here because the tile's own
                           // underlay lies inside its window.
                           int hue = redSum * 256 / alphaSum;
                           int saturation = greenSum / colorCount;
                           int luminance = blueSum / colorCount;
                           underlayHsl = ShadeUtil.computeShade(hue, saturation, luminance);
                           // + binds tighter than &, so the shifted hue wraps: 250 + 8 = 258, and
                           // 258 & 255 = 2. Luminance is clamped to 0..255 instead.
                           int shiftedHue = hue + SceneData.randomOffsetX & 255;
                           int shiftedLuminance = luminance + SceneData.randomOffsetY;
                           if(shiftedLuminance < 0) {
                              shiftedLuminance = 0;
                           } else if(shiftedLuminance > 255) {
                              shiftedLuminance = 255;
                           }

                           underlayMinimapHsl = ShadeUtil.computeShade(shiftedHue, saturation, shiftedLuminance);
                        }

                        // Upper-level tiles get the floor bit of all four topLevel passes, 4 | 32
                        // | 256 | 2048 = 2340, when they occlude and all four corners share one
                        // height. They do not occlude with no underlay and a non-zero shape, or
                        // when the overlay's visible flag is false.
                        if(level > 0) {
                           boolean occludes = true;
                           if(underlayId == 0 && NetConfig.tileFlags[level][x][y] != 0) {
                              occludes = false;
                           }

                           if(overlayId > 0 && !CacheLoader.loadSequence(overlayId - 1).visible) {
                              occludes = false;
                           }

                           if(occludes && heightSe == heightSw && heightSw == heightNe && heightSw == heightNw) {
                              Settings.flags[level][x][y] |= 2340;
                           }
                        }

                        int underlayMinimapColor = 0;
                        if(underlayMinimapHsl != -1) {
                           underlayMinimapColor = Rasterizer.colorLut[Model.shadeColor(underlayMinimapHsl, 96)];
                        }

                        // Without an overlay the tile is added with shape 0, rotation 0, texture
                        // -1 and zero overlay colours.
                        if(overlayId == 0) {
                           scene.addTile(level, x, y, 0, 0, -1, heightSw, heightSe, heightNe, heightNw, Model.shadeColor(underlayHsl, lightSw), Model.shadeColor(underlayHsl, lightSe), Model.shadeColor(underlayHsl, lightNe), Model.shadeColor(underlayHsl, lightNw), 0, 0, 0, 0, underlayMinimapColor, 0);
                        } else {
                           // Adding one keeps overlay tiles off shape 0, which the plain-tile call
                           // above uses.
                           int shape = NetConfig.tileFlags[level][x][y] + 1;
                           byte rotation = Block.bytePlanes[level][x][y];
                           int overlayIndex = overlayId - 1;
                           WidgetDefinition overlay = CacheLoader.loadSequence(overlayIndex);
                           int texture = overlay.previousState;
                           int overlayHsl;
                           int overlayMinimapHsl;
                           // A texture index of 0 or more takes the minimap colour from the
                           // texture and sets overlayHsl to -1; state 16711935 sets both to -2 and
                           // drops the texture; otherwise both come from the overlay's hue,
                           // saturation and luminance, the minimap one shifted like the underlay.
                           if(texture >= 0) {
                              overlayMinimapHsl = Rasterizer.clipState.writer.getColor(texture);
                              overlayHsl = -1;
                           } else if(overlay.state == 16711935) {
                              overlayMinimapHsl = -2;
                              overlayHsl = -2;
                              texture = -1;
                           } else {
                              overlayHsl = ShadeUtil.computeShade(overlay.hue, overlay.saturation, overlay.luminance);
                              int shiftedHue = overlay.hue + SceneData.randomOffsetX & 255;
                              int shiftedLuminance = overlay.luminance + SceneData.randomOffsetY;
                              if(shiftedLuminance < 0) {
                                 shiftedLuminance = 0;
                              } else if(shiftedLuminance > 255) {
                                 shiftedLuminance = 255;
                              }

                              overlayMinimapHsl = ShadeUtil.computeShade(shiftedHue, overlay.saturation, shiftedLuminance);
                           }

                           int overlayMinimapColor = 0;
                           if(overlayMinimapHsl != -2) {
                              overlayMinimapColor = Rasterizer.colorLut[ChainIterator.scaleValue(overlayMinimapHsl, 96)];
                           }

                           // When overlay.index is not -1, a colour built from offsetX as hue,
                           // offsetY as saturation and offsetZ as luminance, shifted and clamped
                           // the same way, replaces the minimap colour.
                           if(overlay.index != -1) {
                              int secondaryHue = overlay.offsetX + SceneData.randomOffsetX & 255;
                              int secondaryLuminance = overlay.offsetZ + SceneData.randomOffsetY;
                              if(secondaryLuminance < 0) {
                                 secondaryLuminance = 0;
                              } else if(secondaryLuminance > 255) {
                                 secondaryLuminance = 255;
                              }

                              int secondaryHsl = ShadeUtil.computeShade(secondaryHue, overlay.offsetY, secondaryLuminance);
                              overlayMinimapColor = Rasterizer.colorLut[ChainIterator.scaleValue(secondaryHsl, 96)];
                           }

                           scene.addTile(level, x, y, shape, rotation, texture, heightSw, heightSe, heightNe, heightNw, Model.shadeColor(underlayHsl, lightSw), Model.shadeColor(underlayHsl, lightSe), Model.shadeColor(underlayHsl, lightNe), Model.shadeColor(underlayHsl, lightNw), ChainIterator.scaleValue(overlayHsl, lightSw), ChainIterator.scaleValue(overlayHsl, lightSe), ChainIterator.scaleValue(overlayHsl, lightNe), ChainIterator.scaleValue(overlayHsl, lightNw), underlayMinimapColor, overlayMinimapColor);
                        }
                     }
                  }
               }
            }
         }

         // Bit 8 in tileSettings forces render level 0; otherwise a bridge bit at level 1 drops an
         // upper tile one level; otherwise the tile keeps its level. Only existing tiles are
         // updated.
         for(int y = 1; y < 103; ++y) {
            for(int x = 1; x < 103; ++x) {
               RecentCache cache = ColorSums.cache;
               int renderLevel;
               if((SceneData.tileSettings[level][x][y] & 8) != 0) {
                  renderLevel = 0;
               } else if(level > 0 && (SceneData.tileSettings[1][x][y] & 2) != 0) {
                  renderLevel = level - 1;
               } else {
                  renderLevel = level;
               }

               if(scene.tiles[level][x][y] != null) {
                  scene.tiles[level][x][y].renderLevel = renderLevel;
               }
            }
         }

         // Only this level's slice is freed, after all its passes; tileSettings and tileFlags stay
         // because the bridge and occluder passes still read them.
         LocationGrid.tileFlags[level] = null;
         SceneLoader.tileHeights[level] = null;
         NetConfig.tileFlags[level] = null;
         Block.bytePlanes[level] = null;
         MenuBuilder.flags[level] = null;
      }

      for(int level = 0; level < 4; ++level) {
         for(int x = 0; x < 104; ++x) {
            for(int y = 0; y < 104; ++y) {
               // Each model is placed over the tiles it covers before light is called, and the
               // model light returns is stored back in the same slot.
               Mob mob = scene.tiles[level][x][y];
               if(mob != null) {
                  ObjectNode2 location = mob.location;
                  if(location != null && location.previous instanceof Model) {
                     Model primary = (Model)location.previous;
                     scene.placeModel(primary, level, x, y, 1, 1);
                     if(location.next instanceof Model) {
                        Model secondary = (Model)location.next;
                        scene.placeModel(secondary, level, x, y, 1, 1);
                        // Faces shared by the two models on one tile are merged before both are
                        // projected, because light replaces the stored model.
                        Model.markSharedFaces(primary, secondary, 0, 0, 0, false);
                        location.next = secondary.light(secondary.reservedA, secondary.reservedB, -50, -10, -50);
                     }

                     location.previous = primary.light(primary.reservedA, primary.reservedB, -50, -10, -50);
                  }

                  // mob.health is the count of used entries in actions; a frame with minX 3 and
                  // maxX 4 is placed two tiles wide.
                  for(int index = 0; index < mob.health; ++index) {
                     ScriptFrame frame = mob.actions[index];
                     if(frame != null && frame.scriptRef instanceof Model) {
                        Model model = (Model)frame.scriptRef;
                        scene.placeModel(model, level, x, y, frame.maxX - frame.minX + 1, frame.maxY - frame.minY + 1);
                        frame.scriptRef = model.light(model.reservedA, model.reservedB, -50, -10, -50);
                     }
                  }

                  EventSlot stats = mob.stats;
                  if(stats != null && stats.owner instanceof Model) {
                     Model model = (Model)stats.owner;
                     int maxX = x + 1;
                     int minY = y - 1;
                     int maxY = y + 1;

                     // The condition keeps only north (x, y + 1) and the three east tiles (x + 1,
                     // y - 1..y + 1), so across the full scan each adjacent pair is merged once,
                     // offset by 128 world units per tile and by the height difference from
                     // getHeight.
                     for(int neighborX = x; neighborX <= maxX; ++neighborX) {
                        if(neighborX >= 0 && neighborX < 104) {
                           for(int neighborY = minY; neighborY <= maxY; ++neighborY) {
                              if(neighborY >= 0 && neighborY < 104 && (neighborX >= maxX || neighborY >= maxY)) {
                                 Mob neighbor = scene.tiles[level][neighborX][neighborY];
                                 if(neighbor != null) {
                                    EventSlot neighborStats = neighbor.stats;
                                    if(neighborStats != null && neighborStats.owner instanceof Model) {
                                       int heightDelta = scene.getHeight(level, neighborX, neighborY) - scene.getHeight(level, x, y);
                                       Model.markSharedFaces(model, (Model)neighbor.stats.owner, (neighborX - x) * 128, heightDelta, (neighborY - y) * 128, true);
                                    }
                                 }
                              }
                           }
                        }
                     }

                     stats.owner = model.light(model.reservedA, model.reservedB, -50, -10, -50);
                  }
               }
            }
         }
      }

      // Bridge tiles: move the upper planes down by one level
      for(int x = 0; x < 104; ++x) {
         for(int y = 0; y < 104; ++y) {
            if((SceneData.tileSettings[1][x][y] & 2) == 2) {
               // The level-0 tile is saved before planes 1..3 shift down into 0..2; it is then
               // hung from the new level-0 tile's next field, and level 3 is emptied.
               Mob bridge = scene.tiles[0][x][y];

               for(int plane = 0; plane < 3; ++plane) {
                  scene.tiles[plane][x][y] = scene.tiles[plane + 1][x][y];
                  if(scene.tiles[plane][x][y] != null) {
                     --scene.tiles[plane][x][y].x;

                     for(int index = 0; index < scene.tiles[plane][x][y].health; ++index) {
                        ScriptFrame frame = scene.tiles[plane][x][y].actions[index];
                        // A frame is adjusted only at the tile matching its minX and minY, so a
                        // frame reached from several tiles has stackDepth lowered once.
                        if(RemovedSlot.extractTwoBits(frame.startTime) == 2 && frame.minX == x && y == frame.minY) {
                           --frame.stackDepth;
                        }
                     }
                  }
               }

               if(scene.tiles[0][x][y] == null) {
                  scene.tiles[0][x][y] = new Mob(0, x, y);
               }

               (scene.tiles[0][x][y]).next = bridge;
               scene.tiles[3][x][y] = null;
            }
         }
      }

      // Merge flagged walls and floors into occluders
      int yWallFlag = 2;
      // Each topLevel shifts the three bits left by 3: pass 0 uses 1, 2 and 4, pass 1 uses 8, 16
      // and 32, up to 512, 1024 and 2048 at pass 3. A pass merges planes 0..topLevel into quads
      // for that topLevel.
      int xWallFlag = 1;
      int floorFlag = 4;

      for(int topLevel = 0; topLevel < 4; ++topLevel) {
         if(topLevel > 0) {
            xWallFlag <<= 3;
            yWallFlag <<= 3;
            floorFlag <<= 3;
         }

         for(int plane = 0; plane <= topLevel; ++plane) {
            // x and y run to 104 inclusive and runs read index + 1 only below 104, so
            // Settings.flags needs 105 entries in each direction.
            for(int y = 0; y <= 104; ++y) {
               for(int x = 0; x <= 104; ++x) {
                  // An x wall grows along y while neighbours share the bit, then down and up
                  // through planes while the whole run has it. Tiles times planes must reach 8: 4
                  // tiles over 2 planes emits a quad, 3 over 2 does not. The top is the max
                  // plane's height minus 240, the bottom the min plane's height.
                  if((Settings.flags[plane][x][y] & xWallFlag) != 0) {
                     int minY = y;
                     while(minY > 0 && (Settings.flags[plane][x][minY - 1] & xWallFlag) != 0) {
                        --minY;
                     }

                     int maxY = y;
                     while(maxY < 104 && (Settings.flags[plane][x][maxY + 1] & xWallFlag) != 0) {
                        ++maxY;
                     }

                     int minPlane = plane;

                     findMinPlane:
                     while(minPlane > 0) {
                        for(int checkY = minY; checkY <= maxY; ++checkY) {
                           if((Settings.flags[minPlane - 1][x][checkY] & xWallFlag) == 0) {
                              break findMinPlane;
                           }
                        }

                        --minPlane;
                     }

                     int maxPlane = plane;

                     findMaxPlane:
                     while(maxPlane < topLevel) {
                        for(int checkY = minY; checkY <= maxY; ++checkY) {
                           if((Settings.flags[maxPlane + 1][x][checkY] & xWallFlag) == 0) {
                              break findMaxPlane;
                           }
                        }

                        ++maxPlane;
                     }

                     if((maxY - minY + 1) * (maxPlane + 1 - minPlane) >= 8) {
                        int maxPlaneHeight = SceneData.tileFlags[maxPlane][x][minY] - 240;
                        int minPlaneHeight = SceneData.tileFlags[minPlane][x][minY];
                        int worldX = x * 128;
                        Scene.addQuad(topLevel, 1, worldX, worldX, minY * 128, maxY * 128 + 128, maxPlaneHeight, minPlaneHeight);

                        // Clearing the bit over the covered box stops later cells from emitting
                        // the same quad; runs below the threshold keep their bits.
                        for(int clearPlane = minPlane; clearPlane <= maxPlane; ++clearPlane) {
                           for(int clearY = minY; clearY <= maxY; ++clearY) {
                              Settings.flags[clearPlane][x][clearY] &= ~xWallFlag;
                           }
                        }
                     }
                  }

                  // The same search with x and y swapped, giving quad type 2 on the line y * 128.
                  if((Settings.flags[plane][x][y] & yWallFlag) != 0) {
                     int minX = x;
                     while(minX > 0 && (Settings.flags[plane][minX - 1][y] & yWallFlag) != 0) {
                        --minX;
                     }

                     int maxX = x;
                     while(maxX < 104 && (Settings.flags[plane][maxX + 1][y] & yWallFlag) != 0) {
                        ++maxX;
                     }

                     int minPlane = plane;

                     findMinPlane:
                     while(minPlane > 0) {
                        for(int checkX = minX; checkX <= maxX; ++checkX) {
                           if((Settings.flags[minPlane - 1][checkX][y] & yWallFlag) == 0) {
                              break findMinPlane;
                           }
                        }

                        --minPlane;
                     }

                     int maxPlane = plane;

                     findMaxPlane:
                     while(maxPlane < topLevel) {
                        for(int checkX = minX; checkX <= maxX; ++checkX) {
                           if((Settings.flags[maxPlane + 1][checkX][y] & yWallFlag) == 0) {
                              break findMaxPlane;
                           }
                        }

                        ++maxPlane;
                     }

                     if((maxPlane + 1 - minPlane) * (maxX - minX + 1) >= 8) {
                        int maxPlaneHeight = SceneData.tileFlags[maxPlane][minX][y] - 240;
                        int minPlaneHeight = SceneData.tileFlags[minPlane][minX][y];
                        int worldY = y * 128;
                        Scene.addQuad(topLevel, 2, minX * 128, maxX * 128 + 128, worldY, worldY, maxPlaneHeight, minPlaneHeight);

                        for(int clearPlane = minPlane; clearPlane <= maxPlane; ++clearPlane) {
                           for(int clearX = minX; clearX <= maxX; ++clearX) {
                              Settings.flags[clearPlane][clearX][y] &= ~yWallFlag;
                           }
                        }
                     }
                  }

                  // A floor stays on one plane: the run along y widens east and west while every
                  // row of it is flagged, and needs at least 4 tiles, such as 2 by 2. The quad is
                  // flat at the height of its minX, minY corner.
                  if((Settings.flags[plane][x][y] & floorFlag) != 0) {
                     int minY = y;
                     while(minY > 0 && (Settings.flags[plane][x][minY - 1] & floorFlag) != 0) {
                        --minY;
                     }

                     int maxY = y;
                     while(maxY < 104 && (Settings.flags[plane][x][maxY + 1] & floorFlag) != 0) {
                        ++maxY;
                     }

                     int minX = x;

                     findMinX:
                     while(minX > 0) {
                        for(int checkY = minY; checkY <= maxY; ++checkY) {
                           if((Settings.flags[plane][minX - 1][checkY] & floorFlag) == 0) {
                              break findMinX;
                           }
                        }

                        --minX;
                     }

                     int maxX = x;

                     findMaxX:
                     while(maxX < 104) {
                        for(int checkY = minY; checkY <= maxY; ++checkY) {
                           if((Settings.flags[plane][maxX + 1][checkY] & floorFlag) == 0) {
                              break findMaxX;
                           }
                        }

                        ++maxX;
                     }

                     if((maxY - minY + 1) * (maxX - minX + 1) >= 4) {
                        int height = SceneData.tileFlags[plane][minX][minY];
                        Scene.addQuad(topLevel, 4, minX * 128, maxX * 128 + 128, minY * 128, maxY * 128 + 128, height, height);

                        for(int clearX = minX; clearX <= maxX; ++clearX) {
                           for(int clearY = minY; clearY <= maxY; ++clearY) {
                              Settings.flags[plane][clearX][clearY] &= ~floorFlag;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }
}
