/*
 * Base class that reads one keyed entry from a ByteReader. The entry starts with an unsigned
 * 16-bit id, and the subclass's getEntryType maps that id to a holder whose Java class decides how
 * the rest is read. The static loadRegion is separate. It re-centres the 104x104 scene on a new
 * region and shifts actors, ground items, item slots and camera fields by the tile difference
 * between the old and new base. It also clears the effect lists and resets the four collision
 * maps.
 */
package app.scene;

@Obfuscation.MemberAlias("rt")
public abstract class TypedValueReader
        implements ValueSource,
        Iterable {
    @Obfuscation.HashAnnotation(intValue=-916251823)
    @Obfuscation.MemberAlias("at")
    public int capacity;
    @Obfuscation.MemberAlias("me")
    @Obfuscation.Descriptor(descriptor="Lkg;")
    public static Writer writer;

    @Obfuscation.Descriptor(descriptor="(Lnt;Lof;I)V")
    public TypedValueReader(int n) {
        this.capacity = n;
    }

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor="(Luj;I)Lux;")
    public final KeyedValue readValue(ByteReader reader) {
        int id = reader.readUnsignedShort();
        ConfigHolder type = this.getEntryType(id);
        KeyedValue entry = new KeyedValue(id);
        if (type.holder.type == Integer.class) {
            entry.value = reader.readInt();
        } else if (type.holder.type == Long.class) {
            entry.value = reader.readLong();
        } else if (type.holder.type == String.class) {
            entry.value = reader.readString();
        } else {
            if (!Painter.class.isAssignableFrom(type.holder.type)) {
                throw new IllegalStateException();
            }
            try {
                Painter painter = (Painter)type.holder.type.newInstance();
                painter.execute();
                entry.value = painter;
            } catch (InstantiationException | IllegalAccessException ex) {
                // the value stays unset when the type cannot be instantiated
            }
        }
        return entry;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor="(IB)Lsj;")
    public abstract ConfigHolder getEntryType(int id);

    @Obfuscation.MemberAlias("ji")
    @Obfuscation.Descriptor(descriptor="(IIZI)V")
    public static final void loadRegion(int regionX, int regionY, boolean force) {
        // with the flag set, an unchanged region is not reloaded
        if (!force || regionX != SeedConstants.magicSeed || KeyQueue.keyStateSeed != regionY) {
            SeedConstants.magicSeed = regionX;
            KeyQueue.keyStateSeed = regionY;
            FlagTable.setState(25);
            BoxStyle.drawLabelBox("Loading - please wait.", true);
            int oldScrollX = ClientConstants.baseX;
            int oldScrollY = ColorSettings.revision;
            // The new base is (region - 6) * 8 tiles; for example, regionX 400 gives 3152. The
            // delta is measured in tiles, and Actor.x and Actor.y move by delta*128 because they
            // use 128 units per tile.
            ClientConstants.baseX = (regionX - 6) * 8;
            ColorSettings.revision = (regionY - 6) * 8;
            int deltaX = ClientConstants.baseX - oldScrollX;
            int deltaY = ColorSettings.revision - oldScrollY;
            Actor actor;
            // All 65536 npc slots and 2048 player slots are shifted, including each of the 10 path
            // entries.
            for (int i = 0; i < 65536; ++i) {
                actor = ClientState2.npcs[i];
                if (actor == null) continue;
                for (int j = 0; j < 10; ++j) {
                    actor.pathX[j] -= deltaX;
                    actor.pathY[j] -= deltaY;
                }
                actor.x -= deltaX * 128;
                actor.y -= deltaY * 128;
            }
            for (int i = 0; i < 2048; ++i) {
                actor = ClientState2.players[i];
                if (actor == null) continue;
                for (int j = 0; j < 10; ++j) {
                    actor.pathX[j] -= deltaX;
                    actor.pathY[j] -= deltaY;
                }
                actor.x -= deltaX * 128;
                actor.y -= deltaY * 128;
            }
            // walk against the shift so tiles are not overwritten before they are moved
            int xStart = 0;
            int xEnd = 104;
            int xStep = 1;
            if (deltaX < 0) {
                xStart = 103;
                xEnd = -1;
                xStep = -1;
            }
            int yStart = 0;
            int yEnd = 104;
            int yStep = 1;
            if (deltaY < 0) {
                yStart = 103;
                yEnd = -1;
                yStep = -1;
            }
            for (int x = xStart; x != xEnd; x += xStep) {
                for (int y = yStart; y != yEnd; y += yStep) {
                    // Each tile takes the contents of the tile delta away on every plane. When
                    // that source falls outside 0..103, the tile is cleared to null.
                    int sourceX = x + deltaX;
                    int sourceY = y + deltaY;
                    for (int plane = 0; plane < 4; ++plane) {
                        if (sourceX >= 0 && sourceY >= 0 && sourceX < 104 && sourceY < 104) {
                            ClientState2.groundItems[plane][x][y] = ClientState2.groundItems[plane][sourceX][sourceY];
                            continue;
                        }
                        ClientState2.groundItems[plane][x][y] = null;
                    }
                }
            }
            ItemSlot slot = (ItemSlot)ClientState2.itemSlots.first();
            while (slot != null) {
                slot.x -= deltaX;
                slot.y -= deltaY;
                // Slots shifted out of 0..103 are unlinked from the list.
                if (slot.x < 0 || slot.y < 0 || slot.x >= 104 || slot.y >= 104) {
                    slot.unlink();
                }
                slot = (ItemSlot)ClientState2.itemSlots.next();
            }
            // A sceneOriginX of 0 is left unshifted and also decides whether Y is shifted.
            if (ClientState2.sceneOriginX != 0) {
                ClientState2.sceneOriginX -= deltaX;
                ClientState2.sceneOriginY -= deltaY;
            }
            ClientState2.pendingCount = 0;
            ClientState2.dirty = false;
            // These fields are in world units, so they move by delta << 7, which equals delta *
            // 128.
            NetConfig.sequence -= deltaX << 7;
            MinimapRenderer.flags -= deltaY << 7;
            FireEffect.frameCounter -= deltaX << 7;
            ObjectLocator.maxLevels -= deltaY << 7;
            ClientState2.lastSceneId = -1;
            ClientState2.effectsA.clear();
            ClientState2.effectsB.clear();
            for (int i = 0; i < 4; ++i) {
                ClientState2.collisionMaps[i].reset();
            }
            return;
        }
    }
}
