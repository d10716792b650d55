/*
 * Draws a box of text with a selection highlight and an optional caret, and hosts a static builder
 * that packs a message with colour and effect prefixes into an outgoing request. setLayout and
 * setColors fill the fields that draw reads. draw clips to the box, splits the text into the parts
 * before, inside and after the selection, and paints them in that order. parseColorTags uses no
 * instance fields, only the connection buffer and ClientState2.
 */
package app.scene;

@Obfuscation.MemberAlias("ut")
public final class TextLayoutBox {
	@Obfuscation.MemberAlias("al")
	@Obfuscation.HashAnnotation(intValue = 1850961923)
	public int endIndex;
	@Obfuscation.MemberAlias("ax")
	@Obfuscation.HashAnnotation(intValue = 1616668963)
	public int colorC;
	@Obfuscation.MemberAlias("au")
	@Obfuscation.HashAnnotation(intValue = 20018137)
	public int shadowX;
	@Obfuscation.MemberAlias("aa")
	@Obfuscation.HashAnnotation(intValue = 1737635413)
	public int shadowY;
	/**
	 * Decides whether draw paints the caret.
	 */
	@Obfuscation.MemberAlias("az")
	public boolean hasShadow;
	@Obfuscation.MemberAlias("ah")
	@Obfuscation.HashAnnotation(intValue = -1536350795)
	public int x;
	@Obfuscation.MemberAlias("ac")
	@Obfuscation.HashAnnotation(intValue = -541231897)
	public int startIndex;
	@Obfuscation.MemberAlias("as")
	@Obfuscation.HashAnnotation(intValue = 65469375)
	public int flags;
	@Obfuscation.MemberAlias("ar")
	@Obfuscation.HashAnnotation(intValue = -1266576485)
	public int y;
	/**
	 * Passed as the second colour of every drawn run, and used for the caret's second line unless
	 * it is -1.
	 */
	@Obfuscation.MemberAlias("av")
	@Obfuscation.HashAnnotation(intValue = -574987319)
	public int colorB;
	@Obfuscation.MemberAlias("ab")
	@Obfuscation.HashAnnotation(intValue = -1866643517)
	public int height;
	@Obfuscation.MemberAlias("ap")
	@Obfuscation.HashAnnotation(intValue = 1840691563)
	public int colorA;
	@Obfuscation.MemberAlias("ao")
	@Obfuscation.HashAnnotation(intValue = 133767695)
	public int width;
	// Colour of the hint text shown while the editor is empty and unfocused.
	public int hintColor;
	public int horizontalAlign;
	public int verticalAlign;

