/*
 * Declares what a widget host must provide: handling a map section, reading state from a byte
 * reader, and answering lookups by ids or coordinates with a bounds array, a packed location or a
 * yes/no check for visibility and hover, with all behaviour left to each implementation.
 */
package app.scene;

/**
 * Widget host interface.
 * Source Mapped Class: jj -> WidgetHost
 */
@Obfuscation.MemberAlias(value = "jj")
public interface WidgetHost {
    /**
     * Callback invoked with an MapSection. Implementations define the handling.
     */
    @Obfuscation.MemberAlias(value = "at")
    @Obfuscation.Descriptor(descriptor = "(Ljv;B)V")
    void handleEvent(MapSection npcVar);

    @Obfuscation.MemberAlias(value = "au")
    @Obfuscation.Descriptor(descriptor = "(Luj;B)V")
    void readState(ByteReader byteReader);

    /**
     * The bounds come back as an int array whose length and layout are set by the implementation.
     */
    @Obfuscation.MemberAlias(value = "ao")
    @Obfuscation.Descriptor(descriptor = "(IIIS)[I")
    int[] getBounds(int typeId, int widgetId, int slot);

    @Obfuscation.MemberAlias(value = "ab")
    @Obfuscation.Descriptor(descriptor = "(III)Lmh;")
    PackedLocation getComponent(int localX, int localY);

    @Obfuscation.MemberAlias(value = "ar")
    @Obfuscation.Descriptor(descriptor = "(III)Z")
    boolean isVisible(int componentId, int x);

    @Obfuscation.MemberAlias(value = "ah")
    @Obfuscation.Descriptor(descriptor = "(IIIB)Z")
    boolean isHovered(int key, int tileX, int tileY);
}
