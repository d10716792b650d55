/*
 * Updates one tile's location across the scene renderer, collision maps and ambient-sound list,
 * and decodes this loader's three collections from buffers. addLocation looks up the current
 * occupant of one of four tile slots, releases any matching sound entry, detaches the occupant
 * from the renderer and clears its collision flags. Then, for a non-negative id, it builds the new
 * model and registers it according to its pitch. It works only on static state held elsewhere
 * (MinimapRenderer.minimapSprite, Client.collisionMaps and the SceneData tables), so each call
 * sees the results of earlier ones. readState reads the base header before three counted sections
 * and replaces objects, npcs and entities on every call, while computeScale stands alone.
 */
package app.scene;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("jx")
public final class LocationLoader extends BaseLoader {

   /**
    * Regions decoded by readState from the first counted section; rebuilt on every call, so
    * earlier contents are dropped.
    */
   @MemberAlias("as")
   public HashSet objects;
   /**
    * Regions from the second counted section, decoded through decodeHeader rather than readHeader.
    */
   @MemberAlias("ay")
   public HashSet npcs;
   /**
    * Entries from the third section in stream order; a LinkedList keeps the order that the
    * HashSets above do not.
    */
   @MemberAlias("ak")
   public LinkedList entities;
   @MemberAlias("gi")
   @Descriptor(
      descriptor = "Loh;"
   )
   public static PieceRequest sharedCache;

