/*
 * Four constants naming how a player's or NPC's attack option is placed.
 */
package app.scene;

/** When the attack option of a player or NPC is shown first, shown on right click or hidden. */
public enum AttackPriority {
	AttackOption_dependsOnCombatLevels,
	AttackOption_alwaysRightClick,
	AttackOption_default,
	AttackOption_hidden;
}
