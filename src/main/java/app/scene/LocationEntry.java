/*
 * A plain data holder. The constructor stores its four arguments as given, with no checks, and
 * every field stays public and writable.
 */
package app.scene;

/** An icon of a world map area: where it points, where it is drawn, its element id and label. */
public class LocationEntry {

    public PackedLocation target;
    public PackedLocation location;
    public int elementId;
    public String label;

    public LocationEntry(PackedLocation target, PackedLocation location, int elementId, String label) {
        this.target = target;
        this.location = location;
        this.elementId = elementId;
        this.label = label;
    }
}
