package com.calletec.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does (README, "Start the app"): the launcher activity through its
 * MAIN/LAUNCHER intent, against the local server, up to the first screen after the splash. Each
 * screen passed is printed and drawn to target/screenshots/start/NN-name.png (the PNGs of an
 * earlier run are removed first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchAppTest {

	private AppStart mStart;

	@After
	public void tearDown() {
		// Null when the test failed before the start was built.
		if (mStart != null) {
			mStart.reset();
		}
	}

	@Test
	public void launcherRunsToTheFirstScreenAfterTheSplash() throws Exception {
		final File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start");
		// listFiles gives null when the folder doesn't exist yet, which the loop's guard covers.
		File[] old = dir.listFiles((d, name) -> name.endsWith(".png"));
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		final long started = System.currentTimeMillis();
		mStart = new AppStart().setScreenListener(new AppStart.ScreenListener() {
			int number = 0;

			@Override
			public void onScreen(String name, Activity activity, Dialog dialog) {
				number++;
				// Each run of other characters becomes one dash, and a trailing dash is dropped.
				// Screen 1 named "Login Screen!" is saved as 01-Login-Screen.png.
				File file = new File(dir, String.format("%02d-%s.png", number, name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-$", "")));
				try {
					AppStart.screenshot(activity, dialog, file);
				} catch (Exception e) {
					throw new AssertionError("screenshot " + file, e);
				}
				System.out.printf("screen %d at %5d ms: %s -> %s%n", number, System.currentTimeMillis() - started, name, file);
			}
		});
		mStart.launch();
		Activity first = mStart.runPast(SplashScreenActivity.class);
		System.out.printf("first screen after the splash: %s, after %d ms%n", first.getClass().getSimpleName(),
				System.currentTimeMillis() - started);
		// Either screen may follow the splash; the test checks only that the launch gets past it.
		assertTrue(first instanceof LoginActivity || first instanceof MainActivity);
	}
}
