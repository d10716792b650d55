/*
 * Drives the friend and ignore list sorts through ScriptCommands.runCommand, pushing each op's int
 * arguments onto SceneLoader.indexBuffer at WidgetCache.stackPointer, and reads the resulting
 * order back by name. Each sort begins with op 3628 (3640 for ignores) and ends with 3639 (3643),
 * with key ops between; a later key only orders entries the earlier ones tie on. setUp gives every
 * test a fresh SocialState and empty int and string stacks, and the client's world is restored
 * after each test because several set it. The last test points ClientState2.connection at a local
 * handler to catch the remove request.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The friend and ignore lists through their script ops: sorted by the keys the ops add (among them
 * ops 3634, the world among online entries, and 3636/3637, the client's own world read from
 * ClientState2.worldId, and the list's own order, op 3639 with no key), and a friend removed with
 * its request queued.
 */
public class FriendSortTest {

    /**
     * Read when JUnit builds the instance, before any test changes it.
     */
    private final int savedWorld = ClientState2.worldId;

    @Before
    public void setUp() {
        ArrayUtils.socialState = new SocialState(null);
        WidgetCache.stackPointer = 0;
        // Zero is the empty string stack: strings are pushed at
        // SceneLoader.labelTable[ViewState.cameraX++].
        ViewState.cameraX = 0;
    }

    @After
    public void tearDown() {
        ClientState2.worldId = savedWorld;
    }

    private static SortableItem friend(String name, int world) {
        // The entry add returns gets its world; its other fields keep their defaults.
        SortableItem item = (SortableItem) ArrayUtils.socialState.friends.add(new Username(name, null), null);
        item.world = world;
        return item;
    }

    /** Friends with the given names (space-separated) on the given worlds, numbered in order. */
    private static void friends(String names, int... worlds) {
        String[] split = names.split(" ");
        for (int i = 0; i < split.length; ++i) {
            BaseNode item = (BaseNode) ArrayUtils.socialState.friends.add(new Username(split[i], null), null);
            item.world = worlds[i];
            // Numbered in order of adding.
            item.sortIndex = i;
        }
    }

    private static void op(int opcode, int... pushed) {
        for (int value : pushed) {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
        }
        // Every op used here must return 1.
        assertEquals(1, ScriptCommands.runCommand(opcode));
    }

    private static String order(CacheBase list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size; i++) {
            names.append(list.getNode(i).username.text).append(' ');
        }
        return names.toString().trim();
    }

    /** World key descending (op 3631 with 0), ties on a world broken by the name key (op 3629). */
    @Test
    public void friendsSortByWorldThenName() {
        friend("dora", 2);
        friend("bert", 5);
        friend("cleo", 0);
        friend("abel", 2);
        op(3628);
        op(3631, 0);
        op(3629, 1);
        op(3639);
        // Worlds bert 5, abel 2, dora 2, cleo 0: descending, with the tie on 2 broken by name.
        assertEquals("bert abel dora cleo", order(ArrayUtils.socialState.friends));
        // Every pushed argument was popped by its op.
        assertEquals(0, WidgetCache.stackPointer);
    }

    /** Online first (3633), online ones by world descending (3634 with 0), ties and the offline by name. */
    @Test
    public void onlineEntriesSortByWorld() {
        friends("dora bert cleo abel eve finn", 2, 5, 0, 2, 0, 9);
        op(3628);
        op(3633, 1);
        op(3634, 0);
        op(3629, 1);
        op(3639);
        // Online (world not 0): finn 9, bert 5, then abel and dora on 2 by name; offline cleo and
        // eve by name.
        assertEquals("finn bert abel dora cleo eve", order(ArrayUtils.socialState.friends));
    }

    /** On world 2: its entries first (3636 with 1) or last (with 0), each side by name. */
    @Test
    public void entriesOnTheOwnWorldComeFirstOrLast() {
        friends("dora bert cleo abel eve finn", 2, 5, 0, 2, 0, 9);
        ClientState2.worldId = 2;
        op(3628);
        op(3636, 1);
        op(3629, 1);
        op(3639);
        // Entries on world 2 (abel, dora) first by name, then bert cleo eve finn by name.
        assertEquals("abel dora bert cleo eve finn", order(ArrayUtils.socialState.friends));
        op(3628);
        op(3636, 0);
        op(3629, 1);
        op(3639);
        // The same entries on world 2, now after the others.
        assertEquals("bert cleo eve finn abel dora", order(ArrayUtils.socialState.friends));
    }

    /** No key, on world 2: the entry on world 2 first, then the online ones as added, then the offline ones last added first. */
    @Test
    public void ownOrderPutsTheOwnWorldFirstAndTheOfflineLast() {
        ClientState2.worldId = 2;
        friends("dora bert abel cleo eve", 0, 5, 2, 0, 9);
        op(3628);
        op(3639);
        // abel is on world 2; bert and eve are online in the order added; dora and cleo are
        // offline, cleo, the later added, first.
        assertEquals("abel bert eve cleo dora", order(ArrayUtils.socialState.friends));
    }

    /** On world 2: own world first (3636), its entries by name descending (3637 with 0), the rest by name (3629). */
    @Test
    public void nameKeyOrdersOnlyTheEntriesOnTheOwnWorld() {
        ClientState2.worldId = 2;
        friends("dora bert cleo abel eve finn", 2, 5, 0, 2, 2, 0);
        op(3628);
        op(3636, 1);
        op(3637, 0);
        op(3629, 1);
        op(3639);
        // World 2 holds dora, abel and eve: by name descending eve dora abel, then bert cleo finn
        // by name.
        assertEquals("eve dora abel bert cleo finn", order(ArrayUtils.socialState.friends));
    }

    /** The name key works on ignore entries, which carry no world (op 3641 with 0: descending). */
    @Test
    public void ignoresSortByNameDescending() {
        FontLoader ignores = ArrayUtils.socialState.ignores;
        ignores.add(new Username("mia", null), null);
        ignores.add(new Username("zed", null), null);
        ignores.add(new Username("ada", null), null);
        op(3640);
        op(3641, 0);
        op(3643);
        // Ignore entries by name descending.
        assertEquals("zed mia ada", order(ignores));
    }

    /** Op 3606 takes the friend off the list and queues one name request; an unknown name sends nothing. */
    @Test
    public void removeFriendDropsEntryAndSendsName() {
        friend("amy", 1);
        friend("bob", 0);
        ConnectionHandler connection = new ConnectionHandler();
        connection.buffer = new IsaacRandom(new int[4]);
        ConnectionHandler saved = ClientState2.connection;
        ClientState2.connection = connection;
        try {
            SceneLoader.labelTable[ViewState.cameraX++] = "nobody";
            op(3606);
            // No such friend: the list keeps both and nothing is queued.
            assertEquals(0, connection.size);
            SceneLoader.labelTable[ViewState.cameraX++] = "bob";
            op(3606);
        } finally {
            // Restored even if an op fails, so later tests see the saved connection.
            ClientState2.connection = saved;
        }
        assertEquals("amy", order(ArrayUtils.socialState.friends));
        TileInteraction request = (TileInteraction) connection.queue.first();
        assertEquals(TagKind.TAG_87, request.model);
        // tag byte, length byte (name + terminator), then the name's 3 bytes and terminator
        assertEquals(4, request.sprite.data[1]);
        // Tag byte + length byte + 3 name bytes + terminator = 6.
        assertEquals(6, connection.size);
    }
}
