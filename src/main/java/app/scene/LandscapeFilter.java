/*
 * A static holder for one int array, null until assigned; it has no instances.
 */
package app.scene;

/** The name hashes of the landscape (location) files of the regions being loaded. */
public final class LandscapeFilter {

    public static int[] landIds;

    private LandscapeFilter() {
    }
}
