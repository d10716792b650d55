/*
 * Each constant is found through its Prioritized id, so code that receives a rank number depends
 * on the ids written here rather than on declaration order.
 */
package app.scene;

/**
 * The player types (account ranks): RightsEntry.getPlayerTypes() lists them, ArrayUtils.lookup
 * finds one by the id a player-update message carries, and the chat code reads its icon, whether
 * the ignore list applies and which message types its chat uses.
 * The code gives no data for the constants: each id is the constant's position in
 * getPlayerTypes()'s list, iconId is -1 (no icon), members and isNpcAction are false.
 */
public enum PlayerType implements Prioritized {
	/**
	 * Ids run 0 to 34 with no gaps or repeats. A new constant needs an id that is not already
	 * used, or a lookup by id could return the wrong type.
	 */
	EXTRA_TYPE_1(0, -1, false, false),
	PlayerType_playerModerator(1, -1, false, false),
	EXTRA_TYPE_2(2, -1, false, false),
	PlayerType_normal(3, -1, false, false),
	EXTRA_TYPE_3(4, -1, false, false),
	EXTRA_TYPE_4(5, -1, false, false),
	EXTRA_TYPE_5(6, -1, false, false),
	PlayerType_hardcoreIronman(7, -1, false, false),
	EXTRA_TYPE_6(8, -1, false, false),
	PlayerType_ironman(9, -1, false, false),
	PlayerType_ultimateIronman(10, -1, false, false),
	EXTRA_TYPE_7(11, -1, false, false),
	PlayerType_staffModerator(12, -1, false, false),
	EXTRA_TYPE_8(13, -1, false, false),
	EXTRA_TYPE_9(14, -1, false, false),
	EXTRA_TYPE_10(15, -1, false, false),
	EXTRA_TYPE_11(16, -1, false, false),
	RICH_KID(17, -1, false, false),
	MILKMAN_DONATOR(18, -1, false, false),
	LEGENDARY_DONATOR(19, -1, false, false),
	GODLIKE_DONATOR(20, -1, false, false),
	MASTER_DONATOR(21, -1, false, false),
	DIAMOND_DONATOR(22, -1, false, false),
	PLATINUM_DONATOR(23, -1, false, false),
	GOLD_DONATOR(24, -1, false, false),
	SILVER_DONATOR(25, -1, false, false),
	BRONZE_DONATOR(26, -1, false, false),
	SUPPORT(27, -1, false, false),
	DEVELOPER(28, -1, false, false),
	BETA_TESTER(29, -1, false, false),
	YOUTUBER(30, -1, false, false),
	GROUP_IRONMAN(31, -1, false, false),
	MAP_DEVELOPER(32, -1, false, false),
	NEW_RANK2(33, -1, false, false),
	NEW_RANK3(34, -1, false, false);

	/** The id sent for this type. */
	public final int id;

	/** The image-tag icon shown before the name, or -1 for none. */
	public final int iconId;

	/** Whether the ignore list applies to this type's chat (SceneLoader checks socialState.ignores). */
	public final boolean members;

	/** Whether this type's chat uses message types 1 and 91 instead of 2 and 90 (SceneLoader). */
	public final boolean isNpcAction;

	/**
	 * Values are stored exactly as given. Nothing here checks that an id is unique or that an icon
	 * exists.
	 */
	PlayerType(int id, int iconId, boolean members, boolean isNpcAction) {
		this.id = id;
		this.iconId = iconId;
		this.members = members;
		this.isNpcAction = isNpcAction;
	}

	/**
	 * Returns the explicit id, not ordinal(). Moving a constant within the list leaves unchanged
	 * the id a message must carry to select it.
	 */
	@Override
	public int getId() {
		return this.id;
	}
}
