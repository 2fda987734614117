/*
 * Shared set-up for the Robolectric screen tests. Each test starts Main through start(), acts with
 * click() and touch(), which run the main looper afterwards, and checks pixels with screen() and
 * lum(). The Before and After methods give every test an empty Fax tune and a destroyed activity.
 */
package com.drasavio.wefax;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.drasavio.wefaxview.Fax;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Starts Main as the launcher does, with a quiet radio, and closes it after each test. */
public abstract class Harness {

	ActivityController<Main> controller;
	Main main;

	@Before
	public void quietRadio() {
		// Fax is tuned to an empty sample array before each test.
		Fax.tune(new short[0]);
	}

	@After
	public void close() {
		// A test that already finished and destroyed the activity is skipped here, so it is not
		// destroyed twice.
		if (controller != null && !main.isDestroyed())
			controller.destroy();
	}

	Main start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		return main = controller.get();
	}

	Main start() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static File wefax(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/wefax/" + name);
	}

	<T extends View> T view(int id) {
		return main.findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		// The main looper is run so that posted work, such as toasts and status text, is done
		// before the test checks it.
		ShadowLooper.idleMainLooper();
	}

	void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at view pixels (x, y) is sent to the image view.
		view(R.id.SSTVDisplay).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** What the image view shows. */
	Bitmap screen() {
		View display = view(R.id.SSTVDisplay);
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		// The view draws itself with its current scroll and crosses, as onDraw would show them.
		display.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A private field's value, where no screen shows it. */
	public static Object field(Object object, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		// setAccessible lets a test read a private field.
		field.setAccessible(true);
		return field.get(object);
	}

	/** Luminance of a pixel. */
	static int lum(Bitmap bitmap, int x, int y) {
		// Only the blue byte of the ARGB pixel is kept; on grey pixels it equals the luminance.
		return bitmap.getPixel(x, y) & 0xff;
	}
}
