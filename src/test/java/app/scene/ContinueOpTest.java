/*
 * Builds the menu for a root-interface button made into a continue button, chooses the entry with
 * opcode 30, and checks the queued packet and the selected widget. tearDown clears the selected
 * widget and the menu count, both shared statics that later menus read.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import stubs.InterfaceData;

/** A continue button (button type 6) of the stand-in's root interface chosen from its menu. */
public class ContinueOpTest {

    @After
    public void tearDown() {
        ClientState2.selectedWidget = null;
        ClientState2.menuOptionsCount = 0;
    }

    /**
     * Returns the first menu index with opcode 30, or -1 when there is no Continue entry.
     */
    private static int continueEntry() {
        for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
            if (ClientState2.menuOpcodes[i] == 30) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The entry sends the component id (int) and child index (short, -1 for the component) once;
     * the component is then the selected one, so its menu offers no second Continue.
     */
    @Test
    public void choosingContinueSendsTheComponentAndOffersItNoMore() {
        WidgetLoader loader = InterfaceFixture.open();
        int id = InterfaceData.ROOT << 16 | InterfaceData.BUTTON;
        Widget2 button = loader.getWidget(id);
        button.buttonType = 6;
        button.buttonLabel = "Continue";
        ClientState2.menuOptionsCount = 0;
        MenuBuilder.buildMenu(button);
        int entry = continueEntry();
        ScriptEvents.chooseEntry(entry, 0, 0);

        ConnectionHandler connection = ClientState2.connection;
        TileInteraction packet = (TileInteraction) connection.queue.first();
        assertEquals(TagKind.TAG_69, packet.model);
        ByteReader body = new ByteReader(packet.sprite.data);
        // Position 1 skips the opcode byte at the start of the body.
        body.position = 1;
        assertEquals(id, body.readInt());
        // -1 written as a short reads back unsigned as 65535; the 7 bytes are the opcode, the int
        // and the short.
        assertEquals(65535, body.readUnsignedShort());
        assertEquals(7, connection.size);
        assertSame(button, ClientState2.selectedWidget);

        ClientState2.menuOptionsCount = 0;
        MenuBuilder.buildMenu(button);
        assertEquals(-1, continueEntry());
    }
}
