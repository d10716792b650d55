package app.scene;

@Obfuscation.MemberAlias("eu")
public final class ResultComparator extends ComparatorChain {

    @Obfuscation.MemberAlias("qw")
    @Obfuscation.Descriptor(descriptor = "[Lnn;")
    public static Widget2[] layoutSlots;

    @Obfuscation.MemberAlias("at")
    public final boolean ascending;

    @Obfuscation.MemberAlias("kt")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public static void resetMenuOptions() {
        MenuState.clear();
        // Leaves exactly one entry, Cancel with opcode 1006, after the menu is cleared.
        ClientState2.menuActions[0] = "Cancel";
        ClientState2.menuTargets[0] = "";
        ClientState2.menuOpcodes[0] = 1006;
        ClientState2.menuShiftClick[0] = false;
        ClientState2.menuOptionsCount = 1;
    }

    // Two entries on the current world are ordered by rank; all others use the base ordering.
    @Override
    public final int compare(final Object o, final Object o2) {
        final BaseNode first = (BaseNode) o;
        final BaseNode second = (BaseNode) o2;
        final int world = ClientState2.worldId;
        // The rank difference is taken by int subtraction. Entries on other worlds, including
        // mixed pairs, defer to compareNodes.
        return world == first.world && second.world == world ? this.ascending ? first.rank - second.rank : second.rank - first.rank : this.compareNodes(first, second);
    }

    public ResultComparator(final boolean ascending) {
        this.ascending = ascending;
    }
}
