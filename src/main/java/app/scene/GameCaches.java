package app.scene;

/** The animation loaders cache and the two archives they read from. */
public final class GameCaches {

	public static RecentCache recentCache = new RecentCache(100);

	public static Archive sourceA;

	public static Archive sourceB;

	private GameCaches() {
	}
}
