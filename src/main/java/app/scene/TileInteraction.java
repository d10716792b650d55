/*
 * Builds menu entries through MessageLog.add for the packed scene entries in NetConfig.timestamps.
 * Each entry is decoded into a tile, a category and an id, and then gets options for an object, an
 * NPC, a player or the ground items on that tile. While a selection is active, one entry joins the
 * selected action and target names in place of the normal options, gated by bits of
 * HitMarkerSprites.selectedFlags. Entries for the local player are held back and added last. The
 * class also keeps a static 300-slot pool with a separate counter.
 */
package app.scene;

@Obfuscation.MemberAlias("ld")
public final class TileInteraction extends CacheNode {

   @Obfuscation.HashAnnotation(intValue = -1934564091)
   @Obfuscation.MemberAlias("ao")
   public int index;

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "Llq;")
   public TagKind model;

   @Obfuscation.MemberAlias("ar")
   @Obfuscation.Descriptor(descriptor = "Luo;")
   public BitBuffer sprite;

   @Obfuscation.MemberAlias("ab")
   @Obfuscation.Descriptor(descriptor = "[Lld;")
   public static TileInteraction[] pool = new TileInteraction[300];

   @Obfuscation.HashAnnotation(
      intValue = -1591179597
   )
   @Obfuscation.MemberAlias("au")
   public static int poolCount;

   @Obfuscation.MemberAlias("lc")
   @Obfuscation.Descriptor(
      descriptor = "(IIIIS)V"
   )
   public static final void addTileMenuOptions(int x, int y, int originX, int originY) {
      int selectedIndex = ClientState2.selectedIndex;
      if (!ClientState2.selectionActive) {
         // Walk here is offered only without an active selection, with opcode 23 and coordinates
         // relative to the origin; for example, x 3210 with originX 3200 passes 10.
         MessageLog.add("Walk here", "", 23, 0, x - originX, y - originY);
      }

      // walkEntry stays -1 unless an entry names the local player.
      long walkEntry = -1L;
      long prevEntry = -1L;

      for(int n = 0; n < NetConfig.bufferSize; ++n) {
         long[] entries = NetConfig.timestamps;
         long entry = entries[n];
         // prevEntry holds the last entry handled, so a run of identical adjacent entries is
         // handled once, while equal entries that are not adjacent are each handled again.
         if (entry != prevEntry) {
            // Tile x is held in bits 0-6 and tile y in bits 7-13 of each entry
            int tileX = (int)(entries[n] >>> 0 & 127L);
            int tileY = (int)(entries[n] >>> 7 & 127L);
            // Each branch below tests this same value, so at most one branch runs for an entry.
            int categoryId = RemovedSlot.extractTwoBits(entries[n]);
            int childId = EntryIdDecoder.decode(entries[n]);
            // Breaking out of entryBlock drops the rest of this entry, but it is still recorded in
            // prevEntry below.
            entryBlock: {
               // Objects get entries only when the minimap returns tile info of at least 0 for
               // ClientState.timer, the tile and the entry; the same field serves as the plane
               // index throughout.
               if (categoryId == 2 && MinimapRenderer.minimapSprite.getTileInfo(ClientState.timer, tileX, tileY, entry) >= 0) {
                  LocType locType = ObjectLoader.getLocType(childId);
                  // An object with child ids is resolved to its current child before use; a null
                  // result skips the entry.
                  if (locType.childIds != null) {
                     locType = locType.getChild();
                  }

                  if (locType == null) {
                     break entryBlock;
                  }

                  ItemSlot slot = null;
                  // Looks for an item slot with the same plane, tile and id; when one is found its
                  // optionMask filters the actions, and when none is found every non-null action
                  // is shown.
                  for(CacheNode node = ClientState2.itemSlots.first(); node != null; node = ClientState2.itemSlots.next()) {
                     ItemSlot candidate = (ItemSlot)node;
                     if (candidate.plane == ClientState.timer && tileX == candidate.x && tileY == candidate.y && childId == candidate.id) {
                        slot = candidate;
                        break;
                     }
                  }

                  int optionIndex = ClientState2.selectedIndex;
                  if (ClientState2.selectionActive) {
                     // With a selection active, bit 4 of selectedFlags must be set before objects
                     // accept it; the entry uses opcode 2.
                     if ((HitMarkerSprites.selectedFlags & 4) == 4) {
                        MessageLog.add(ClientState2.selectedActionName, ClientState2.selectedTargetName + " -> " + ColourTag.colourTag(65535) + locType.name, 2, childId, tileX, tileY);
                     }
                  } else {
                     String[] options = locType.actions;
                     if (options != null) {
                        // Actions are added from index 4 down to 0, each gated by bit idx of the
                        // slot's optionMask; for example, a mask of 5 (binary 101) enables indexes
                        // 0 and 2 only.
                        for(int idx = 4; idx >= 0; --idx) {
                           boolean enabled = false;
                           if (slot != null) {
                              if (idx >= 0 && idx <= 4) {
                                 enabled = (1 << idx & slot.optionMask) != 0;
                              } else {
                                 enabled = true;
                              }
                           } else {
                              enabled = true;
                           }

                           if (enabled && options[idx] != null) {
                              int opcode = 0;
                              // Action indexes 0 to 3 map to opcodes 3 to 6, and index 4 maps to
                              // 1001.
                              if (idx == 0) {
                                 opcode = 3;
                              }

                              if (idx == 1) {
                                 opcode = 4;
                              }

                              if (idx == 2) {
                                 opcode = 5;
                              }

                              if (idx == 3) {
                                 opcode = 6;
                              }

                              if (idx == 4) {
                                 opcode = 1001;
                              }

                              MessageLog.add(options[idx], ColourTag.colourTag(65535) + locType.name, opcode, childId, tileX, tileY);
                           }
                        }
                     }

                     // Examine is added for every object outside selection mode, with opcode 1002.
                     MessageLog.add("Examine", ColourTag.colourTag(65535) + locType.name, 1002, locType.plane, tileX, tileY);
                  }
               }

               if (categoryId == 1) {
                  ActorState entity = ClientState2.npcs[childId];
                  if (entity == null) {
                     break entryBlock;
                  }

                  // Tests that the low 7 bits of both coordinates are 64, the middle of 0-127;
                  // only then do other size-1 NPCs and players at exactly the same coordinates get
                  // entries, and they are added before this NPC's own.
                  if (entity.model.size == 1 && (entity.x & 127) == 64 && (entity.y & 127) == 64) {
                     for(int i = 0; i < ClientState2.npcCount; ++i) {
                        ActorState other = ClientState2.npcs[ClientState2.npcIndices[i]];
                        if (other != null && other != entity && other.model.size == 1 && other.x == entity.x && other.y == entity.y) {
                           ActionOption.addMenuEntries(other, ClientState2.npcIndices[i], tileX, tileY);
                        }
                     }

                     for(int i = 0; i < PlayerTable.activeCount; ++i) {
                        Navigator other = ClientState2.players[PlayerTable.queue[i]];
                        if (other != null && other.x == entity.x && other.y == entity.y) {
                           ScriptOpcodes2.logActorMessage(other, PlayerTable.queue[i], tileX, tileY);
                        }
                     }
                  }

                  // The NPC's own entries are added after those of any stacked actors.
                  ActionOption.addMenuEntries(entity, childId, tileX, tileY);
               }

               if (categoryId == 0) {
                  Navigator other = ClientState2.players[childId];
                  if (other == null) {
                     break entryBlock;
                  }

                  // The same middle-of-tile test applies to players, but with no size check on the
                  // player itself.
                  if ((other.x & 127) == 64 && (other.y & 127) == 64) {
                     for(int i = 0; i < ClientState2.npcCount; ++i) {
                        ActorState npc = ClientState2.npcs[ClientState2.npcIndices[i]];
                        if (npc != null && npc.model.size == 1 && other.x == npc.x && other.y == npc.y) {
                           ActionOption.addMenuEntries(npc, ClientState2.npcIndices[i], tileX, tileY);
                        }
                     }

                     for(int i = 0; i < PlayerTable.activeCount; ++i) {
                        Navigator nearby = ClientState2.players[PlayerTable.queue[i]];
                        if (nearby != null && other != nearby && other.x == nearby.x && nearby.y == other.y) {
                           ScriptOpcodes2.logActorMessage(nearby, PlayerTable.queue[i], tileX, tileY);
                        }
                     }
                  }

                  // Local-player entries are deferred by remembering only the entry; a later
                  // local-player entry replaces an earlier one.
                  if (childId != ClientState2.localPlayerIndex) {
                     ScriptOpcodes2.logActorMessage(other, childId, tileX, tileY);
                  } else {
                     walkEntry = entry;
                  }
               }

               if (categoryId == 3) {
                  LinkedNodeList nodeList = ClientState2.groundItems[ClientState.timer][tileX][tileY];
                  if (nodeList != null) {
                     // The list is circular around a head sentinel, and head.next being the head
                     // means the tile has no items; cursor is moved one node ahead before the
                     // current node is processed.
                     CacheNode sentinel = nodeList.head;
                     CacheNode first = sentinel.next;
                     if (first == sentinel) {
                        nodeList.cursor = null;
                        first = null;
                     } else {
                        nodeList.cursor = first.next;
                     }

                     CacheNode following;
                     // Traversal state lives in nodeList.cursor, which is advanced at the end of
                     // each pass and set to null on reaching the head.
                     for(ItemNode cachedItem = (ItemNode)first; cachedItem != null; cachedItem = (ItemNode)following) {
                        ItemDef type = DefLookup.getItemDef(cachedItem.x);
                        int optionIndex = ClientState2.selectedIndex;
                        if (ClientState2.selectionActive) {
                           // Bit 1 of selectedFlags lets ground items take the selection, using
                           // opcode 17.
                           if ((HitMarkerSprites.selectedFlags & 1) == 1) {
                              MessageLog.add(ClientState2.selectedActionName, ClientState2.selectedTargetName + " -> " + ColourTag.colourTag(16748608) + type.name, 17, cachedItem.x, tileX, tileY);
                           }
                        } else {
                           String[] options = type.groundOptions;

                           // Ground options 4 down to 0 are gated by bits of cachedItem.hash and
                           // map to opcodes 18 to 22; for example, a hash of 4 enables only option
                           // 2.
                           for(int opcode = 4; opcode >= 0; --opcode) {
                              boolean enabled = false;
                              if (opcode >= 0 && opcode <= 4) {
                                 enabled = (1 << opcode & cachedItem.hash) != 0;
                              } else {
                                 enabled = true;
                              }

                              if (enabled) {
                                 if (options != null && options[opcode] != null) {
                                    String verb = options[opcode];
                                    int optionCode = 0;
                                    if (opcode == 0) {
                                       optionCode = 18;
                                    }

                                    if (opcode == 1) {
                                       optionCode = 19;
                                    }

                                    if (opcode == 2) {
                                       optionCode = 20;
                                    }

                                    if (opcode == 3) {
                                       optionCode = 21;
                                    }

                                    if (opcode == 4) {
                                       optionCode = 22;
                                    }

                                    MessageLog.add(verb, ColourTag.colourTag(16748608) + type.name, optionCode, cachedItem.x, tileX, tileY);
                                 } else if (opcode == 2) {
                                    MessageLog.add("Take", ColourTag.colourTag(16748608) + type.name, 20, cachedItem.x, tileX, tileY);
                                 }
                              }
                           }

                           // Examine is added for every item outside selection mode, with opcode
                           // 1004.
                           MessageLog.add("Examine", ColourTag.colourTag(16748608) + type.name, 1004, cachedItem.x, tileX, tileY);
                        }

                        following = nodeList.cursor;
                        if (following == nodeList.head) {
                           nodeList.cursor = null;
                           following = null;
                        } else {
                           nodeList.cursor = following.next;
                        }
                     }
                  }
               }
            }

            prevEntry = entry;
         }
      }

      // The deferred local-player entries are added after all others, using the tile taken from
      // the low 14 bits of the remembered entry.
      if (-1L != walkEntry) {
         ScriptOpcodes2.logActorMessage(ClientState2.players[ClientState2.localPlayerIndex], ClientState2.localPlayerIndex, (int)(walkEntry >>> 0 & 127L), (int)(walkEntry >>> 7 & 127L));
      }
   }
}
