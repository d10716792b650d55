/*
 * Checks the colour tag that LevelText.levelColorTag picks for a combat level compared with one's
 * own. It also checks how ActionOption.addMenuEntries puts that tag in an NPC's menu target. The
 * menu arrays and count are statics, so tearDown clears them with
 * ResultComparator.resetMenuOptions and drops the local player.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The colour of a combat level in menus, by its difference from one's own. */
public class LevelTextTest {

	@After
	public void tearDown() {
		CombatLevels.localPlayer = null;
		// Clears the menu entries this test added, so a later test's count starts at zero.
		ResultComparator.resetMenuOptions();
	}

	/** An NPC's menu entry (ActionOption.addMenuEntries) shows its level in the colour of the difference. */
	@Test
	public void npcMenuEntryShowsTheLevelInItsColour() {
		CombatLevels.localPlayer = new Navigator();
		// Level 20 against the goblin's 16 is 4 below, which falls in the step that starts at 3.
		CombatLevels.localPlayer.combatLevel = 20;
		NpcDefinition def = new NpcDefinition();
		def.name = "Goblin";
		def.combatLevel = 16;
		ActorState actor = new ActorState();
		actor.model = def;
		ResultComparator.resetMenuOptions();
		ActionOption.addMenuEntries(actor, 3, 0, 0);
		int last = ClientState2.menuOptionsCount - 1;
		// Examine is the last entry added for the NPC, and its target holds the name and level.
		assertEquals("Examine", ClientState2.menuActions[last]);
		// 4 below: red part 80
		assertEquals("<col=ffff00>Goblin<col=80ff00>  (level-16)", ClientState2.menuTargets[last]);
	}

	/** Yellow when equal; steps at 1, 3, 6 and 10 levels to green below and red above. */
	@Test
	public void coloursStepFromGreenThroughYellowToRed() {
		assertEquals("<col=ffff00>", LevelText.levelColorTag(50, 50));
		// 1 and 2 below share a tag because the next step starts at 3. 9 below is still in the
		// step that starts at 6, and 10 below reaches the last step, which prints as "ff00" with
		// no leading zeros.
		assertEquals("<col=c0ff00>", LevelText.levelColorTag(49, 50));
		assertEquals("<col=c0ff00>", LevelText.levelColorTag(48, 50));
		assertEquals("<col=40ff00>", LevelText.levelColorTag(41, 50));
		assertEquals("<col=ff00>", LevelText.levelColorTag(40, 50));
		// Above one's own level the steps mirror toward red: 1 above is ffc000, 3 to 5 above
		// ff8000, 6 above ff4000 and 10 above ff0000.
		assertEquals("<col=ffc000>", LevelText.levelColorTag(51, 50));
		assertEquals("<col=ff8000>", LevelText.levelColorTag(53, 50));
		assertEquals("<col=ff8000>", LevelText.levelColorTag(55, 50));
		assertEquals("<col=ff4000>", LevelText.levelColorTag(56, 50));
		assertEquals("<col=ff0000>", LevelText.levelColorTag(60, 50));
	}
}
