/*
 * Tests the entry points that queue state on an actor: health-bar changes are grouped by bar id
 * and their definitions are loaded, spot-animation slots are filled and cleared, a started spot
 * model is merged into the actor's drawn model, and hitsplat slots are chosen by their expiry.
 * Each test builds a fresh Navigator or ActorState and passes explicit cycle numbers. tearDown
 * clears the static caches, archives and ClientState2.cycle that definitions and models pass
 * through.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** What the player update blocks queue on an actor: health-bar changes, spot animations, hitsplat slots. */
public class ActorOverlayTest {

    @After
    public void tearDown() {
        ComponentTable.reset();
        Settings.configArchive = null;
        ItemDef.modelArchive = null;
        ActorModel.primaryBuffer = null;
        ActorModel.secondaryBuffer = null;
        ActorModel.modelCache.clear();
        ActorModel.smallModelCache.clear();
        LoginController.npcCache.clear();
        NpcDefinition.modelCache.clear();
        ClientState2.cycle = 0;
    }

    @Test
    public void healthBarChangesJoinTheirBarAndTheBarCanBeDropped() {
        // Health bar 7, already loaded.
        ComponentTable def = new ComponentTable();
        def.id = 7;
        // With the definition cached under key 7, addOverlay finds it without reading any archive.
        ComponentTable.cache.put(def, 7L);
        Navigator actor = new Navigator();
        // From 30 to 20 over 10 cycles, 5 cycles after cycle 100; then a change with no transition.
        actor.addOverlay(7, 100, 10, 5, 20, 30);
        actor.addOverlay(7, 120, 0, 0, 15, 15);
        // The second change for id 7 joins the existing bar instead of starting a new one, so the
        // list holds exactly one bar.
        HealthBar bar = (HealthBar) actor.healthBars.first();
        assertEquals(7, bar.owner.id);
        assertNull(actor.healthBars.next());
        Region first = (Region) bar.entries.first();
        assertEquals(105, first.left);
        assertEquals(30, first.top);
        assertEquals(20, first.right);
        assertEquals(10, first.bottom);
        assertEquals(120, ((Region) bar.entries.next()).left);

        // Removing id 7 drops the whole bar together with both of its entries.
        actor.removeOverlay(7);
        assertTrue(actor.healthBars.isEmpty());
    }

    @Test
    public void aHealthBarsDefinitionIsReadIntoTheFieldsItsBarIsDrawnWith() {
        // Bar 2 (config group 33, two-byte opcodes): background sprite 40 (7), fill sprite 41
        // (8), length 25 (14), padding 3 (15), shown 90 cycles (5, a smart), fading at once (4).
        ComponentTable.archive = new MemoryArchive(34).put(33, 2, new byte[] {0, 7, 0, 0, 0, 40, 0, 8, 0, 0, 0, 41,
                0, 14, 0, 25, 0, 15, 0, 3, 0, 5, 90, 0, 4, 0, 0});
        Navigator actor = new Navigator();
        actor.addOverlay(2, 100, 0, 0, 10, 10);
        // Bar 5 has no file: the defaults, with a length to divide by.
        actor.addOverlay(5, 100, 0, 0, 10, 10);
        // Bars come out in the order they were added: bar 2 first, then bar 5.
        ComponentTable bar = ((HealthBar) actor.healthBars.first()).owner;
        assertEquals(40, bar.primarySpriteId);
        assertEquals(41, bar.secondarySpriteId);
        assertEquals(25, bar.barLength);
        assertEquals(3, bar.barPadding);
        assertEquals(90, bar.maxTicks);
        assertEquals(0, bar.minTicks);
        ComponentTable plain = ((HealthBar) actor.healthBars.next()).owner;
        assertEquals(-1, plain.primarySpriteId);
        assertEquals(-1, plain.minTicks);
        // A bar read with no file still gets a positive barLength, so dividing by it cannot hit
        // zero.
        assertTrue(plain.barLength > 0);
        ComponentTable.archive = null;
    }

