package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The friend-list sort keys of ops 3634 (world among online entries) and 3636 (own world first). */
public class WorldSortKeysTest {

    private final int savedWorld = ClientState2.worldId;

    @Before
    public void setUp() {
        ArrayUtils.socialState = new SocialState(null);
        WidgetCache.stackPointer = 0;
        ViewState.cameraX = 0;
        String[] names = {"dora", "bert", "cleo", "abel", "eve", "finn"};
        int[] worlds = {2, 5, 0, 2, 0, 9};
        for (int i = 0; i < names.length; ++i) {
            SortableItem item = (SortableItem) ArrayUtils.socialState.friends.add(new Username(names[i], null), null);
            item.world = worlds[i];
        }
    }

    @After
    public void tearDown() {
        ClientState2.worldId = savedWorld;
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

    /** Online first (3633), online ones by world descending (3634 with 0), ties and the offline by name. */
    @Test
    public void onlineEntriesSortByWorld() {
        op(3628);
        op(3633, 1);
        op(3634, 0);
        op(3629, 1);
        op(3639);
        assertEquals("finn bert abel dora cleo eve", order());
    }

    /** On world 2: its entries first (3636 with 1) or last (with 0), each side by name. */
    @Test
    public void entriesOnTheOwnWorldComeFirstOrLast() {
        ClientState2.worldId = 2;
        op(3628);
        op(3636, 1);
        op(3629, 1);
        op(3639);
        assertEquals("abel dora bert cleo eve finn", order());
        op(3628);
        op(3636, 0);
        op(3629, 1);
        op(3639);
        assertEquals("bert cleo eve finn abel dora", order());
    }
}
