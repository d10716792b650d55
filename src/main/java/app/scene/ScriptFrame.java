/*
 * A plain holder of interpreter frame counters and an object's tile footprint, with no behaviour
 * of its own. Every field is public and starts at its default, zero or null.
 */
package app.scene;

@MemberAlias("le")
public final class ScriptFrame {

	/**
	 * Static, so one array is shared by every frame.
	 */
	@MemberAlias("aj")
	public static String[] names;

	/**
	 * None of these int fields is range-checked here, so whatever code writes them must keep them
	 * consistent with each other.
	 */
	@MemberAlias("at")
	@HashAnnotation(intValue = 2078922457)
	public int stackDepth;

	@MemberAlias("ah")
	@HashAnnotation(intValue = -415100769)
	public int pc;

	@MemberAlias("ar")
	@HashAnnotation(intValue = -2117082253)
	public int localInts;

	@MemberAlias("ao")
	@HashAnnotation(intValue = 1222462707)
	public int localObjects;

	@MemberAlias("ab")
	@Descriptor(descriptor = "Lkt;")
	public SceneEntity scriptRef;

	@MemberAlias("au")
	@HashAnnotation(intValue = 1248145487)
	public int opcodeCount;

	@MemberAlias("aa")
	@HashAnnotation(intValue = -1925243401)
	public int intStackSize;

	@MemberAlias("ac")
	@HashAnnotation(intValue = -471526341)
	public int stringStackSize;

	@MemberAlias("al")
	@HashAnnotation(intValue = -294435209)
	public int returnAddress;

	@MemberAlias("az")
	@HashAnnotation(intValue = -822585263)
	public int argumentCount;

	@MemberAlias("ap")
	@HashAnnotation(intValue = 1812635965)
	public int localStringCount;

	@MemberAlias("av")
	@HashAnnotation(intValue = 1902942925)
	public int callDepth;

	@MemberAlias("ax")
	@HashAnnotation
	public long startTime = 0L;

	@MemberAlias("as")
	@HashAnnotation(intValue = -2091094119)
	public int loopCount = 0;

	/** The tiles the object covers: minX..maxX by minY..maxY. */
	public int minX;

	/**
	 * minY pairs with minX and maxY with maxX. Read as the ranges above, an object on a single
	 * tile has each minimum equal to its maximum.
	 */
	public int minY;

	public int maxX;

	public int maxY;

	/** The object's flag bits (ObjectDef tests bit 8, value 256). */
	public int flags;
}
