/*
 * Static holder for the one script archive shared by the loaders.
 */
package app.scene;

/** The client script archive: scripts are read by id (Region.loadById) or by name (MapRegion2). */
public final class GameArchives {

    public static Archive scripts;
}
