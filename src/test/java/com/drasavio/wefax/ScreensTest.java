/*
 * Robolectric tests of the app's other screens and services: the menu, preferences read on resume,
 * auto-delete, timer dialog and alarm, background notification, history, file reading, help, error
 * dialogs and the slider. Tests that need images make them with image(), which names files as
 * saveImage does, and read private fields through Harness.field.
 */
package com.drasavio.wefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasavio.waterfall.Waterfall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends Harness {

	/**
	 * The menu has six items; the settings item's id is used as it stands.
	 */
	@Test
	public void menuOpensSettingsTimerAboutAndHelpTogglesFullScreenAndExits() throws Exception {
		start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		shadowOf(main).clickMenuItem(R.id.einstellungen);
		Intent intent = shadowOf(main).getNextStartedActivity();
		settings screen = Robolectric.buildActivity(settings.class, intent).setup().get();
		// Each of these keys must exist as a preference on the settings screen.
		for (String key : new String[] {"SCREEN", "AUTODELETE", "WFSTYLE", "NOTIFICATION"})
			assertNotNull(screen.findPreference(key));
		shadowOf(main).clickMenuItem(R.id.timer);
		assertEquals(Timer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.about);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("V1.05"));
		shadowOf(main).clickMenuItem(R.id.help);
		assertEquals(View.GONE, view(R.id.receive).getVisibility());
		// Help hides the receive panel and loads index.htm from the assets; opening the asset
		// proves the file exists.
		assertEquals("file:///android_asset/index.htm", shadowOf((WebView) view(R.id.help1)).getLastLoadedUrl());
		main.getAssets().open("index.htm").close();
		// Back from help shows the receive panel again and does not finish Main.
		main.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.receive).getVisibility());
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.fullscreen);
		assertEquals(View.GONE, view(R.id.sidebar).getVisibility());
		shadowOf(main).clickMenuItem(R.id.fullscreen);
		assertEquals(View.VISIBLE, view(R.id.sidebar).getVisibility());
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void waterfallStyleAndScreenLockTakeEffectOnResume() throws Exception {
		start();
		Waterfall waterfall = view(R.id.waterfalldisplay);
		// The default waterfall style is 1 and the default lock is the bright one.
		assertEquals(1, field(waterfall, Waterfall.class, "mStyle"));
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, field(bright, PowerManager.WakeLock.class, "mFlags"));
		prefs().edit().putString("WFSTYLE", "2").putString("SCREEN", "3").commit();
		// Pausing and resuming makes Main read WFSTYLE and SCREEN again.
		controller.pause().resume();
		assertEquals(2, field(waterfall, Waterfall.class, "mStyle"));
		PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
		// The bright lock is released and a partial lock is held.
		assertFalse(bright.isHeld());
		assertTrue(partial.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, field(partial, PowerManager.WakeLock.class, "mFlags"));
	}

	private static File image(long age) throws Exception {
		// The name is the one saveImage would give an image saved age milliseconds ago.
		File file = wefax(new SimpleDateFormat("MM-dd-yyyy_HHmm", Locale.US)
				.format(new Date(System.currentTimeMillis() - age)) + ".jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * 31 * DAY is 2,678,400,000, above the int range; DAY being long keeps such products in range.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void autoDeleteRemovesImagesOlderThanItsPeriod() throws Exception {
		File old = image(31 * DAY), recent = image(29 * DAY);
		start();
		// With the default period, the 31-day-old image is deleted at start and the 29-day-old one
		// is kept.
		assertFalse(old.exists());
		assertTrue(recent.exists());
		prefs().edit().putString("AUTODELETE", "3").commit();
		controller.pause().resume();
		// AUTODELETE "3" also deletes the 29-day-old image on resume.
		assertFalse(recent.exists());
	}

	@Test
	public void timerDialogStoresTheTimeAndDurationAndTheChecksStayOn() {
		ActivityController<Timer> controller = Robolectric.buildActivity(Timer.class).setup();
		Timer timer = controller.get();
		timer.findViewById(R.id.button3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentHour(6);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentMinute(30);
		((EditText) dialog.findViewById(R.id.editText1)).setText("");
		// An empty duration leaves the dialog open; "25" then closes it.
		dialog.findViewById(R.id.okButton).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editText1)).setText("25");
		dialog.findViewById(R.id.okButton).performClick();
		assertFalse(dialog.isShowing());
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(prefs().getLong("TIMER3", 0));
		assertEquals(6, stored.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, stored.get(Calendar.MINUTE));
		// The time is stored in TIMER3 and the duration in DURATION3.
		assertEquals(25, prefs().getInt("DURATION3", 0));
		((CheckBox) timer.findViewById(R.id.timer3)).setChecked(true);
		controller.pause();
		// The check box's state is stored as TIMERACTIVE3 on pause.
		assertTrue(prefs().getBoolean("TIMERACTIVE3", false));
		Timer again = Robolectric.buildActivity(Timer.class).setup().get();
		// A new Timer shows the stored time and duration as "06:30 (25min)" and keeps the box
		// checked.
		assertEquals("06:30 (25min)", ((TextView) again.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.timer3)).isChecked());
	}

	@Test
	public void closingArmsTheDailyAlarmThatStartsATimedReceive() {
		// Timer 2 is active with a 5-minute duration and no stored time.
		prefs().edit().putBoolean("TIMERACTIVE2", true).putInt("DURATION2", 5).commit();
		start();
		controller.pause().stop().destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Closing Main arms one RTC_WAKEUP alarm that repeats every day.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(DAY, alarm.interval);
		long now = System.currentTimeMillis();
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + DAY);
		Calendar at = Calendar.getInstance(), timer = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm fires at TIMER2's hour and minute, read here with the same default the test
		// gives getLong.
		timer.setTimeInMillis(prefs().getLong("TIMER2", 4 * 3600000));
		assertEquals(timer.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(timer.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		// The broadcast carries Main.ALARM2 as "id".
		assertEquals(Main.ALARM2, broadcast.getIntExtra("id", 0));

		new TimerBroadcastReceiver().onReceive(main, broadcast);
		Intent timed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.ALARM2, timed.getIntExtra("id", 0));
		start(timed);
		// Main started for the alarm cancels its pending intent.
		assertTrue(shadowOf(alarm.operation).isCanceled());
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		// After the 5 minutes of the timer's duration, Main finishes.
		assertTrue(main.isFinishing());
		controller.destroy();

		new TimerBroadcastReceiver().onReceive(main, new Intent());
		start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
		// An intent without an id starts Main without a limit, so it is still running after 30
		// minutes.
		assertFalse(main.isFinishing());
	}

	@Test
	public void pausedReceiverShowsTheBackgroundNotificationUntilResumed() {
		start();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Two seconds after the pause, the background notification shows.
		assertEquals("Weather Fax running in background",
				shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
		controller.resume();
		// Resuming removes it, and a full close leaves none.
		assertEquals(0, shadowOf(manager).size());
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void historyListsViewsSharesAndDeletesImages() throws Exception {
		File first = image(0), second = image(2 * DAY);
		History history = Robolectric.buildActivity(History.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		String name = (String) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		// A name such as MM-dd-yyyy_HHmm is shown as "MM/dd/yyyy   HH:mm".
		assertEquals(name.substring(0, 2) + "/" + name.substring(3, 5) + "/" + name.substring(6, 10) + "   "
				+ name.substring(11, 13) + ":" + name.substring(13, 15),
				((TextView) row.findViewById(R.id.label)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());
		row.findViewById(R.id.icon).performClick();
		Intent view = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The icon opens the image with ACTION_VIEW on its jpg file.
		assertTrue(view.getData().toString().endsWith("/wefax/" + name + ".jpg"));
		row.findViewById(R.id.button3).performClick();
		// Share starts a chooser whose inner intent has type image/jpeg.
		Intent share = (Intent) shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		row.findViewById(R.id.button2).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(wefax(name + ".jpg").exists());
		// The order of the list is not fixed, so the test only checks that one of the two files is
		// left.
		assertTrue(first.exists() != second.exists());
		(first.exists() ? first : second).delete();
		History empty = Robolectric.buildActivity(History.class).setup().get();
		// With no images, the error text shows and the list is hidden.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textError).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void filesNotNamedByTheAppAreKeptAndListedByName() throws Exception {
		wefax("").mkdirs();
		File[] files = {wefax("a"), wefax("chart.jpg"), wefax("north-atlantic-chart.jpg")};
		for (File file : files)
			new FileOutputStream(file).close();
		start();
		// Files not named in the app's format survive auto-delete at start.
		for (File file : files)
			assertTrue(file.exists());
		History history = Robolectric.buildActivity(History.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		// Only the two .jpg files are listed, and "a" is not.
		assertEquals(2, list.getAdapter().getCount());
		int chart = list.getAdapter().getItem(0).equals("chart") ? 0 : 1;
		// A name outside the date format is shown as it is, without the extension.
		assertEquals("chart", ((TextView) list.getAdapter().getView(chart, null, list).findViewById(R.id.label)).getText().toString());
	}

	@Test
	public void readFileJoinsTheLinesAndClosesTheFile() throws Exception {
		wefax("").mkdirs();
		FileOutputStream out = new FileOutputStream(wefax("notes.txt"));
		out.write("one\ntwo\n".getBytes());
		out.close();
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			assertEquals("onetwo", new SDCard().readFile("wefax/notes.txt"));
		// Fifty reads leave fewer than 10 new open descriptors, so each read closes its file.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void helpShowsTheUrlItIsGiven() {
		// Help loads whatever URL the "URL" extra holds.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), help.class).putExtra("URL", "file:///android_asset/index.htm");
		help screen = Robolectric.buildActivity(help.class, intent).setup().get();
		assertEquals("file:///android_asset/index.htm", shadowOf((WebView) screen.findViewById(R.id.help1)).getLastLoadedUrl());
	}

	@Test
	public void errorDialogsCloseOnOkAndTheAudioErrorClosesMain() throws Exception {
		// A plain file at the wefax path makes Main show a storage dialog that mentions
		// recordings.
		new FileOutputStream(wefax("")).close();
		start();
		Dialog storage = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) storage.findViewById(R.id.textView1)).getText().toString().contains("recordings"));
		storage.findViewById(R.id.searchButton).performClick();
		assertFalse(storage.isShowing());
		// OK on the storage dialog closes it and leaves Main running.
		assertFalse(main.isFinishing());
		main.audioError();
		Dialog audio = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) audio.findViewById(R.id.textView1)).getText().toString().contains("audio"));
		audio.findViewById(R.id.searchButton).performClick();
		assertFalse(audio.isShowing());
		// OK on the audio dialog also finishes Main.
		assertTrue(main.isFinishing());
	}

	@Test
	public void sliderDragStepsItsValueWithinItsLimits() throws Exception {
		Slider slider = new Slider(RuntimeEnvironment.getApplication(), null);
		// A 300 by 50 slider set to 5 within 0 to 10 is dragged in one-pixel steps, 20 ms apart.
		slider.layout(0, 0, 300, 50);
		slider.setLimits(0, 10);
		slider.setValue(5);
		final List<Integer> changes = new ArrayList<>();
		slider.setOnChangedListener(new Slider.OnChangedListener() {
			public void Changed(int value) {
				changes.add(value);
			}
		});
		int[] xs = {100, 101, 102, 103, 104, 105, 106, 105, 104, 103};
		for (int x : xs) {
			Thread.sleep(20);
			slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 25, 0));
		}
		// Ten moves produce exactly three change reports: 8, 10 and 7.
		assertEquals(List.of(8, 10, 7), changes);
	}
}
