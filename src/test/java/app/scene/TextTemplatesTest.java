/*
 * Checks that TextTemplates fills "%n" placeholders from a widget's formulas, both on their own
 * and in the text a draw pass renders. It also checks that text handed to an input field loses its
 * tags. widget builds formulas as int lists: opcode 20 pushes the value that follows it.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import stubs.InterfaceData;

/** The value placeholders of an old-format text, filled from the widget's formulas. */
public class TextTemplatesTest {

	/** A widget whose formula 0 is the constant value (opcode 20) and formula 1 is 7 * 6. */
	private static Widget2 widget(int value) {
		Widget2 widget = new Widget2();
		widget.groupTable = new int[][] {{20, value, 0}, {20, 7, 17, 20, 6, 0}};
		return widget;
	}

	/**
	 * The draw pass shows "%1" of a text as the formula's value: 12345 is five 8-pixel glyphs of
	 * the fixture's font, where the placeholder itself would be two.
	 */
	@Test
	public void drawPassShowsTheFormulaValueInPlaceOfThePlaceholder() {
		InterfaceFixture.open();
		Widget2 text = widget(12345);
		text.type = 4;
		text.hidden = false;
		text.alignment = -1;
		text.varId = InterfaceData.FONT_ID;
		text.textBefore = "%1";
		text.textAfter = "";
		text.colorB = InterfaceData.WHITE;
		text.marginLeft = 10;
		text.marginTop = 10;
		text.width = 200;
		text.heightRatio = 20;
		// Forces this pass to draw the component; the finally resets the static flag so other
		// tests see false.
		Client.redrawAll = true;
		try {
			TaskRunner.drawComponents(new Widget2[] {text}, -1, 0, 0, InterfaceFixture.WIDTH, InterfaceFixture.HEIGHT, 0, 0, 0);
		} finally {
			Client.redrawAll = false;
		}

		// Finds the rightmost white pixel inside the 200 x 20 text box, starting at (10, 10).
		int lastLit = -1;
		for (int y = 10; y < 30; ++y) {
			for (int x = 10; x < 210; ++x) {
				if (RasterBuffers.pixels[x + y * InterfaceFixture.WIDTH] == InterfaceData.WHITE) {
					lastLit = Math.max(lastLit, x);
				}
			}
		}
		// the fifth glyph covers x 42 to 47
		assertEquals(47, lastLit);
	}

	/**
	 * "%" and a digit 1-9 is one placeholder (so "%10" is formula 0, then "0"); other "%"s stay; a
	 * formula the widget lacks gives -2.
	 */
	@Test
	public void placeholdersAreAPercentAndOneDigit() {
		Widget2 widget = widget(5);
		assertEquals("5 of 42", TextTemplates.interpolate("%1 of %2", widget));
		// Trace: "%1" gives 5 and the "0" after it stays, then "%" stays. "%0" stays because 0 is
		// not 1 to 9, "%3" asks for formula 2, which the widget lacks, so it gives -2, and the
		// last "%" stays.
		assertEquals("50% %0 -2 %", TextTemplates.interpolate("%10% %0 %3 %", widget));
		assertEquals("plain", TextTemplates.interpolate("plain", widget));
	}

	/** Text handed to an input field drops its tags; a "<" that no ">" closes stays, once. */
	@Test
	public void inputFieldTextKeepsAnUnclosedLessThanOnce() {
		Widget2 field = new Widget2();
		field.textBefore = "x < y<br>z";
		TextEditor editor = new TextEditor();
		// "<br>" becomes a line break, and the "<" with no ">" after it stays in the text.
		field.applyText(editor);
		assertEquals("x < y\nz", editor.textModel.getText());
	}
}
