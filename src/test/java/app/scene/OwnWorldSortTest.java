package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The friend list's own-world rules, read from the client's world (ClientState2.worldId): the
 * list's own order (op 3639 with no key) and the name key among own-world entries (op 3637).
 */
public class OwnWorldSortTest {

    private final int savedWorld = ClientState2.worldId;

    @Before
    public void setUp() {
        ArrayUtils.socialState = new SocialState(null);
        WidgetCache.stackPointer = 0;
        ClientState2.worldId = 2;
    }

    @After
    public void tearDown() {
        ClientState2.worldId = savedWorld;
    }

    private static void friends(String names, int... worlds) {
        String[] split = names.split(" ");
        for (int i = 0; i < split.length; ++i) {
            BaseNode item = (BaseNode) ArrayUtils.socialState.friends.add(new Username(split[i], null), null);
            item.world = worlds[i];
            item.sortIndex = i;
        }
    }

    private static void op(int opcode, int... pushed) {
        for (int value : pushed) {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
        }
        assertEquals(1, ScriptCommands.runCommand(opcode));
    }

    private static String order() {
        CacheBase list = ArrayUtils.socialState.friends;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size; i++) {
            names.append(list.getNode(i).username.text).append(' ');
        }
        return names.toString().trim();
    }

    /** No key: the entry on world 2 first, then the online ones as added, then the offline ones last added first. */
    @Test
    public void ownOrderPutsTheOwnWorldFirstAndTheOfflineLast() {
        friends("dora bert abel cleo eve", 0, 5, 2, 0, 9);
        op(3628);
        op(3639);
        assertEquals("abel bert eve cleo dora", order());
    }

    /** Own world first (3636), its entries by name descending (3637 with 0), the rest by name (3629). */
    @Test
    public void nameKeyOrdersOnlyTheEntriesOnTheOwnWorld() {
        friends("dora bert cleo abel eve finn", 2, 5, 0, 2, 2, 0);
        op(3628);
        op(3636, 1);
        op(3637, 0);
        op(3629, 1);
        op(3639);
        assertEquals("eve dora abel bert cleo finn", order());
    }
}
