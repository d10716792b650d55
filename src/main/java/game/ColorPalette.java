/*
 * Construction allocates two 2048-int buffers and a Rect2 of zeros. It then replaces the static
 * ColorStore.colors with a new 2000-entry array filled from ChatLog.toRgb, so each instance built
 * swaps the table for all its readers.
 */
package game;

import java.util.HashMap;

@Obfuscation.MemberAlias("os")
public final class ColorPalette {

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lrv;")
    public app.scene.Rect2 baseColor;
    @Obfuscation.MemberAlias("ar")
    public int[] firstBuffer;
    @Obfuscation.MemberAlias("ao")
    public int[] secondBuffer;
    @Obfuscation.HashAnnotation(intValue = -1596078923)
    @Obfuscation.MemberAlias("ab")
    public int tableIndex;
    @Obfuscation.MemberAlias("at")
    public final HashMap cache = new HashMap();

    public ColorPalette() {
        baseColor = new app.scene.Rect2(0, 0, 0, 0);
        firstBuffer = new int[2048];
        secondBuffer = new int[2048];
        tableIndex = 0;
        ColorStore.colors = new int[2000];
        int hue = 240;

        int i;
        // Entries 0-15 step the hue from 240 down by 12 degrees, ending at 60, while saturation
        // rises from 0.075 by 0.425/16 per entry; hues are passed as fractions of 360.
        for (int index = 0; index < 16; ++index) {
            float hue16th = (float) hue / 360.0F;
            float minSat = (float) index * 0.425F / 16.0F;
            float sat = 0.075F + minSat;
            int v = ChatLog.toRgb(hue16th, sat);
            ColorStore.colors[index] = v;
            hue -= 12;
        }

        hue = 48;

        // each band doubles the covered index range
        for (i = 16; i < ColorStore.colors.length; hue -= 8) {
            // Bands are 16-31 at hue 48, 32-63 at 40, 64-127 at 32, and so on down by 8; the hue 0
            // band starts at 1024 and the length test stops it after index 1999.
            int end = i * 2;
            float hue8th = (float) hue / 360.0F;
            int v = ChatLog.toRgb(hue8th, 0.5);

            for (; i < end; ++i) {
                if (i >= ColorStore.colors.length) {
                    break;
                }

                ColorStore.colors[i] = v;
            }
        }

    }
}
