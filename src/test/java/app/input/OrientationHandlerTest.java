/*
 * Robolectric test of how the activity reacts to a turn between the two landscape rotations. It
 * builds the activity, gives it an activity-type context and an accelerometer, and runs it to
 * visible. It then sets the display rotation and sends a matching accelerometer event through
 * turn, checking the frame count and the static cutout insets after each step.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Surface;

import com.talrabex.mobile.LunaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The land qualifier starts the simulated configuration in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OrientationHandlerTest {

	/** The display turns to rotation, and the accelerometer reports gravity along x. */
	private static void turn(LunaActivity activity, int rotation, float x) {
		// The rotation is set before the event is sent, so the new rotation is already in place
		// when the reading arrives.
		shadowOf(activity.getDisplay()).setRotation(rotation);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 0})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/**
	 * The first landscape reading is only recorded; the half turn to the other landscape swaps the
	 * left and right cutout insets, since the cutout is now on the other side.
	 */
	@Test
	public void halfTurnSwapsTheCutoutInsetsButTheFirstReadingDoesNot() throws Exception {
		// Only create runs here, so the context and sensor can be set up before start and resume.
		ActivityController<LunaActivity> controller = Robolectric.buildActivity(LunaActivity.class).create();
		LunaActivity activity = controller.get();
		// As on a device: the activity's context belongs to its display, and there is an accelerometer.
		ReflectionHelpers.setField(activity.getBaseContext(), "mContextType", ReflectionHelpers.getStaticField(
				Class.forName("android.app.ContextImpl"), "CONTEXT_TYPE_ACTIVITY"));
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.start().postCreate(null).resume().visible();
		// Set after resume; a left inset of 48 puts the cutout on the left edge.
		LunaActivity.cutoutInsets = new Rect(48, 0, 0, 0);

		turn(activity, Surface.ROTATION_90, 9.8f);
		assertEquals(1, activity.frameCount);
		assertEquals(48, LunaActivity.cutoutInsets.left);

		// The opposite landscape, with gravity reversed to match.
		turn(activity, Surface.ROTATION_270, -9.8f);
		assertEquals(3, activity.frameCount);
		assertEquals(0, LunaActivity.cutoutInsets.left);
		assertEquals(48, LunaActivity.cutoutInsets.right);
		// Winds the lifecycle down in reverse order.
		controller.pause().stop().destroy();
		// Reset because the field is static and would otherwise carry into other tests in the same
		// run.
		LunaActivity.cutoutInsets = null;
	}
}
