/*
 * Builds a 99-entry cumulative points table once, when the class loads. Also loads an archive
 * group's unnamed file, decodes it and returns new load contexts, or returns null when that file
 * is absent.
 */
package app.scene;

@Obfuscation.MemberAlias("nj")
public final class ExperienceTable {

    @Obfuscation.MemberAlias("ah")
    public static final boolean[] levelFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false};

    @Obfuscation.MemberAlias("ar")
    public static int[] xpTable = new int[99];

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "(Lol;Ljava/lang/String;Ljava/lang/String;I)[Lup;")
    public static LoadContext[] loadArchive(final Archive archive, final String groupName) {
        if (archive.containsFile(groupName, "")) {
            final int groupId = archive.getGroupId(groupName);
            final byte[] data = archive.getFile(groupId, archive.getFileId(groupId, ""), null);
            final boolean loaded = data != null;
            if (loaded) {
                SpriteDecoder.decode(data);
            }
            if (loaded) {
                return LoadContextFactory.createAll();
            }
        }
        return null;
    }

    static {
        int total = 0;
        for (int i = 0; i < 99; ++i) {
            final int level = i + 1;
            final double levelValue = level;
            // Each level adds floor(level + 300 * 2^(level/7)) to a running total, and the total
            // is stored after integer division by 4. Level 1 adds 332, giving 83; level 2 adds 367
            // for a total of 699, giving 174.
            xpTable[i] = (total += (int)(levelValue + 300.0 * Math.pow(2.0, levelValue / 7.0))) / 4;
        }
    }
}
