/*
 * Models an actor with a username. readFromStream decodes an appearance block into equipment ids,
 * colours, animation sequences, name and display flags, then hands them to the reusable ModelData
 * in pathState; getHandler later turns that into a renderable model with an optional attached
 * model and a timed recolour. Movement shares the pathX, pathY and pathSpeeds arrays inherited
 * from Actor: walkTo pathfinds and queues tiles through pushWaypoint, while teleportTo collapses
 * the path to a single tile. Three cached yes/no name checks use TileColours primary as not yet
 * known, secondary as yes and tertiary as no, and readFromStream resets all three whenever it
 * reads a name.
 */
package app.scene;

@Obfuscation.MemberAlias("ds")
public final class Navigator extends Actor {

    @Obfuscation.MemberAlias("ir")
    @Obfuscation.Descriptor(descriptor = "Liq;")
    public static TaskNode modelCache;

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lvj;")
    public Username location;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lnb;")
    public ModelData pathState;

    /**
     * With targetX, targetZ and targetPlane, this places linkedEntity relative to the actor in
     * getHandler: the model is shifted by (targetX - x, targetZ - targetY, targetPlane - y) before
     * merging, then shifted back.
     */
    @Obfuscation.HashAnnotation(intValue = -1976632803)
    @Obfuscation.MemberAlias("al")
    public int targetY;

    @Obfuscation.HashAnnotation(intValue = 613981459)
    @Obfuscation.MemberAlias("av")
    public int targetX;

    @Obfuscation.HashAnnotation(intValue = -1369176927)
    @Obfuscation.MemberAlias("ax")
    public int targetZ;

    @Obfuscation.HashAnnotation(intValue = -159661273)
    @Obfuscation.MemberAlias("as")
    public int targetPlane;

    /**
     * Extra model merged into the rendered one while the cycle lies in [minPlaneLimit,
     * maxPlaneLimit); getHandler sets it to null once that window has passed.
     */
    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(descriptor = "Lka;")
    public LitModel linkedEntity;

    @Obfuscation.HashAnnotation(intValue = -1657474235)
    @Obfuscation.MemberAlias("ak")
    public int animationId;

    @Obfuscation.HashAnnotation(intValue = -1355131803)
    @Obfuscation.MemberAlias("aj")
    public int animationDelay;

    @Obfuscation.HashAnnotation(intValue = 1460572105)
    @Obfuscation.MemberAlias("am")
    public int interactionId;

    @Obfuscation.HashAnnotation(intValue = -1149731389)
    @Obfuscation.MemberAlias("aq")
    public int spotAnimId;

    @Obfuscation.HashAnnotation(intValue = -110809851)
    @Obfuscation.MemberAlias("ar")
    public int idleAnimation;

    @Obfuscation.HashAnnotation(intValue = -262723037)
    @Obfuscation.MemberAlias("ao")
    public int walkAnimation;

    /**
     * Used as the index into ClientState2.collisionMaps when walkTo pathfinds, so it has to be a
     * valid index into that array.
     */
    @Obfuscation.HashAnnotation(intValue = 371254959)
    @Obfuscation.MemberAlias("ag")
    public int moveSpeed;

    @Obfuscation.HashAnnotation(intValue = -1363065099)
    @Obfuscation.MemberAlias("ad")
    public int turnSpeed;

    @Obfuscation.HashAnnotation(intValue = 488168873)
    @Obfuscation.MemberAlias("bi")
    public int hitpoints;

    @Obfuscation.HashAnnotation(intValue = -694970577)
    @Obfuscation.MemberAlias("bv")
    public int maxHitpoints;

    /**
     * Three entries. The constructor fills them with empty strings, and readFromStream overwrites
     * each one from the stream.
     */
    @Obfuscation.MemberAlias("au")
    public String[] actions = new String[3];

    @Obfuscation.HashAnnotation(intValue = 578825607)
    @Obfuscation.MemberAlias("aa")
    public int combatLevel;

    @Obfuscation.HashAnnotation(intValue = -1809832575)
    @Obfuscation.MemberAlias("ac")
    public int nameColor;

    /**
     * Inclusive start cycle of linkedEntity's display window; maxPlaneLimit is the exclusive end.
     */
    @Obfuscation.HashAnnotation(intValue = -1150711645)
    @Obfuscation.MemberAlias("az")
    public int minPlaneLimit;

