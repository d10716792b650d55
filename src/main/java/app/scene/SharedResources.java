/*
 * Holds shared static archive and cache references. init stores two archives in ModelData2 and
 * records the first archive's file count for id 3 in Constants.fileCount.
 */
package app.scene;

@MemberAlias("gz")
public final class SharedResources extends LinkNode {

	@MemberAlias("at")
	@Descriptor(descriptor = "Lol;")
	public static Archive sharedConfig;

	@MemberAlias("ah")
	@Descriptor(descriptor = "Llk;")
	public static RecentCache smallCache = new RecentCache(64);

	@HashAnnotation(intValue = -285256807)
	@MemberAlias("ar")
	public int flags = 0;

	@MemberAlias("at")
	@Descriptor(descriptor = "(Lol;Lol;S)V")
	public static void init(Archive archive, Archive secondaryArchive) {
		ModelData2.vertexCache = archive;
		ModelData2.indexCache = secondaryArchive;
		// Reads back through ModelData2.vertexCache, so archive must not be null.
		Constants.fileCount = ModelData2.vertexCache.getFileCount(3);
	}
}
