/*
 * Holds an item's appearance and menu data and builds its model on demand. Both builders and
 * resolveStackVariant first check the stack table. When count exceeds 1 and stackIds is set, the
 * last of the first ten thresholds that count reaches selects another definition through
 * DefLookup, and that definition is then used with count 1. Otherwise the raw model is loaded from
 * the shared modelArchive, scaled, recolored and retextured. buildLitModel also lights the result
 * and keeps it in the shared litModelCache under itemModelId.
 */
package app.scene;

import app.mapping.Descriptor;
import app.mapping.HashAnnotation;
import app.mapping.MemberAlias;

@MemberAlias("hv")
public final class ItemDef extends LinkNode {

    /**
     * Id of the raw model that both builders load from modelArchive.
     */
    @MemberAlias("ay")
    @HashAnnotation(intValue = 1247120849)
    public int modelIndex;

    @MemberAlias("ak")
    public String name;

    /**
     * Paired by index with retextureTo: each face texture equal to an entry here is replaced by
     * the matching retextureTo entry, so retextureTo must be at least as long.
     */
    @MemberAlias("aq")
    public short[] retextureFrom;

    @MemberAlias("ai")
    public short[] retextureTo;

    /**
     * Paired by index with recolorTo in the same way; the loop runs over this array's length, so
     * recolorTo needs at least as many entries.
     */
    @MemberAlias("aj")
    public short[] recolorFrom;

    @MemberAlias("am")
    public short[] recolorTo;

    @MemberAlias("aw")
    @HashAnnotation(intValue = 783523127)
    public int price;

    @MemberAlias("ae")
    @HashAnnotation(intValue = -1836871881)
    public int offsetX;

    @MemberAlias("an")
    @HashAnnotation(intValue = 1511387279)
    public int offsetY;

    @MemberAlias("ag")
    @HashAnnotation(intValue = 1587488789)
    public int offsetZ;

    @MemberAlias("ad")
    @HashAnnotation(intValue = -1328440911)
    public int rotationA;

    @MemberAlias("af")
    @HashAnnotation(intValue = 298521971)
    public int rotationB;

    @MemberAlias("bl")
    @HashAnnotation(intValue = -1717497019)
    public int ambient;

    @MemberAlias("bi")
    @HashAnnotation(intValue = 339486489)
    public int zoom;

    @MemberAlias("bv")
    @HashAnnotation(intValue = -1665426075)
    public int rotationX;

    @MemberAlias("bf")
    @HashAnnotation(intValue = -200366113)
    public int rotationY;

    @MemberAlias("bg")
    @HashAnnotation(intValue = -1280562249)
    public int rotationZ;

    @MemberAlias("ba")
    public boolean transparent;

    @MemberAlias("bm")
    public String[] groundOptions;

    @MemberAlias("bp")
    public String[] inventoryOptions;

    @MemberAlias("bj")
    @HashAnnotation(intValue = -1176948897)
    public int inventoryIndex;

    @MemberAlias("bn")
    @HashAnnotation(intValue = -1734637427)
    public int equipSlot;

    /** The other appearance slots the item covers when worn (-1 for none). */
    public int secondarySlot = -1;
    public int tertiarySlot = -1;

    /** 1 when the item stacks. */
    public int stackable;

    /** The team value a worn item gives the player (Navigator.attackDelay). */
    public int attackDelay;

    /** Only usable where restricted items are allowed (Client.allowRestricted). */
    public boolean restricted;

    @MemberAlias("bo")
    @HashAnnotation(intValue = 1870522765)
    public int maleModelIndex;

    @MemberAlias("bt")
    @HashAnnotation(intValue = -396714303)
    public int femaleModelIndex;

    @MemberAlias("bu")
    @HashAnnotation(intValue = -1960253581)
    public int maleHeadIndex;

    @MemberAlias("by")
    @HashAnnotation(intValue = 570338941)
    public int femaleHeadIndex;

    /**
     * Key of the lit model in litModelCache. Definitions that share this value get one lit model,
     * even when their modelIndex, colours or scale differ.
     */
    @MemberAlias("as")
    @HashAnnotation(intValue = 1057797301)
    public int itemModelId;

    /**
     * Scanned in step with stackCounts over slots 0 to 9, so both arrays need at least ten entries
     * whenever this is set. A slot whose count is 0 never matches.
     */
    @MemberAlias("br")
    public int[] stackIds;

    @MemberAlias("bq")
    public int[] stackCounts;

    @MemberAlias("bh")
    @HashAnnotation(intValue = -2078053189)
    public int colorIndex;

