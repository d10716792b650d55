/*
 * Holds a name, a four-slot float colour array and three integer settings; a new entry has ambient
 * and diffuse at 1, defaultValue at 0 and four zero colours, while the static palette is shared by
 * all entries.
 */
package app.scene;

@mapping.MemberAlias("in")
public final class ConfigEntry {
    @mapping.MemberAlias("iv")
    public static int[] palette;

    @mapping.MemberAlias("ab")
    public float[] colours;

    @mapping.MemberAlias("ao")
    public String name;

    @mapping.HashAnnotation(
            intValue = -1563076575
    )
    @mapping.MemberAlias("au")
    public int ambient;

    @mapping.HashAnnotation(
            intValue = -2077196113
    )
    @mapping.MemberAlias("aa")
    public int diffuse;

    @mapping.HashAnnotation(
            intValue = 1214979095
    )
    @mapping.MemberAlias("ac")
    public int defaultValue;

    @mapping.Descriptor(
            descriptor = "(Lic;)V"
    )
    public ConfigEntry() {
        // colours always has four slots from construction, so indexes 0 to 3 are valid on a new
        // entry.
        this.colours = new float[4];
        this.ambient = 1;
        this.diffuse = 1;
        this.defaultValue = 0;
    }
}
