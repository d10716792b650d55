/*
 * Holds one NPC type's decoded fields and builds its models. transform reads a var-bit or var
 * value, maps it to a variant id and loads that definition. mergeModels checks that every listed
 * model is loaded before loading, combining and recolouring them. The animated buildModel lights
 * the merged body once per id in a shared cache, then poses a copy for the given frames.
 */
package app.scene;

/**
 * The definition of an NPC, as ActorState.model holds it and LoginController.lookup loads it:
 * name, size, menu actions, combat level, the minimap and interaction flags, the parameter
 * table, the head-icon slots (indices = sprite groups, flags = frame indices; IndexTable copies
 * them per actor) and the variant ids that transform() picks from by a var value.
 */
@Obfuscation.MemberAlias("hw")
public class NpcDefinition extends LinkNode {

    public int id;
    public String name = "null";
    public int size = 1;
    public String[] actions = new String[5];
    public int combatLevel;
    // Interactable (menus, minimap dot), and follower (only its owner gets the menu).
    public boolean visible = true;
    public boolean interactive;
    public boolean showOnMinimap = true;
    public boolean smoothWalk = true;
    // Parameters by key (IntNode or ObjectNode values).
    public LinkList entries;
    // Head-icon sprite groups and frame indices, one pair per slot.
    public int[] indices;
    public short[] flags;
    // Variant ids by var value; the last one is the fallback. Null when there are none.
    public int[] transforms;
    public int transformVarbit = -1;
    public int transformVarp = -1;
    // Body and head (chat) model ids in the models archive, and the face colours to replace.
    public int[] models;
    public int[] headModels;
    public short[] recolorFrom;
    public short[] recolorTo;

    /** Lit body models by definition id. */
    public static RecentCache modelCache = new RecentCache(50);

    public NpcDefinition() {
    }

    /** The definition of the variant the current var value selects, or null for none. */
    public final NpcDefinition transform() {
        int state = -1;
        if (this.transformVarbit != -1) {
            // The var-bit takes precedence, and the var is read only when no var-bit is set. With
            // neither, state stays -1 and the last id is used.
            state = WidgetEntryList.lookupBits(this.transformVarbit);
        } else if (this.transformVarp != -1) {
            state = BitUtil.values[this.transformVarp];
        }
        // Values below 0 or past the second-to-last slot use the last id, the default.
        int variantId;
        // Example: transforms {10, 11, 12}: state 0 gives 10 and 1 gives 11, while 2, 5 or -1 give
        // the default 12. transforms must be non-null here, even when no var is set.
        if (state >= 0 && state < this.transforms.length - 1) {
            variantId = this.transforms[state];
        } else {
            variantId = this.transforms[this.transforms.length - 1];
        }
        // -1 means the NPC is not shown in this state.
        return variantId == -1 ? null : LoginController.lookup(variantId);
    }

    /** Builds the unlit head (chat) model, or null while its parts are not loaded. */
    public final Model buildModel(ClientConstants overrides) {
        return this.mergeModels(this.headModels);
    }

    /** The listed models merged and recoloured, or null when there are none or one is not loaded. */
    private Model mergeModels(int[] ids) {
        if (ids == null) {
            return null;
        }
        // Every part is checked before any is loaded, so a partly available set returns null
        // without loading anything and can be retried on a later call.
        for (int id : ids) {
            if (!ItemDef.modelArchive.isLoaded(id, 0)) {
                return null;
            }
        }
        Model[] parts = new Model[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            parts[i] = Model.loadModel(ItemDef.modelArchive, ids[i]);
        }
        // A single part is used directly, without building a combined Model.
        Model model = parts.length == 1 ? parts[0] : new Model(parts, parts.length);
        // recolorTo is indexed alongside recolorFrom and needs at least as many entries.
        if (this.recolorFrom != null) {
            for (int i = 0; i < this.recolorFrom.length; ++i) {
                model.replaceFaceColor(this.recolorFrom[i], this.recolorTo[i]);
            }
        }
        return model;
    }

    /** Builds the lit, animated model of this NPC for the two sequence frames. */
    public final LitModel buildModel(FrameData2 primary, int primaryFrame, FrameData2 secondary, int secondaryFrame, ClientConstants overrides) {
        // Lit once per definition with the light of a player's model (ModelData.build), then posed
        // on a copy as ModelData.build poses a player.
        LitModel lit = (LitModel) modelCache.get(this.id);
        // Keyed by definition id. An id whose parts are not yet loaded is not cached, so it is
        // retried on the next call.
        if (lit == null) {
            Model model = this.mergeModels(this.models);
            if (model == null) {
                return null;
            }
            // Lighting happens once per id, before any posing, so every posed copy starts from the
            // same lit model.
            lit = model.light(64, 850, -30, -50, -30);
            modelCache.put(lit, this.id);
        }
        // Even with no sequence a copy is returned, so the cached model is not handed out
        // directly.
        if (primary == null && secondary == null) {
            return lit.copyForAnimation(true);
        }
        // When both sequences are given, applyPair combines them; otherwise the one that is set
        // poses the model alone.
        return primary != null && secondary != null ? primary.applyPair(lit, primaryFrame, secondary, secondaryFrame) : (
            primary != null ? primary.applyFrame(lit, primaryFrame) : secondary.applyFrame(lit, secondaryFrame)
        );
    }
}
