package app.scene;

/**
 * Pairs an integer key with a track decoder.
 * Also lists all player types.
 */
public final class RightsEntry {

	public int key;
	public TrackDecoder value;

	public RightsEntry(int key, TrackDecoder value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * A new array is built on each call, in a fixed order. Reordering it changes the position at
	 * which every type is found.
	 */
	public static ObjectDef[] getPlayerTypes() {
		return new ObjectDef[] { ObjectDef.EXTRA_TYPE_1, ObjectDef.PlayerType_playerModerator, ObjectDef.EXTRA_TYPE_2, ObjectDef.PlayerType_normal, ObjectDef.EXTRA_TYPE_3, ObjectDef.EXTRA_TYPE_4, ObjectDef.EXTRA_TYPE_5, ObjectDef.PlayerType_hardcoreIronman, ObjectDef.EXTRA_TYPE_6, ObjectDef.PlayerType_ironman, ObjectDef.PlayerType_ultimateIronman, ObjectDef.EXTRA_TYPE_7, ObjectDef.PlayerType_jagexModerator, ObjectDef.EXTRA_TYPE_8, ObjectDef.EXTRA_TYPE_9, ObjectDef.EXTRA_TYPE_10, ObjectDef.EXTRA_TYPE_11, ObjectDef.RICH_KID, ObjectDef.MILKMAN_DONATOR, ObjectDef.LEGENDARY_DONATOR, ObjectDef.GODLIKE_DONATOR, ObjectDef.MASTER_DONATOR, ObjectDef.DIAMOND_DONATOR, ObjectDef.PLATINUM_DONATOR, ObjectDef.GOLD_DONATOR, ObjectDef.SILVER_DONATOR, ObjectDef.BRONZE_DONATOR, ObjectDef.SUPPORT, ObjectDef.DEVELOPER, ObjectDef.BETA_TESTER, ObjectDef.YOUTUBER, ObjectDef.GROUP_IRONMAN, ObjectDef.MAP_DEVELOPER, ObjectDef.NEW_RANK2, ObjectDef.NEW_RANK3 };
	}

}
