/*
 * Dispatches menu op 24 on the root component twice, first with content type 1 and then with 205.
 * After each dispatch it reads ClientState2.connection's size and queue and the cooldown.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import stubs.InterfaceData;

/** Menu op 24 on a component with a content type: the setting handler decides whether the click is sent. */
public class SettingButtonTest {

    @Test
    public void contentTypeDecidesWhetherTheClickIsSent() {
        InterfaceFixture.open();
        // The group is in the high 16 bits and the child index, 0, in the low bits.
        int id = InterfaceData.ROOT << 16;
        Widget2 widget = Interfaces.loader.getWidget(id);
        ConnectionHandler connection = ClientState2.connection;

        // Content type 1 is no setting the handler knows: nothing is sent.
        widget.contentType = 1;
        OpcodeHandler.dispatch(0, id, 24, 0, 0, "", 0, 0);
        // No bytes were queued.
        assertEquals(0, connection.size);

        // Content type 205 is accepted: the cooldown starts and the click goes out (tag and id).
        ClientState2.cooldown = 0;
        widget.contentType = 205;
        OpcodeHandler.dispatch(0, id, 24, 0, 0, "", 0, 0);
        assertEquals(250, ClientState2.cooldown);
        assertEquals(TagKind.TAG_53, ((TileInteraction) connection.queue.first()).model);
        // Five bytes: the tag plus the four-byte component id.
        assertEquals(5, connection.size);
    }
}
