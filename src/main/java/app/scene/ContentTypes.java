/*
 * Keeps a shared instance holding a content type string, maps a table code to a value type, and
 * clears one shared scene list.
 */
package app.scene;

@Obfuscation.MemberAlias("si")
public final class ContentTypes {

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lsi;")
	public static final ContentTypes INSTANCE = new ContentTypes();

	@Obfuscation.MemberAlias("ar")
	public String contentType = "application/json";

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(II)Ltu;")
	public static ValueType typeOf(int id) {
		// Codes 1, 2 and 3 give INTEGER, STRING and LONG; any other code yields null.
		int code = ValueTypeCodes.table[id];
		if (code == 1) {
			return ValueType.INTEGER;
		} else if (code == 2) {
			return ValueType.STRING;
		} else {
			return code == 3 ? ValueType.LONG : null;
		}
	}

	@Obfuscation.MemberAlias("aa")
	@Obfuscation.Descriptor(descriptor = "(I)V")
	public static void clearCaches() {
		SceneLists.tempListB.clear();
	}
}
