/*
 * Holds a plane and two 14-bit coordinates, unpacked from and packed into one int. The plane sits
 * in bits 28-29, x in bits 14-27 and y in bits 0-13. Equality compares all three fields, and the
 * hash is the packed form.
 */
package app.scene;

@Obfuscation.MemberAlias("mh")
public final class PackedLocation {

	@Obfuscation.HashAnnotation(intValue = 18874645)
	@Obfuscation.MemberAlias("at")
	public int plane;

	@Obfuscation.HashAnnotation(intValue = -1733966023)
	@Obfuscation.MemberAlias("ah")
	public int regionX;

	@Obfuscation.HashAnnotation(intValue = -7006855)
	@Obfuscation.MemberAlias("ar")
	public int regionY;

	public PackedLocation(int packed) {
		// -1 sets only the plane to -1 and leaves both coordinates at 0.
		if (packed == -1) {
			this.plane = -1;
		} else {
			// Example: (1<<28)|(3200<<14)|3200 unpacks to plane 1, x 3200, y 3200.
			this.plane = packed >> 28 & 3;
			this.regionX = packed >> 14 & 16383;
			this.regionY = packed & 16383;
		}

	}

	public PackedLocation(int plane, int regionX, int regionY) {
		this.plane = plane;
		this.regionX = regionX;
		this.regionY = regionY;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)I")
	public final int pack() {
		int plane = this.plane;
		int x = this.regionX;
		int y = this.regionY;
		Archive archive = ObjectDefinition2.archive;
		// No masking is applied here, so each field must already fit its bit range.
		return plane << 28 | x << 14 | y;

	}

	@Override
	public final boolean equals(Object other) {
		if (this != other) {
			if (!(other instanceof PackedLocation)) {
				return false;
			}

			PackedLocation that = (PackedLocation) other;
			if (this.plane != that.plane || this.regionX != that.regionX || this.regionY != that.regionY) {
				return false;
			}
		}

		return true;
	}

	@Override
	public final int hashCode() {
		return this.pack();
	}

	@Override
	public final String toString() {
		// Prints the plane, then x and y in 64-unit chunks, then the offsets inside those chunks:
		// x 3205 prints chunk 50 and offset 5.
		return this.plane + "," + (this.regionX >> 6) + "," + (this.regionY >> 6) + "," + (this.regionX & 63) + "," + (this.regionY & 63);
	}
}