   /**
    * Replaces whatever sits in one slot of a tile. locType picks the slot (0 to 3), and the
    * existing occupant is removed from the sound list, the renderer and the collision map. When
    * modelId is not negative, a new location of that id is built with the given offset and pitch.
    * A negative zOffset is replaced by the type's mapIcon. When the result is -1 and the type has
    * no childIds, a model is built directly from the type; otherwise a ModelCache2 wraps the id.
    */
   @MemberAlias("kv")
   @Descriptor(
      descriptor = "(IIIIIIIIB)V"
   )
   public static final void addLocation(int scene, int locType, int x, int y, int modelId, int offset, int pitch, int zOffset) {
      // Only tiles 1 to 102 on both axes are accepted, so the neighbour tiles touched below (x - 1
      // to x + 1, y - 1 to y + 1) stay within 0 to 103; anything else returns with no change.
      if(x >= 1 && y >= 1 && x <= 102 && y <= 102) {
         int plane = ClientState.timer;
         // A key of 0 means the slot is empty; a locType outside 0 to 3 also leaves it 0, so
         // nothing is removed.
         long cacheId = 0L;
         if(locType == 0) {
            cacheId = MinimapRenderer.minimapSprite.getWallKey(scene, x, y);
         }

         if(locType == 1) {
            // Slot 1 has no lookup method; the key comes from the tile's animator timestamp, or 0
            // when the tile or animator is absent.
            Mob frameId = MinimapRenderer.minimapSprite.tiles[scene][x][y];
            if(frameId != null) {
               SpriteFrame frame = frameId.animator;
               if(frame != null) {
                  cacheId = frame.timestamp;
               } else {
                  cacheId = 0L;
               }
            } else {
               cacheId = 0L;
            }
         }

         if(locType == 2) {
            cacheId = MinimapRenderer.minimapSprite.getTileB(scene, x, y);
         }

         if(locType == 3) {
            cacheId = MinimapRenderer.minimapSprite.getGroundKey(scene, x, y);
         }

         if(0L != cacheId) {
            // The packed info keeps the pitch in its low five bits and the offset in bits 6 and 7,
            // the same layout config is built with further down; for example packed 134 gives
            // pitch 134 & 31 = 6 and offset (134 >> 6) & 3 = 2.
            int packed = MinimapRenderer.minimapSprite.getTileInfo(scene, x, y, cacheId);
            int existingId = LongUtil.unpackId(cacheId);
            int existingPitch = packed & 31;
            int existingOffset = packed >> 6 & 3;
            LocType existingType = ObjectLoader.getLocType(existingId);
            // For types with alternate models, the UserList2 entry is rebuilt from the type's
            // footprint, sound id and range, then searched for and removed.
            if(existingType.hasAltModels()) {
               int width = existingType.sizeX;
               int length = existingType.sizeY;
               // Offsets 1 and 3 swap the footprint's width and length, the same swap used when
               // placing a location.
               if(existingOffset == 1 || existingOffset == 3) {
                  int swap = width;
                  width = length;
                  length = swap;
               }

               int ambientLight = existingType.morphIndex;
               // The range (tiles) is scaled by 128 to match the widget's stored value, which is in the
               // same 128-per-tile units as the coordinates below.
               int ambientSound = existingType.ambientSoundId * 128;
               // A resolvable child overrides both the sound id and the range; if getChild returns
               // null, the base type's values stay.
               if(existingType.childIds != null) {
                  LocType child = existingType.getChild();
                  if(child != null) {
                     ambientLight = child.morphIndex;
                     ambientSound = child.ambientSoundId * 128;
                  }
               }

               // The rectangle is converted to 128-per-tile units: x = 10 and y = 20 with a 1 by 2
               // footprint give min (1280, 2560) and max (1408, 2816).
               width = (width + x) * 128;
               length = (length + y) * 128;
               int worldX = x * 128;
               int worldY = y * 128;

               // Every field must equal the values just computed. The first match releases both
               // voices to the engine, is unlinked and ends the search, so at most one entry is
               // removed per call.
               for(UserList2 widget = (UserList2)UserList2.sharedBuffer.first(); widget != null; widget = (UserList2)UserList2.sharedBuffer.next()) {
                  if(scene == widget.plane && worldX == widget.minX && worldY == widget.minY && width == widget.maxX && length == widget.maxY && ambientLight == widget.soundId && ambientSound == widget.range) {
                     SampleVoice animation = widget.voice;
                     if(animation != null) {
                        FireEffect.engine.releaseNode(animation);
                        widget.voice = null;
                     }

                     SampleVoice mob = widget.randomVoice;
                     if(mob != null) {
                        FireEffect.engine.releaseNode(mob);
                        widget.randomVoice = null;
                     }

                     widget.unlink();
                     break;
                  }
               }
            }

            // Slot 0 first detaches the location reference from the tile. Then, for types with
            // nonzero sizeZ, it undoes the collision flags on this tile and on the neighbour
            // across the edge or corner that the offset selects.
            if(locType == 0) {
               Mob tile = MinimapRenderer.minimapSprite.tiles[scene][x][y];
               if(tile != null) {
                  tile.location = null;
               }

               if(existingType.sizeZ != 0) {
                  CollisionMap collision = Client.collisionMaps[scene];
                  boolean solid = existingType.solid;
                  // A missing collision map for this plane throws NullPointerException here,
                  // before any flag is cleared.
                  Objects.requireNonNull(collision);
                  int tileX = x + 0;
                  int tileY = y + 0;
                  // clear the wall's movement flags on both sides
                  if(existingPitch == 0) {
                     // Pitch 0 clears one flag on this tile and its mirror on one neighbour:
                     // offset 0 pairs 128 here with 8 on tile x - 1.
                     if(existingOffset == 0) {
                        collision.removeFlag(tileX, tileY, 128);
                        collision.removeFlag(tileX - 1, tileY, 8);
                     }

                     if(existingOffset == 1) {
                        collision.removeFlag(tileX, tileY, 2);
                        collision.removeFlag(tileX, tileY + 1, 32);
                     }

                     if(existingOffset == 2) {
                        collision.removeFlag(tileX, tileY, 8);
                        collision.removeFlag(tileX + 1, tileY, 128);
                     }

                     if(existingOffset == 3) {
                        collision.removeFlag(tileX, tileY, 32);
                        collision.removeFlag(tileX, tileY - 1, 2);
                     }
                  }

                  // Pitches 1 and 3 clear the same pairs, with the second flag on a diagonal
                  // neighbour; for example offset 1 pairs 4 here with 64 on (x + 1, y + 1).
                  if(existingPitch == 1 || existingPitch == 3) {
                     if(existingOffset == 0) {
                        collision.removeFlag(tileX, tileY, 1);
                        collision.removeFlag(tileX - 1, tileY + 1, 16);
                     }

                     if(existingOffset == 1) {
                        collision.removeFlag(tileX, tileY, 4);
                        collision.removeFlag(tileX + 1, tileY + 1, 64);
                     }

                     if(existingOffset == 2) {
                        collision.removeFlag(tileX, tileY, 16);
                        collision.removeFlag(tileX + 1, tileY - 1, 1);
                     }

                     if(existingOffset == 3) {
                        collision.removeFlag(tileX, tileY, 64);
                        collision.removeFlag(tileX - 1, tileY - 1, 4);
                     }
                  }

                  // Pitch 2 joins two straight edges, so this tile gets the sum of both flags and
                  // two neighbours get their mirrors: offset 0 clears 130 = 128 + 2 here, 8 on x -
                  // 1 and 32 on y + 1.
                  if(existingPitch == 2) {
                     if(existingOffset == 0) {
                        collision.removeFlag(tileX, tileY, 130);
                        collision.removeFlag(tileX - 1, tileY, 8);
                        collision.removeFlag(tileX, tileY + 1, 32);
                     }

                     if(existingOffset == 1) {
                        collision.removeFlag(tileX, tileY, 10);
                        collision.removeFlag(tileX, tileY + 1, 32);
                        collision.removeFlag(tileX + 1, tileY, 128);
                     }

                     if(existingOffset == 2) {
                        collision.removeFlag(tileX, tileY, 40);
                        collision.removeFlag(tileX + 1, tileY, 128);
                        collision.removeFlag(tileX, tileY - 1, 2);
                     }

                     if(existingOffset == 3) {
                        collision.removeFlag(tileX, tileY, 160);
                        collision.removeFlag(tileX, tileY - 1, 2);
                        collision.removeFlag(tileX - 1, tileY, 8);
                     }
                  }

                  // solid walls also carry the blocking flags
                  if(solid) {
                     // The blocking flags follow the same pitch and offset table as above using
                     // higher bits; for example pitch 0 offset 0 pairs 65536 with 4096 instead of
                     // 128 with 8.
                     if(existingPitch == 0) {
                        if(existingOffset == 0) {
                           collision.removeFlag(tileX, tileY, 65536);
                           collision.removeFlag(tileX - 1, tileY, 4096);
                        }

                        if(existingOffset == 1) {
                           collision.removeFlag(tileX, tileY, 1024);
                           collision.removeFlag(tileX, tileY + 1, 16384);
                        }

                        if(existingOffset == 2) {
                           collision.removeFlag(tileX, tileY, 4096);
                           collision.removeFlag(tileX + 1, tileY, 65536);
                        }

                        if(existingOffset == 3) {
                           collision.removeFlag(tileX, tileY, 16384);
                           collision.removeFlag(tileX, tileY - 1, 1024);
                        }
                     }

                     if(existingPitch == 1 || existingPitch == 3) {
                        if(existingOffset == 0) {
                           collision.removeFlag(tileX, tileY, 512);
                           collision.removeFlag(tileX - 1, tileY + 1, 8192);
                        }

                        if(existingOffset == 1) {
                           collision.removeFlag(tileX, tileY, 2048);
                           collision.removeFlag(tileX + 1, tileY + 1, 32768);
                        }

                        if(existingOffset == 2) {
                           collision.removeFlag(tileX, tileY, 8192);
                           collision.removeFlag(tileX + 1, tileY - 1, 512);
                        }

                        if(existingOffset == 3) {
                           collision.removeFlag(tileX, tileY, 32768);
                           collision.removeFlag(tileX - 1, tileY - 1, 2048);
                        }
                     }

                     // The combined values are again sums of two single-edge flags: 66560 = 65536
                     // + 1024, 5120 = 4096 + 1024, 20480 = 16384 + 4096 and 81920 = 65536 + 16384.
                     if(existingPitch == 2) {
                        if(existingOffset == 0) {
                           collision.removeFlag(tileX, tileY, 66560);
                           collision.removeFlag(tileX - 1, tileY, 4096);
                           collision.removeFlag(tileX, tileY + 1, 16384);
                        }

                        if(existingOffset == 1) {
                           collision.removeFlag(tileX, tileY, 5120);
                           collision.removeFlag(tileX, tileY + 1, 16384);
                           collision.removeFlag(tileX + 1, tileY, 65536);
                        }

                        if(existingOffset == 2) {
                           collision.removeFlag(tileX, tileY, 20480);
                           collision.removeFlag(tileX + 1, tileY, 65536);
                           collision.removeFlag(tileX, tileY - 1, 1024);
                        }

                        if(existingOffset == 3) {
                           collision.removeFlag(tileX, tileY, 81920);
                           collision.removeFlag(tileX, tileY - 1, 1024);
                           collision.removeFlag(tileX - 1, tileY, 4096);
                        }
                     }
                  }
               }
            }

            // Slot 1 only drops the tile's animator; no collision flags change.
            if(locType == 1) {
               Mob tile = MinimapRenderer.minimapSprite.tiles[scene][x][y];
               if(tile != null) {
                  tile.animator = null;
               }
            }

            if(locType == 2) {
               Scene renderer = MinimapRenderer.minimapSprite;
               Mob tile = renderer.tiles[scene][x][y];
               if(tile != null) {
                  // Scans the first health entries of actions for one whose startTime yields 2
                  // from extractTwoBits and whose minX and minY match this tile, and detaches only
                  // the first such entry.
                  for(int i = 0; i < tile.health; ++i) {
                     ScriptFrame script = tile.actions[i];
                     boolean isObject = RemovedSlot.extractTwoBits(script.startTime) == 2;
                     if(isObject && x == script.minX && y == script.minY) {
                        renderer.detach(script);
                        break;
                     }
                  }
               }

               int width = existingType.sizeX;
               // A footprint reaching past 103 on either axis ends the whole method here, so no
               // new location is placed either. Each dimension is checked against both axes, which
               // covers either orientation before the swap below.
               if(x + width > 103 || y + width > 103) {
                  return;
               }

               int length = existingType.sizeY;
               if(x + length > 103 || y + length > 103) {
                  return;
               }

               if(existingType.sizeZ != 0) {
                  CollisionMap collision = Client.collisionMaps[scene];
                  boolean solid = existingType.solid;
                  Objects.requireNonNull(collision);
                  // Solid types also clear bit 131072, giving 131328 = 131072 + 256; non-solid
                  // types clear only 256.
                  int flag = solid ? 131328 : 256;
                  int startX = x + 0;
                  int startY = y + 0;
                  if(existingOffset == 1 || existingOffset == 3) {
                     int swap = length;
                     length = width;
                     width = swap;
                  }

                  // After the swap the loops cover the footprint as the offset orients it,
                  // skipping any cell outside 0 to 103.
                  for(int tileX = startX; tileX < width + startX; ++tileX) {
                     if(tileX >= 0 && tileX < 104) {
                        for(int tileY = startY; tileY < startY + length; ++tileY) {
                           if(tileY >= 0 && tileY < 104) {
                              collision.removeFlag(tileX, tileY, flag);
                           }
                        }
                     }
                  }
               }
            }

            // Slot 3 drops the tile's stats and, for sizeZ 1, clears bit 0x40000 (262144), the
            // same bit that pitch 22 placement sets below.
            if(locType == 3) {
               Mob tile = MinimapRenderer.minimapSprite.tiles[scene][x][y];
               if(tile != null) {
                  tile.stats = null;
               }

               if(existingType.sizeZ == 1) {
                  Client.collisionMaps[scene].flags[x + 0][y + 0] &= ~0x40000;
               }
            }
         }

         // A negative modelId makes the call a pure removal.
         if(modelId >= 0) {
            int level;
            // When scene is below 3 and this tile's setting on plane 1 has bit 2 set, heights and
            // models use the plane above; renderer and collision calls still use scene.
            if(scene < 3 && (SceneData.tileSettings[1][x][y] & 2) == 2) {
               level = scene + 1;
            } else {
               level = scene;
            }

            Scene renderer = MinimapRenderer.minimapSprite;
            CollisionMap collision = Client.collisionMaps[scene];
            LocType type = ObjectLoader.getLocType(modelId);
            // After this, zOffset is -1 only if mapIcon is -1; together with no childIds, that
            // selects the direct model path in every branch below.
            if(zOffset < 0) {
               zOffset = type.mapIcon;
            }

            int objWidth;
            int objHeight;
            // Offsets 1 and 3 swap the footprint, so a 2 by 1 type covers 1 by 2 tiles.
            if(offset != 1 && offset != 3) {
               objWidth = type.sizeX;
               objHeight = type.sizeY;
            } else {
               objWidth = type.sizeY;
               objHeight = type.sizeX;
            }

            int xDivA;
            int xDivB;
            // Picks the two middle columns of the footprint for height sampling: width 3 gives x +
            // 1 and x + 2, width 2 gives x + 1 twice, and width 1 gives x and x + 1. A footprint
            // running past 104 falls back to x and x + 1.
            if(x + objWidth <= 104) {
               xDivA = x + (objWidth >> 1);
               xDivB = x + (objWidth + 1 >> 1);
            } else {
               xDivA = x;
               xDivB = x + 1;
            }

            int yDivA;
            int yDivB;
            if(y + objHeight <= 104) {
               yDivA = y + (objHeight >> 1);
               yDivB = y + (objHeight + 1 >> 1);
            } else {
               yDivA = y;
               yDivB = y + 1;
            }

            int[][] tileHeights = SceneData.tileFlags[level];
            // Ground height is the mean of four samples, shifted right by 2: heights 100, 104, 108
            // and 112 give 424 >> 2 = 106.
            int tileWorldX = tileHeights[xDivA][yDivA] + tileHeights[xDivB][yDivA] + tileHeights[xDivA][yDivB] + tileHeights[xDivB][yDivB] >> 2;
            // The footprint's centre in 128-per-tile units: x = 10 with width 3 gives 1280 + 192 =
            // 1472.
            int xWorldCenter = x * 128 + objWidth * 64;
            int yWorldCenter = y * 128 + objHeight * 64;
            // The same key, built with 2 and whether mapFunction is 0, is passed to every renderer
            // call below.
            long tileFlags = Navigator.packFlags(x, y, 2, type.mapFunction == 0, modelId);
            // Offset goes in bits 6 and 7 and pitch in the low bits, with 256 added for
            // mapIconType 1: offset 2 and pitch 10 give 138, or 394 with the extra bit.
            int config = (offset << 6) + pitch;
            if(type.mapIconType == 1) {
               config += 256;
            }

            // Pitch 22 is tested first because it also satisfies pitch >= 12. It becomes a ground
            // decoration and, for sizeZ 1, sets bit 262144 on the tile.
            if(pitch == 22) {
               SceneEntity model;
               if(zOffset == -1 && type.childIds == null) {
                  model = type.getSimpleModel(22, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
               } else {
                  model = new ModelCache2(modelId, 22, offset, level, x, y, zOffset, type.obstructsGround, null);
               }

               renderer.addGroundDecoration(scene, x, y, tileWorldX, model, tileFlags, config);
               if(type.sizeZ == 1) {
                  collision.flags[x + 0][y + 0] |= 262144;
               }
            } else if(pitch != 10 && pitch != 11) {
               // A pitch of 12 and above (other than 22) is added to the renderer as a single-tile
               // object, while the collision map still marks the full footprint.
               if(pitch >= 12) {
                  SceneEntity model;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(pitch, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, pitch, offset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  renderer.addObject(scene, x, y, tileWorldX, 1, 1, model, 0, tileFlags, config);
                  if(type.sizeZ != 0) {
                     collision.markArea(x, y, objWidth, objHeight, type.solid);
                  }
               } else if(pitch == 0) {
                  SceneEntity model;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(0, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, 0, offset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  // Pitches 0, 1 and 3 each add one wall model. Pitch 0 takes its flag from
                  // directionFlags, pitches 1 and 3 take theirs from oppositeFlags, and all three
                  // pass pitch and offset to addWallFlags.
                  renderer.addWall(scene, x, y, tileWorldX, model, null, SceneData.directionFlags[offset], 0, tileFlags, config);
                  if(type.sizeZ != 0) {
                     collision.addWallFlags(x, y, pitch, offset, type.solid);
                  }
               } else if(pitch == 1) {
                  SceneEntity model;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(1, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, 1, offset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  renderer.addWall(scene, x, y, tileWorldX, model, null, SceneData.oppositeFlags[offset], 0, tileFlags, config);
                  if(type.sizeZ != 0) {
                     collision.addWallFlags(x, y, pitch, offset, type.solid);
                  }
               } else if(pitch == 2) {
                  // Pitch 2 needs two models, one at offset + 4 and one at the next offset
                  // wrapping at 4, so offset 3 pairs with 0.
                  int nextOffset = offset + 1 & 3;
                  SceneEntity model;
                  SceneEntity model2;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(2, offset + 4, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                     model2 = type.getSimpleModel(2, nextOffset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, 2, offset + 4, level, x, y, zOffset, type.obstructsGround, null);
                     model2 = new ModelCache2(modelId, 2, nextOffset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  int[] directionFlags = SceneData.directionFlags;
                  renderer.addWall(scene, x, y, tileWorldX, model, model2, directionFlags[offset], directionFlags[nextOffset], tileFlags, config);
                  if(type.sizeZ != 0) {
                     boolean solid = type.solid;
                     collision.addWallFlags(x, y, pitch, offset, solid);
                  }
               } else if(pitch == 3) {
                  SceneEntity model;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(3, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, 3, offset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  renderer.addWall(scene, x, y, tileWorldX, model, null, SceneData.oppositeFlags[offset], 0, tileFlags, config);
                  if(type.sizeZ != 0) {
                     boolean solid = type.solid;
                     collision.addWallFlags(x, y, pitch, offset, solid);
                  }
               } else if(pitch == 9) {
                  SceneEntity model;
                  if(zOffset == -1 && type.childIds == null) {
                     model = type.getSimpleModel(pitch, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                  } else {
                     model = new ModelCache2(modelId, pitch, offset, level, x, y, zOffset, type.obstructsGround, null);
                  }

                  renderer.addObject(scene, x, y, tileWorldX, 1, 1, model, 0, tileFlags, config);
                  if(type.sizeZ != 0) {
                     collision.markArea(x, y, objWidth, objHeight, type.solid);
                  }
               } else {
                  // Pitches 4 to 8 are wall decorations with no collision change; any other value
                  // that reaches here, such as a negative pitch, adds nothing.
                  SceneEntity model;
                  if(pitch == 4) {
                     if(zOffset == -1 && type.childIds == null) {
                        model = type.getSimpleModel(4, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                     } else {
                        model = new ModelCache2(modelId, 4, offset, level, x, y, zOffset, type.obstructsGround, null);
                     }

                     int flags = SceneData.directionFlags[offset];
                     renderer.addWallDecorationPair(scene, x, y, tileWorldX, model, null, flags, 0, 0, 0, tileFlags, config);
                  } else {
                     int offsetY;
                     int flags;
                     int offsetX;
                     if(pitch == 5) {
                        // Pitch 5 is pushed out by the spacing of whatever occupies slot 0, or by
                        // 16 when it is empty: spacing 20 with a directionDx of 1 gives offsetX
                        // 20.
                        long existingFlags = renderer.getWallKey(scene, x, y);
                        int ambient = 16;
                        if(existingFlags != 0L) {
                           int existingLocId = LongUtil.unpackId(existingFlags);
                           ambient = ObjectLoader.getLocType(existingLocId).spacing;
                        }

                        if(zOffset == -1 && type.childIds == null) {
                           model = type.getSimpleModel(4, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                        } else {
                           model = new ModelCache2(modelId, 4, offset, level, x, y, zOffset, type.obstructsGround, null);
                        }

                        flags = SceneData.directionFlags[offset];
                        offsetX = ambient * SceneData.directionDx[offset];
                        offsetY = ambient * SceneData.directionDy[offset];
                        renderer.addWallDecorationPair(scene, x, y, tileWorldX, model, null, flags, 0, offsetX, offsetY, tileFlags, config);
                     } else if(pitch == 6) {
                        // Pitches 6 and 8 use half the slot 0 spacing (or 8 when empty) along the
                        // diagonal tables, and pass 256 and the offset instead of a direction
                        // flag.
                        int ambient = 8;
                        long existingFlags = renderer.getWallKey(scene, x, y);
                        if(0L != existingFlags) {
                           int existingLocId = LongUtil.unpackId(existingFlags);
                           ambient = ObjectLoader.getLocType(existingLocId).spacing / 2;
                        }

                        if(zOffset == -1 && type.childIds == null) {
                           model = type.getSimpleModel(4, offset + 4, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                        } else {
                           model = new ModelCache2(modelId, 4, offset + 4, level, x, y, zOffset, type.obstructsGround, null);
                        }

                        offsetX = SceneData.diagonalDx[offset] * ambient;
                        offsetY = ambient * SceneData.diagonalDy[offset];
                        renderer.addWallDecorationPair(scene, x, y, tileWorldX, model, null, 256, offset, offsetX, offsetY, tileFlags, config);
                     } else if(pitch == 7) {
                        // Pitch 7 faces the opposite offset, (offset + 2) & 3, so offset 1 becomes
                        // 3, with no displacement.
                        int oppositeOffset = offset + 2 & 3;
                        if(zOffset == -1 && type.childIds == null) {
                           model = type.getSimpleModel(4, oppositeOffset + 4, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                        } else {
                           model = new ModelCache2(modelId, 4, oppositeOffset + 4, level, x, y, zOffset, type.obstructsGround, null);
                        }

                        renderer.addWallDecorationPair(scene, x, y, tileWorldX, model, null, 256, oppositeOffset, 0, 0, tileFlags, config);
                     } else if(pitch == 8) {
                        int ambient = 8;
                        long existingFlags = renderer.getWallKey(scene, x, y);
                        if(existingFlags != 0L) {
                           int existingLocId = LongUtil.unpackId(existingFlags);
                           ambient = ObjectLoader.getLocType(existingLocId).spacing / 2;
                        }

                        // Pitch 8 pairs the diagonal model at offset + 4 with one at the opposite
                        // offset + 4.
                        int oppositeOffset = offset + 2 & 3;
                        SceneEntity model2;
                        if(zOffset == -1 && type.childIds == null) {
                           model = type.getSimpleModel(4, offset + 4, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                           model2 = type.getSimpleModel(4, oppositeOffset + 4, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
                        } else {
                           model = new ModelCache2(modelId, 4, offset + 4, level, x, y, zOffset, type.obstructsGround, null);
                           model2 = new ModelCache2(modelId, 4, oppositeOffset + 4, level, x, y, zOffset, type.obstructsGround, null);
                        }

                        offsetX = ambient * SceneData.diagonalDx[offset];
                        offsetY = ambient * SceneData.diagonalDy[offset];
                        renderer.addWallDecorationPair(scene, x, y, tileWorldX, model, model2, 256, offset, offsetX, offsetY, tileFlags, config);
                     }
                  }
               }
            } else {
               // Pitches 10 and 11 both build model type 10 over the full footprint; 11 differs
               // only by the extra flag 256.
               SceneEntity model;
               if(zOffset == -1 && type.childIds == null) {
                  model = type.getSimpleModel(10, offset, tileHeights, xWorldCenter, tileWorldX, yWorldCenter);
               } else {
                  model = new ModelCache2(modelId, 10, offset, level, x, y, zOffset, type.obstructsGround, null);
               }

               // A null model skips the renderer, yet the collision footprint below is still
               // marked.
               if(model != null) {
                  int extraFlags = pitch == 11?256:0;
                  renderer.addObject(scene, x, y, tileWorldX, objWidth, objHeight, model, extraFlags, tileFlags, config);
               }

               if(type.sizeZ != 0) {
                  collision.markArea(x, y, objWidth, objHeight, type.solid);
               }
            }

            // The type is fetched again by id; for types with alternate models, TileDecorator
            // receives level rather than scene.
            LocType placedType = ObjectLoader.getLocType(modelId);
            if(placedType.hasAltModels()) {
               TileDecorator.decorate(level, x, y, placedType, offset);
            }
         }

      }
   }

   /**
    * Maps a zoom value to a scale factor near 1. With b = 10075 - zoom the result equals 1.0075567
    * - 75.56675 / b, so it falls as zoom rises. Zoom 0 gives about 1.0000563 and zoom 75 gives b =
    * 10000 and about 1.0000000. Near 10075 the result drops without bound, and at exactly 10075
    * float division gives negative infinity rather than throwing.
    */
   @MemberAlias("ao")
   @Descriptor(
      descriptor = "(II)F"
   )
   public static final float computeScale(int zoom) {
      float baseZoom = 10075.0F - (float)zoom;
      return (1.0075567F * baseZoom - 75.56675F) / baseZoom;
   }

   /**
    * Reads the base header first, then three sections from dataBuf in a fixed order, each led by
    * an unsigned short count.
    */
   @MemberAlias("cz")
   @Descriptor(
      descriptor = "(Luj;Luj;IZZI)V"
   )
   public final void readState(ByteReader headerBuf, ByteReader dataBuf, int dataType, boolean packed, boolean loaded) {
      this.readBase(headerBuf, dataType, loaded);
      int count = dataBuf.readUnsignedShort();
      // count is only an initial capacity; entries that are equal under their own equals collapse
      // into one.
      this.objects = new HashSet(count);

      for(int i = 0; i < count; ++i) {
         MapRegion region = new MapRegion();

         // A region whose header throws IllegalStateException is left out, and the loop moves on
         // to the next index.
         try {
            region.readHeader(dataBuf);
         } catch (IllegalStateException e) {
            continue;
         }

         this.objects.add(region);
      }

      count = dataBuf.readUnsignedShort();
      this.npcs = new HashSet(count);

      for(int i = 0; i < count; ++i) {
         MapRegion2 region = new MapRegion2();

         try {
            region.decodeHeader(dataBuf);
         } catch (IllegalStateException e) {
            continue;
         }

         this.npcs.add(region);
      }

      this.entities = new LinkedList();
      count = dataBuf.readUnsignedShort();

      // All three fields of each record are read even when the record is dropped, which keeps the
      // buffer aligned for the next one. A record is kept when packed is true or its flag byte is
      // not 1.
      for(int i = 0; i < count; ++i) {
         int value = dataBuf.readSmart();
         PackedLocation location = new PackedLocation(dataBuf.readInt());
         boolean isObject = dataBuf.readUnsignedByte() == 1;
         if(packed || !isObject) {
            LocationEntry entry = new LocationEntry(null, location, value, null);
            this.entities.add(entry);
         }
      }

   }
}
