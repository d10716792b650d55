/*
 * A private constructor leaves none as the only ArchiveKeys instance.
 */
package app.scene;

/** Keys an archive read can be given; none reads without a key. */
public final class ArchiveKeys {

    public static final ArchiveKeys none = new ArchiveKeys();

    private ArchiveKeys() {
    }
}
