/*
 * Abstract base for rasterizers that draw textured and flat triangles and lines, holding dirty and
 * visible flags, a colour lookup table that defaults to the shared rasterizer table, and a target
 * stream state. Two static helpers work on 16-bit packed HSL colours, with 6 bits of hue, 3 of
 * saturation and 7 of lightness.
 */
package app.scene;

@Obfuscation.MemberAlias("kn")
public abstract class Renderer extends RasterBuffers {

    @Obfuscation.MemberAlias("at")
    public boolean dirty = false;

    @Obfuscation.MemberAlias("ah")
    public boolean visible = false;

    @Obfuscation.MemberAlias("aa")
    public int[] palette = Rasterizer.colorLut;

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "Lkh;")
    public StreamState target;

    /** The two arrow sprites at the ends of an interface's vertical scrollbar (up, then down). */
    public static LoadContext[] scrollbarSprites;

    @Obfuscation.Descriptor(descriptor = "(Lkh;)V")
    public Renderer(StreamState target) {
        this.target = target;
    }

    @Obfuscation.MemberAlias("ah")
    public static int blendHsl(int hsl, byte hueTarget, byte satTarget, byte lightTarget, byte weight) {
        // Unpacks hue from bits 10 to 15, saturation from bits 7 to 9 and lightness from bits 0 to
        // 6; weight is read as unsigned, 0 to 255.
        int hue = hsl >> 10 & 63;
        int saturation = hsl >> 7 & 7;
        int lightness = hsl & 127;
        int blend = weight & 255;

        int newHue = hue;
        int newSaturation = saturation;
        int newLightness = lightness;

        // A target of -1 leaves that channel as it was; otherwise the channel moves toward the
        // target by weight/128. For example, lightness 40, target 100 and weight 64 give 40 + (60
        // * 64 >> 7) = 70, and a weight of 128 reaches the target exactly.
        if (hueTarget != -1) {
            newHue = hue + ((hueTarget - hue) * blend >> 7);
        }

        if (satTarget != -1) {
            newSaturation = saturation + ((satTarget - saturation) * blend >> 7);
        }

        if (lightTarget != -1) {
            newLightness = lightness + ((lightTarget - lightness) * blend >> 7);
        }

        // The repacked channels are masked to the low 16 bits.
        return (newHue << 10 | newSaturation << 7 | newLightness) & '\uffff';
    }

    @Obfuscation.MemberAlias("ar")
    public static final int scaleLightness(int hsl, int factor) {
        // Scales only the lightness by factor/128 and clamps it to 2..126, keeping the hue and
        // saturation bits. For example, lightness 100 with factor 192 gives 150, which is clamped
        // to 126.
        int lightness = (hsl & 127) * factor >> 7;
        if (lightness < 2) {
            lightness = 2;
        } else if (lightness > 126) {
            lightness = 126;
        }

        return (hsl & 65408) + lightness;
    }

    @Obfuscation.MemberAlias("ac")
    public abstract void drawTexturedTriangle(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC);

    @Obfuscation.MemberAlias("al")
    public abstract void drawTexturedTriangleAffine(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC);

    @Obfuscation.MemberAlias("au")
    public abstract void drawLine(int xA, int yA, int xB, int yB, int textCoordA, int textCoordB, float scale, float offsetX, float offsetY, int texture, int shade, int depth);

    @Obfuscation.MemberAlias("aa")
    public abstract void drawFlatTriangle(int x, int y, int textCoordA, int textCoordB, int shade, int depth, float scale, float offsetX, float offsetY, int texture);
}
