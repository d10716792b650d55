/*
 * Static fields with no instance state. The static initializer allocates the 1000-entry timestamps
 * array when the class loads. initSession stores an archive in ObjectDefinition2 and records the
 * file count the archive reports for index 16.
 */
package app.scene;

@Obfuscation.MemberAlias("kb")
public final class NetConfig {
	@Obfuscation.HashAnnotation(intValue = 1259262891)
	@Obfuscation.MemberAlias("ah")
	public static int width;
	@Obfuscation.HashAnnotation(intValue = -1166454903)
	@Obfuscation.MemberAlias("ar")
	public static int height;
	@Obfuscation.MemberAlias("au")
	public static byte[][][] tileFlags;
	@Obfuscation.HashAnnotation(intValue = 1840865647)
	@Obfuscation.MemberAlias("az")
	public static int depth;
	@Obfuscation.HashAnnotation(intValue = -446446865)
	@Obfuscation.MemberAlias("ap")
	public static int planes;
	@Obfuscation.HashAnnotation(intValue = -1653083147)
	@Obfuscation.MemberAlias("ax")
	public static int mode;
	@Obfuscation.HashAnnotation(intValue = 1224938461)
	@Obfuscation.MemberAlias("kx")
	public static int sequence;
	@Obfuscation.HashAnnotation(intValue = 1324042001)
	@Obfuscation.MemberAlias("as")
	public static int bufferSize;
	@Obfuscation.MemberAlias("ay")
	public static long[] timestamps;
	@Obfuscation.MemberAlias("at")
	public static boolean initialized;

	static {
		// Allocated once at class load, so the array exists before any method or field of this
		// class is used.
		timestamps = new long[1000];
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(
		descriptor = "(Lol;I)V"
	)
	public static void initSession(Archive archive) {
		ObjectDefinition2.archive = archive;
		// Reads the count from the same archive just stored, so ObjectDefinition2.archive and
		// ObjectDefinition2.count stay consistent.
		ObjectDefinition2.count = archive.getFileCount(16);
	}
}