    @MemberAlias("bz")
    @HashAnnotation(intValue = 253873041)
    public int textureIndex;

    @MemberAlias("bc")
    @HashAnnotation(intValue = -8602255)
    public int groupIndex;

    @MemberAlias("bs")
    @HashAnnotation(intValue = 408060625)
    public int subGroupIndex;

    @MemberAlias("bx")
    @HashAnnotation(intValue = 273824429)
    public int sizeX;

    @MemberAlias("bb")
    @HashAnnotation(intValue = -1164055145)
    public int sizeY;

    @MemberAlias("bk")
    @HashAnnotation(intValue = 1288246625)
    public int sizeZ;

    @MemberAlias("cf")
    @HashAnnotation(intValue = 474592341)
    public int shadowIndex;

    @MemberAlias("cg")
    @HashAnnotation(intValue = 1875339961)
    public int shadowIndexB;

    /**
     * 128 is the neutral scale: the builders scale only when one of the three axes differs from
     * it.
     */
    @MemberAlias("cv")
    @HashAnnotation(intValue = -146495851)
    public int scaleX;

    @MemberAlias("cx")
    @HashAnnotation(intValue = -691090345)
    public int scaleY;

    @MemberAlias("cp")
    @HashAnnotation(intValue = -1800630767)
    public int scaleZ;

    /**
     * Used only by the lighting call in buildLitModel, where translateX is added to 64 and
     * translateY to 768.
     */
    @MemberAlias("ce")
    @HashAnnotation(intValue = -991400021)
    public int translateX;

    @MemberAlias("ci")
    @HashAnnotation(intValue = 1214168515)
    public int translateY;

    @MemberAlias("ct")
    @HashAnnotation(intValue = -1226093009)
    public int translateZ;

    @MemberAlias("cw")
    @HashAnnotation(intValue = -1872820577)
    public int shadowAlpha;

    @MemberAlias("cl")
    public boolean members;

    @MemberAlias("cs")
    @HashAnnotation(intValue = -740767955)
    public int cursorOptionA;

    @MemberAlias("co")
    @HashAnnotation(intValue = -613303161)
    public int cursorOptionB;

    @MemberAlias("cm")
    @HashAnnotation(intValue = 402164487)
    public int cursorOptionC;

    @MemberAlias("cn")
    @HashAnnotation(intValue = 2056062487)
    public int cursorOptionD;

    @MemberAlias("cq")
    @Descriptor(descriptor = "Ltz;")
    public LinkList transformConfig;

    @MemberAlias("aa")
    @Descriptor(descriptor = "Lol;")
    public static Archive modelArchive;

    @MemberAlias("az")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache smallModelCache;

    @MemberAlias("ap")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache litModelCache;

    @MemberAlias("av")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache largeModelCache;

    @MemberAlias("al")
    @HashAnnotation(intValue = 602080139)
    public static int cacheStamp;

    /**
     * The name defaults to the literal text "null". A scale of 128 on every axis leaves the model
     * unscaled. The only preset menu entries are "Take" in ground slot 2 and "Drop" in inventory
     * slot 4.
     */
    public ItemDef() {
        this.name = "null";
        this.price = 2000;
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.rotationA = 0;
        this.rotationB = 0;
        this.ambient = 0;
        this.zoom = 1;
        this.rotationX = -1;
        this.rotationY = -1;
        this.rotationZ = -1;
        this.transparent = false;
        this.groundOptions = new String[]{null, null, "Take", null, null};
        this.inventoryOptions = new String[]{null, null, null, null, "Drop"};
        this.inventoryIndex = -2;
        this.equipSlot = -1;
        this.maleModelIndex = -1;
        this.femaleModelIndex = 0;
        this.maleHeadIndex = -1;
        this.femaleHeadIndex = -1;
        this.colorIndex = 0;
        this.textureIndex = -1;
        this.groupIndex = -1;
        this.subGroupIndex = -1;
        this.sizeX = -1;
        this.sizeY = -1;
        this.sizeZ = -1;
        this.shadowIndex = -1;
        this.shadowIndexB = -1;
        this.scaleX = 128;
        this.scaleY = 128;
        this.scaleZ = 128;
        this.translateX = 0;
        this.translateY = 0;
        this.translateZ = 0;
        this.shadowAlpha = 0;
        this.members = false;
        this.cursorOptionA = -1;
        this.cursorOptionB = -1;
        this.cursorOptionC = -1;
        this.cursorOptionD = -1;
    }

