package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.InterfaceData;

@RunWith(RobolectricTestRunner.class)
public class KeyHandlerTest {

	/** The focus is left to no field, as the other tests of this sandbox expect. */
	@After
	public void clearFocus() {
		ScriptEvents.keyHandler.clearTarget();
	}

	/** A tap focuses a text field made by script op 100; typed keys edit its text. */
	@Test
	public void typingIntoTextFieldChangesItsText() {
		// the focus asks the activity for the soft keyboard
		LunaActivity activity = Robolectric.buildActivity(LunaActivity.class).get();
		activity.setContentView(R.layout.activity_layout);
		new Client().activity = activity;
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		int container = InterfaceData.ROOT << 16;
		// op 100 (parent, type 12, index 0): the field
		InterfaceData.Script make = new InterfaceData.Script("field", 0, 0, 0, 0);
		make.op(Goal.PUSH_INT, container).op(Goal.PUSH_INT, 12).op(Goal.PUSH_INT, 0).op(100, 0).op(Goal.RETURN, 0);
		ComponentData event = new ComponentData();
		event.elements = new Object[] {0};
		Goal.draw(event, ClientConstants.decodeDefinition(make.bytes()), 1000, 0);
		Widget2 field = loader.widgets[InterfaceData.ROOT][0].children[0];
		assertEquals(12, field.type);
		field.offsetX = 250;
		field.offsetY = 250;
		field.sizeX = 100;
		field.sizeY = 20;
		field.varId = InterfaceData.FONT_ID;
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);

		// the touch state is held against the game threads of other tests in this sandbox
		synchronized (InputDispatcher.class) {
			InterfaceFixture.tap(260, 255);
		}
		assertSame(field, ScriptEvents.keyHandler.target);
		ScriptEvents.keyHandler.queueChar('h');
		ScriptEvents.keyHandler.queueChar('i');
		ScriptEvents.keyHandler.queueChar('!');
		ScriptEvents.keyHandler.pressKey(85);
		assertEquals("hi", field.getTextState().textModel.getText());
	}
}