	public TextLayoutBox() {
		this.startIndex = 0;
		this.endIndex = 0;
	}

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(Lpv;Lpf;I)V")
	public final void draw(TextBuffer text, ClippedBlitter font) {
		int size = font.ascent;
		// The caret is 90% of the ascent but no taller than the box: ascent 20 gives 18, cut to 12
		// in a box 12 high.
		int cursorHeight = Math.min(this.height, (int)((float)size * 0.9F));
		int scaledWidth = text.originX(this.width);
		int scaledHeight = text.originY(this.height);
		int textX = this.x - this.shadowX + scaledWidth;
		int textY = size + scaledHeight + this.y - this.shadowY;
		// Clipping to the box hides shifted text and highlight boxes that fall outside it.
		RasterBuffers.setClip(this.x, this.y, this.x + this.width, this.height + this.y);
		int selStart = this.endIndex;
		int selEnd = this.startIndex;
		// Puts the smaller index first, so startIndex 7 and endIndex 3 give the selection 3..7.
		if (selStart > selEnd) {
			selEnd = this.endIndex;
			selStart = this.startIndex;
		} else {
			selStart = this.endIndex;
			selEnd = this.startIndex;
		}

		RunRange before = text.slice(0, selStart);
		RunRange selected = text.slice(selStart, selEnd);
		RunRange after = text.slice(selEnd, text.length());
		// The caret is placed after the text up to startIndex, whichever end of the selection that
		// is.
		RunRange caretRange = text.slice(0, this.startIndex);
		if (!selected.isEmpty()) {
			int index = 0;
			// Highlight boxes are filled before any text is drawn, so the selected glyphs land on
			// top of them; each box is the glyph's measured width and the full ascent plus descent
			// tall.
			int lineHeight = font.ascent + font.descent;

			// highlight box behind every selected glyph
			while (index < selected.end - selected.start) {
				CharCell glyph = null;
				if (index >= 0 && index < selected.end - selected.start) {
					glyph = selected.source.glyphAt(index + selected.start);
				}

				int glyphX = glyph.advance + textX;
				int glyphWidth = font.measureChar(glyph.character);
				RasterBuffers.fillRect(glyphX, glyph.lineId + textY - size, glyphWidth, lineHeight, this.flags);
				++index;
			}
		}

		if (!before.isEmpty()) {
			// Unselected parts use colorA and the selected part uses colorC.
			font.drawRun(before, textX, textY, this.colorA, this.colorB);
		}

		if (!selected.isEmpty()) {
			font.drawRun(selected, textX, textY, this.colorC, this.colorB);
		}

		if (!after.isEmpty()) {
			font.drawRun(after, textX, textY, this.colorA, this.colorB);
		}

		if (this.hasShadow) {
			Pair cursor = caretRange.getCursor();
			int cursorX = (Integer) cursor.first + textX;
			int cursorBottom = (Integer) cursor.second + textY;
			int cursorTop = cursorBottom - cursorHeight;
			RasterBuffers.drawLine(cursorX, cursorBottom, cursorX, cursorTop, this.colorA);
			// A second line, shifted one pixel right and down, is drawn only when colorB is not
			// -1.
			if (this.colorB != -1) {
				RasterBuffers.drawLine(cursorX + 1, cursorBottom + 1, cursorX + 1, cursorTop + 1, this.colorB);
			}
		}

	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(ILjava/lang/String;Lof;II)Lld;")
	public static TileInteraction parseColorTags(int type, String message, int target) {
		// A zero byte is written and the position after it is saved, so setLength at the end
		// records the size of everything written after that byte.
		TileInteraction request = HttpRequestHandler.newRequest(TagKind.TAG_60, ClientState2.connection.buffer);
		request.sprite.writeByte(0);
		int start = request.sprite.position;
		request.sprite.writeByte(type);
		// Prefixes are matched on the lowercase copy but cut from the original, so the text keeps
		// its case; an unknown prefix leaves the whole message as text with colour 0.
		String lower = message.toLowerCase();
		byte[] pattern = null;
		int color;
		String text;
		if (lower.startsWith("yellow:")) {
			text = message.substring(7);
			color = 0;
		} else {
			if (lower.startsWith("red:")) {
				text = message.substring(4);
				color = 1;
			} else if (lower.startsWith("green:")) {
				text = message.substring(6);
				color = 2;
			} else if (lower.startsWith("cyan:")) {
				text = message.substring(5);
				color = 3;
			} else if (lower.startsWith("purple:")) {
				text = message.substring(7);
				color = 4;
			} else if (lower.startsWith("white:")) {
				text = message.substring(6);
				color = 5;
			} else if (lower.startsWith("flash1:")) {
				text = message.substring(7);
				color = 6;
			} else if (lower.startsWith("flash2:")) {
				text = message.substring(7);
				color = 7;
			} else if (lower.startsWith("flash3:")) {
				text = message.substring(7);
				color = 8;
			} else if (lower.startsWith("glow1:")) {
				color = 9;
				text = message.substring(6);
			} else if (lower.startsWith("glow2:")) {
				color = 10;
				text = message.substring(6);
			} else if (lower.startsWith("glow3:")) {
				color = 11;
				text = message.substring(6);
			} else if (lower.startsWith("rainbow:")) {
				color = 12;
				text = message.substring(8);
			} else if (lower.startsWith("pattern")) {
				// up to 8 base-36 digits after "pattern", terminated by ':'
				byte[] digits = new byte[8];
				int count = 0;

				int next;
				char ch;
				byte[] parsed;
				scan:
				while (true) {
					if (7 + count < lower.length()) {
						ch = lower.charAt(7 + count);
						if (ch != 58) {
							if (count != 8) {
								if (ch < '0' || ch > '9') {
									if (ch < 'a' || ch > 'z') {
										parsed = null;
										break scan;
									}

									// Letters map to 10..35 and digits to 0..9.
									ch = (char)(ch - 87);
									next = count + 1;
									digits[count] = (byte)ch;
									count = next;
									continue;
								}

								ch = (char)(ch - 48);
								next = count + 1;
								digits[count] = (byte)ch;
								count = next;
								continue;
							}

							parsed = null;
							break;
						}

						// Reaching ':' after at least one digit copies the digits out; no digits,
						// a ninth digit, any other character or the end of the message all give
						// null.
						if (count != 0) {
							parsed = new byte[count];
							System.arraycopy(digits, 0, parsed, 0, count);
							break;
						}
					}

					parsed = null;
					break;
				}

				if (parsed != null) {
					// Example: "pattern12ab:hi" gives the digits 1, 2, 10 and 11, colour 16, and
					// the text "hi" taken after the ':' at index 11.
					color = parsed.length + 12;
					text = message.substring(parsed.length + 7 + 1);
					pattern = parsed;
				} else {
					text = message;
					color = 0;
				}
			} else {
				text = message;
				color = 0;
			}
		}

		// Effects are checked only after the colour prefix is removed: "red:wave:hi" gives colour
		// 1, effect 1 and text "hi", while "wave:red:hi" gives colour 0, effect 1 and text
		// "red:hi".
		String lowerText = text.toLowerCase();
		int effect;
		if (lowerText.startsWith("wave:")) {
			text = text.substring(5);
			effect = 1;
		} else if (lowerText.startsWith("wave2:")) {
			text = text.substring(6);
			effect = 2;
		} else if (lowerText.startsWith("shake:")) {
			text = text.substring(6);
			effect = 3;
		} else if (lowerText.startsWith("scroll:")) {
			text = text.substring(7);
			effect = 4;
		} else if (lowerText.startsWith("slide:")) {
			text = text.substring(6);
			effect = 5;
		} else {
			effect = 0;
		}

		request.sprite.writeByte(color);
		request.sprite.writeByte(effect);
		// The colour byte counts the pattern digits in every case; the digits themselves follow
		// only when ClientState2.revision is at least 214.
		if (pattern != null && ClientState2.revision >= 214) {
			for (int i = 0; i < pattern.length; ++i) {
				request.sprite.writeByte(pattern[i]);
			}
		}

		AudioMixer.writeEncodedString(request.sprite, text);
		// Only type 3 appends the target byte.
		if (type == 3) {
			request.sprite.writeByte(target);
		}

		request.sprite.setLength(request.sprite.position - start);
		return request;
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(IIIIB)V")
	public final void setColors(int colorA, int colorB, int colorC, int flags) {
		this.colorA = colorA;
		this.colorB = colorB;
		this.colorC = colorC;
		this.flags = flags;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(IIIIIIIIZB)V")
	public final void setLayout(int x, int y, int width, int height, int shadowX, int shadowY, int startIndex, int endIndex, boolean hasShadow) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.shadowX = shadowX;
		this.shadowY = shadowY;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.hasShadow = hasShadow;
	}
}