    @MemberAlias("ac")
    @Descriptor(descriptor = "(II)Lkq;")
    public final Model buildModel(int count) {
        if (this.stackIds != null && count > 1) {
            // With stackCounts {2, 5, 10, 0, ...} and stackIds {A, B, C, ...}, a count of 7
            // matches slots 0 and 1 and keeps B, while slot 2 needs 10. If the last matching slot
            // holds -1, the item falls back to its own model.
            int variantId = -1;

            // the last stack threshold reached by the count picks the variant
            for (int slot = 0; slot < 10; ++slot) {
                if (count >= this.stackCounts[slot] && this.stackCounts[slot] != 0) {
                    variantId = this.stackIds[slot];
                }
            }

            if (variantId != -1) {
                // Passing 1 fails the count check in the variant, so its own stack table is
                // skipped and lookups never chain.
                return DefLookup.getItemDef(variantId).buildModel(1);
            }
        }

        // This builder keeps no cache of its own; if the archive yields no model it returns null
        // before any change is applied.
        Model model = Model.loadModel(modelArchive, this.modelIndex);
        if (model == null) {
            return null;
        } else {
            if (this.scaleX != 128 || this.scaleY != 128 || this.scaleZ != 128) {
                model.scale(this.scaleX, this.scaleY, this.scaleZ);
            }

            int index;
            if (this.recolorFrom != null) {
                for (index = 0; index < this.recolorFrom.length; ++index) {
                    model.replaceFaceColor(this.recolorFrom[index], this.recolorTo[index]);
                }
            }

            if (this.retextureFrom != null) {
                for (index = 0; index < this.retextureFrom.length; ++index) {
                    model.replaceFaceTexture(this.retextureFrom[index], this.retextureTo[index]);
                }
            }

            return model;
        }
    }

    @MemberAlias("al")
    @Descriptor(descriptor = "(II)Lka;")
    public final LitModel buildLitModel(int count) {
        if (this.stackIds != null && count > 1) {
            int variantId = -1;

            for (int slot = 0; slot < 10; ++slot) {
                if (count >= this.stackCounts[slot] && this.stackCounts[slot] != 0) {
                    variantId = this.stackIds[slot];
                }
            }

            if (variantId != -1) {
                return DefLookup.getItemDef(variantId).buildLitModel(1);
            }
        }

        // The lookup comes after variant resolution, so a variant's lit model is stored under the
        // variant's itemModelId, not this definition's.
        LitModel litModel = (LitModel) litModelCache.get(this.itemModelId);
        if (litModel != null) {
            return litModel;
        } else {
            Model model = Model.loadModel(modelArchive, this.modelIndex);
            if (model == null) {
                // Nothing is cached on a failed load, so a later call tries the archive again.
                return null;
            } else {
                if (this.scaleX != 128 || this.scaleY != 128 || this.scaleZ != 128) {
                    model.scale(this.scaleX, this.scaleY, this.scaleZ);
                }

                int index;
                if (this.recolorFrom != null) {
                    for (index = 0; index < this.recolorFrom.length; ++index) {
                        model.replaceFaceColor(this.recolorFrom[index], this.recolorTo[index]);
                    }
                }

                if (this.retextureFrom != null) {
                    for (index = 0; index < this.retextureFrom.length; ++index) {
                        model.replaceFaceTexture(this.retextureFrom[index], this.retextureTo[index]);
                    }
                }

                // The lit model is flagged and stored before it is returned, so later calls with
                // the same itemModelId get this same instance without loading or lighting again.
                litModel = model.light(this.translateX + 64, this.translateY + 768, -50, -10, -50);
                litModel.isCached = true;
                litModelCache.put(litModel, this.itemModelId);
                return litModel;
            }
        }
    }

    @MemberAlias("az")
    @Descriptor(descriptor = "(II)Lhv;")
    public final ItemDef resolveStackVariant(int count) {
        // Uses the same threshold scan as the builders but returns the definition itself. A count
        // of 1 or less, no stackIds, or no threshold reached returns this.
        if (this.stackIds != null && count > 1) {
            int variantId = -1;

            for (int slot = 0; slot < 10; ++slot) {
                if (count >= this.stackCounts[slot] && this.stackCounts[slot] != 0) {
                    variantId = this.stackIds[slot];
                }
            }

            if (variantId != -1) {
                return DefLookup.getItemDef(variantId);
            }
        }

        return this;
    }

    static {
        smallModelCache = new RecentCache(64);
        litModelCache = new RecentCache(50);
        largeModelCache = new RecentCache(200);
    }
}
