/*
 * Copies the recolorTo and retextureTo arrays of an item definition, looked up by item id through
 * DefLookup, into the instance's own short arrays.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("gx")
public final class PixelMask {
    @Descriptor(descriptor = "Lun;")
    @MemberAlias("su")
    public static TextStyle cache;

    @HashAnnotation(intValue = 1420775345)
    @MemberAlias("aa")
    public static int hashSeed;

    @MemberAlias("ar")
    public short[] primaryShorts;

    @MemberAlias("ao")
    public short[] secondaryShorts;

    public PixelMask(int itemId) {
        ItemDef def = DefLookup.getItemDef(itemId);
        int size;
        // Copying into a new array keeps later edits here from reaching the definition; a null
        // source array leaves the matching field null.
        if (def.recolorTo != null) {
            size = def.recolorTo.length;
            this.primaryShorts = new short[size];
            System.arraycopy(def.recolorTo, 0, this.primaryShorts, 0, this.primaryShorts.length);
        }

        if (def.retextureTo != null) {
            size = def.retextureTo.length;
            this.secondaryShorts = new short[size];
            System.arraycopy(def.retextureTo, 0, this.secondaryShorts, 0, this.secondaryShorts.length);
        }
    }
}
