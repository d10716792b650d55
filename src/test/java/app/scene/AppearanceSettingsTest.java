/*
 * Tests that handling the design-screen setting with content type 325 through
 * ColorSettings.handleSetting switches the shared ClientState2.settings to the other variant while
 * keeping its colour indices.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The design screen's appearance: the variant buttons re-initialise it keeping its colours. */
public class AppearanceSettingsTest {

    @After
    public void tearDown() {
        // The test changes the shared settings object, so a fresh one is put back for later tests.
        ClientState2.settings = new AppearanceSettings();
    }

    @Test
    public void theOtherVariantKeepsTheColoursAndTakesItsDefaultKits() {
        int[] kits = new int[12];
        // The value 256 + 18 = 274 goes into kit slot slotIds[2]; after init it is read back from
        // bodyParts at partSlots[2].
        kits[ModelData.slotIds[2]] = 256 + 18;
        ClientState2.settings.init(kits, kits.clone(), new int[] {1, 2, 3, 4, 0}, 0, -1);
        assertEquals(274, ClientState2.settings.bodyParts[AppearanceSettings.partSlots[2]]);

        Widget2 button = new Widget2();
        // Content type 325 is the button whose handling moves the variant from 0 to 1.
        button.contentType = 325;
        ColorSettings.handleSetting(button);
        // With no kit definitions loaded the variant's defaults leave every slot empty.
        assertEquals(1, ClientState2.settings.variant);
        assertArrayEquals(new int[] {1, 2, 3, 4, 0}, ClientState2.settings.colorIndices);
        assertArrayEquals(new int[12], ClientState2.settings.bodyParts);
    }
}
