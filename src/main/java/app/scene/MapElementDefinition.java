/*
 * Holds one map element definition that decode reads from an opcode stream; the loop stops at
 * opcode 0, and fields that are not read keep their initial values. getModel turns key2 into a
 * sprite through a shared 256-entry RecentCache, and computeBounds folds the x,y pairs in bounds
 * into minX to maxY. The static definitions array and modelCache are shared by every instance, and
 * newContext is a standalone factory keyed by an int.
 */
package app.scene;

/**
 * Config definition decoded from an opcode stream, with an optional font looked up by key2 and a
 * point set whose extents are kept in minX..maxY.
 */
@MemberAlias("gr")
public final class MapElementDefinition extends LinkNode {

	@MemberAlias("ah")
	@Descriptor(descriptor = "[Lgr;")
	public static MapElementDefinition[] definitions;

	@MemberAlias("ao")
	@Descriptor(descriptor = "Llk;")
	public static RecentCache modelCache = new RecentCache(256);

	@MemberAlias("ac")
	public String name;

	@MemberAlias("al")
	@HashAnnotation(intValue = 90303527)
	public int width;

	@MemberAlias("ay")
	public String description;

	@MemberAlias("ak")
	public int[] bounds;

	@MemberAlias("an")
	public int[] offsets;

	@MemberAlias("ag")
	public byte[] data;

	@MemberAlias("au")
	@HashAnnotation(intValue = -351523479)
	public int key2 = -1;

	@MemberAlias("az")
	@HashAnnotation(intValue = 501324725)
	public int mode = 0;

	@MemberAlias("av")
	public boolean visible = true;

	@MemberAlias("ax")
	public boolean flag = false;

	@MemberAlias("as")
	public String[] texts = new String[5];

	/**
	 * The extents start inverted so the first point processed replaces them.
	 */
	@MemberAlias("aj")
	@HashAnnotation(intValue = -1354879599)
	public int minX = Integer.MAX_VALUE;

	@MemberAlias("am")
	@HashAnnotation(intValue = -488083685)
	public int minY = Integer.MAX_VALUE;

	@MemberAlias("aq")
	@HashAnnotation(intValue = -1506509263)
	public int maxX = Integer.MIN_VALUE;

	@MemberAlias("ai")
	@HashAnnotation(intValue = -867132631)
	public int maxY = Integer.MIN_VALUE;

	@MemberAlias("aw")
	@Descriptor(descriptor = "Lhq;")
	public Overlays horizontalAlignment = Overlays.HorizontalAlignment_centered;

	@MemberAlias("ae")
	@Descriptor(descriptor = "Lhg;")
	public LoginController verticalAlignment = LoginController.VerticalAlignment_centered;

	@MemberAlias("ad")
	@HashAnnotation(intValue = -974886963)
	public int spacing = -1;

	@MemberAlias("ab")
	@HashAnnotation(intValue = 1760689129)
	public final int groupId;

	public MapElementDefinition(int groupId) {
		this.groupId = groupId;
	}

	@MemberAlias("at")
	@Descriptor(descriptor = "(Laa;I)Lao;")
	public static ConfigSource newContext(int type) {
		// Type 0 throws NullPointerException, type 1 builds a new ConfigSource, and every other
		// value throws IllegalArgumentException.
		switch(type) {
		case 0:
			throw new NullPointerException();
		case 1:
			return new ConfigSource();
		default:
			throw new IllegalArgumentException();
		}
	}

