/*
 * Couples an int key with a track decoder as a plain mutable pair. getPlayerTypes separately hands
 * out the 35 player type constants in one fixed order.
 */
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
	 * Builds a new array on every call, so a caller may change or sort it without affecting other
	 * callers; the order is fixed here and is not alphabetical.
	 */
	public static PlayerType[] getPlayerTypes() {
		return new PlayerType[] { PlayerType.EXTRA_TYPE_1, PlayerType.PlayerType_playerModerator, PlayerType.EXTRA_TYPE_2, PlayerType.PlayerType_normal, PlayerType.EXTRA_TYPE_3, PlayerType.EXTRA_TYPE_4, PlayerType.EXTRA_TYPE_5, PlayerType.PlayerType_hardcoreIronman, PlayerType.EXTRA_TYPE_6, PlayerType.PlayerType_ironman, PlayerType.PlayerType_ultimateIronman, PlayerType.EXTRA_TYPE_7, PlayerType.PlayerType_staffModerator, PlayerType.EXTRA_TYPE_8, PlayerType.EXTRA_TYPE_9, PlayerType.EXTRA_TYPE_10, PlayerType.EXTRA_TYPE_11, PlayerType.RICH_KID, PlayerType.MILKMAN_DONATOR, PlayerType.LEGENDARY_DONATOR, PlayerType.GODLIKE_DONATOR, PlayerType.MASTER_DONATOR, PlayerType.DIAMOND_DONATOR, PlayerType.PLATINUM_DONATOR, PlayerType.GOLD_DONATOR, PlayerType.SILVER_DONATOR, PlayerType.BRONZE_DONATOR, PlayerType.SUPPORT, PlayerType.DEVELOPER, PlayerType.BETA_TESTER, PlayerType.YOUTUBER, PlayerType.GROUP_IRONMAN, PlayerType.MAP_DEVELOPER, PlayerType.NEW_RANK2, PlayerType.NEW_RANK3 };
	}

}
