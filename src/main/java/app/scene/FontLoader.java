/*
 * Keeps up to 400 name entries in the base list, fed by readEntries from a record stream, and
 * offers a static loader that turns one archive file into a Sprite. readEntries either validates a
 * standalone name record or creates, renames or merges entries found by Username. A renamed entry
 * is unlinked and relinked so the base list sees its new key. newNode and newNodeArray let the
 * base class create SlotSortKey entries.
 */
package app.scene;

@Obfuscation.MemberAlias("qs")
public final class FontLoader extends CacheBase {
	@Obfuscation.MemberAlias("ab")
	@Obfuscation.Descriptor(descriptor = "Ltt;")
	public final CacheKind config;
	@Obfuscation.MemberAlias("ar")
	@Obfuscation.HashAnnotation(intValue = 131186403)
	public static int cacheLimit;

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(Lol;IIB)Luz;")
	public static Sprite loadFont(Archive archive, int id) {
		Sprite sprite = null;
		// Only file 0 of the id is read, and a missing file returns null before the decoder runs.
		byte[] data = archive.getFile(id, 0, null);
		if (data == null) {
			return null;
		}
		SpriteDecoder.decode(data);

		sprite = new Sprite();
		sprite.maxWidth = SpriteDecoder.maxWidth;
		sprite.maxHeight = SpriteDecoder.maxHeight;
		// Only the first decoded frame is copied into the sprite.
		sprite.offsetX = SpriteDecoder.xOffsets[0];
		sprite.offsetY = SpriteDecoder.yOffsets[0];
		sprite.width = SpriteDecoder.widths[0];
		sprite.height = StackTraces.spriteHeights[0];

		int pixelCount = sprite.width * sprite.height;
		byte[] indices = SpriteDecoder.pixels[0];
		sprite.pixels = new int[pixelCount];

		// map palette indices to colors
		for (int index = 0; index < pixelCount; ++index) {
			// The mask turns the signed byte into a palette index from 0 to 255.
			int color = SpriteDecoder.palette[indices[index] & 255];
			sprite.pixels[index] = color;
		}

		CacheCleaner.clearCaches();

		return sprite;
	}

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(Luj;IB)V")
	public final void readEntries(ByteReader buf, int end) {
		// Each record starts with a flags byte; end is checked only between records, so a record
		// that starts before end is read whole.
		while (buf.position < end) {
			int flags = buf.readByte();
			if (flags == 4) {
				String name = buf.readString();
				String cleaned = null;
				int length = name.length();
				int start = 0;

				// Trims from both ends, so "  Bob " gives start 2, length 5 and a trimmed length
				// of 3.
				while (start < length && TrimChars.isTrimmable(name.charAt(start))) {
					++start;
				}

				while (length > start && TrimChars.isTrimmable(name.charAt(length - 1))) {
					--length;
				}

				int trimmedLength = length - start;
				if (trimmedLength >= 1) {
					int maxLength = 12;
					if (this.config != null && this.config.code == 1) {
						maxLength = 20;
					}

					// Empty or over-long trimmed names leave cleaned null.
					if (trimmedLength <= maxLength) {
						StringBuilder builder = new StringBuilder(trimmedLength);

						for (int index = start; index < length; ++index) {
							char ch = name.charAt(index);
							boolean allowed;
							// Control characters fail and letters or digits pass; any other
							// character must be among the first 53 of the primary table or the
							// first 3 of the secondary table.
							if (Character.isISOControl(ch)) {
								allowed = false;
							} else if (LetterCheck.isLetterOrDigit(ch)) {
								allowed = true;
							} else {
								allowed = false;
								char[] table = NameCharsets.primary;

								for (int i = 0; i < 53; ++i) {
									if (table[i] == ch) {
										allowed = true;
										break;
									}
								}

								if (!allowed) {
									table = NameCharsets.secondary;

									for (int i = 0; i < 3; ++i) {
										if (table[i] == ch) {
											allowed = true;
											break;
										}
									}
								}
							}

							if (allowed) {
								// Allowed characters are folded to ASCII and dropped if folding
								// gives 0; if nothing survives, cleaned stays null.
								char folded = CharFoldingNode.foldToAscii(ch);
								if (folded != 0) {
									builder.append(folded);
								}
							}
						}

						if (builder.length() != 0) {
							cleaned = builder.toString();
						}
					}
				}

				// A name that fails validation stops the whole read with an exception; the log
				// receives the raw name, not the cleaned one.
				if (cleaned == null) {
					throw new IllegalStateException();
				}

				ArrayUtils.log.print(name, false);
			} else {
				boolean merge = false;
				// Bit 0 asks to merge the entry under the second name into the one under the
				// first; the third string is read and ignored.
				if ((flags & 1) != 0) {
					merge = true;
				}

				Username primary = new Username(buf.readString(), this.config);
				Username secondary = new Username(buf.readString(), this.config);
				buf.readString();
				if (!primary.isValid()) {
					throw new IllegalStateException();
				}

				SlotSortKey entry = (SlotSortKey)this.findByKey(primary);
				if (merge) {
					SlotSortKey previous = (SlotSortKey)this.findByKey(secondary);
					// If both names have entries, the second one is removed; if only the second
					// exists, it is reused under the first name.
					if (previous != null && entry != previous) {
						if (entry != null) {
							this.remove(previous);
						} else {
							entry = previous;
						}
					}
				}

				if (entry != null) {
					// Unlinking before the names change and linking afterwards keeps the lookup
					// keyed by the new name.
					this.unlink(entry);
					entry.username = primary;
					entry.previousUsername = secondary;
					this.link(entry);
				} else {
					int count = super.size;
					// A new entry takes the current size as its sortIndex; at 400 entries, further
					// new names are dropped without error.
					if (count < 400) {
						entry = (SlotSortKey)this.add(primary, secondary);
						entry.sortIndex = count;
					}
				}
			}
		}

	}

	@Obfuscation.Descriptor(descriptor = "(Ltt;)V")
	public FontLoader(CacheKind config) {
		super(400);
		this.config = config;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)Lrf;")
	@Override
	public final BaseCommand newNode() {
		return new SlotSortKey();
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(II)[Lrf;")
	@Override
	public final BaseCommand[] newNodeArray(int count) {
		return new SlotSortKey[count];
	}
}
