/*
 * Builds and caches lit character models from twelve equipment slots and five colour choices, and
 * draws each frame's 3D scene view with its overhead labels. A ModelData instance is set up
 * through init, which calls updateCacheKey to pack slots, colours and variant into cacheKey. build
 * then uses that key with the shared modelCache to reuse or assemble a model and applies any
 * animation frames. getCacheId maps the same key to a small id through idCache. The static
 * renderScene queues players, NPCs, projectiles and frame sequences, places and shakes the camera,
 * draws the scene, then stacks and draws labels and restores the camera fields it changed.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;
import java.util.Arrays;

@MemberAlias("nb")
public final class ModelData {

    /**
     * Shared cache of lit models keyed by cacheKey, built with 260. build reads and fills it, and
     * updateCacheKey evicts the entry for a key that has just been replaced.
     */
    @MemberAlias("am")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache modelCache = new RecentCache(260);

    /**
     * Maps a cache key to the small id handed out by getCacheId, so equal keys get the same id
     * while their entry is held.
     */
    @MemberAlias("aq")
    @Descriptor(descriptor = "Lqc;")
    public static NodeQueue idCache = new NodeQueue(16);

    /**
     * Next id getCacheId hands out; it wraps to 0 after reaching 65535.
     */
    @HashAnnotation(intValue = -971246219)
    @MemberAlias("ai")
    public static int idCounter = 0;

    /**
     * Seven BodySlot indices, in order from hair to feet.
     */
    @MemberAlias("ay")
    public static final int[] slotIds = {BodySlot.HAIR.index, BodySlot.JAW.index, BodySlot.TORSO.index, BodySlot.ARMS.index, BodySlot.HANDS.index, BodySlot.LEGS.index, BodySlot.FEET.index};

    /**
     * One row per Palette.colors row, with the same length, so any colour index valid in
     * Palette.colors is also valid here; build looks up both with the same index.
     */
    @MemberAlias("as")
    public static short[][] recolorTable;

    static {
        // No file holds this table, so plain values: for each part and colour index, the darker
        // shade of Palette.colors (lightness 20 lower, at least 2) that replaces the part's shade
        // source colour TextureSlots.slots; the same lengths, so every index has its shade.
        recolorTable = new short[Palette.colors.length][];
        for (int part = 0; part < recolorTable.length; ++part) {
            recolorTable[part] = new short[Palette.colors[part].length];
            for (int i = 0; i < recolorTable[part].length; ++i) {
                int colour = Palette.colors[part][i];
                // Keeps every bit above the low seven and lowers the low seven bits by 20, never
                // below 2. For example, low bits 50 become 30, and low bits 10 become 2.
                recolorTable[part][i] = (short) (colour & ~127 | Math.max(2, (colour & 127) - 20));
            }
        }
    }

    /**
     * Per-slot recolour and retexture overrides, indexed like groupIds; build reads an entry only
     * for slots holding an item, so when non-null the array must reach those slot indices.
     */
    @MemberAlias("al")
    @Descriptor(descriptor = "[Lgx;")
    public PixelMask[] overrides;

    /**
     * Twelve-slot array set by init; init defaults it when passed null, and the copy constructor
     * duplicates it.
     */
    @MemberAlias("at")
    public int[] faceIndices;

    /**
     * Twelve slot codes: below 256 means an empty slot, 256 to 511 is a kit definition id plus
     * 256, and 512 or more is an item id plus 512.
     */
    @MemberAlias("ah")
    public int[] groupIds;

    /**
     * Five indices, one per Palette.colors row; updateCacheKey and build both read entries 0 to 4,
     * so the array needs at least five.
     */
    @MemberAlias("ar")
    public int[] colorIndices;

    @HashAnnotation(intValue = 267402299)
    @MemberAlias("ao")
    public int textureId = -1;

    /**
     * Selects which item model fields build uses: 1 picks the second set and the colorIndex
     * offset, while 0 picks the first set and the femaleModelIndex offset.
     */
    @HashAnnotation(intValue = -857831361)
    @MemberAlias("ab")
    public int variant = 0;

    /**
     * -1 means the model is assembled from the slots; any other value makes build delegate to
     * LoginController.lookup and makes getCacheId key on this id instead of cacheKey.
     */
    @HashAnnotation(intValue = -1418794423)
    @MemberAlias("au")
    public int animId;

    /**
     * Packed appearance key recomputed by updateCacheKey; it also keys the model in modelCache.
     */
    @HashAnnotation
    @MemberAlias("aa")
    public long cacheKey;

    /**
     * Key of the last model this instance built. build falls back to it while any part is still
     * loading, so an older look is shown instead of nothing.
     */
    @HashAnnotation
    @MemberAlias("ac")
    public long fallbackKey;

    /**
     * When true, updateCacheKey evicts the entry for the previous key even if the key did not
     * change.
     */
    @MemberAlias("az")
    public boolean dirty = false;

    /**
     * Copies the source's three int arrays and overrides array, then runs init so cacheKey is
     * recomputed for the copy. The int arrays of the source must be non-null, since their lengths
     * are read. Arrays.copyOf duplicates only the overrides array, so the copy shares the
     * PixelMask objects themselves. The copy starts with dirty false and cacheKey 0, so the first
     * updateCacheKey evicts nothing unless dirty is set later.
     */
    @Descriptor(descriptor = "(Lnb;)V")
    public ModelData(ModelData source) {
        int[] srcGroupIds = source.groupIds;
        int[] groupIdsCopy = Arrays.copyOf(srcGroupIds, srcGroupIds.length);
        int[] srcFaceIndices = source.faceIndices;
        int[] faceIndicesCopy = Arrays.copyOf(srcFaceIndices, srcFaceIndices.length);
        PixelMask[] srcOverrides = source.overrides;
        PixelMask[] overridesCopy = srcOverrides != null ? Arrays.copyOf(srcOverrides, srcOverrides.length) : null;
        int[] srcColorIndices = source.colorIndices;
        int[] colorIndicesCopy = Arrays.copyOf(srcColorIndices, srcColorIndices.length);
        int srcVariant = source.variant;
        int srcAnimId = source.animId;
        int srcTextureId = source.textureId;
        this.overrides = overridesCopy;
        this.dirty = false;
        this.textureId = srcTextureId;
        this.init(faceIndicesCopy, groupIdsCopy, colorIndicesCopy, srcVariant, srcAnimId);
    }

    public ModelData() {}

    /**
     * With no animation the key is cacheKey. Otherwise the low bits come from animId and the high
     * bits are all set, so these keys differ from packed appearance keys. A key not yet in idCache
     * gets the current counter value. For example, with idCounter at 65534 the call returns 65534
     * and the counter wraps to 0.
     */
    @MemberAlias("av")
    @Descriptor(descriptor = "(I)I")
    public final int getCacheId() {
        long key = this.cacheKey;
        if (this.animId != -1) {
            key = this.animId | 0xffffffffffff0000L;
        }
        Integer integer = (Integer) idCache.get(key);
        if (integer == null) {
            integer = ++idCounter - 1;
            idCache.put(key, integer);
            idCounter %= 65535;
        }
        return integer;
    }

    /**
     * Runs init again with the current arrays and values, which only recomputes cacheKey and
     * evicts the old cached model if the key changed or dirty is set.
     */
    @MemberAlias("ax")
    @Descriptor(descriptor = "(I)V")
    public final void reset() {
        this.init(this.faceIndices, this.groupIds, this.colorIndices, this.variant, this.animId);
    }

    /**
     * A null face or group array is replaced by twelve slots, of which the first seven are filled
     * by PlayerTemplate.assignDefaultKit for the given variant. colorIdx is stored as given, and
     * updateCacheKey reads five entries from it right away. Fields are assigned before
     * updateCacheKey runs because it reads groupIds, colorIndices and variant from the instance.
     */
    @MemberAlias("ah")
    @Descriptor(descriptor = "([I[I[IIIB)V")
    public final void init(int[] faceIdx, int[] groupIdx, int[] colorIdx, int variantIdx, int animIdx) {
        if (faceIdx == null) {
            faceIdx = new int[12];
            for (int i = 0; i < 7; i++) {
                PlayerTemplate.assignDefaultKit(variantIdx, faceIdx, i);
            }
        }
        if (groupIdx == null) {
            groupIdx = new int[12];
            for (int i = 0; i < 7; i++) {
                PlayerTemplate.assignDefaultKit(variantIdx, groupIdx, i);
            }
        }
        this.faceIndices = faceIdx;
        this.groupIds = groupIdx;
        this.colorIndices = colorIdx;
        this.variant = variantIdx;
        this.animId = animIdx;
        this.updateCacheKey();
    }

    /**
     * The key is built with slots 5 and 9 swapped in groupIds and then swapped back, so the array
     * is unchanged afterwards. Each of the twelve slots takes a 4-bit shift and adds its kit or
     * item code minus 256. The high bits of slots 0 and 1 are added again. Each of the five
     * colours takes a 3-bit shift. That is 63 bits of shifting, followed by one more shift, so in
     * Java any higher bits fall off. For example, all slots below 256 and all colours 0 give 0
     * before the variant term.
     */
    @MemberAlias("al")
    @Descriptor(descriptor = "(I)V")
    public final void updateCacheKey() {
        long key = this.cacheKey;
        int origSlot5 = this.groupIds[5];
        int origSlot9 = this.groupIds[5] = this.groupIds[9];
        this.groupIds[9] = origSlot5;
        this.cacheKey = 0L;
        int i;
        for (i = 0; i < 12; ++i) {
            this.cacheKey <<= 4;
            if (this.groupIds[i] >= 256) {
                this.cacheKey += this.groupIds[i] - 256;
            }
        }
        if (this.groupIds[0] >= 256) {
            this.cacheKey += this.groupIds[0] - 256 >> 4;
        }
        if (this.groupIds[1] >= 256) {
            this.cacheKey += this.groupIds[1] - 256 >> 8;
        }
        for (i = 0; i < 5; ++i) {
            this.cacheKey <<= 3;
            this.cacheKey += this.colorIndices[i];
        }
        // variant term, taken through the field's multiplier pair
        this.cacheKey = this.variant * -249993281 * -857831361L + (this.cacheKey << 1);
        this.groupIds[5] = origSlot5;
        this.groupIds[9] = origSlot9;
        // Evicts only when an earlier key existed and changed, or when dirty is set; the first key
        // computed after construction, when key is 0, evicts nothing. On a hit the node is
        // unlinked from both lists and remaining is incremented, which gives back one unit of
        // space.
        if (key != 0L && this.cacheKey != key || this.dirty) {
            RecentCache cache = modelCache;
            LinkNode node = (LinkNode) cache.table.get(key);
            if (node != null) {
                node.unlink();
                node.removeDual();
                cache.remaining++;
            }
        }
    }

    /**
     * A non-negative overrideA replaces slot 5 and a non-negative overrideB replaces slot 3,
     * working on a copy so groupIds stays unchanged. Every slot must be loaded before a model is
     * built. If any slot is not loaded, build returns the model under fallbackKey, or null if that
     * is not cached. Otherwise it merges the slot models, recolours them, lights them and caches
     * them under the adjusted key.
     */
    @MemberAlias("az")
    @Descriptor(descriptor = "(Lhx;ILhx;II)Lka;")
    public final LitModel build(FrameData2 animData, int animFrame, FrameData2 modelData, int modelFrame) {
        if (this.animId != -1) {
            return LoginController.lookup(this.animId).buildModel(animData, animFrame, modelData, modelFrame, null);
        }
        long cacheKey = this.cacheKey;
        int[] modelGroupIds = this.groupIds;
        if (animData != null && (animData.overrideA >= 0 || animData.overrideB >= 0)) {
            modelGroupIds = new int[12];
            for (int slot = 0; slot < 12; ++slot) {
                modelGroupIds[slot] = this.groupIds[slot];
            }
            if (animData.overrideA >= 0) {
                // The left operand is an int, so Java masks the shift distance to its low five
                // bits: 40 shifts by 8 here, and 48 below shifts by 16. For example, an overrideA
                // three higher than slot 5 adds 768 to the key.
                cacheKey += (animData.overrideA - this.groupIds[5]) << 40L;
                modelGroupIds[5] = animData.overrideA;
            }
            if (animData.overrideB >= 0) {
                cacheKey += (animData.overrideB - this.groupIds[3]) << 48L;
                modelGroupIds[3] = animData.overrideB;
            }
        }
        LitModel loadedModel = (LitModel) modelCache.get(cacheKey);
        if (loadedModel == null) {
            boolean missing = false;
            int slot;
            for (slot = 0; slot < 12; ++slot) {
                int groupId = modelGroupIds[slot];
                // First pass only checks that files are loaded, so nothing is built until every
                // slot's parts are present; a kit with no vertexIndices counts as ready.
                if (groupId >= 256 && groupId < 512) {
                    ModelData2 modelDef = WidgetTable.loadDefinition(groupId - 256);
                    if (modelDef.vertexIndices != null) {
                        boolean ready = true;
                        for (int part = 0; part < modelDef.vertexIndices.length; ++part) {
                            if (!ModelData2.indexCache.isLoaded(modelDef.vertexIndices[part], 0)) {
                                ready = false;
                            }
                        }
                        if (!ready) {
                            missing = true;
                        }
                    }
                }
                if (groupId >= 512) {
                    groupId -= 512;
                    ItemDef def = DefLookup.getItemDef(groupId);
                    int modelId = this.variant == 1 ? def.maleHeadIndex : def.equipSlot;
                    int secondModelId = this.variant == 1 ? def.femaleHeadIndex : def.maleModelIndex;
                    int thirdModelId = this.variant == 1 ? def.groupIndex : def.textureIndex;
                    // An item with no first model id counts as ready. Otherwise the first id and
                    // each present second and third id must all be loaded.
                    boolean ready = modelId == -1;
                    if (!ready) {
                        ready = ItemDef.modelArchive.isLoaded(modelId, 0);
                        if (secondModelId != -1 && !ItemDef.modelArchive.isLoaded(secondModelId, 0)) {
                            ready = false;
                        }
                        if (thirdModelId != -1 && !ItemDef.modelArchive.isLoaded(thirdModelId, 0)) {
                            ready = false;
                        }
                    }
                    if (!ready) {
                        missing = true;
                    }
                }
            }
            if (missing) {
                if (this.fallbackKey != -1L) {
                    loadedModel = (LitModel) modelCache.get(this.fallbackKey);
                }
                if (loadedModel == null) {
                    return null;
                }
            }
            if (loadedModel == null) {
                // Slots that give no model are skipped, so modelIndex counts the parts kept and
                // the Model constructor merges only that many.
                Model[] tempModels = new Model[12];
                int modelIndex = 0;
                for (slot = 0; slot < 12; ++slot) {
                    int groupId = modelGroupIds[slot];
                    Model partModel;
                    if (groupId >= 256 && groupId < 512) {
                        ModelData2 modelDef = WidgetTable.loadDefinition(groupId - 256);
                        partModel = null;
                        if (modelDef.vertexIndices != null) {
                            Model[] parts = new Model[modelDef.vertexIndices.length];
                            for (int part = 0; part < modelDef.vertexIndices.length; ++part) {
                                parts[part] = Model.loadModel(ModelData2.indexCache, modelDef.vertexIndices[part]);
                            }
                            if (parts.length == 1) {
                                partModel = parts[0];
                            } else {
                                // Several kit parts merge into one model; a single part is used as
                                // loaded.
                                partModel = new Model(parts, parts.length);
                            }
                            int index;
                            if (modelDef.indicesA != null) {
                                for (index = 0; index < modelDef.indicesA.length; ++index) {
                                    partModel.replaceFaceColor(modelDef.indicesA[index], modelDef.indicesB[index]);
                                }
                            }
                            if (modelDef.indicesC != null) {
                                for (index = 0; index < modelDef.indicesC.length; ++index) {
                                    partModel.replaceFaceTexture(modelDef.indicesC[index], modelDef.indicesD[index]);
                                }
                            }
                        }
                        if (partModel != null) {
                            tempModels[modelIndex++] = partModel;
                        }
                    }
                    if (groupId >= 512) {
                        groupId -= 512;
                        ItemDef def = DefLookup.getItemDef(groupId);
                        int variant = this.variant;
                        boolean secondVariant = variant == 1;
                        int modelId = secondVariant ? def.maleHeadIndex : def.equipSlot;
                        int secondModelId = secondVariant ? def.femaleHeadIndex : def.maleModelIndex;
                        int thirdModelId = secondVariant ? def.groupIndex : def.textureIndex;
                        if (modelId == -1) {
                            partModel = null;
                        } else {
                            partModel = Model.loadModel(ItemDef.modelArchive, modelId);
                            if (secondModelId != -1) {
                                Model secondModel = Model.loadModel(ItemDef.modelArchive, secondModelId);
                                if (thirdModelId != -1) {
                                    Model thirdModel = Model.loadModel(ItemDef.modelArchive, thirdModelId);
                                    partModel = new Model(new Model[]{partModel, secondModel, thirdModel}, 3);
                                } else {
                                    partModel = new Model(new Model[]{partModel, secondModel}, 2);
                                }
                            }
                            // Variant 0 shifts the item by femaleModelIndex and variant 1 by
                            // colorIndex, along the second axis passed to translate.
                            if (variant == 0 && def.femaleModelIndex != 0) {
                                partModel.translate(0, def.femaleModelIndex, 0);
                            }
                            if (variant == 1 && def.colorIndex != 0) {
                                partModel.translate(0, def.colorIndex, 0);
                            }
                            int index;
                            if (def.recolorFrom != null) {
                                for (index = 0; index < def.recolorFrom.length; ++index) {
                                    partModel.replaceFaceColor(def.recolorFrom[index], def.recolorTo[index]);
                                }
                            }
                            if (def.retextureFrom != null) {
                                for (index = 0; index < def.retextureFrom.length; ++index) {
                                    partModel.replaceFaceTexture(def.retextureFrom[index], def.retextureTo[index]);
                                }
                            }
                        }
                        if (partModel != null) {
                            if (this.overrides != null) {
                                PixelMask override = this.overrides[slot];
                                if (override != null) {
                                    // The override colours replace the item's already-applied
                                    // recolorTo colours, one to one, and only when the two lengths
                                    // match; the texture override below follows the same rule.
                                    if (override.primaryShorts != null && def.recolorFrom != null && override.primaryShorts.length == def.recolorTo.length) {
                                        for (int index = 0; index < def.recolorFrom.length; ++index) {
                                            partModel.replaceFaceColor(def.recolorTo[index], override.primaryShorts[index]);
                                        }
                                    }
                                    if (override.secondaryShorts != null && def.retextureFrom != null && def.retextureTo.length == override.secondaryShorts.length) {
                                        for (int index = 0; index < def.retextureFrom.length; ++index) {
                                            partModel.replaceFaceTexture(def.retextureTo[index], override.secondaryShorts[index]);
                                        }
                                    }
                                }
                            }
                            tempModels[modelIndex++] = partModel;
                        }
                    }
                }
                Model mergedModel = new Model(tempModels, modelIndex);
                // The colour index is checked against each row's length separately. An index past
                // the end of a row leaves that colour as it is instead of failing.
                for (int colorSlot = 0; colorSlot < 5; ++colorSlot) {
                    if (this.colorIndices[colorSlot] < Palette.colors[colorSlot].length) {
                        mergedModel.replaceFaceColor(ShortValues.shortValues[colorSlot], Palette.colors[colorSlot][this.colorIndices[colorSlot]]);
                    }
                    if (this.colorIndices[colorSlot] < recolorTable[colorSlot].length) {
                        mergedModel.replaceFaceColor(TextureSlots.slots[colorSlot], recolorTable[colorSlot][this.colorIndices[colorSlot]]);
                    }
                }
                // The lit model becomes the new fallback, so later builds can show it while parts
                // of a new appearance load.
                loadedModel = mergedModel.light(64, 850, -30, -50, -30);
                modelCache.put(loadedModel, cacheKey);
                this.fallbackKey = cacheKey;
            }
        }
        // With no animation, copyForAnimation(true) is returned directly. With one animation or two, the
        // frames are applied to the cached model, so that model is not changed by the animation.
        if (animData == null && modelData == null) {
            return loadedModel.copyForAnimation(true);
        }
        return animData != null && modelData != null ? animData.applyPair(loadedModel, animFrame, modelData, modelFrame) : (
            animData != null ? animData.applyFrame(loadedModel, animFrame) : modelData.applyFrame(loadedModel, modelFrame)
        );
    }

    /**
     * Queues the NPCs on the scene's tiles for the frame's scene draw, tagged as kind 1 with their
     * slot (TileInteraction reads both back for the menu), their size in tiles widening the footprint.
     */
    static void queueNpcs() {
        // A slot is queued only when it holds an NPC with a model and its position falls on tiles
        // 0 to 103. Each position unit is 1/128 of a tile, hence the >> 7. The footprint is 60 for
        // a size-1 NPC and 124 for size 2. lastTick is stamped with the current cycle for each NPC
        // queued.
        for (int index = 0; index < ClientState2.npcCount; ++index) {
            int slot = ClientState2.npcIndices[index];
            ActorState npc = ClientState2.npcs[slot];
            if (npc != null && npc.hasModel() && npc.x >> 7 >= 0 && npc.x >> 7 < 104 && npc.y >> 7 >= 0 && npc.y >> 7 < 104) {
                npc.lastTick = ClientState2.cycle;
                MinimapRenderer.minimapSprite.queueEntity(ClientState.timer, npc.x, npc.y, TileHeights.getTileHeight(npc.x, npc.y, ClientState.timer), (npc.size - 1) * 64 + 60, npc, npc.orientation, Navigator.packFlags(0, 0, 1, false, slot), npc.sequenceStretches);
            }
        }
    }

    /**
     * Runs once per frame. It queues every entity, sets the camera and draws the scene. It then
     * detaches all queued entries, draws the overlays and labels, and restores the camera fields
     * that the shake changed. Callers must have the local player and scene state set, since these
     * are read without null checks.
     */
    @MemberAlias("jp")
    @Descriptor(descriptor = "(IIIIB)V")
    public static final void renderScene(int x, int y, int width, int height) {
        ++ClientState2.frameTick;
        ViewState.redrawView();
        // Clears the destination marker once the local player stands on its tile.
        if (CombatLevels.localPlayer.x >> 7 == ClientState2.destinationX && CombatLevels.localPlayer.y >> 7 == ClientState2.destinationY) {
            ClientState2.destinationX = 0;
        }

        if (ClientState2.localVisible) {
            CacheFile.queueTileUpdate(CombatLevels.localPlayer, false);
        }

        if (ClientState2.selectedSlot >= 0 && ClientState2.players[ClientState2.selectedSlot] != null) {
            CacheFile.queueTileUpdate(ClientState2.players[ClientState2.selectedSlot], false);
        }

        // Other players are queued with batching on. The local player and the selected player are
        // left out because they were queued individually above.
        ScriptRunner.setBatching(true);
        int playerCount = PlayerTable.activeCount;
        int[] playerQueue = PlayerTable.queue;

        for (int index = 0; index < playerCount; ++index) {
            if (playerQueue[index] != ClientState2.selectedSlot && playerQueue[index] != ClientState2.localPlayerIndex) {
                CacheFile.queueTileUpdate(ClientState2.players[playerQueue[index]], true);
            }
        }

        ScriptRunner.setBatching(false);
        queueNpcs();
        for (MovingSprite sprite = (MovingSprite) ClientState2.sprites.first(); sprite != null; sprite = (MovingSprite) ClientState2.sprites.next()) {
            int cycle;
            // A sprite on another level, or one past its end cycle, is unlinked. One that has not
            // reached its start cycle is kept but not moved.
            if (sprite.level == ClientState.timer && (cycle = ClientState2.cycle) <= sprite.endCycle) {
                if (sprite.startCycle <= cycle) {
                    Actor target;
                    int targetSlot;
                    if (!sprite.launched) {
                        // Before launch, a positive pathCommand names NPC slot pathCommand-1 and a
                        // negative one names player slot -pathCommand-1. For example, -3 means
                        // player slot 2. 13312 is 104 tiles of 128 units, so a target outside the
                        // loaded area is ignored.
                        if (sprite.pathCommand != 0) {
                            if (sprite.pathCommand > 0) {
                                target = ClientState2.npcs[sprite.pathCommand - 1];
                                if (target != null && target.x >= 0 && target.x < 13312 && target.y >= 0 && target.y < 13312) {
                                    sprite.tileX = target.x;
                                    sprite.tileY = target.y;
                                    sprite.setPosition(sprite.worldX, sprite.worldY, sprite.worldZ, ClientState2.cycle);
                                }
                            } else {
                                targetSlot = -sprite.pathCommand - 1;
                                if (targetSlot == ClientState2.localPlayerIndex) {
                                    target = CombatLevels.localPlayer;
                                } else {
                                    target = ClientState2.players[targetSlot];
                                }

                                if (target != null && target.x >= 0 && target.x < 13312 && target.y >= 0 && target.y < 13312) {
                                    sprite.tileX = target.x;
                                    sprite.tileY = target.y;
                                    sprite.setPosition(sprite.worldX, sprite.worldY, sprite.worldZ, ClientState2.cycle);
                                }
                            }
                        }
                    }

                    // followCommand uses the same sign encoding as pathCommand, with 0 meaning
                    // none. The sprite is re-aimed every cycle at the target's height minus
                    // heightOffset.
                    if (sprite.followCommand > 0) {
                        target = ClientState2.npcs[sprite.followCommand - 1];
                        if (target != null && target.x >= 0 && target.x < 13312 && target.y >= 0 && target.y < 13312) {
                            sprite.setPosition(target.x, target.y, TileHeights.getTileHeight(target.x, target.y, sprite.level) - sprite.heightOffset, ClientState2.cycle);
                        }
                    }

                    if (sprite.followCommand < 0) {
                        targetSlot = -sprite.followCommand - 1;
                        if (targetSlot == ClientState2.localPlayerIndex) {
                            target = CombatLevels.localPlayer;
                        } else {
                            target = ClientState2.players[targetSlot];
                        }

                        if (target != null && target.x >= 0 && target.x < 13312 && target.y >= 0 && target.y < 13312) {
                            sprite.setPosition(target.x, target.y, TileHeights.getTileHeight(target.x, target.y, sprite.level) - sprite.heightOffset, ClientState2.cycle);
                        }
                    }

                    int delta = ClientState2.frameDelta;
                    sprite.launched = true;
                    // Constant-acceleration step: position advances by v·dt plus, vertically,
                    // ½·g·dt², and the vertical speed is updated after that. Yaw and pitch come
                    // from the new velocities and wrap to 0 to 2047.
                    sprite.posX += (double) delta * sprite.velX;
                    sprite.posY += (double) delta * sprite.velY;
                    sprite.posZ = (double) delta * delta * 0.5 * sprite.gravity + (double) delta * sprite.velZ + sprite.posZ;
                    sprite.velZ += (double) delta * sprite.gravity;
                    sprite.yaw = (int) (Math.atan2(sprite.velX, sprite.velY) * 325.949) + 1024 & 2047;
                    sprite.pitch = (int) (Math.atan2(sprite.velZ, sprite.horizontalSpeed) * 325.949) & 2047;
                    if (sprite.path != null) {
                        if (!sprite.path.isSkeletal()) {
                            sprite.frameTime += delta;
                            // Frame time is carried across frames. When the last frame ends the
                            // index steps back by frameStep, and if that lands out of range it
                            // restarts at 0. For example, with 5 frames and frameStep 2 it goes
                            // from 5 to 3.
                            while (sprite.frameTime > sprite.path.frameLengths[sprite.frameIndex]) {
                                sprite.frameTime -= sprite.path.frameLengths[sprite.frameIndex];
                                ++sprite.frameIndex;
                                if (sprite.frameIndex >= sprite.path.frameIds.length) {
                                    sprite.frameIndex -= sprite.path.frameStep;
                                    if (sprite.frameIndex < 0 || sprite.frameIndex >= sprite.path.frameIds.length) {
                                        sprite.frameIndex = 0;
                                    }
                                }
                            }
                        } else {
                            sprite.frameIndex += delta;
                            FrameData2 path = sprite.path;
                            int frameSpan = path.skeletalEndFrame - path.skeletalStartFrame;
                            if (sprite.frameIndex >= frameSpan) {
                                // Skeletal paths count frames directly and hold near the end: past
                                // the span, the index is set to frameStep before the end.
                                sprite.frameIndex = frameSpan - path.frameStep;
                            }
                        }
                    }

                    MinimapRenderer.minimapSprite.queueEntity(ClientState.timer, (int) sprite.posX, (int) sprite.posY, (int) sprite.posZ, 60, sprite, sprite.yaw, -1L, false);
                }
            } else {
                sprite.unlink();
            }
        }

        for (FrameSequence sequence = (FrameSequence) ClientState2.frameSequences.first(); sequence != null; sequence = (FrameSequence) ClientState2.frameSequences.next()) {
            // A sequence on another level, or one already finished, is unlinked. One whose start
            // cycle, held in index, has not arrived stays queued and is not drawn.
            if (sequence.width == ClientState.timer && !sequence.done) {
                if (ClientState2.cycle < sequence.index) {
                    continue;
                }

                int delta = ClientState2.frameDelta;
                sequence.delay += delta;
                if (!sequence.frameData.isSkeletal()) {
                    while (sequence.delay > sequence.frameData.frameLengths[sequence.cursor]) {
                        sequence.delay -= sequence.frameData.frameLengths[sequence.cursor];
                        ++sequence.cursor;
                        if (sequence.cursor >= sequence.frameData.frameIds.length) {
                            sequence.done = true;
                            break;
                        }
                    }
                } else {
                    sequence.cursor += delta;
                    if (sequence.cursor >= sequence.frameData.skeletalEndFrame - sequence.frameData.skeletalStartFrame) {
                        sequence.done = true;
                    }
                }

                if (!sequence.done) {
                    MinimapRenderer.minimapSprite.queueEntity(sequence.width, sequence.height, sequence.originX, sequence.originY, 60, sequence, 0, -1L, false);
                    continue;
                }
            }

            sequence.unlink();
        }

        Constants.setViewport(x, y, width, height, true);
        int viewX = ClientState2.viewportX;
        int viewY = ClientState2.viewportY;
        int viewWidth = ClientState2.viewportW;
        int viewHeight = ClientState2.viewportH;
        int viewRight = viewX + viewWidth;
        int viewBottom = viewHeight + viewY;
        RasterBuffers.setClip(viewX, viewY, viewRight, viewBottom);
        Rasterizer.updateScanlines();
        RasterBuffers.reset();
        // Zoom is the larger of cameraPitch and zoomLevel/256, and an active axis-4 shake can
        // raise it to its amplitude plus 128.
        int zoom = ClientState2.cameraPitch;
        int targetZoom = ClientState2.zoomLevel / 256;
        if (targetZoom > zoom) {
            zoom = targetZoom;
        }

        if (ClientState2.shakeActive[4] && ClientState2.shakeAmplitude[4] + 128 > zoom) {
            zoom = ClientState2.shakeAmplitude[4] + 128;
        }

        int yaw = ClientState2.cameraYaw & 2047;
        int focusX = FireEffect.frameCounter;
        int focusY = ArrayUtils.cameraHeight;
        int focusZ = ObjectLocator.maxLevels;
        int distance = ScaleCalculator.scale(zoom * 3 + 600, viewHeight);
        int pitchAngle = 2048 - zoom & 2047;
        int yawAngle = 2048 - yaw & 2047;
        int offsetY;
        // The sin and cos tables are 16.16 fixed-point, hence the >> 16. First pitch splits
        // distance into a vertical offset and a horizontal reach, then yaw splits that reach
        // between the two ground axes. An angle of 0 skips the rotation and leaves the distance
        // whole.
        if (pitchAngle != 0) {
            int sin = Rasterizer.sinTable[pitchAngle];
            int cos = Rasterizer.cosTable[pitchAngle];
            offsetY = cos * 0 - distance * sin >> 16;
            distance = sin * 0 + cos * distance >> 16;
        } else {
            offsetY = 0;
        }

        int offsetX;
        if (yawAngle != 0) {
            int sin = Rasterizer.sinTable[yawAngle];
            int cos = Rasterizer.cosTable[yawAngle];
            offsetX = distance * sin + cos * 0 >> 16;
            distance = cos * distance - sin * 0 >> 16;
        } else {
            offsetX = 0;
        }

        // The camera goes into one of two field sets. The later shake, plane, draw and restore
        // steps use only the second set, which the alternate mode reads from rather than writes.
        int cameraX = focusX - offsetX;
        if (ClientState2.useAltCamera) {
            WidgetDefinition.counter = cameraX;
            Debug.sprite = focusY - offsetY;
            MovingSprite.cameraZ = focusZ - distance;
            ViewState.cameraZ = zoom;
            SceneCamera.yaw = yaw;
        } else {
            NetConfig.sequence = cameraX;
            CameraPosition.y = focusY - offsetY;
            MinimapRenderer.flags = focusZ - distance;
            PropertyStore.storeCount = zoom;
            CameraState.yaw = yaw;
        }

        // every 50 cycles, report the camera focus tile when it differs from the local player's tile
        if (ClientState2.sessionState == 1 && ClientState2.sessionVersion >= 2 && ClientState2.cycle % 50 == 0 && (FireEffect.frameCounter >> 7 != CombatLevels.localPlayer.x >> 7 || ObjectLocator.maxLevels >> 7 != CombatLevels.localPlayer.y >> 7)) {
            int moveSpeed = CombatLevels.localPlayer.moveSpeed;
            int tileX = ClientConstants.baseX + (FireEffect.frameCounter >> 7);
            int tileY = ColorSettings.revision + (ObjectLocator.maxLevels >> 7);
            TileInteraction packet = HttpRequestHandler.newRequest(TagKind.TAG_12, ClientState2.connection.buffer);
            packet.sprite.writeInt(ClientState2.playerIdent);
            packet.sprite.writeShort(tileX);
            packet.sprite.writeShort(tileY);
            packet.sprite.writeByte(moveSpeed);
            ClientState2.connection.enqueue(packet);
        }

        int plane;
        // In the alternate mode the current level is used when roofs are hidden, or when the
        // camera is less than 800 above the ground on a tile with flag 4. Otherwise level 3 is
        // used.
        if (!ClientState2.useAltCamera) {
            plane = PlaneResolver.resolvePlane();
        } else if (Mixer.settings.roofsHidden || TileHeights.getTileHeight(NetConfig.sequence, MinimapRenderer.flags, ClientState.timer) - CameraPosition.y < 800 && (SceneData.tileSettings[ClientState.timer][NetConfig.sequence >> 7][MinimapRenderer.flags >> 7] & 4) != 0) {
            plane = ClientState.timer;
        } else {
            plane = 3;
        }

        // Saved so that the shake below affects only this frame; the same values are written back
        // near the end of the method.
        int savedCameraX = NetConfig.sequence;
        int savedCameraY = CameraPosition.y;
        int savedCameraZ = MinimapRenderer.flags;
        int savedZoom = PropertyStore.storeCount;
        int savedYaw = CameraState.yaw;
        for (int axis = 0; axis < 5; ++axis) {
            if (ClientState2.shakeActive[axis]) {
                double random = Math.random();
                // Offset is a sine of the phase times the period, scaled by the amplitude, plus
                // uniform jitter in ±range. Axis 3 wraps the yaw, and axis 4 clamps the zoom to
                // 128 to 383.
                double jitter = random * (ClientState2.shakeRange[axis] * 2 + 1) - ClientState2.shakeRange[axis];
                int shake = (int) (Math.sin((double) ClientState2.shakePhase[axis] / 100.0 * (double) ClientState2.shakePeriod[axis]) * ClientState2.shakeAmplitude[axis] + jitter);
                if (axis == 0) {
                    NetConfig.sequence += shake;
                }

                if (axis == 1) {
                    CameraPosition.y += shake;
                }

                if (axis == 2) {
                    MinimapRenderer.flags += shake;
                }

                if (axis == 3) {
                    CameraState.yaw = CameraState.yaw + shake & 2047;
                }

                if (axis == 4) {
                    PropertyStore.storeCount += shake;
                    if (PropertyStore.storeCount < 128) {
                        PropertyStore.storeCount = 128;
                    }

                    if (PropertyStore.storeCount > 383) {
                        PropertyStore.storeCount = 383;
                    }
                }
            }
        }

        int mouseX = InputDispatcher.mouseX;
        int mouseY = InputDispatcher.mouseY;
        // While dragging, the drag point is used as the mouse position. A point inside the
        // viewport is stored relative to the viewport's corner, which NetConfig then reads for
        // picking.
        if (InputDispatcher.dragging != 0) {
            mouseX = InputDispatcher.dragX;
            mouseY = InputDispatcher.dragY;
        }

        if (mouseX >= viewX && mouseX < viewRight && mouseY >= viewY && mouseY < viewBottom) {
            NetConfig.width = mouseX - viewX;
            NetConfig.height = mouseY - viewY;
            NetConfig.initialized = true;
            NetConfig.bufferSize = 0;
        } else {
            NetConfig.initialized = false;
            NetConfig.bufferSize = 0;
        }

        RasterBuffers.fillRect(viewX, viewY, viewWidth, viewHeight, 0);
        // The clip flag is set from clipMode only for the scene draw and restored afterwards, and
        // the renderer choice is reset to false after drawing.
        int savedClipFlag = Rasterizer.clipState.clipFlag;
        Rasterizer.selectRenderer(Mixer.settings.alternateRenderer);
        Rasterizer.clipState.clipFlag = ClientState2.clipMode;
        MinimapRenderer.minimapSprite.draw(NetConfig.sequence, CameraPosition.y, MinimapRenderer.flags, PropertyStore.storeCount, CameraState.yaw, plane);
        Rasterizer.selectRenderer(false);
        // debug view: the depth buffer as grey shades on the left half of the screen
        if (ClientState2.debugOverlay && RasterBuffers.depthBuffer != null) {
            int pixelCount = RasterBuffers.depthBuffer.length;

            for (int pixel = 0; pixel < pixelCount; ++pixel) {
                if (pixel % RasterBuffers.width < RasterBuffers.width / 2 && RasterBuffers.depthBuffer[pixel] > 0.0F) {
                    // Maps a depth value d to a grey shade. For example, d = 1 gives 750000/75 =
                    // 10000, which normalises to 1 and shade 255, while d near 0 gives 75 and
                    // shade 0. The shade is copied into all three colour bytes.
                    float depth = 750000.0F / (10000.0F - RasterBuffers.depthBuffer[pixel] * 9925.0F);
                    depth = (depth - 75.0F) / 9925.0F;
                    int shade = (int) (depth * 255.0F);
                    RasterBuffers.pixels[pixel] = shade | (shade | shade << 8) << 8;
                }
            }
        }

        Rasterizer.clipState.clipFlag = savedClipFlag;
        Scene scene = MinimapRenderer.minimapSprite;

        // Detaches every entry queued this frame so the next frame starts with an empty scene
        // list.
        for (int entry = 0; entry < scene.count; ++entry) {
            scene.detach(scene.entries[entry]);
            scene.entries[entry] = null;
        }

        scene.count = 0;
        ClientState2.activeLabelCount = 0;
        boolean localFound = false;
        boolean selectedFound = false;
        int localIndex = -1;
        int selectedIndex = -1;
        int activeCount = PlayerTable.activeCount;
        int[] queue = PlayerTable.queue;

        // Players come first, then NPCs, sharing one index range. The selected player and the
        // local player are skipped here and drawn last, local then selected, so their overlays lie
        // on top.
        for (int index = 0; index < activeCount + ClientState2.npcCount; ++index) {
            Actor actor;
            if (index < activeCount) {
                actor = ClientState2.players[queue[index]];
                if (queue[index] == ClientState2.selectedSlot) {
                    selectedFound = true;
                    selectedIndex = index;
                    continue;
                }

                if (actor == CombatLevels.localPlayer) {
                    localFound = true;
                    localIndex = index;
                    continue;
                }
            } else {
                actor = ClientState2.npcs[ClientState2.npcIndices[index - activeCount]];
            }

            EntityOverlayRenderer.drawEntityOverlay(actor, index, viewX, viewY, viewWidth, viewHeight);
        }

        if (ClientState2.localVisible && localFound) {
            EntityOverlayRenderer.drawEntityOverlay(CombatLevels.localPlayer, localIndex, viewX, viewY, viewWidth, viewHeight);
        }

        if (selectedFound) {
            EntityOverlayRenderer.drawEntityOverlay(ClientState2.players[ClientState2.selectedSlot], selectedIndex, viewX, viewY, viewWidth, viewHeight);
        }

        for (int label = 0; label < ClientState2.activeLabelCount; ++label) {
            int labelX = ClientState2.labelBaseX[label];
            int labelY = ClientState2.labelBaseY[label];
            int labelWidth = ClientState2.labelWidth[label];
            int labelHeight = ClientState2.labelHeight[label];

            // move the label up until it no longer overlaps an earlier one
            boolean moved = true;
            while (moved) {
                moved = false;

                for (int other = 0; other < label; ++other) {
                    // Compares this label's box with each earlier, already placed label. If they
                    // overlap and the other label's top lies above this label's baseline, this
                    // label moves up to that top. The whole pass repeats until no label moves. For
                    // example, a label at y 100 that overlaps one whose top is at 90 moves to 90.
                    if (labelY + 2 > ClientState2.labelBaseY[other] - ClientState2.labelHeight[other] && labelY - labelHeight < ClientState2.labelBaseY[other] + 2 && labelX - labelWidth < ClientState2.labelBaseX[other] + ClientState2.labelWidth[other] && labelX + labelWidth > ClientState2.labelBaseX[other] - ClientState2.labelWidth[other] && ClientState2.labelBaseY[other] - ClientState2.labelHeight[other] < labelY) {
                        labelY = ClientState2.labelBaseY[other] - ClientState2.labelHeight[other];
                        moved = true;
                    }
                }
            }

            ClientState2.labelX = ClientState2.labelBaseX[label];
            ClientState2.labelBaseY[label] = labelY;
            ClientState2.labelY = labelY;
            String text = ClientState2.labelText[label];
            if (ClientState2.labelMode == 0) {
                int color;
                if (ClientState2.labelStyle[label] < 6) {
                    color = ClientState2.colorPalette[ClientState2.labelStyle[label]];
                } else {
                    color = 16776960;
                }

                if (ClientState2.labelStyle[label] == 6) {
                    // Styles 6 to 8 switch between two colours every 10 frames, since frameTick %
                    // 20 is below 10 for half of each 20-frame period.
                    if (ClientState2.frameTick % 20 < 10) {
                        color = 16711680;
                    } else {
                        color = 16776960;
                    }
                }

                if (ClientState2.labelStyle[label] == 7) {
                    if (ClientState2.frameTick % 20 < 10) {
                        color = 255;
                    } else {
                        color = 65535;
                    }
                }

                if (ClientState2.labelStyle[label] == 8) {
                    if (ClientState2.frameTick % 20 < 10) {
                        color = 45056;
                    } else {
                        color = 8454016;
                    }
                }

                int fade;
                if (ClientState2.labelStyle[label] == 9) {
                    // Styles 9 to 11 fade by 150 - labelValue across three 50-step bands. A fade
                    // of 150 or more keeps the colour set above.
                    fade = 150 - ClientState2.labelValue[label];
                    if (fade < 50) {
                        color = 16711680 + fade * 1280;
                    } else if (fade < 100) {
                        color = 16776960 - (fade - 50) * 327680;
                    } else if (fade < 150) {
                        color = 65280 + (fade - 100) * 5;
                    }
                }

                if (ClientState2.labelStyle[label] == 10) {
                    fade = 150 - ClientState2.labelValue[label];
                    if (fade < 50) {
                        color = 16711680 + fade * 5;
                    } else if (fade < 100) {
                        color = 16711935 - (fade - 50) * 327680;
                    } else if (fade < 150) {
                        color = 255 + (fade - 100) * 327680 - (fade - 100) * 5;
                    }
                }

                if (ClientState2.labelStyle[label] == 11) {
                    fade = 150 - ClientState2.labelValue[label];
                    if (fade < 50) {
                        color = 16777215 - fade * 327685;
                    } else if (fade < 100) {
                        color = 65280 + (fade - 50) * 327685;
                    } else if (fade < 150) {
                        color = 16777215 - (fade - 100) * 327680;
                    }
                }

                // Style 12 builds the per-character colour list once per label, spreading the
                // characters across 64 palette steps by position, and reuses it after that.
                if (ClientState2.labelStyle[label] == 12 && ClientState2.labelCache[label] == null) {
                    int length = text.length();
                    ClientState2.labelCache[label] = new int[length];

                    for (int character = 0; character < length; ++character) {
                        ClientState2.labelCache[label][character] = ColorPalette.rgbPalette[(int) ((float) character / length * 64.0F) << 10 | 0x380 | 0x40];
                    }
                }

                if (ClientState2.labelType[label] == 0) {
                    OrderComparator.handler.drawString(text, viewX + ClientState2.labelX, ClientState2.labelY + viewY, color, ClientState2.labelCache[label]);
                }

                if (ClientState2.labelType[label] == 1) {
                    OrderComparator.handler.drawStringWave(text, viewX + ClientState2.labelX, ClientState2.labelY + viewY, color, ClientState2.frameTick, ClientState2.labelCache[label]);
                }

                if (ClientState2.labelType[label] == 2) {
                    OrderComparator.handler.drawStringShake(text, viewX + ClientState2.labelX, ClientState2.labelY + viewY, color, ClientState2.frameTick, ClientState2.labelCache[label]);
                }

                if (ClientState2.labelType[label] == 3) {
                    OrderComparator.handler.drawStringFade(text, viewX + ClientState2.labelX, ClientState2.labelY + viewY, color, ClientState2.frameTick, 150 - ClientState2.labelValue[label], ClientState2.labelCache[label]);
                }

                if (ClientState2.labelType[label] == 4) {
                    // Scrolls the text across a 100-pixel clip window centred on the label. For
                    // example, text 100 wide with labelValue 75 gives (100+100)·75/150 =
                    // 200·75/150 = 100 pixels of scroll. The full clip is set again afterwards.
                    int scroll = (OrderComparator.handler.textWidth(text) + 100) * (150 - ClientState2.labelValue[label]) / 150;
                    int centerX = ClientState2.labelX + viewX;
                    RasterBuffers.intersectClip(centerX - 50, viewY, centerX + 50, viewBottom);
                    ClippedBlitter font = OrderComparator.handler;
                    int drawX = ClientState2.labelX + viewX + 50 - scroll;
                    int drawY = ClientState2.labelY + viewY;
                    int[] colors = ClientState2.labelCache[label];
                    if (text != null) {
                        font.setColors(color, 0);
                        font.drawGlyphs(text, drawX, drawY, colors != null ? font.mapColors(colors, text.length()) : null, null, null);
                    }
                    RasterBuffers.setClip(viewX, viewY, viewRight, viewBottom);
                }

                if (ClientState2.labelType[label] == 5) {
                    fade = 150 - ClientState2.labelValue[label];
                    int offset = 0;
                    // Slides the text in during the first 25 fade steps and out after 125. For
                    // example, fade 10 gives offset -15. Clipping to one line height hides the
                    // part outside.
                    if (fade < 25) {
                        offset = fade - 25;
                    } else if (fade > 125) {
                        offset = fade - 125;
                    }

                    int baseline = ClientState2.labelY + viewY;
                    RasterBuffers.intersectClip(viewX, baseline - OrderComparator.handler.lineHeight - 1, viewRight, baseline + 5);
                    OrderComparator.handler.drawString(text, viewX + ClientState2.labelX, offset + ClientState2.labelY + viewY, color, ClientState2.labelCache[label]);
                    RasterBuffers.setClip(viewX, viewY, viewRight, viewBottom);
                }
            } else {
                OrderComparator.handler.drawText(text, viewX + ClientState2.labelX, ClientState2.labelY + viewY, 16776960, 0);
            }
        }

        if (ClientState2.hintArrowType == 2) {
            // Projects the hint tile's centre to the screen and blinks an icon there for 10 of
            // every 20 cycles. A labelX of -1 or less means the point did not project.
            ValueType.projectToScreen((ClientState2.hintArrowX - ClientConstants.baseX << 7) + ClientState2.hintOffsetX, (ClientState2.hintArrowY - ColorSettings.revision << 7) + ClientState2.hintOffsetY, ClientState2.hintHeight * 2);
            if (ClientState2.labelX > -1 && ClientState2.cycle % 20 < 10) {
                Fonts.sprites[0].draw(ClientState2.labelX + viewX - 12, ClientState2.labelY + viewY - 28);
            }
        }

        Rasterizer.clipState.writer.apply(ClientState2.frameDelta);
        ClientState2.inRestrictedArea = 0;
        Actor localPlayer = CombatLevels.localPlayer;
        // inRestrictedArea is 1 when the local player's absolute tile lies in either of the first
        // two rectangles. It goes back to 0 when the tile also lies in the third rectangle.
        int worldTileX = (localPlayer.x >> 7) + ClientConstants.baseX;
        int worldTileY = (localPlayer.y >> 7) + ColorSettings.revision;
        if (worldTileX >= 3053 && worldTileX <= 3156 && worldTileY >= 3056 && worldTileY <= 3136) {
            ClientState2.inRestrictedArea = 1;
        }

        if (worldTileX >= 3072 && worldTileX <= 3118 && worldTileY >= 9492 && worldTileY <= 9535) {
            ClientState2.inRestrictedArea = 1;
        }

        if (ClientState2.inRestrictedArea == 1 && worldTileX >= 3139 && worldTileX <= 3199 && worldTileY >= 3008 && worldTileY <= 3062) {
            ClientState2.inRestrictedArea = 0;
        }

        NetConfig.sequence = savedCameraX;
        CameraPosition.y = savedCameraY;
        MinimapRenderer.flags = savedCameraZ;
        PropertyStore.storeCount = savedZoom;
        CameraState.yaw = savedYaw;
        // Loading ends once the compressor has no entries and nothing pending. While loading, the
        // view is cleared and a waiting message is drawn over it.
        if (ClientState2.loading && MessageLog.compressor.entryCount + 0 + MessageLog.compressor.pendingCount == 0) {
            ClientState2.loading = false;
        }

        if (ClientState2.loading) {
            RasterBuffers.fillRect(viewX, viewY, viewWidth, viewHeight, 0);
            BoxStyle.drawLabelBox("Loading - please wait.", false);
        }
    }
}
