/*
 * Runs small scripts through the interpreter (Goal.draw) against a component and inspects what the
 * ops leave on it and on the stacks. run wraps the component as the event's parentLink, decodes
 * the script bytes with ClientConstants.decodeDefinition and executes them. pushed builds a script
 * of one op plus RETURN and returns the single int it leaves. Tests that need the local player or
 * a connection set the shared statics, and tearDown restores them.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import stubs.InterfaceData.Script;

/**
 * Script ops run by the interpreter on the event's component: 1707 (web content built), 1207 and
 * 1210 (the local player's appearance on a model component), 3620 (leave the chat channel).
 */
public class ComponentStateOpsTest {

    private final ConnectionHandler savedConnection = ClientState2.connection;

    @After
    public void tearDown() {
        CombatLevels.localPlayer = null;
        ClientState2.connection = savedConnection;
    }

    /** Runs the script for an event on the component. */
    private static void run(Widget2 component, Script script) {
        ComponentData event = new ComponentData();
        // A one-element argument list for the event.
        event.elements = new Object[] {0};
        event.parentLink = component;
        Goal.draw(event, ClientConstants.decodeDefinition(script.bytes()), 1000, 0);
    }

    private static int pushed(Widget2 component, int opcode) {
        run(component, new Script("ask", 0, 0, 0, 0).op(opcode, 0).op(Goal.RETURN, 0));
        assertEquals(1, WidgetCache.stackPointer);
        return SceneLoader.indexBuffer[0];
    }

    /** Op 1707 tells 0 until the type-11 component's children are built from its content, then 1. */
    @Test
    public void op1707TellsWhenTheWebContentsChildrenAreBuilt() {
        Widget2 component = new Widget2();
        component.type = 11;
        component.widgetId = 7 << 16 | 3;
        component.nameIndex = new HashMap();
        component.nameIndex.put(9, 42);
        TextSource source = new TextSource();
        ConfigEntry entry = new ConfigEntry();
        entry.colours = new float[] {0, 0, 1, 1};
        entry.name = "opt";
        entry.defaultValue = 9;
        source.configEntries.add(entry);
        component.layoutState = source;

        assertEquals(0, pushed(component, 1707));
        // State 2 followed by updateChildren builds the children; after that, op 1707 gives 1.
        source.state = 2;
        component.updateChildren(null, null);
        assertEquals(1, pushed(component, 1707));
    }

    /**
     * Op 1207 with 1 puts a copy of the local player's appearance (items on) on the component as
     * model kind 7; with 0 the copy has its item slots emptied and no recolours; op 1210 then
     * copies the player's recolour of one slot into it. The player's own appearance is untouched.
     */
    @Test
    public void ops1207And1210DressTheComponentFromTheLocalPlayer() {
        Navigator player = new Navigator();
        ModelData worn = new ModelData();
        int[] slots = new int[12];
        slots[0] = 256 + 1;
        slots[3] = 512 + 20;
        slots[5] = 512 + 21;
        worn.overrides = new PixelMask[12];
        worn.overrides[3] = new PixelMask(20);
        worn.init(new int[12], slots, new int[5], 0, -1);
        player.pathState = worn;
        CombatLevels.localPlayer = player;
        Widget2 component = new Widget2();

        run(component, new Script("dress", 0, 0, 0, 0).op(Goal.PUSH_INT, 1).op(1207, 0).op(Goal.RETURN, 0));
        assertEquals(7, component.minValue);
        assertNotSame(worn, component.inputState);
        // The copy keeps every slot value and shares slot 3's override object instead of copying
        // it.
        assertArrayEquals(slots, component.inputState.groupIds);
        assertSame(worn.overrides[3], component.inputState.overrides[3]);

        run(component, new Script("undress", 0, 0, 0, 0).op(Goal.PUSH_INT, 0).op(1207, 0)
                .op(Goal.PUSH_INT, 3).op(1210, 0).op(Goal.RETURN, 0));
        int[] bare = component.inputState.groupIds;
        // Slot 0 keeps 257 while the item slots 3 and 5 are emptied.
        assertEquals(257, bare[0]);
        assertEquals(0, bare[3]);
        assertEquals(0, bare[5]);
        // Op 1210 with 3 copied back only slot 3's override, shared with the worn appearance; slot
        // 5 stays without one.
        assertSame(worn.overrides[3], component.inputState.overrides[3]);
        assertNull(component.inputState.overrides[5]);
        // The worn appearance keeps its item in slot 3, so the ops changed only the copy.
        assertEquals(512 + 20, worn.groupIds[3]);
        // Both ops pop their int argument, leaving the int stack empty.
        assertEquals(0, WidgetCache.stackPointer);
    }

    /** Op 3620 queues the channel request with an empty name: its size byte 1 and the terminator. */
    @Test
    public void op3620SendsTheChannelRequestWithNoName() {
        ConnectionHandler connection = new ConnectionHandler();
        connection.buffer = new IsaacRandom(new int[4]);
        ClientState2.connection = connection;
        run(new Widget2(), new Script("leave", 0, 0, 0, 0).op(3620, 0).op(Goal.RETURN, 0));
        // The request is queued, not sent; the first queue entry carries the packet.
        TileInteraction request = (TileInteraction) connection.queue.first();
        assertEquals(TagKind.TAG_10, request.model);
        // Byte 1 holds the size 1 and byte 2 the terminating 0; connection.size of 3 counts those
        // two plus the opcode byte.
        assertEquals(1, request.sprite.data[1]);
        assertEquals(0, request.sprite.data[2]);
        assertEquals(3, connection.size);
    }
}