    @Test
    public void aSpotAnimationFillsItsSlotFromItsStartCycleAndIdNoneClearsIt() {
        ClientState2.cycle = 50;
        Navigator actor = new Navigator();
        // The arguments are slot 1, id 9, height 40 and delay 3; the second call replaces the slot
        // with id 11 and delay 0 and leaves the count at 1.
        actor.addHitsplat(1, 9, 40, 3);
        actor.addHitsplat(1, 11, 0, 0);
        Bounds spot = (Bounds) actor.spotAnimations.get(1);
        assertEquals(1, actor.spotAnimationCount);
        assertEquals(11, spot.x);
        // height holds the start cycle: cycle 50 plus delay 0.
        assertEquals(50, spot.height);
        // Id 65535 means none: it empties the slot and lowers the count to 0.
        actor.addHitsplat(1, 65535, 0, 0);
        assertNull(actor.spotAnimations.get(1));
        assertEquals(0, actor.spotAnimationCount);
    }

    @Test
    public void aStartedSpotAnimationIsDrawnWithTheNpcRaisedByItsHeight() {
        byte[] box = stubs.MapData.box(48, 128, stubs.MapData.BOX_HSL);
        // NPC 3 wears model 100; spot animation 4 shows model 100 too, with no sequence.
        Settings.configArchive = new MemoryArchive(LoginController.NPC_GROUP + 1)
                .put(LoginController.NPC_GROUP, 3, new byte[] {11, 1, 0, 100, 0});
        ItemDef.modelArchive = new MemoryArchive(101).put(100, 0, box);
        ActorModel.primaryBuffer = new MemoryArchive(14).put(13, 4, new byte[] {1, 0, 100, 0});
        ActorModel.secondaryBuffer = ItemDef.modelArchive;
        ActorState npc = new ActorState();
        npc.model = LoginController.lookup(3);
        ClientState2.cycle = 10;
        // At cycle 10 with delay 5, spot 4 starts at cycle 15 and sits 20 higher.
        npc.addHitsplat(0, 4, 20, 5);

        // Before its start cycle (15) only the NPC is drawn.
        assertEquals(8, npc.getHandler().vertexCount);
        ClientState2.cycle = 15;
        LitModel drawn = npc.getHandler();
        assertEquals(16, drawn.vertexCount);
        // The NPC's height is taken before the spot is added; the spot's top is 20 higher.
        assertEquals(128, npc.modelHeight);
        int top = 0;
        for (int v = 0; v < drawn.vertexCount; ++v) {
            top = Math.min(top, drawn.vertexY[v]);
        }
        // Y grows downward, so -148 = -(128 + 20): the spot's top sits 20 above the NPC height of
        // 128 measured before the merge.
        assertEquals(-148, top);
    }

    @Test
    public void aHitsplatTakesAFreeSlotElseTheOneEndingFirst() {
        Navigator actor = new Navigator();
        // Untyped hitsplats (-1) last no longer than their delay: slots end at 110, 105, 120, 115.
        int[] delays = {10, 5, 20, 15};
        for (int delay : delays) {
            actor.addOverlayGroup(-1, 3, -1, -1, 100, delay);
        }
        assertEquals(120, actor.overlayExpiry[2]);
        // At cycle 108 slot 1 (ended at 105) is free again.
        actor.addOverlayGroup(-1, 4, -1, -1, 108, 50);
        assertEquals(158, actor.overlayExpiry[1]);
        assertEquals("4", actor.overlayTexts[1]);
        // At cycle 109 none is free: slot 0 (110) ends first.
        actor.addOverlayGroup(-1, 5, -1, -1, 109, 2);
        assertEquals(111, actor.overlayExpiry[0]);
        assertSame("5", actor.overlayTexts[0].intern());
    }
}
