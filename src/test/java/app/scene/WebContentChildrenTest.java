package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

/** The children of a type-11 component built from its parsed content and laid out by their bounds. */
public class WebContentChildrenTest {

    @Test
    public void configEntryBecomesChildPlacedByFractions() {
        Widget2 parent = new Widget2();
        parent.type = 11;
        parent.widgetId = 7 << 16 | 3;
        parent.nameIndex = new HashMap();
        parent.nameIndex.put(9, 42);
        TextSource source = new TextSource();
        source.state = 2;
        ConfigEntry entry = new ConfigEntry();
        entry.colours = new float[] {0.25F, 0.5F, 0.5F, 0.25F};
        entry.name = "opt";
        entry.defaultValue = 9;
        source.configEntries.add(entry);
        parent.layoutState = source;

        assertTrue(parent.updateChildren(null, null));
        Widget2 child = parent.children[0];
        assertEquals(4, child.type);
        assertEquals(42, child.varId);

        // In a 200 x 100 parent: left 50, top 50, 100 wide, 25 high.
        HitMarkerSprites.redrawLayer(parent.children, parent.widgetId, 200, 100, false);
        assertEquals(50, child.marginLeft);
        assertEquals(50, child.marginTop);
        assertEquals(100, child.width);
        assertEquals(25, child.heightRatio);
    }
}
