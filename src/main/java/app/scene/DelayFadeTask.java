/*
 * Defines a Task whose readiness check holds it back for a set number of polls, plus a static
 * routine that sets a status field on every entry of two shared collections to
 * TileColours.primary.
 */
package app.scene;

import java.util.Objects;

@Obfuscation.MemberAlias("pt")
public final class DelayFadeTask extends Task {

    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "Lbz;")
    public static TaskRunner taskQueue;

    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("at")
    public long elapsed;

    @Obfuscation.HashAnnotation(intValue = 1192126365)
    @Obfuscation.MemberAlias("ah")
    public int delay;

    @Obfuscation.Descriptor(descriptor = "(Lql;I)V")
    public DelayFadeTask(Task q, int delay) {
        super(q);
        this.delay = delay;
        errorCode = "DelayFadeTask";
    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean isReady() {
        // Each poll before the limit is counted. With delay 2, the first two calls raise elapsed
        // to 1 and then 2 and return false, and every later call returns true. A delay of 0 or
        // less is ready at once.
        if(elapsed < delay) {
            ++elapsed;
            return false;
        }
        return true;
    }

    @Obfuscation.MemberAlias("nc")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public static final void clearTasks() {
        final LinkList table = ShadeUtil.byteCache;
        // A null first collection throws here, while the second one below is simply skipped when
        // null; each node in the first is cast to PlayerEntry.
        Objects.requireNonNull(table);
        final NodeIterator iterator = new NodeIterator(table);
        while(iterator.hasNext()) {
            ((PlayerEntry)iterator.next()).friendState = TileColours.primary;
        }

        final CharFoldingNode cache = HttpResponse.defaultCache;
        if(cache != null) {
            for(int index = 0; index < cache.size; ++index) {
                ((LocationState)cache.getNode(index)).secondaryState = TileColours.primary;
            }
        }
    }
}
