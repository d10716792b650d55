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

    public NpcDefinition() {
    }

    /** The definition of the variant the current var value selects, or null for none. */
    public final NpcDefinition transform() {
        int state = -1;
        if (this.transformVarbit != -1) {
            state = WidgetEntryList.lookupBits(this.transformVarbit);
        } else if (this.transformVarp != -1) {
            state = BitUtil.values[this.transformVarp];
        }
        // Values below 0 or past the second-to-last slot use the last id, the default.
        int variantId;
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
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Builds the lit, animated model of this NPC for the two sequence frames. */
    public final LitModel buildModel(FrameData2 primary, int primaryFrame, FrameData2 secondary, int secondaryFrame, ClientConstants overrides) {
        throw new UnsupportedOperationException("TODO scene");
    }
}
