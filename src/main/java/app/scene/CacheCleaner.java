package app.scene;

@Obfuscation.MemberAlias("ry")
public final class CacheCleaner {

    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public static void clearCaches() {
        // Drops the cache references so the next access has to rebuild them.
        CacheTables.primary = null;
        CacheTables.secondary = null;
        CacheTables.tertiary = null;
        StackTraces.scratch = null;
        CacheTables.quaternary = null;
        CacheHolder.cached = null;
    }
}
