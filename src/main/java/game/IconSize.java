/*
 * A static initializer creates seven square sizes from 8 to 128 pixels and sorts them with
 * IconSizeComparator. The 32×32 size is exposed as MEDIUM.
 */
package game;

import java.util.Arrays;

@Obfuscation.MemberAlias("ir")
public final class IconSize {
    
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lir;")
    public static final IconSize MEDIUM;

    static {
        IconSize small = new IconSize(8, 8);
        IconSize regular = new IconSize(16, 16);
        MEDIUM = new IconSize(32, 32);
        IconSize medium1 = new IconSize(48, 48);
        IconSize medium2 = new IconSize(64, 64);
        IconSize large1 = new IconSize(96, 96);
        IconSize larger = new IconSize(128, 128);
        Arrays.sort(new IconSize[]{small, regular, larger, MEDIUM, large1, medium1, medium2}, new IconSizeComparator());
    }

    @Obfuscation.HashAnnotation(intValue = 1958478905)
    @Obfuscation.MemberAlias("al")
    public final int width;
    @Obfuscation.HashAnnotation(intValue = -1581595035)
    @Obfuscation.MemberAlias("az")
    public final int height;

    /**
     * Stores width and height exactly as given. Both fields are final, so an instance never
     * changes after construction.
     */
    public IconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
