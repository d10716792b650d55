/*
 * Runs LunaActivity under Robolectric for a set time, replays scripted touch, key, rotation and
 * lifecycle actions, and saves frames and audio as it goes. run registers the audio listener,
 * starts the server, builds the activity step by step, saves the first frame and then replays the
 * input. idle acts as the clock: every action advances time through it, and it writes one numbered
 * screenshot per second of elapsed time. Audio bytes collect in sound under its own lock, shared
 * by the listener, recordSilence and writeWav, which adds a WAV header at the end.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;

import app.scene.ClientState2;
import app.scene.DelayFadeTask;
import app.scene.KeyHandlerState;
import app.scene.LinkedNodeList;
import app.scene.CacheNode;

import stubs.StandInServer;

/**
 * The start (README): the Android host's part and no more. It starts the stand-in server, builds
 * LunaActivity under Robolectric, idles the main looper while the game thread runs for
 * -Dstart.seconds, replays the input file -Dstart.input (one action a line), writes what the
 * ImageView shows to target/screens/ (the first frame, one PNG a second and the last frame) and the sound written
 * to the AudioTrack to target/sound.wav.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // the activity runs in landscape only (sensorLandscape)
public class Start {
	/**
	 * Size of one time step: each idle step sleeps this long in real time and advances the main
	 * looper by the same amount, so one second takes 50 steps.
	 */
	private static final long STEP_MS = 20;

	private ActivityController<LunaActivity> controller;
	private LunaActivity activity;
	private long elapsedMs;
	/**
	 * Starts at 0, so the first idle step writes screen 000; after that one screen is written per
	 * 1000 ms of elapsedMs.
	 */
	private long nextScreenMs;
	private int screenCount;
	private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
	private AudioFormat soundFormat;
	/**
	 * Holds elapsedMs when "pause" ran; "resume" pads the gap with silence, and with no earlier
	 * pause the gap counts from 0.
	 */
	private long pausedAtMs;

	@Test
	public void run() throws Exception {
		// The limit covers the whole run, including time spent inside input actions, because every
		// action advances elapsedMs.
		int seconds = Integer.getInteger("start.seconds", 10);
		String input = System.getProperty("start.input", "");
		File screens = new File("target/screens");
		screens.mkdirs();
		// The listener keeps only the last format it was given; recordSilence and writeWav use it
		// for the sample rate and channel count.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (sound) {
				soundFormat = format;
				sound.write(data, 0, data.length);
			}
		});
		// The server is closed only after the last screen and the WAV file are written.
		try (StandInServer server = StandInServer.start()) {
			// The device has an accelerometer, so that the activity's orientation listener runs.
			controller = Robolectric.buildActivity(LunaActivity.class).create();
			activity = controller.get();
			// As on a device, the activity's context belongs to its display (the orientation
			// listener reads the display's rotation through it).
			ReflectionHelpers.setField(activity.getBaseContext(), "mContextType", ReflectionHelpers.getStaticField(
					Class.forName("android.app.ContextImpl"), "CONTEXT_TYPE_ACTIVITY"));
			shadowOf((SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			controller.start();
			// Called between start and postCreate/resume, it polls 5000 times with 1 ms sleeps, so
			// at least five real seconds, and writes nothing if no frame with colour appears.
			firstScreen();
			controller.postCreate(null).resume().visible();
			if (!input.isEmpty()) {
				for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped; the rest split on runs of
					// whitespace, so "tap  100 200" becomes {"tap", "100", "200"}.
					if (!line.isEmpty() && !line.startsWith("#")) {
						System.out.println("[start] " + line);
						perform(line.split("\\s+"));
						System.out.println("[start] client: " + clientState());
					}
				}
			}
			// Idles for the rest of the run: with 10 seconds and 3200 ms used this is 6800 ms (340
			// steps); if the actions took longer, the value is negative and the loop does nothing.
			idle(seconds * 1000L - elapsedMs);
			screen("last");
			writeWav(new File("target/sound.wav"));
		}
	}

	/**
	 * Writes the first frame the game thread draws into the bitmap that the ImageView shows (the
	 * loading screen) as target/screens/first.png.
	 */
	private void firstScreen() throws IOException {
		for (int i = 0; i < 5000; i++) {
			Bitmap bitmap = activity.bitmap;
			if (bitmap != null) {
				int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				for (int pixel : pixels) {
					// The mask drops alpha, so only a pixel with some colour counts and a fully
					// black bitmap is not saved.
					if ((pixel & 0xffffff) != 0) {
						write(bitmap, "first");
						return;
					}
				}
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// Sets the interrupt flag again and gives up without writing a screen.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Lets the game thread run for ms milliseconds while the main looper runs what it posts. */
	private void idle(long ms) throws IOException {
		// The loop runs whole steps, so an amount that is not a multiple of 20 rounds up: 50 ms
		// runs 3 steps, 60 ms.
		for (long t = 0; t < ms; t += STEP_MS) {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// The real sleep gives the game thread time to run, and idleFor runs what it posted to
			// the main looper and advances Robolectric's clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			elapsedMs += STEP_MS;
			if (elapsedMs >= nextScreenMs) {
				// Zero-padded names (000, 001, ...) keep the files in time order when sorted by
				// name.
				screen(String.format("%03d", screenCount++));
				nextScreenMs += 1000;
			}
		}
	}

	/**
	 * a[0] names the action and later items are its arguments; a missing argument throws. Every
	 * action except wait ends with one more 20 ms step.
	 */
	private void perform(String[] a) throws IOException {
		switch (a[0]) {
			case "tap":
				// A tap holds for 60 ms and a long press for 800 ms, and each lifts at the point
				// where it went down.
				touch(MotionEvent.ACTION_DOWN, x(a[1]), y(a[2]));
				idle(60);
				touch(MotionEvent.ACTION_UP, x(a[1]), y(a[2]));
				break;
			case "long":
				touch(MotionEvent.ACTION_DOWN, x(a[1]), y(a[2]));
				idle(800);
				System.out.println("[start] client (held): " + clientState());
				touch(MotionEvent.ACTION_UP, x(a[1]), y(a[2]));
				break;
			case "drag": {
				float x1 = x(a[1]), y1 = y(a[2]), x2 = x(a[3]), y2 = y(a[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				for (int i = 1; i <= 10; i++) {
					idle(STEP_MS);
					// Ten moves 20 ms apart along a straight line: from x 0 to 100 the moves land
					// on 10, 20, ... 100.
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
				break;
			}
			case "pinch":
				pinch(a[1].equals("out"));
				break;
			case "type":
				KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
				// The words are joined again with single spaces, so runs of whitespace in the text
				// collapse, and the virtual keyboard map turns each character into key events.
				String text = String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length));
				for (KeyEvent event : map.getEvents(text.toCharArray())) {
					view().dispatchKeyEvent(event);
					idle(STEP_MS);
				}
				break;
			case "key": {
				// The name is upper-cased and prefixed, so "enter" looks up KEYCODE_ENTER.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1].toUpperCase());
				view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				idle(STEP_MS);
				view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			}
			case "wait":
				idle(Long.parseLong(a[1]));
				// Returns before the trailing step, so "wait 500" advances 500 ms and no more.
				return;
			case "rotate": {
				// The display turns a half turn between the two landscapes, the accelerometer
				// reports it, and the configuration changes.
				boolean left = activity.getDisplay().getRotation() != Surface.ROTATION_90;
				shadowOf(activity.getDisplay()).setRotation(left ? Surface.ROTATION_90 : Surface.ROTATION_270);
				SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
				Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(new float[]{left ? 9.8f : -9.8f, 0, 0})
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
				Configuration config = new Configuration(activity.getResources().getConfiguration());
				// The orientation alternates on each rotate: starting from the land qualifier, the
				// first rotate reports portrait and the next reports landscape.
				config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
						? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
				controller.configurationChange(config);
				break;
			}
			case "pause":
				controller.pause();
				pausedAtMs = elapsedMs;
				break;
			case "resume":
				// The silence is recorded before the resume, so it sits in the audio where the
				// pause was.
				recordSilence(elapsedMs - pausedAtMs);
				controller.resume();
				break;
			default:
				// An unknown action throws and ends the whole run.
				throw new IllegalArgumentException("unknown input action: " + a[0]);
		}
		idle(STEP_MS);
	}

	/** What the client holds of the input so far: mouse, keys, queued zoom events, rotation, sound. */
	private String clientState() {
		int events = 0;
		String last = "-";
		LinkedNodeList queue = ClientState2.eventQueue;
		// The queue is circular with head as a sentinel, so the walk stops when it returns to
		// head; an empty queue gives events=0 and last="-".
		for (CacheNode node = queue.head.next; node != queue.head; node = node.next) {
			events++;
			last = java.util.Arrays.toString(((app.scene.ComponentData) node).elements);
		}
		return "mouse=" + KeyHandlerState.mouseX + "," + KeyHandlerState.mouseY
				+ " button=" + KeyHandlerState.mouseState
				+ " press=" + KeyHandlerState.startX + "," + KeyHandlerState.startY
				+ " touching=" + LunaActivity.isTouching
				+ " keys=" + ClientState2.keyboard.writePos + "/" + ClientState2.keyboard.tickWritePos
				+ " events=" + events + " last=" + last
				+ " rotation=" + activity.frameCount + " insets=" + LunaActivity.cutoutInsets
				+ " sound=" + (DelayFadeTask.taskQueue == null ? "none" : DelayFadeTask.taskQueue.stopped ? "stopped" : "on");
	}

	private View view() {
		return activity.findViewById(R.id.imageView);
	}

	/** Canvas coordinates to view coordinates, the inverse of LunaActivity.toPoint. */
	private float x(String canvasX) {
		// A scale of 0 is treated as 1, so canvas coordinates pass through unchanged; with scaleX
		// 2.5, "100" maps to 250.
		return (float) (Integer.parseInt(canvasX) * scale(activity.scaleX));
	}

	private float y(String canvasY) {
		return (float) (Integer.parseInt(canvasY) * scale(activity.scaleY));
	}

	private static double scale(double s) {
		return s == 0 ? 1 : s;
	}

	private long downTime;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Every event reuses the downTime of the last ACTION_DOWN, so the moves and the lift
		// belong to the same gesture.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two fingers moving apart (out) or together (in) around the view's centre. */
	private void pinch(boolean out) throws IOException {
		View v = view();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		// From a third of the view's width to nearly all of it, or back.
		float from = v.getWidth() * (out ? 0.3f : 0.95f), to = v.getWidth() * (out ? 0.95f : 0.3f);
		long start = SystemClock.uptimeMillis();
		pinchEvent(start, MotionEvent.ACTION_DOWN, 1, cx, cy, from);
		// The second finger's index, 1, goes in the action's pointer-index bits; the lift at the
		// end uses the same encoding.
		pinchEvent(start, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from);
		for (int i = 1; i <= 10; i++) {
			idle(STEP_MS);
			pinchEvent(start, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / 10);
		}
		pinchEvent(start, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to);
		pinchEvent(start, MotionEvent.ACTION_UP, 1, cx, cy, to);
	}

	private void pinchEvent(long start, int action, int pointers, float cx, float cy, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits spread/2 left of the centre and finger 1 spread/2 right of it, so they
			// are spread apart on one horizontal line.
			coords[i].x = cx + (i == 0 ? -spread : spread) / 2;
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The trailing arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags.
		MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, pointers, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Writes what the ImageView shows as target/screens/NAME.png. */
	private void screen(String name) throws IOException {
		View v = view();
		// Writes nothing if the view is not an ImageView or its drawable is not a bitmap.
		if (!(v instanceof android.widget.ImageView)) {
			return;
		}
		Drawable drawable = ((android.widget.ImageView) v).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		write(((BitmapDrawable) drawable).getBitmap(), name);
	}

	private static void write(Bitmap bitmap, String name) throws IOException {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// TYPE_INT_RGB ignores the alpha byte of the ARGB ints from getPixels.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ImageIO.write(image, "png", new File("target/screens/" + name + ".png"));
	}

	/**
	 * While the activity is paused nothing feeds the AudioTrack, and a device plays silence: the
	 * recording gets that much silence (16-bit frames of zero).
	 */
	private void recordSilence(long ms) {
		synchronized (sound) {
			if (soundFormat == null) {
				return;
			}
			// For example, 2000 ms at 22050 Hz stereo gives 44100 frames, 176400 zero bytes;
			// before any audio format is known, nothing is added.
			int frames = (int) (ms * soundFormat.getSampleRate() / 1000);
			sound.write(new byte[frames * soundFormat.getChannelCount() * 2], 0, frames * soundFormat.getChannelCount() * 2);
		}
	}

	/** Writes the PCM that reached the AudioTrack as a WAV file. */
	private void writeWav(File file) throws IOException {
		byte[] pcm;
		synchronized (sound) {
			pcm = sound.toByteArray();
		}
		// Without any audio the header says 22050 Hz mono and the data chunk is empty.
		int rate = soundFormat != null ? soundFormat.getSampleRate() : 22050;
		int channels = soundFormat != null ? soundFormat.getChannelCount() : 1;
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// Empties an existing file so no bytes from an earlier run remain.
			out.setLength(0);
			List<byte[]> parts = new ArrayList<>();
			out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
			// 36 counts "WAVE", the 8-byte fmt chunk header, the 16-byte fmt body and the 8-byte
			// data chunk header.
			out.write(le(36 + pcm.length, 4));
			out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
			out.write(le(16, 4));
			// Format 1 is plain PCM; the fields after it are the channels, rate, byte rate, block
			// align and 16 bits per sample.
			out.write(le(1, 2));
			out.write(le(channels, 2));
			out.write(le(rate, 4));
			// Bytes per second: 22050 Hz mono 16-bit gives 44100.
			out.write(le(rate * channels * 2, 4));
			out.write(le(channels * 2, 2));
			out.write(le(16, 2));
			out.write("data".getBytes(StandardCharsets.US_ASCII));
			out.write(le(pcm.length, 4));
			out.write(pcm);
		}
	}

	/**
	 * Writes the lowest byte first: le(44100, 4) gives 44 AC 00 00 in hex.
	 */
	private static byte[] le(int value, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}
}
