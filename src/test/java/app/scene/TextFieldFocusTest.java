/*
 * Runs under Robolectric with a real activity, so the text editor can show its composing state.
 * The test builds an interface, creates a text field with a script, lays the field out, then
 * drives a tap and keys through ScriptEvents.keyHandler. The key target is static, so the @After
 * clears it before it can carry into other tests.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.InterfaceData;

@RunWith(RobolectricTestRunner.class)
public class TextFieldFocusTest {

	@After
	public void clearFocus() {
		ScriptEvents.keyHandler.clearTarget();
	}

	/**
	 * A tap focuses a text field (made by script op 100) and its editor starts composing (the
	 * cursor shows); typed keys edit its text; Enter then submits instead of typing a line break:
	 * the focus and the composing end, the text stays, and the submit event, which has no script,
	 * runs nothing on the tick.
	 */
	@Test
	public void focusedFieldComposesAndEnterSubmitsIt() {
		LunaActivity activity = Robolectric.buildActivity(LunaActivity.class).get();
		activity.setContentView(R.layout.activity_layout);
		new Client().activity = activity;
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		InterfaceData.Script make = new InterfaceData.Script("field", 0, 0, 0, 0);
		// The script pushes the parent's component id (ROOT << 16), then 12 and 0, and op 100
		// creates the child that the assert below reads as type 12.
		make.op(Goal.PUSH_INT, InterfaceData.ROOT << 16).op(Goal.PUSH_INT, 12).op(Goal.PUSH_INT, 0).op(100, 0).op(Goal.RETURN, 0);
		ComponentData event = new ComponentData();
		event.elements = new Object[] {0};
		Goal.draw(event, ClientConstants.decodeDefinition(make.bytes()), 1000, 0);
		Widget2 field = loader.widgets[InterfaceData.ROOT][0].children[0];
		assertEquals(12, field.type);
		// The bounds run from (250, 250) to (350, 270), so the tap at (260, 255) falls inside the
		// field.
		field.offsetX = 250;
		field.offsetY = 250;
		field.sizeX = 100;
		field.sizeY = 20;
		field.varId = InterfaceData.FONT_ID;
		// Layout runs after the bounds and font are set, so the field is placed with them before
		// the tap.
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);
		TextEditor editor = field.getTextState();
		assertFalse(editor.composing);

		// Holding InputDispatcher's class lock makes the tap and the key steps run as one block
		// against that lock.
		synchronized (InputDispatcher.class) {
			InterfaceFixture.tap(260, 255);
			assertSame(field, ScriptEvents.keyHandler.target);
			assertTrue(editor.composing);
			ScriptEvents.keyHandler.queueChar('h');
			ScriptEvents.keyHandler.queueChar('i');
			// Backspace (85) takes the last character off again.
			ScriptEvents.keyHandler.queueChar('!');
			ScriptEvents.keyHandler.pressKey(85);
			assertEquals("hi", editor.textModel.getText());
			// Key code 84 is Enter, which drops the target and ends composing but leaves the text
			// as it was.
			ScriptEvents.keyHandler.pressKey(84);
			assertNull(ScriptEvents.keyHandler.target);
			assertFalse(editor.composing);
			assertEquals("hi", editor.textModel.getText());
			InterfaceFixture.tick();
			// The submit event has no script, so the tick leaves the script queue empty.
			assertTrue(Client.scriptQueue.isEmpty());
		}
	}
}
