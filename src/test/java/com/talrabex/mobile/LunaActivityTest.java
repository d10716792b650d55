package com.talrabex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.View;

import app.scene.CacheNode;
import app.scene.Client;
import app.scene.ClientState2;
import app.scene.LinkedNodeList;
import app.scene.ComponentData;
import app.scene.KeyHandlerState;
import app.scene.KeyQueue;
import app.scene.ModelCache2;
import app.scene.MouseState;
import app.scene.RegionType;
import app.scene.Viewport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1090dp-h500dp-mdpi")
public class LunaActivityTest {
	private ActivityController<LunaActivity> controller;
	private LunaActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(LunaActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}

	/** Idles the main looper while the game thread runs, until the condition holds (at most 5 s). */
	private void await(String what, BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	private Bitmap shown() {
		Drawable drawable = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static int litPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int lit = 0;
		for (int pixel : pixels) {
			if ((pixel & 0xffffff) != 0) {
				lit++;
			}
		}
		return lit;
	}

	@Test
	public void launchDrawsAFrameIntoTheImageView() {
		await("a drawn frame", () -> shown() != null && litPixels(shown()) > 0);
		Bitmap bitmap = shown();
		assertEquals(1090, bitmap.getWidth());
		assertEquals(500, bitmap.getHeight());
		// A start with no preferences file is in display mode 2: the client's frame fills the canvas.
		assertEquals(1090, RegionType.width);
		assertEquals(500, Viewport.height);
	}

	@Test
	public void returningToTheAppKeepsTheRunningClient() {
		await("a drawn frame", () -> shown() != null && litPixels(shown()) > 0);
		Client running = Client.instance;
		// Leaving the app and coming back: onStop, then onRestart and onStart again.
		controller.pause().stop().restart().resume();
		assertSame(running, Client.instance);
		assertSame(running, activity.client);
	}

	/** Waits for the first frame, after which the touch listener is installed (RenderTask). */
	private View ready() {
		await("the touch listener", () -> activity.ready && activity.scaleX > 0 && activity.scaleY > 0);
		return activity.findViewById(R.id.imageView);
	}

	private long downTime;

	/** A one-finger event at canvas (x, y), sent to the view as Android would. */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, (float) (x * activity.scaleX), (float) (y * activity.scaleY), 0);
		activity.findViewById(R.id.imageView).dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void tapReachesTheMouseState() {
		ready();
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		await("the press", () -> KeyHandlerState.mouseState == 1 && KeyHandlerState.startX == 400);
		assertEquals(300, KeyHandlerState.startY);
		assertEquals(400, MouseState.x);
		assertEquals(300, ModelCache2.mouseY);
		touch(MotionEvent.ACTION_UP, 400, 300);
		await("the release", () -> KeyHandlerState.mouseState == 0);
		// With no button held, the hit tests use where the press was.
		assertEquals(400, KeyHandlerState.startX);
	}

	@Test
	public void longPressReachesTheMouseStateAsButtonTwo() {
		ready();
		touch(MotionEvent.ACTION_DOWN, 120, 80);
		// The gesture detector's long-press timer runs on the main looper.
		await("the long press", () -> LunaActivity.longPressed && KeyHandlerState.mouseState == 2);
		assertEquals(120, KeyHandlerState.startX);
		assertEquals(80, KeyHandlerState.startY);
		touch(MotionEvent.ACTION_UP, 120, 80);
		await("the release", () -> KeyHandlerState.mouseState == 0);
		assertTrue(!LunaActivity.longPressed);
	}

	@Test
	public void dragMovesThePointerFromWhereThePressStarted() {
		ready();
		touch(MotionEvent.ACTION_DOWN, 100, 250);
		for (int x = 150; x <= 600; x += 50) {
			touch(MotionEvent.ACTION_MOVE, x, 250);
		}
		await("the drag", () -> KeyHandlerState.mouseX == 600 && KeyHandlerState.mouseState == 1);
		assertTrue(LunaActivity.isTouching);
		assertEquals(100, KeyHandlerState.startX);
		assertEquals(600, ModelCache2.mouseX);
		touch(MotionEvent.ACTION_UP, 600, 250);
		await("the release", () -> KeyHandlerState.mouseState == 0);
		assertTrue(!LunaActivity.isTouching);
	}

	/** Two fingers on a horizontal line through (545, 250), spread apart by spread pixels. */
	private void pinch(int action, int pointers, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 545 + (i == 0 ? -spread : spread) / 2;
			coords[i].y = 250;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.findViewById(R.id.imageView).dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void pinchOutBecomesAZoomScriptEventWithANegativeStep() {
		ready();
		int queued = count(ClientState2.eventQueue);
		downTime = SystemClock.uptimeMillis();
		pinch(MotionEvent.ACTION_DOWN, 1, 200);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
		// The detector begins once the spread has grown past its slop (by 260 px at the latest) and
		// measures from there: 520 px is a factor from 2 to 2.6, a step of -2.
		for (int spread = 200; spread <= 520; spread += 20) {
			pinch(MotionEvent.ACTION_MOVE, 2, spread);
		}
		// The client takes each pinch up in the tick after it: the last one queued is the last step.
		await("the zoom event", () -> count(ClientState2.eventQueue) > queued && activity.renderer == null
				&& ((ComponentData) ClientState2.eventQueue.head.previous).elements[1].equals(-2));
		assertEquals(39, ((ComponentData) ClientState2.eventQueue.head.previous).elements[0]);
		pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 520);
		pinch(MotionEvent.ACTION_UP, 1, 520);
	}

	@Test
	public void softKeyboardTextAndDeleteReachTheKeyQueue() {
		View view = ready();
		assertTrue(view.onCheckIsTextEditor());
		InputConnection connection = view.onCreateInputConnection(new EditorInfo());
		KeyQueue keys = ClientState2.keyboard;
		int at = keys.writePos;
		connection.commitText("ok", 1);
		connection.deleteSurroundingText(1, 0);
		assertEquals('o', keys.charBuffer[at]);
		assertEquals('k', keys.charBuffer[at + 1 & 127]);
		// A delete before the cursor is the backspace key (the client's 85), pressed and released.
		assertEquals(85, keys.keyCodeBuffer[at + 2 & 127]);
		assertTrue(!keys.isKeyDown(85));
	}

	private static int count(LinkedNodeList list) {
		int n = 0;
		for (CacheNode node = list.head.next; node != list.head; node = node.next) {
			n++;
		}
		return n;
	}

	@Test
	public void typedKeysReachTheKeyQueue() {
		View view = ready();
		KeyQueue keys = ClientState2.keyboard;
		int at = keys.writePos;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// A character is queued with the code -1; the left arrow is the client's key 96.
		assertEquals(-1, keys.keyCodeBuffer[at]);
		assertEquals('h', keys.charBuffer[at]);
		assertEquals(96, keys.keyCodeBuffer[at + 1 & 127]);
		assertTrue(keys.isKeyDown(96));
		await("the tick taking the keys", () -> keys.tickWritePos == (at + 2 & 127));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(!keys.isKeyDown(96));
	}
}
