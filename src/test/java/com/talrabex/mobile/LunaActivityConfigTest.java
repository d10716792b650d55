package com.talrabex.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.content.res.Resources;

import app.scene.Client;
import app.scene.ClientException;
import app.scene.GameLoop;

import config.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LunaActivityConfigTest {

	/** Param 7 (the build stage, 0 to 3) is required; 9 names no stage, so init must fail. */
	@Test
	public void badBuildStageFailsInitWithTheClientsException() {
		ActivityController<LunaActivity> controller = Robolectric.buildActivity(LunaActivity.class).create();
		LunaActivity activity = controller.get();
		Resources real = activity.getResources();
		Resources bad = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.jav_config
						? "codebase=http://127.0.0.1:43595/\nparam=7=9\nparam=10=2\nparam=25=218" : super.getString(id);
			}
		};
		ConfigLoader.context = new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return bad;
			}
		};
		ClientException error = null;
		try {
			controller.start();
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null && error == null; t = t.getCause()) {
				if (t instanceof ClientException) {
					error = (ClientException) t;
				}
			}
			if (error == null) {
				throw e;
			}
		}
		assertNotNull("init did not fail", error);
		// The failed client never started a game loop.
		assertNotSame(Client.instance, GameLoop.instance);
	}
}
