/*
 * Decodes tile-level scene messages from Client.connection.input and applies them to the current
 * plane: ground item lists, object draw regions, object animation chains, queued sounds,
 * projectiles and spot frame sequences. dispatchUpdate picks one branch by EntryKind. Each branch
 * reads its fields in a fixed order, turns a packed position byte into a local tile relative to
 * SceneBaseX.offsetX and SceneBaseY.baseY, and checks that tile against the 104-tile area before
 * touching shared state. As a Ticker the class forwards its widget's state values to EventBus, and
 * dispatchPending hands each widget of a loaded group to TaskWorker.drawSprite.
 */
package game;

import app.scene.ByteReader;
import app.scene.Client;
import app.scene.EventBus;

@Obfuscation.MemberAlias("ex")
public final class WidgetTrigger implements app.scene.Ticker {

    @Obfuscation.HashAnnotation(intValue = 1891344101)
    @Obfuscation.MemberAlias("au")
    public static int version;

    /**
     * The widget whose stateHolder values update() forwards. It is assigned once in the
     * constructor, and a null target makes update() do nothing.
     */
    @Obfuscation.Descriptor(descriptor = "Lnn;")
    public final app.scene.Widget2 target;

    @Obfuscation.MemberAlias("kj")
    @Obfuscation.Descriptor(descriptor = "(Lly;B)V")
    public static final void dispatchUpdate(app.scene.EntryKind type) {
        // Every read below comes from this connection input buffer and advances its position.
        ByteReader reader = Client.connection.input;
        if (app.scene.EntryKind.OBJ_SPAWN_A == type) {
            int objectId = reader.readUnsignedShort();
            // The position byte packs the X offset in bits 4-6 and the Y offset in bits 0-2. For
            // example, 0x35 gives X offset 3 and Y offset 5, and each is added to its scene base;
            // every branch below decodes position the same way.
            int position = reader.readUnsignedByteNeg();
            int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
            int localY = (position & 7) + SceneBaseY.baseY;
            int delay = reader.readUnsignedByteNeg();
            int info = reader.readUnsignedByteNeg();
            // The info byte holds the shape in its upper six bits and the rotation in its lower
            // two, so 42 gives shape 10 and rotation 2. Client.objectTypes maps the shape to a
            // layer.
            int shape = info >> 2;
            int rotation = info & 3;
            int layer = Client.objectTypes[shape];
            // The tile must lie in 0-103 on both axes. A message for a tile outside that range has
            // already been read in full and is then ignored.
            if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                // ClientState.timer serves as the plane index here and in every branch below. The
                // delay byte and the trailing 0 and -1 go to addDrawRegion unchanged.
                app.scene.ItemNode.addDrawRegion(app.scene.ClientState.timer, localX, localY, layer, objectId, shape, rotation, delay, 0, -1);
            }
        } else if (app.scene.EntryKind.OBJ_REMOVE_B == type) {
            int position = reader.readUnsignedByte();
            int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
            int localY = (position & 7) + SceneBaseY.baseY;
            int flags = reader.readUnsignedByteAdd();
            int itemId = reader.readUnsignedShortAdd();
            // This read, the next one, and the two after quantity are discarded, but they must
            // still run so the reader moves past their bytes.
            reader.readUnsignedShortLE();
            reader.readUnsignedByteSub();
            int quantity = reader.readSmart();
            reader.readUnsignedByteNeg();
            reader.readUnsignedShortLE();
            if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                app.scene.ItemNode item = new app.scene.ItemNode();
                item.x = itemId;
                item.y = quantity;
                item.hash = flags;
                app.scene.LinkedNodeList[][][] groundItems = app.scene.ClientState2.groundItems;
                int plane = app.scene.ClientState.timer;
                // Tile lists are created on first use. OBJ_DELETE resets a tile's list to null
                // when its last item goes, so null means the tile holds no items.
                if (groundItems[plane][localX][localY] == null) {
                    groundItems[plane][localX][localY] = new app.scene.LinkedNodeList();
                }
                app.scene.ClientState2.groundItems[app.scene.ClientState.timer][localX][localY].addLast(item);
                // rebuildTile follows every change this method makes to a tile's item list: here,
                // in OBJ_UPDATE and in OBJ_DELETE.
                app.scene.ObjectDef.rebuildTile(localX, localY);
            }
        } else {
            // Queues a sound only when the local player is near the source tile, the area volume
            // is non-zero, the loop count is positive, and fewer than 50 sounds are already
            // queued. Otherwise the message is consumed and dropped.
            if (app.scene.EntryKind.PLAYER_ACTION == type) {
                int packed = reader.readUnsignedByte();
                // The packed byte carries the radius in its high nibble and the loop count in bits
                // 0-2, so 0x52 gives radius 5 and 2 loops.
                int radius = packed >> 4 & 0xf;
                int loops = packed & 7;
                int delay = reader.readUnsignedByteNeg();
                int soundId = reader.readUnsignedShortLE();
                int position = reader.readUnsignedByteNeg();
                int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                int localY = (position & 7) + SceneBaseY.baseY;
                if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                    // The player counts as near when pathX[0] and pathY[0] both lie within radius
                    // + 1 tiles of the source, which is a square box: radius 5 accepts offsets
                    // from -6 to +6.
                    int range = radius + 1;
                    app.scene.Navigator localPlayer = app.scene.CombatLevels.localPlayer;
                    int[] pathX = localPlayer.pathX;
                    if (pathX[0] >= localX - range && pathX[0] <= range + localX) {
                        int[] pathY = localPlayer.pathY;
                        if (pathY[0] >= localY - range && pathY[0] <= range + localY && app.scene.Mixer.settings.areaVolume != 0
                                && loops > 0 && Client.queuedSoundCount < 50) {
                            // The five parallel queue arrays share the index queuedSoundCount. It
                            // is incremented only after every slot is written, and the test above
                            // caps it at 50.
                            Client.queuedSoundIds[Client.queuedSoundCount] = soundId;
                            Client.queuedSoundLoops[Client.queuedSoundCount] = loops;
                            Client.queuedSoundDelays[Client.queuedSoundCount] = delay;
                            Client.queuedSounds[Client.queuedSoundCount] = null;
                            int[] positions = Client.queuedSoundLocations;
                            int index = Client.queuedSoundCount;
                            // The location packs tile X from bit 16 up, tile Y in bits 8-15, and
                            // the radius in the low byte. X 50, Y 60, radius 3 gives 3276800 +
                            // 15360 + 3 = 3292163.
                            positions[index] = radius + (localY << 8) + (localX << 16);
                            Client.queuedSoundCount = index + 1;
                        }
                    }
                }
            }
            // Changes the quantity of the first item on the tile whose id and current quantity
            // both match. The old quantity is a full 32-bit value; the new one is smart-encoded.
            if (app.scene.EntryKind.OBJ_UPDATE == type) {
                int itemId = reader.readUnsignedShort();
                int oldQuantity = reader.readIntLE();
                int position = reader.readUnsignedByteNeg();
                int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                int localY = (position & 7) + SceneBaseY.baseY;
                int newQuantity = reader.readSmart();
                if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                    app.scene.LinkedNodeList items = app.scene.ClientState2.groundItems[app.scene.ClientState.timer][localX][localY];
                    if (items != null) {
                        app.scene.CacheNode node = items.first();
                        while (true) {
                            app.scene.ItemNode item = (app.scene.ItemNode) node;
                            if (item == null) {
                                break;
                            }
                            // Only the low 15 bits of the message's id are compared, so a sent
                            // 0x8005 matches an item stored with x = 5.
                            if ((itemId & 0x7fff) == item.x && oldQuantity == item.y) {
                                item.y = newQuantity;
                                break;
                            }
                            node = items.next();
                        }
                        // Runs whenever the tile has a list, even if no item matched.
                        app.scene.ObjectDef.rebuildTile(localX, localY);
                        return;
                    }
                }
            } else {
                app.scene.SceneEntity entity;
                app.scene.LinkedNodeList deque;
                // Builds a projectile from the source tile toward a tile given as signed byte
                // offsets, aimed at an entity index sent as a signed 24-bit value. Heights arrive
                // divided by 4, and cycles are relative to Client.cycle.
                if (app.scene.EntryKind.PROJECTILE_A == type) {
                    // The field order here must match the message exactly: slope, Y offset, end
                    // cycle, start offset, end height, position, graphic, curve, target, X offset,
                    // start height, start cycle.
                    int slope = reader.readUnsignedByteSub();
                    byte offsetY = reader.readByteAdd();
                    int endCycle = reader.readUnsignedShortLE();
                    int startOffset = reader.readUnsignedByteNeg();
                    // Heights are scaled back up by 4, so a byte of 10 becomes 40.
                    int endHeight = reader.readUnsignedByteNeg() * 4;
                    int position = reader.readUnsignedByte();
                    int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                    int localY = (position & 7) + SceneBaseY.baseY;
                    int graphicId = reader.readUnsignedShort();
                    int curve = reader.readSmart();
                    // The position is advanced past the three target bytes first, and those bytes
                    // are then taken from reader.data by indexing back from the new position.
                    int offset = reader.position + 3;
                    reader.position = offset;
                    byte[] array = reader.data;
                    // signed 24-bit target index
                    int rawTarget = (array[offset - 3] & 0xff) + ((array[offset - 2] & 0xff) << 8) + ((array[offset - 1] & 0xff) << 16);
                    // Values above 0x7FFFFF wrap negative. Bytes 0xFF, 0xFF, 0xFF give 16777215
                    // and then -1, while 0x05, 0x00, 0x00 give 5.
                    int targetIndex = rawTarget > 8388607 ? rawTarget - 16777216 : rawTarget;
                    byte offsetX = reader.readByteNeg();
                    int startHeight = reader.readUnsignedByteNeg() * 4;
                    int startCycle = reader.readUnsignedShort();
                    // Offsets are signed bytes, so the destination can lie up to 128 tiles before
                    // or 127 tiles after the source and needs its own bounds test.
                    int destX = offsetX + localX;
                    int destY = offsetY + localY;
                    // Both ends must fall inside the 104-tile area, and graphic id 65535 is
                    // rejected. All fields are already read, so returning here leaves the reader
                    // past this message.
                    if (localX < 0 || localY < 0 || localX >= 104 || localY >= 104 || destX < 0 || destY < 0 || destX >= 104
                            || destY >= 104 || graphicId == 65535) {
                        return;
                    }
                    // Tiles are 128 units wide, and adding 64 puts each point at a tile's centre:
                    // tile 10 becomes 1344.
                    int fromX = localX * 128 + 64;
                    int fromY = localY * 128 + 64;
                    int toX = destX * 128 + 64;
                    int toY = destY * 128 + 64;
                    int plane = app.scene.ClientState.timer;
                    int cycle = Client.cycle;
                    // The start height is the ground height under the source minus the sent
                    // height. Start and end cycles become absolute by adding Client.cycle.
                    app.scene.MovingSprite projectile = new app.scene.MovingSprite(graphicId, plane, fromX, fromY,
                            app.scene.TileHeights.getTileHeight(fromX, fromY, plane) - startHeight, startCycle + cycle,
                            endCycle + cycle, slope, startOffset, curve, targetIndex, endHeight);
                    entity = projectile;
                    // Aims the projectile at the destination centre, at ground height minus the
                    // end height, for the same absolute start cycle.
                    projectile.setPosition(toX, toY, app.scene.TileHeights.getTileHeight(toX, toY, app.scene.ClientState.timer) - endHeight,
                            startCycle + Client.cycle);
                    // The projectile reaches the sprites deque through the shared addLast at the
                    // end of the method.
                    deque = app.scene.ClientState2.sprites;
                } else {
                    // Sets hash to the sent flags on the first item whose masked id matches, with
                    // no quantity check. This branch always returns, whether or not anything
                    // matched.
                    if (app.scene.EntryKind.OBJ_COLOR == type) {
                        int position = reader.readUnsignedByteAdd();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        int itemId = reader.readUnsignedShort();
                        int flags = reader.readUnsignedByteAdd();
                        if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                            app.scene.LinkedNodeList items = app.scene.ClientState2.groundItems[app.scene.ClientState.timer][localX][localY];
                            if (items != null) {
                                app.scene.CacheNode node = items.first();
                                while (true) {
                                    app.scene.ItemNode item = (app.scene.ItemNode) node;
                                    if (item == null) {
                                        return;
                                    }
                                    if ((itemId & 0x7fff) == item.x) {
                                        item.hash = flags;
                                        return;
                                    }
                                    node = items.next();
                                }
                            }
                        }
                        return;
                    }
                    // Gives a player an object model and two absolute cycles in minPlaneLimit and
                    // maxPlaneLimit. It also sets a target point at the object's centre and a tile
                    // box built from four signed offsets.
                    if (app.scene.EntryKind.ANIMATE == type) {
                        // These four signed bytes are tile offsets for the box corners. They may
                        // arrive in either order and are sorted below.
                        byte minX = reader.readByteAdd();
                        byte minY = reader.readByteAdd();
                        byte maxX = reader.readByteNeg();
                        int endCycle = reader.readUnsignedShortAdd();
                        byte maxY = reader.readByte();
                        int position = reader.readUnsignedByteSub();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        int objectId = reader.readUnsignedShortLE();
                        int startCycle = reader.readUnsignedShortAdd();
                        int info = reader.readUnsignedByteAdd();
                        int shape = info >> 2;
                        int rotation = info & 3;
                        int layer = Client.objectTypes[shape];
                        int playerIndex = reader.readUnsignedShortAdd();
                        app.scene.Navigator player;
                        // The local player is not looked up in the players array. It is resolved
                        // through CombatLevels.localPlayer instead.
                        if (playerIndex == Client.localPlayerIndex) {
                            player = app.scene.CombatLevels.localPlayer;
                        } else {
                            player = Client.players[playerIndex];
                        }
                        // An empty player slot leaves this message with no effect.
                        if (player != null) {
                            app.scene.LocType definition = app.scene.ObjectLoader.getLocType(objectId);
                            int sizeX;
                            int sizeY;
                            // For rotation 1 or 3 the definition's X and Y sizes are swapped;
                            // rotations 0 and 2 keep them as they are.
                            if (rotation != 1 && rotation != 3) {
                                sizeX = definition.sizeX;
                                sizeY = definition.sizeY;
                            } else {
                                sizeX = definition.sizeY;
                                sizeY = definition.sizeX;
                            }
                            // The corner tiles straddle the object's centre. Size 3 gives offsets
                            // 1 and 2, size 2 gives 1 and 1, and size 1 gives 0 and 1.
                            int minTileX = localX + (sizeX >> 1);
                            int maxTileX = localX + (sizeX + 1 >> 1);
                            int minTileY = localY + (sizeY >> 1);
                            int maxTileY = localY + (sizeY + 1 >> 1);
                            // SceneData.tileFlags for the current plane is used as the height
                            // grid, both for the average below and by getSimpleModel.
                            int[][] heights = app.scene.SceneData.tileFlags[app.scene.ClientState.timer];
                            // The model height is the mean of the four corner heights, truncated
                            // by the shift: corners 100, 104, 108 and 113 give 425 >> 2 = 106.
                            int tileHeight = heights[maxTileX][maxTileY] + heights[minTileX][maxTileY] + heights[minTileX][minTileY]
                                    + heights[maxTileX][minTileY] >> 2;
                            // The centre point is tile * 128 plus size * 64, so tile 10 with size
                            // 3 gives 1280 + 192 = 1472.
                            app.scene.LitModel model = definition.getSimpleModel(shape, rotation, heights, (localX << 7) + (sizeX << 6), tileHeight,
                                    (localY << 7) + (sizeY << 6));
                            // The player's fields change only when the definition yields a model.
                            if (model != null) {
                                // Passes object id -1, delay 31, and cycle bounds startCycle + 1
                                // and endCycle + 1 for the object's layer at this tile.
                                app.scene.ItemNode.addDrawRegion(app.scene.ClientState.timer, localX, localY, layer, -1, 0, 0, 31, startCycle + 1, endCycle + 1);
                                int cycle = Client.cycle;
                                // Both cycles become absolute by adding Client.cycle.
                                player.minPlaneLimit = startCycle + cycle;
                                player.maxPlaneLimit = endCycle + cycle;
                                player.linkedEntity = model;
                                // The target point matches the model's centre, sizeX * 64 + localX
                                // * 128 on X, with tileHeight as its height.
                                player.targetX = sizeX * 64 + localX * 128;
                                player.targetPlane = sizeY * 64 + localY * 128;
                                player.targetZ = tileHeight;
                                // Swapping makes each min no larger than its max: a sent minX of 2
                                // and maxX of -1 become -1 and 2.
                                if (maxX <= minX) {
                                    byte swap = maxX;
                                    maxX = minX;
                                    minX = swap;
                                }
                                if (maxY <= minY) {
                                    byte swap = maxY;
                                    maxY = minY;
                                    minY = swap;
                                }
                                // The bounds are stored as local tiles by adding the object's tile
                                // to each offset.
                                player.minX = minX + localX;
                                player.maxX = maxX + localX;
                                player.minY = minY + localY;
                                player.maxY = localY + maxY;
                            }
                        }
                    }
                    // Makes the same draw-region call as OBJ_SPAWN_A, but with object id -1, delay
                    // 31, and the message's own shape and rotation.
                    if (app.scene.EntryKind.OBJ_REMOVE == type) {
                        int position = reader.readUnsignedByteAdd();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        int info = reader.readUnsignedByteAdd();
                        int shape = info >> 2;
                        int rotation = info & 3;
                        int layer = Client.objectTypes[shape];
                        if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                            app.scene.ItemNode.addDrawRegion(app.scene.ClientState.timer, localX, localY, layer, -1, shape, rotation, 31, 0, -1);
                        }
                        return;
                    }
                    // Gives the same result as PROJECTILE_A, but with its own field order and byte
                    // transforms, a different byte order for the target index, and a direct add to
                    // sprites followed by a return.
                    if (app.scene.EntryKind.PROJECTILE_B == type) {
                        int endCycle = reader.readUnsignedShort();
                        int position = reader.readUnsignedByte();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        int startOffset = reader.readUnsignedShortLEAdd();
                        int startHeight = reader.readUnsignedByteAdd() * 4;
                        byte offsetY = reader.readByteSub();
                        int slope = reader.readUnsignedByteSub();
                        int endHeight = reader.readUnsignedByteSub() * 4;
                        int graphicId = reader.readUnsignedShortAdd();
                        int curve = reader.readSmart();
                        int startCycle = reader.readUnsignedShort();
                        int offset = reader.position + 3;
                        reader.position = offset;
                        byte[] array = reader.data;
                        // signed 24-bit target index, middle-endian
                        int rawTarget = ((array[offset - 1] & 0xff) << 8) + ((array[offset - 3] & 0xff) << 16) + (array[offset - 2] & 0xff);
                        // Here offset - 3 goes to bits 16-23, offset - 1 to bits 8-15, and offset
                        // - 2 to bits 0-7. Bytes 0x01, 0x02, 0x03 give 0x010302 = 66306 before the
                        // sign test.
                        int targetIndex = rawTarget > 8388607 ? rawTarget - 16777216 : rawTarget;
                        // The X offset follows the target bytes in the message, so this read must
                        // stay after the manual position advance.
                        int destX = reader.readByteAdd() + localX;
                        int destY = offsetY + localY;
                        if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104 && destX >= 0 && destY >= 0 && destX < 104
                                && destY < 104 && graphicId != 65535) {
                            int fromX = localX * 128 + 64;
                            int fromY = localY * 128 + 64;
                            int toX = destX * 128 + 64;
                            int toY = destY * 128 + 64;
                            int plane = app.scene.ClientState.timer;
                            int cycle = Client.cycle;
                            app.scene.MovingSprite projectile = new app.scene.MovingSprite(graphicId, plane, fromX, fromY,
                                    app.scene.TileHeights.getTileHeight(fromX, fromY, plane) - startHeight, startCycle + cycle,
                                    endCycle + cycle, slope, startOffset, curve, targetIndex, endHeight);
                            projectile.setPosition(toX, toY, app.scene.TileHeights.getTileHeight(toX, toY, app.scene.ClientState.timer) - endHeight,
                                    startCycle + Client.cycle);
                            // The projectile is added here and the branch returns, so it never
                            // reaches the shared addLast.
                            app.scene.ClientState2.sprites.addLast(projectile);
                        }
                        return;
                    }
                    // A projectile with no target index. It reads yet another field order but
                    // otherwise turns tiles, heights and cycles into scene values as PROJECTILE_A
                    // does.
                    if (app.scene.EntryKind.PROJECTILE_C == type) {
                        int curve = reader.readSmart();
                        int endCycle = reader.readUnsignedShortAdd();
                        int startOffset = reader.readUnsignedByte();
                        int position = reader.readUnsignedByteAdd();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        int startHeight = reader.readUnsignedByte() * 4;
                        int startCycle = reader.readUnsignedShortLEAdd();
                        int graphicId = reader.readUnsignedShort();
                        byte offsetX = reader.readByteAdd();
                        byte offsetY = reader.readByteNeg();
                        int slope = reader.readUnsignedByteNeg();
                        int endHeight = reader.readUnsignedByteAdd() * 4;
                        int destX = offsetX + localX;
                        int destY = offsetY + localY;
                        if (localX < 0 || localY < 0 || localX >= 104 || localY >= 104 || destX < 0 || destY < 0 || destX >= 104
                                || destY >= 104 || graphicId == 65535) {
                            return;
                        }
                        int fromX = localX * 128 + 64;
                        int fromY = localY * 128 + 64;
                        int toY = destY * 128 + 64;
                        int toX = destX * 128 + 64;
                        int plane = app.scene.ClientState.timer;
                        int cycle = Client.cycle;
                        // This constructor form takes no target index, unlike the one used by
                        // PROJECTILE_A and PROJECTILE_B.
                        app.scene.MovingSprite projectile = new app.scene.MovingSprite(graphicId, plane, fromX, fromY,
                                app.scene.TileHeights.getTileHeight(fromX, fromY, plane) - startHeight, startCycle + cycle,
                                endCycle + cycle, slope, startOffset, curve, endHeight);
                        int toHeight = app.scene.TileHeights.getTileHeight(toX, toY, app.scene.ClientState.timer) - endHeight;
                        int arrivalCycle = startCycle + Client.cycle;
                        entity = projectile;
                        projectile.setPosition(toX, toY, toHeight, arrivalCycle);
                        deque = app.scene.ClientState2.sprites;
                    } else {
                        // Attaches an animation id to an object already on the tile, found through
                        // the layer of the sent shape. When no such object exists, the id is
                        // written to a matching ItemSlot instead, if there is one.
                        if (app.scene.EntryKind.PATH == type) {
                            int info = reader.readUnsignedByte();
                            int shape = info >> 2;
                            int rotation = info & 3;
                            int layer = Client.objectTypes[shape];
                            int animationId = reader.readUnsignedShortLE();
                            int position = reader.readUnsignedByteNeg();
                            int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                            int localY = (position & 7) + SceneBaseY.baseY;
                            // This branch accepts only tiles 0-102, one fewer on each axis than
                            // the other branches.
                            if (localX >= 0 && localY >= 0 && localX < 103 && localY < 103) {
                                // Each layer is tried in turn. A layer whose object is missing
                                // falls through to the next layer, and finally to the itemSlots
                                // search.
                                if (layer == 0) {
                                    app.scene.Scene scene = app.scene.MinimapRenderer.minimapSprite;
                                    int plane = app.scene.ClientState.timer;
                                    app.scene.Mob tile = scene.tiles[plane][localX][localY];
                                    app.scene.ObjectNode2 object;
                                    if (tile == null) {
                                        object = null;
                                    } else {
                                        object = tile.location;
                                    }
                                    if (object != null) {
                                        int key = app.scene.EntryIdDecoder.decode(object.timestamp);
                                        // Shape 2 adds two chain entries: shape 2 with rotation +
                                        // 4 on previous, and shape 2 with the next rotation on
                                        // next. Rotation 3 gives 7 and 0.
                                        if (shape == 2) {
                                            // Each ModelCache2 takes the field's old value as its
                                            // last argument, so new entries are prepended to the
                                            // existing chain.
                                            object.previous = new app.scene.ModelCache2(key, 2, rotation + 4, app.scene.ClientState.timer, localX, localY, animationId, false, object.previous);
                                            object.next = new app.scene.ModelCache2(key, 2, rotation + 1 & 3, app.scene.ClientState.timer, localX, localY, animationId, false, object.next);
                                        } else {
                                            object.previous = new app.scene.ModelCache2(key, shape, rotation, app.scene.ClientState.timer, localX, localY, animationId, false, object.previous);
                                        }
                                        return;
                                    }
                                }
                                if (layer == 1) {
                                    app.scene.Scene scene = app.scene.MinimapRenderer.minimapSprite;
                                    int plane = app.scene.ClientState.timer;
                                    app.scene.Mob tile = scene.tiles[plane][localX][localY];
                                    app.scene.SpriteFrame decoration;
                                    if (tile == null) {
                                        decoration = null;
                                    } else {
                                        decoration = tile.animator;
                                    }
                                    if (decoration != null) {
                                        int key = app.scene.EntryIdDecoder.decode(decoration.timestamp);
                                        // Decoration shapes map to type 4. Shapes 4 and 5 keep the
                                        // rotation, 6 adds 4, 7 uses the rotation two steps on
                                        // plus 4 (rotation 3 gives 5), and 8 adds both the 6 and 7
                                        // forms; any other shape adds nothing but still returns.
                                        if (shape == 4 || shape == 5) {
                                            decoration.fromTile = new app.scene.ModelCache2(key, 4, rotation, app.scene.ClientState.timer, localX, localY, animationId, false, decoration.fromTile);
                                        } else if (shape == 6) {
                                            decoration.fromTile = new app.scene.ModelCache2(key, 4, rotation + 4, app.scene.ClientState.timer, localX, localY, animationId, false, decoration.fromTile);
                                        } else if (shape == 7) {
                                            decoration.fromTile = new app.scene.ModelCache2(key, 4, (rotation + 2 & 3) + 4, app.scene.ClientState.timer, localX, localY, animationId, false, decoration.fromTile);
                                        } else if (shape == 8) {
                                            decoration.fromTile = new app.scene.ModelCache2(key, 4, rotation + 4, app.scene.ClientState.timer, localX, localY, animationId, false, decoration.fromTile);
                                            decoration.toTile = new app.scene.ModelCache2(key, 4, (rotation + 2 & 3) + 4, app.scene.ClientState.timer, localX, localY, animationId, false, decoration.toTile);
                                        }
                                        return;
                                    }
                                }
                                if (layer == 2) {
                                    // Layer 2 finds its frame through getScriptFrame rather than
                                    // through a field of the tile.
                                    app.scene.ScriptFrame frame = app.scene.MinimapRenderer.minimapSprite.getScriptFrame(app.scene.ClientState.timer, localX, localY);
                                    // Shape 11 is stored as 10 on the frame's chain; every other
                                    // shape is kept as sent.
                                    int frameShape = shape == 11 ? 10 : shape;
                                    if (frame != null) {
                                        frame.scriptRef = new app.scene.ModelCache2(app.scene.EntryIdDecoder.decode(frame.startTime), frameShape, rotation, app.scene.ClientState.timer, localX, localY, animationId, false, frame.scriptRef);
                                        return;
                                    }
                                }
                                if (layer == 3) {
                                    app.scene.Scene scene = app.scene.MinimapRenderer.minimapSprite;
                                    int plane = app.scene.ClientState.timer;
                                    app.scene.Mob tile = scene.tiles[plane][localX][localY];
                                    app.scene.EventSlot slot;
                                    // slot is read from tile.stats only when the tile exists, so a
                                    // missing tile and an empty slot both end as null.
                                    if (tile == null || (slot = tile.stats) == null) {
                                        slot = null;
                                    }
                                    if (slot != null) {
                                        // The layer-3 entry is always created as type 22, whatever
                                        // shape was sent.
                                        slot.owner = new app.scene.ModelCache2(app.scene.EntryIdDecoder.decode(slot.timestamp), 22, rotation, app.scene.ClientState.timer, localX, localY, animationId, false, slot.owner);
                                        return;
                                    }
                                }
                                // The fallback for layers 0-3 with nothing on the tile, and for
                                // any other layer: scans itemSlots for an entry with the same
                                // plane, tile and kind.
                                int plane = app.scene.ClientState.timer;
                                app.scene.CacheNode node = app.scene.ClientState2.itemSlots.first();
                                app.scene.ItemSlot sprite;
                                while (true) {
                                    sprite = (app.scene.ItemSlot) node;
                                    if (sprite == null) {
                                        sprite = null;
                                        break;
                                    }
                                    if (plane == sprite.plane && sprite.x == localX && localY == sprite.y && layer == sprite.kind) {
                                        break;
                                    }
                                    node = app.scene.ClientState2.itemSlots.next();
                                }
                                if (sprite != null) {
                                    // Only the first match is updated. With no match, the message
                                    // has no effect.
                                    sprite.amount = animationId;
                                }
                                return;
                            }
                            // For a tile out of range, the fields are already read, so the message
                            // is simply dropped.
                            return;
                        }
                        // Kinds other than SPOT_ANIM reach this block: OBJ_DELETE is handled here,
                        // and any other kind that gets this far returns without further reads.
                        // SPOT_ANIM skips the block and is decoded after it.
                        if (app.scene.EntryKind.SPOT_ANIM != type) {
                            if (app.scene.EntryKind.OBJ_DELETE == type) {
                                // Removes the first item whose masked id and quantity both match.
                                // The quantity is a 32-bit value read with readIntME.
                                int quantity = reader.readIntME();
                                int position = reader.readUnsignedByte();
                                int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                                int localY = (position & 7) + SceneBaseY.baseY;
                                int itemId = reader.readUnsignedShort();
                                if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                                    app.scene.LinkedNodeList items = app.scene.ClientState2.groundItems[app.scene.ClientState.timer][localX][localY];
                                    if (items != null) {
                                        app.scene.CacheNode node = items.first();
                                        while (true) {
                                            app.scene.ItemNode item = (app.scene.ItemNode) node;
                                            if (item == null) {
                                                break;
                                            }
                                            if ((itemId & 0x7fff) == item.x && quantity == item.y) {
                                                item.unlink();
                                                break;
                                            }
                                            node = items.next();
                                        }
                                        // An emptied list is replaced by null so the tile reads as
                                        // holding no items. The OBJ_REMOVE_B branch recreates the
                                        // list on its next add.
                                        if (items.first() == null) {
                                            app.scene.ClientState2.groundItems[app.scene.ClientState.timer][localX][localY] = null;
                                        }
                                        app.scene.ObjectDef.rebuildTile(localX, localY);
                                        return;
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        // A spot animation at a tile centre. The height byte is subtracted from
                        // the ground height as sent, not scaled by 4 as projectile heights are,
                        // and the delay is passed to FrameSequence along with the current
                        // Client.cycle.
                        int delay = reader.readUnsignedShortLEAdd();
                        int height = reader.readUnsignedByteNeg();
                        int graphicId = reader.readUnsignedShortLE();
                        int position = reader.readUnsignedByteNeg();
                        int localX = (position >> 4 & 7) + SceneBaseX.offsetX;
                        int localY = (position & 7) + SceneBaseY.baseY;
                        if (localX < 0 || localY < 0 || localX >= 104 || localY >= 104) {
                            return;
                        }
                        int x = localX * 128 + 64;
                        int y = localY * 128 + 64;
                        int plane = app.scene.ClientState.timer;
                        entity = new app.scene.FrameSequence(graphicId, plane, x, y, app.scene.TileHeights.getTileHeight(x, y, plane) - height, delay,
                                Client.cycle);
                        // Goes to frameSequences rather than sprites, through the shared add
                        // below.
                        deque = app.scene.ClientState2.frameSequences;
                    }
                }
                // Reached only by PROJECTILE_A, PROJECTILE_C and SPOT_ANIM, the three paths that
                // assign both entity and deque. Every other kind returns or finishes earlier.
                deque.addLast(entity);
            }
        }
    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void update() {
        app.scene.Widget2 cacheIndex = this.target;
        if (cacheIndex != null) {
            Object[] elements = cacheIndex.stateHolder.values;
            if (elements != null) {
                app.scene.ComponentData data = new app.scene.ComponentData();
                data.parentLink = cacheIndex;
                data.elements = elements;
                boolean verbose = app.scene.ScriptEvents.tracing;
                EventBus.applyBufferLimits(data);
            }
        }

    }

    @Obfuscation.Descriptor(descriptor = "(Lnn;)V")
    public WidgetTrigger(app.scene.Widget2 cacheIndex) {
        this.target = cacheIndex;
    }

    @Obfuscation.MemberAlias("cx")
    @Obfuscation.Descriptor(descriptor = "(II)V")
    public static void dispatchPending(int index) {
        // The -1 test comes first, so loadWidget is never called with -1.
        if (index != -1 && app.scene.Interfaces.loader.loadWidget(index)) {
            app.scene.Widget2[] entries = app.scene.Interfaces.loader.widgets[index];

            for (int i = 0; i < entries.length; ++i) {
                app.scene.Widget2 entry = entries[i];
                // Widgets whose dataA is null are skipped; the rest are each handed on separately,
                // in array order.
                Object[] values = entry.dataA;
                if (values != null) {
                    app.scene.ComponentData data = new app.scene.ComponentData();
                    data.parentLink = entry;
                    data.elements = values;
                    app.scene.TaskWorker.drawSprite(data, 5000000, 0);
                }
            }
        }
    }
}