    @Obfuscation.HashAnnotation(intValue = -2021409739)
    @Obfuscation.MemberAlias("ap")
    public int maxPlaneLimit;

    /**
     * When true, getHandler skips the movement animation, applyOverlays and linkedEntity.
     */
    @Obfuscation.MemberAlias("ai")
    public boolean visible;

    /**
     * Reset to zero on each decode, then replaced by the non-zero attackDelay of each equipped
     * item definition, so the last such slot wins.
     */
    @Obfuscation.HashAnnotation(intValue = 1173843827)
    @Obfuscation.MemberAlias("aw")
    public int attackDelay;

    @Obfuscation.MemberAlias("ae")
    public boolean showName;

    /**
     * Cached answer for resolveC1State; primary means not yet checked.
     */
    @Obfuscation.MemberAlias("af")
    @Obfuscation.Descriptor(descriptor = "Lrw;")
    public TileColours stateE1;

    /**
     * Cached answer for resolveD1State; primary means not yet checked.
     */
    @Obfuscation.MemberAlias("be")
    @Obfuscation.Descriptor(descriptor = "Lrw;")
    public TileColours stateC1;

    /**
     * Cached answer for resolveE1State; primary means not yet checked.
     */
    @Obfuscation.MemberAlias("bd")
    @Obfuscation.Descriptor(descriptor = "Lrw;")
    public TileColours stateD1;

    @Obfuscation.MemberAlias("bl")
    public boolean hidden;

    /** Bounds (in tiles) of the scene object this player is shown carrying (zone update). */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;

    /** Set when a sequence is (re)started (ActionOption.setInteractionTarget): targetTick = tick. */
    public int targetTick;
    public int tick;

    /**
     * Evaluates at most once per reset. While stateD1 is primary it becomes tertiary, then becomes
     * secondary if location.text is found in a non-null name list; later calls only read the
     * cached value.
     */
    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean resolveE1State() {
        if (stateD1 == TileColours.primary) {
            // Setting no before the search means a miss still leaves a settled answer, so the
            // lists are not searched again on the next call.
            stateD1 = TileColours.tertiary;
            // The list at index 2 never counts as a match.
            for (int i = 0; i < 4; i++) {
                if (ClientState2.nameLists[i] != null) {
                    int idx = ClientState2.nameLists[i].indexOf(location.text);
                    if (idx != -1 && i != 2) {
                        stateD1 = TileColours.secondary;
                        break;
                    }
                }
            }
        }
        return stateD1 == TileColours.secondary;
    }

    /**
     * Looks the name up in the friends container once per reset. A found entry with world above 0
     * gives secondary; a missing entry, or one with world 0 or below, gives tertiary.
     */
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean resolveC1State() {
        if (stateE1 == TileColours.primary) {
            Username name = location;
            BaseNode cachedPlayer = (BaseNode) ArrayUtils.socialState.friends.find(name);
            if (cachedPlayer != null && cachedPlayer.world > 0) {
                stateE1 = TileColours.secondary;
            } else {
                stateE1 = TileColours.tertiary;
            }
        }
        return stateE1 == TileColours.secondary;
    }

