/*
 * updateSlot fills an ItemSlot from the minimap scene. It looks up a long tag for the slot's plane
 * and tile coordinates, choosing the lookup by slot.kind, then unpacks an id, a 5-bit value and a
 * 2-bit flag from it. A kind outside 0–3 or a missing object leaves the tag at 0, which sets id to
 * -1 and the other two fields to 0. The instance fields are plain data, and currentIndex starts at
 * -1.
 */
package app.scene;

@Obfuscation.MemberAlias("cs")
public final class ObjectLocator {
	/** The camera's smoothed focus y (world units), beside FireEffect.frameCounter as x. */
	public static int maxLevels;
	@Obfuscation.HashAnnotation(intValue = 719451585)
	@Obfuscation.MemberAlias("uh")
	public static int sentinel;
	@Obfuscation.HashAnnotation(intValue = -1780121491)
	@Obfuscation.MemberAlias("lk")
	public static int stepCount;
	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(
		descriptor = "Ldt;"
	)
	public ModelTemplate grid;
	@Obfuscation.MemberAlias("ar")
	public int[] flags;
	@Obfuscation.MemberAlias("ao")
	public String[] labels;
	@Obfuscation.HashAnnotation(intValue = 640777695)
	@Obfuscation.MemberAlias("ah")
	public int currentIndex;

	public ObjectLocator() {
		// Starts at -1 instead of Java's default 0.
		this.currentIndex = -1;
	}

	@Obfuscation.MemberAlias("kr")
	@Obfuscation.Descriptor(
		descriptor = "(Ldp;I)V"
	)
	public static final void updateSlot(ItemSlot slot) {
		long tag = 0L;
		if (slot.kind == 0) {
			tag = MinimapRenderer.minimapSprite.getWallKey(slot.plane, slot.x, slot.y);
		}

		// Kind 1 takes the tag from the animator's timestamp of the mob on that tile, and only
		// when both the mob and its animator are present.
		if (slot.kind == 1) {
			Mob mob = MinimapRenderer.minimapSprite.tiles[slot.plane][slot.x][slot.y];
			if (mob != null && mob.animator != null) {
				tag = mob.animator.timestamp;
			}
		}

		if (slot.kind == 2) {
			tag = MinimapRenderer.minimapSprite.getTileB(slot.plane, slot.x, slot.y);
		}

		if (slot.kind == 3) {
			tag = MinimapRenderer.minimapSprite.getGroundKey(slot.plane, slot.x, slot.y);
		}

		int packed;
		int value;
		int objectId;
		if (0L != tag) {
			packed = MinimapRenderer.minimapSprite.getTileInfo(slot.plane, slot.x, slot.y, tag);
			objectId = LongUtil.unpackId(tag);
			// Example: packed info 197 gives value 197 & 31 = 5 and flags (197 >> 6) & 3 = 3; bit
			// 5 is not used.
			value = packed & 31;
			packed = packed >> 6 & 3;
		} else {
			value = 0;
			packed = 0;
			objectId = -1;
		}

		// All three fields are written on every call, so a slot that becomes empty loses its old
		// id.
		slot.id = objectId;
		slot.slotValue = value;
		slot.slotFlags = packed;
	}
}