	@MemberAlias("ah")
	@Descriptor(descriptor = "(Luj;I)V")
	public final void decode(ByteReader reader) {
		while (true) {
			int opcode = reader.readUnsignedByte();

			// Opcode 0 ends the record, and fields not set keep their defaults.
			if (opcode == 0) {
				return;
			}

			// Opcodes whose values are not kept (2, 5, 8, 18, and 21 to 25, 28) are still read, so
			// the stream stays aligned. Opcodes with no branch, such as 9, 20 or 31, read nothing,
			// and the byte after them is taken as the next opcode.
			if (opcode == 1) {
				key2 = reader.readNullableId();
			} else if (opcode != 2) {
				if (opcode == 3) {
					name = reader.readString();
				} else if (opcode == 4) {
					width = reader.readMedium();
				} else if (opcode == 5) {
					reader.readMedium();
				} else if (opcode == 6) {
					mode = reader.readUnsignedByte();
				} else {
					int value;
					if (opcode == 7) {
						value = reader.readUnsignedByte();
						// Bit 0 clear hides the sprite and bit 1 sets flag. Neither bit can undo
						// an earlier true value for flag.
						if ((value & 1) == 0) {
							visible = false;
						}

						if ((value & 2) == 2) {
							flag = true;
						}
					} else if (opcode == 8) {
						reader.readUnsignedByte();
					} else {
						// Opcodes 10 to 14 fill texts[0] to texts[4].
						if (opcode >= 10 && opcode <= 14) {
							// texts has five slots, so opcodes 10 to 14 map exactly onto indexes 0
							// to 4.
							texts[opcode - 10] = reader.readString();
							continue;
						}

						// The count byte n gives 2n shorts for bounds and n bytes for data, so n =
						// 3 reads 6 shorts and 3 bytes. One int is skipped between them.
						if (opcode == 15) {
							value = reader.readUnsignedByte();
							bounds = new int[value * 2];

							int index;
							for (int i = 0; i < value * 2; ++i) {
								bounds[i] = reader.readShort();
							}

							reader.readInt();
							// offsets has its own count byte, independent of the point count.
							offsets = new int[reader.readUnsignedByte()];

							for (index = 0; index < offsets.length; ++index) {
								offsets[index] = reader.readInt();
							}

							// data gets one byte per point, the same count as the x,y pairs in
							// bounds.
							data = new byte[value];

							for (index = 0; index < value; ++index) {
								data[index] = reader.readByte();
							}
						} else if (opcode != 16) {
							if (opcode == 17) {
								description = reader.readString();
							} else if (opcode != 18) {
								if (opcode == 19) {
									spacing = reader.readUnsignedShort();
								} else if (opcode != 21 && opcode != 22) {
									if (opcode == 23) {
										reader.readUnsignedByte();
										reader.readUnsignedByte();
										reader.readUnsignedByte();
									} else if (opcode == 24) {
										reader.readShort();
										reader.readShort();
									} else if (opcode != 25) {
										if (opcode == 28) {
											reader.readUnsignedByte();
										} else if (opcode == 29) {
											// Byte 0 is left, 1 is right and 2 is centered.
											horizontalAlignment = (Overlays)ArrayUtils.lookup(new Overlays[]{Overlays.HorizontalAlignment_left, Overlays.HorizontalAlignment_right, Overlays.HorizontalAlignment_centered}, reader.readUnsignedByte());
										} else if (opcode == 30) {
											// Byte 0 is centered, 1 is top and 2 is bottom.
											verticalAlignment = (LoginController)ArrayUtils.lookup(new LoginController[]{LoginController.VerticalAlignment_centered, LoginController.VerticalAlignment_top, LoginController.VerticalAlignment_bottom}, reader.readUnsignedByte());
										}
									} else {
										// read and discarded, like opcodes 2 and 18
										reader.readNullableId();
									}
								} else {
									reader.readInt();
								}
							} else {
								reader.readNullableId();
							}
						}
					}
				}
			} else {
				reader.readNullableId();
			}
		}
	}

	@MemberAlias("ab")
	@Descriptor(descriptor = "(ZB)Luz;")
	public final Sprite getModel() {
		// A negative key2 returns at once without touching the cache.
		if (key2 < 0) {
			return null;
		} else {
			Sprite cached = (Sprite)modelCache.get((long)key2);
			if (cached == null) {
				Sprite loaded = FontLoader.loadFont(EntryValueComparator.cache, key2);
				if (loaded != null) {
					// A null load is not cached, so a missing sprite is requested from FontLoader
					// again on every call.
					modelCache.put(loaded, (long)key2);
				}

				return loaded;
			} else {
				return cached;
			}
		}
	}

	@MemberAlias("ao")
	@Descriptor(descriptor = "(I)V")
	public final void computeBounds() {
		// The extents only grow, so a second call changes nothing, and with bounds null they stay
		// at MAX_VALUE and MIN_VALUE. decode always makes bounds an even length, so i + 1 stays in
		// range. Example: bounds {5, 9, 2, 12} gives minX 2, maxX 5, minY 9 and maxY 12.
		if (bounds != null) {
			// bounds holds x,y pairs
			for (int i = 0; i < bounds.length; i += 2) {
				if (bounds[i] < minX) {
					minX = bounds[i];
				}
				if (bounds[i] > maxX) {
					maxX = bounds[i];
				}

				if (bounds[i + 1] < minY) {
					minY = bounds[i + 1];
				}
				if (bounds[i + 1] > maxY) {
					maxY = bounds[i + 1];
				}
			}
		}

	}

}