    /**
     * Checks stateC1 against HttpResponse.defaultCache once per reset, and a null cache counts as
     * not contained. resetD1 puts the state back to primary, so the next call checks again.
     */
    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "(B)Z")
    public final boolean resolveD1State() {
        if (stateC1 == TileColours.primary) {
            CacheBase cache = HttpResponse.defaultCache;
            Username name = location;
            stateC1 = cache != null && cache.contains(name) ? TileColours.secondary : TileColours.tertiary;
        }
        return stateC1 == TileColours.secondary;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public final void readFromStream(ByteReader in) {
        // Decoding always starts at offset 0, whatever the reader's previous position. The order
        // of the reads below is the wire layout, so no read can be moved without misreading every
        // later field.
        in.position = 0;
        int direction = in.readUnsignedByte();
        int idle = in.readByte();
        int walk = in.readByte();
        this.idleAnimation = idle;
        this.walkAnimation = walk;
        this.attackDelay = 0;
        int transformId = -1;
        int[] ids = new int[12];
        int i;
        // Each of the 12 slots is a single 0 byte when empty, or otherwise a big-endian 16-bit id:
        // high 0x02 then low 0x10 gives 528.
        for (i = 0; i < 12; ++i) {
            final int high = in.readUnsignedByte();
            if (high != 0) {
                ids[i] = in.readUnsignedByte() + (high << 8);
                // A first slot of 65535 ends the list and is followed by a single id.
                if (i == 0 && ids[0] == 65535) {
                    transformId = in.readUnsignedShort();
                    break;
                }
                // Ids of 512 and above refer to the item definition at id - 512, so 528 looks up
                // item 16.
                if (ids[i] >= 512) {
                    int attackDelay = DefLookup.getItemDef(ids[i] - 512).attackDelay;
                    if (attackDelay != 0) {
                        this.attackDelay = attackDelay;
                    }
                }
            } else {
                ids[i] = 0;
            }
        }

        int[] secondaryIds = null;
        // The second set of 12 slots is read only at revision 213 or later. Reading it for an
        // older revision would shift every field after it.
        if (ClientState2.revision >= 213) {
            secondaryIds = new int[12];
            for (i = 0; i < 12; ++i) {
                final int high = in.readUnsignedByte();
                if (high != 0) {
                    secondaryIds[i] = in.readUnsignedByte() + (high << 8);
                } else {
                    secondaryIds[i] = 0;
                }
            }
        }

        final int[] colorIndices = new int[5];
        for (i = 0; i < 5; ++i) {
            int value = in.readUnsignedByte();
            // Out-of-range colour indices become 0, so each index stays within its
            // Palette.colors[i] row.
            if (value < 0 || value >= Palette.colors[i].length) {
                value = 0;
            }
            colorIndices[i] = value;
        }

        // The wire value 65535 means no sequence and is stored as -1; the same rule applies to
        // every sequence below.
        if ((this.readySequence = in.readUnsignedShort()) == 65535) {
            this.readySequence = -1;
        }
        if ((this.turnLeftSequence = in.readUnsignedShort()) == 65535) {
            this.turnLeftSequence = -1;
        }
        // The stream carries a single turn sequence, and turning right reuses the left-turn value.
        this.turnRightSequence = this.turnLeftSequence;
        if ((this.walkSequence = in.readUnsignedShort()) == 65535) {
            this.walkSequence = -1;
        }
        if ((this.walkBackSequence = in.readUnsignedShort()) == 65535) {
            this.walkBackSequence = -1;
        }
        if ((this.walkLeftSequence = in.readUnsignedShort()) == 65535) {
            this.walkLeftSequence = -1;
        }
        if ((this.walkRightSequence = in.readUnsignedShort()) == 65535) {
            this.walkRightSequence = -1;
        }
        if ((this.runSequence = in.readUnsignedShort()) == 65535) {
            this.runSequence = -1;
        }
        final String name = in.readString();
        this.location = new Username(name, Flags.serializer);
        // A freshly read name makes all three cached name checks unknown again.
        this.stateE1 = (this.stateD1 = (this.stateC1 = TileColours.primary));
        if (this == CombatLevels.localPlayer) ClipRenderer.localName = name;
        this.combatLevel = in.readUnsignedByte();
        this.nameColor = in.readUnsignedShort();
        this.showName = in.readUnsignedByte() == 1;
        // Game mode 0 with nameDisplayLevel 2 or higher hides the name, whatever flag was sent.
        if (ClientState2.gameMode == 0 && ClientState2.nameDisplayLevel >= 2) {
            this.showName = false;
        }

        // Bit 15 marks the model dirty, and bits 12 down to 1 flag slots 0 to 11 (slot i uses bit
        // 12 - i). A mask of zero or of bit 15 alone (32768) carries no per-slot data.
        final int overrideMask = in.readUnsignedShort();
        final boolean dirty = (overrideMask >> 15 & 0x1) == 0x1;
        PixelMask[] overrides = null;
        if (overrideMask > 0 && overrideMask != 32768) {
            overrides = new PixelMask[12];
            for (i = 0; i < 12; ++i) {
                if ((overrideMask >> 12 - i & 0x1) == 0x1) {
                    final int id = ids[i] - 512;
                    // Bit 0 of this byte announces a primary pair and bit 1 a secondary pair. Each
                    // pair starts with a byte packing two 4-bit slot indices, low nibble first.
                    final int flags = in.readUnsignedByte();
                    final boolean primaryDirty = (flags & 0x1) != 0x0;
                    final boolean secondaryDirty = (flags & 0x2) != 0x0;
                    final PixelMask pixelMask = new PixelMask(id);
                    if (primaryDirty) {
                        final int packed = in.readUnsignedByte();
                        final int[] slots = {packed & 0xF, packed >> 4 & 0xF};
                        final boolean writable = pixelMask.primaryShorts != null && 2 == pixelMask.primaryShorts.length;
                        for (int slot = 0; slot < 2; ++slot) {
                            // A slot of 15 means no value follows.
                            if (slots[slot] != 15) {
                                // The short is read even when it cannot be stored, which keeps the
                                // stream aligned. It is kept only when the array has exactly two
                                // entries and the slot fits; packed 0x1F gives slots {15, 1}, so
                                // one short is read into index 1.
                                final short value = (short) in.readUnsignedShort();
                                if (writable && slots[slot] < pixelMask.primaryShorts.length) {
                                    pixelMask.primaryShorts[slots[slot]] = value;
                                }
                            }
                        }
                    }
                    if (secondaryDirty) {
                        final int packed = in.readUnsignedByte();
                        final int[] slots = {packed & 0xF, packed >> 4 & 0xF};
                        final boolean writable = pixelMask.secondaryShorts != null && 2 == pixelMask.secondaryShorts.length;
                        for (int slot = 0; slot < 2; ++slot) {
                            if (slots[slot] != 15) {
                                final short value = (short) in.readUnsignedShort();
                                if (writable && slots[slot] < pixelMask.secondaryShorts.length) {
                                    pixelMask.secondaryShorts[slots[slot]] = value;
                                }
                            }
                        }
                    }
                    overrides[i] = pixelMask;
                }
            }
        }

        // Three option strings follow, one for each actions entry.
        for (i = 0; i < this.actions.length; ++i) {
            this.actions[i] = in.readString();
        }

        final int textureId = in.readUnsignedByte();
        // The ModelData object is reused across decodes. init runs last, after overrides, dirty
        // and textureId are set, so it sees this decode's values.
        if (this.pathState == null) {
            this.pathState = new ModelData();
        }
        final ModelData pathState = this.pathState;
        pathState.overrides = overrides;
        pathState.dirty = dirty;
        pathState.textureId = textureId;
        pathState.init(secondaryIds, ids, colorIndices, direction, transformId);
    }

    /**
     * Counts the server's step that walkTo is about to queue: queuedSteps is the steps not yet
     * walked, which the current animation's moving and idle behaviours read
     * (PlayerTemplate.updateMovement) and which each reached waypoint takes down.
     */
    public final void prepareMovement() {
        ++this.queuedSteps;
    }

    // Tiles outside the 104x104 region reset the position instead of walking.
    @Obfuscation.MemberAlias("aj")
    @Obfuscation.Descriptor(descriptor = "(IILiz;I)V")
    public final void walkTo(final int tileX, final int tileY, final PlayerTemplate type) {
        // Any walk command cancels a running sequence whose definition has interruptMode 1.
        if (this.sequence != -1 && ModelCache2.getFrameData(this.sequence).interruptMode == 1) {
            this.sequence = -1;
        }
        // The step is counted on every call, including calls that end in teleportTo, which sets
        // the count back to zero.
        this.prepareMovement();
        if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104 && this.pathX[0] >= 0 && this.pathX[0] < 104 && this.pathY[0] >= 0 && this.pathY[0] < 104) {
            if (type == PlayerTemplate.NORMAL) {
                final int startX = this.pathX[0];
                final int startY = this.pathY[0];
                final int sizeFactor = this.getSizeFactor();
                // Pathfinding runs only when both start and target keep a margin of sizeFactor
                // from every edge; size 2 needs coordinates 2 to 101.
                if (startX >= sizeFactor && startX < 104 - sizeFactor && startY >= sizeFactor && startY < 104 - sizeFactor && tileX >= sizeFactor && tileX < 104 - sizeFactor && tileY >= sizeFactor && tileY < 104 - sizeFactor) {
                    final RouteTarget target = ClientState2.routeTarget;
                    target.x = tileX;
                    target.y = tileY;
                    target.width = 1;
                    target.height = 1;
                    // The route is written into the shared routeX/routeY buffers. Every step but
                    // the last is pushed as a NORMAL waypoint, and the target is pushed after this
                    // block; a result of 1 or less pushes nothing extra.
                    final int steps = ClientState2.pathFinder.findPath(startX, startY, this.getSizeFactor(), target, ClientState2.collisionMaps[this.moveSpeed], ClientState2.routeX, ClientState2.routeY);
                    if (steps >= 1) {
                        for (int i = 0; i < steps - 1; ++i) {
                            this.pushWaypoint(ClientState2.routeX[i], ClientState2.routeY[i], PlayerTemplate.NORMAL);
                        }
                    }
                }
            }
            // Non-NORMAL types and positions outside the margin skip pathfinding and push only the
            // target tile.
            this.pushWaypoint(tileX, tileY, type);
            return;
        }
        this.teleportTo(tileX, tileY);
    }

    /**
     * Name checks start unknown and animations start at -1. pathState stays null until
     * readFromStream, so before the first decode hasModel is false and getHandler returns null.
     */
    public Navigator() {
        this.idleAnimation = -1;
        this.walkAnimation = -1;
        for (int i = 0; i < 3; ++i) {
            this.actions[i] = "";
        }
        this.combatLevel = 0;
        this.nameColor = 0;
        this.minPlaneLimit = 0;
        this.maxPlaneLimit = 0;
        this.visible = false;
        this.attackDelay = 0;
        this.showName = false;
        this.stateE1 = TileColours.primary;
        this.stateC1 = TileColours.primary;
        this.stateD1 = TileColours.primary;
        this.hidden = false;
    }

    // Bits 0-6 x, 7-13 y, 14-15 type, 16 flag, 17 and up id.
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "(IIIZII)J")
    public static long packFlags(final int x, final int y, final int type, final boolean flag, final int id) {
        // Each field is masked before shifting, so x = 130 stores 2, and id is taken as unsigned
        // 32-bit. Example: x 5, y 3, type 2, flag set, id 1 gives 5 + 384 + 32768 + 65536 + 131072
        // = 229765.
        return (x & 127L) << 0 | (y & 127L) << 7 | (type & 3L) << 14 | (id & 0xFFFFFFFFL) << 17 | (flag ? 65536L : 0L);
    }

    /**
     * Only ASCII '0' to '9' count; other Unicode digits return false.
     */
    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "(CB)Z")
    public static boolean isDigit(final char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Returns defaultValue both for a null list and for a key with no node, so a caller cannot
     * tell these two cases apart.
     */
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Ltz;III)I")
    public static int lookupValue(final LinkList list, final int key, final int defaultValue) {
        if (list == null) {
            return defaultValue;
        }

        final IntNode node = (IntNode)list.get(key);
        return (node != null) ? node.value : defaultValue;
    }

    /**
     * Drops all waypoints and queued steps, and places the actor at the centre of its footprint:
     * tile 10 with size 1 gives 10 * 128 + 64 = 1344, and size 2 gives 1408.
     */
    @Obfuscation.MemberAlias("am")
    @Obfuscation.Descriptor(descriptor = "(III)V")
    public final void teleportTo(final int tileX, final int tileY) {
        this.pathLength = 0;
        this.queuedSteps = 0;
        this.stalledCycles = 0;
        this.pathX[0] = tileX;
        this.pathY[0] = tileY;
        final int sizeFactor = this.getSizeFactor();
        this.x = this.pathX[0] * 128 + sizeFactor * 64;
        this.y = this.pathY[0] * 128 + sizeFactor * 64;
    }

    /**
     * Footprint in tiles is 1 unless the appearance has an animId other than -1, in which case the
     * size looked up for that id is used.
     */
    @Obfuscation.MemberAlias("ak")
    @Obfuscation.Descriptor(descriptor = "(I)I")
    public final int getSizeFactor() {
        final ModelData pathState = this.pathState;
        if (pathState != null && pathState.animId != -1) {
            return LoginController.lookup(pathState.animId).size;
        }
        return 1;
    }

    /**
     * Returns null before any appearance has been decoded, or when build produces no model.
     */
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(B)Lka;")
    @Override
    public final LitModel getHandler() {
        if (this.pathState == null) {
            return null;
        }
        final FrameData2 sequenceDef = (this.sequence == -1 || this.sequenceDelay != 0) ? null : ModelCache2.getFrameData(this.sequence);
        // The movement animation is left out while visible is set, and also when it is the ready
        // sequence while an action sequence is playing.
        final FrameData2 movementDef = (this.movementSequence == -1 || this.visible || (this.movementSequence == this.readySequence && sequenceDef != null)) ? null : ModelCache2.getFrameData(this.movementSequence);
        LitModel buildModel = this.pathState.build(sequenceDef, this.sequenceFrame, movementDef, this.movementFrame);
        if (buildModel == null) {
            return null;
        }
        // Bounds are computed before height and extent are read. extent is taken before
        // applyOverlays may replace the model, and is later used as the recolour extent.
        buildModel.calculateBounds();
        this.modelHeight = buildModel.height;
        final int extent = buildModel.extent;
        if (!this.visible) {
            buildModel = this.applyOverlays(buildModel);
        }
        if (!this.visible && this.linkedEntity != null) {
            // Once the cycle reaches maxPlaneLimit the attached model is dropped. Before
            // minPlaneLimit it is kept but not merged.
            if (ClientState2.cycle >= this.maxPlaneLimit) {
                this.linkedEntity = null;
            }
            if (ClientState2.cycle >= this.minPlaneLimit && ClientState2.cycle < this.maxPlaneLimit) {
                final LitModel linkedEntity = this.linkedEntity;
                linkedEntity.translate(this.targetX - this.x, this.targetZ - this.targetY, this.targetPlane - this.y);
                // Rotate into this actor's orientation, merge, then rotate back.
                if (this.orientation == 512) {
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                } else if (this.orientation == 1024) {
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                } else if (this.orientation == 1536) {
                    linkedEntity.rotate90();
                }
                final LitModel[] parts = {buildModel, linkedEntity};
                final LitModel animationFrame = new LitModel(parts);
                // Each orientation gets four quarter turns in total (3+1, 2+2, 1+3), so the linked
                // model ends in the orientation it started in; orientation 0 is never rotated.
                if (this.orientation == 512) {
                    linkedEntity.rotate90();
                } else if (this.orientation == 1024) {
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                } else if (this.orientation == 1536) {
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                    linkedEntity.rotate90();
                }
                // Undoes the earlier shift, so the linked model is left where it was before this
                // frame.
                linkedEntity.translate(this.x - this.targetX, this.targetY - this.targetZ, this.y - this.targetPlane);
                animationFrame.animated = true;
                // The recolour applies only while recolorAmount is non-zero and recolorStart <=
                // cycle < recolorEnd; otherwise overlayAmount is set to 0.
                if (this.recolorAmount != 0 && ClientState2.cycle >= this.recolorStart && ClientState2.cycle < this.recolorEnd) {
                    animationFrame.overlayHue = this.recolorHue;
                    animationFrame.overlaySaturation = this.recolorSaturation;
                    animationFrame.overlayLightness = this.recolorLightness;
                    animationFrame.overlayAmount = this.recolorAmount;
                    animationFrame.overlayExtent = (short)extent;
                    return animationFrame;
                }
                animationFrame.overlayAmount = 0;
                return animationFrame;
            }
        }
        buildModel.animated = true;
        if (this.recolorAmount != 0 && ClientState2.cycle >= this.recolorStart && ClientState2.cycle < this.recolorEnd) {
            buildModel.overlayHue = this.recolorHue;
            buildModel.overlaySaturation = this.recolorSaturation;
            buildModel.overlayLightness = this.recolorLightness;
            buildModel.overlayAmount = this.recolorAmount;
            buildModel.overlayExtent = (short)extent;
            return buildModel;
        }
        buildModel.overlayAmount = 0;
        return buildModel;
    }

    /**
     * True once readFromStream has created pathState.
     */
    @Obfuscation.MemberAlias("ai")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    @Override
    public final boolean hasModel() {
        return this.pathState != null;
    }

    /**
     * Clears only stateC1, so only resolveD1State checks again on its next call.
     */
    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void resetD1() {
        this.stateC1 = TileColours.primary;
    }

    /**
     * Inserts at index 0 and shifts older entries up. pathLength is capped at 9, so when the path
     * is full index 9 is overwritten by index 8 and the oldest tile is lost; the arrays need at
     * least 10 entries.
     */
    @Obfuscation.MemberAlias("aq")
    @Obfuscation.Descriptor(descriptor = "(IILiz;I)V")
    public final void pushWaypoint(final int tileX, final int tileY, final PlayerTemplate type) {
        if (this.pathLength < 9) {
            ++this.pathLength;
        }
        for (int i = this.pathLength; i > 0; --i) {
            this.pathX[i] = this.pathX[i - 1];
            this.pathY[i] = this.pathY[i - 1];
            this.pathSpeeds[i] = this.pathSpeeds[i - 1];
        }
        this.pathX[0] = tileX;
        this.pathY[0] = tileY;
        this.pathSpeeds[0] = type;
    }
}
