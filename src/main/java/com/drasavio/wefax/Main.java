/*
 * Runs the main weather-fax receive screen: it binds the layout's buttons, toggles and spinner to
 * an RXDisplay decoder view and a Waterfall spectrum view, and switches panels for slant and start
 * adjustment. RXDisplay reports back through the listener methods at the end of the class; calls
 * that touch dialogs are routed through a Handler keyed by message codes 1, 2 and 4. Preferences
 * supply the slant, auto-start, screen lock, history cleanup, waterfall style and seven daily
 * timers, and slant and auto-start are written back. onCreate cancels the timer alarms and starts
 * reception, and onDestroy saves state, stops the decoder and re-registers the alarms. A launch
 * carrying a timer id schedules finish() after that timer's duration in minutes.
 */
package com.drasavio.wefax;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drasavio.waterfall.Waterfall;
import com.drasavio.wefaxview.RXDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Main extends Activity implements RXDisplay.OnImageReadyListener {

	private static final String TAG1 = "MyActivity1";
	/**
	 * Request codes for the seven timer PendingIntents and the "id" extra they carry;
	 * updateFromPreferences maps the received id back to the matching duration.
	 */
	public static final int ALARM1 = 2626;
	public static final int ALARM2 = 2627;
	public static final int ALARM3 = 2628;
	public static final int ALARM4 = 2630;
	public static final int ALARM5 = 2631;
	public static final int ALARM6 = 2632;
	public static final int ALARM7 = 2633;

	WindowManager.LayoutParams layout;

	private AudioManager mAudioManager;


	private RXDisplay mRXView;
	private BluetoothAdapter mBluetoothAdapter;
	private ToggleButton mAutoButton;
	private SeekBar mThresholdSeekBar;
	private ToggleButton mBlackWhiteButton;
	private ToggleButton mScrollButton;
	private ToggleButton mRecordToggle;
	private ToggleButton mPlaybackToggle;
	private Button mStartCancelButton;
	private CustomButton mStartButton;
	private LinearLayout mSlantLayout;
	private LinearLayout mStartLayout;
	private LinearLayout mSdLayout;
	private LinearLayout mFullScreenLayout;
	private Button mSlantButton1;
	private Button mSlantCancelButton;
	private TextView mSlantHeaderTextView;
	/**
	 * Shown in the About dialog text.
	 */
	private String version = "V1.05";
	/**
	 * Timer id taken from the launching intent; it stays 0 for a launch from recents or one
	 * without the extra, and then no auto-finish is scheduled.
	 */
	private int id;
	/**
	 * Minutes before the activity finishes itself; 0 disables this.
	 */
	private int duration;
	/**
	 * Chooses which About message is shown; only the values 0 to 4 set a message.
	 */
	private int mBeta = 0;
	/**
	 * Recording slot chosen in the spinner; it forms the file name "/tmp/<name>.txt" on external
	 * storage.
	 */
	private String name = "2";
	private LinearLayout mManualLayout;

	private final int RETURN_TX = 101;
	private final int RETURN_HISTORY = 102;
	private Button mResetButton;

	private CustomButton mSaveImage;
	private ImageButton mHistoryButton;
	private WebView mWebView;
	private TextView mStatusTextView;
	/**
	 * Latest threshold slider value, held until the finger lifts and only then passed to the
	 * decoder.
	 */
	private int mSeekBarProgress = 50;
	/**
	 * Slant wizard position: 0 idle, 1 placing the first cross, 2 placing the second.
	 */
	private int mSlantAdjustStep = 0;
	/**
	 * Read by the progress dialog's polling thread; the dialog closes once message 2 clears it.
	 */
	private boolean mProgress = false;
	/**
	 * Mirrors the auto-start toggle; it also decides whether decoder status text is shown and is
	 * persisted as AUTOSTART.
	 */
	private boolean mAutoStart = false;
	private boolean mFullScreen = false;
	/**
	 * Set on pause and cleared on resume or destroy; the delayed message 4 posts the background
	 * notification only while it is still true.
	 */
	private boolean mNotificationOK = false;
	private ImageButton mStatusButton;
	private ImageButton mSettingsButton;
	private LinearLayout mStatusLayout;
	private LinearLayout mSettingsLayout;
	private LinearLayout mReceiveLayout;
	private LinearLayout mOtherAppsLayout;

	/**
	 * At most one wake lock is held; screenlock releases the old one before making a new one, and
	 * onPause releases it.
	 */
	private PowerManager.WakeLock mWakeLock;
	private double mSlant = 0;
	/**
	 * Timer start times in milliseconds; only their local hour and minute are used, through
	 * getNextAlarmTime.
	 */
	private long mTimerTime1;
	private long mTimerTime2;
	private long mTimerTime3;
	private long mTimerTime4;
	private long mTimerTime5;
	private long mTimerTime6;
	private long mTimerTime7;
	/**
	 * Timer lengths in minutes, used as the auto-finish delay when the activity was started by
	 * that timer.
	 */
	private int mTimerDuration1;
	private int mTimerDuration2;
	private int mTimerDuration3;
	private int mTimerDuration4;
	private int mTimerDuration5;
	private int mTimerDuration6;
	private int mTimerDuration7;
	private PowerManager mPowerManager;
	private TextView mSlantTextView;
	private LinearLayout mSideBarLayout;

	/**
	 * Only timers whose flag is set get an alarm in setAlarms.
	 */
	private boolean timeractive1;
	private boolean timeractive2;
	private boolean timeractive3;
	private boolean timeractive4;
	private boolean timeractive5;
	private boolean timeractive6;
	private boolean timeractive7;
	private Waterfall mWaterFallView;

	private static final int TIMER = 104;


	/**
	 * Sets up the window and every control listener, then loads preferences and starts the
	 * receiver. The keyguard, show-when-locked and turn-screen-on flags let a timer launch appear
	 * over the lock screen. requestWindowFeature has to come before setContentView. mPowerManager
	 * and mWaterFallView must be set before updateFromPreferences, because it takes a wake lock
	 * and styles the waterfall; the saved slant is handed to mRXView only after preferences are
	 * loaded.
	 */
	@SuppressWarnings("deprecation")

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// When NOTIFICATION is true, which is the default, the window goes full screen and hides
		// the status bar.
		boolean notification = prefs.getBoolean("NOTIFICATION", true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (notification) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
		setContentView(R.layout.main);
		int flag = getIntent().getFlags();
		// A relaunch from the recent-apps list can replay an old intent, so the timer id is read
		// only from a fresh launch.
		if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			id = getIntent().getIntExtra("id", 0);
		}

		mWebView = (WebView) findViewById(R.id.help1);
		mStatusTextView = (TextView) findViewById(R.id.textView1);
		mSlantTextView = (TextView) findViewById(R.id.slanttext);
		mSlantHeaderTextView = (TextView) findViewById(R.id.slantheadertext);
		mThresholdSeekBar = (SeekBar) findViewById(R.id.seekBar1);

		// Same view id as mSideBarLayout, so the full-screen menu item and the adjustment panels
		// show and hide one sidebar.
		mFullScreenLayout = (LinearLayout) findViewById(R.id.sidebar);
		mReceiveLayout =  (LinearLayout) findViewById(R.id.receive);
		mOtherAppsLayout =  (LinearLayout) findViewById(R.id.otherapps);
		mManualLayout = (LinearLayout) findViewById(R.id.manual);
		mSideBarLayout = (LinearLayout) findViewById(R.id.sidebar);
		mSlantLayout = (LinearLayout) findViewById(R.id.slant);
		mStartLayout = (LinearLayout) findViewById(R.id.start);
		mSdLayout = (LinearLayout) findViewById(R.id.sdlayout);
		mStatusLayout = (LinearLayout) findViewById(R.id.status);
		mSettingsLayout = (LinearLayout) findViewById(R.id.settings);

		mStatusLayout.setVisibility(View.VISIBLE);

		mOtherAppsLayout.setVisibility(View.GONE);
		mSlantLayout.setVisibility(View.GONE);


		// Default recording file for slot "2", matching the initial value of name; the spinner
		// rebuilds it when another slot is picked.
		file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/"+name+".txt");
		int error = mSdCard.createDir("wefax");
		// A nonzero result from createDir shows a dialog with close false, so the app keeps
		// running without the storage folder.
		if (error != 0) {
			errorDialog(false,"Error", "The location for storing recordings connot be written. Is a USB cable connected. Please remove it and try again");
		}
		mRecordToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		mRecordToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Recording and playback both use the current slot's file; turning a toggle off
				// passes null.
				if (mRecordToggle.isChecked()) {
					mRXView.setRecording(true, file);
				} else {
					mRXView.setRecording(false, null);
				}
			}
		});
		mPlaybackToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		mPlaybackToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlaybackToggle.isChecked()) {
					mRXView.setPlayBack(true, file);
				} else {
					mRXView.setPlayBack(false, null);
				}
			}
		});

		mHistoryButton = (ImageButton) findViewById(R.id.history);
		mHistoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent().setClass(Main.this, History.class);
				startActivityForResult(intent, RETURN_HISTORY);
			}
		});

		// Opens the start-adjust panel in place of the sidebar; startadjustfinshed or the cancel
		// button later restores it.
		mStartButton = (CustomButton) findViewById(R.id.button3);
		mStartButton.setImage(R.drawable.start);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSideBarLayout.setVisibility(View.GONE);
				mSlantLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.VISIBLE);
				mRXView.adjustStart();
			}
		});

		mStartCancelButton = (Button) findViewById(R.id.startcancelbutton);
		mStartCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSideBarLayout.setVisibility(View.VISIBLE);
				mSlantLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
			}
		});

		mSaveImage = (CustomButton) findViewById(R.id.button4);
		mSaveImage.setImage(R.drawable.save);
		mSaveImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRXView.saveImage();					

			}
		});


		// The threshold slider is only visible while black-and-white mode is on.
		mBlackWhiteButton = (ToggleButton) findViewById(R.id.bwToggleButton);
		mBlackWhiteButton
		.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mRXView.setBlackWhite(isChecked);
				if (isChecked) {
					mThresholdSeekBar.setVisibility(View.VISIBLE);
				} else {
					mThresholdSeekBar.setVisibility(View.GONE);
				}
			}
		});

		mScrollButton = (ToggleButton) findViewById(R.id.asToggleButton);
		mScrollButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mRXView.setAutoScroll(isChecked);
			}
		});

		mThresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Dragging only stores the value; the decoder is updated once per gesture in
				// onStopTracking.
				mSeekBarProgress = progress;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mRXView.setThreshold(mSeekBarProgress);

			}
		});

		// Starts the slant wizard. The panel is given the sidebar's current width, read before the
		// sidebar is hidden. From idle, step becomes 1 and the decoder is told slantAdjust(1); a
		// press while at step 2 gives 3, which wraps to 0.
		mSlantButton = (CustomButton) findViewById(R.id.button2);
		mSlantButton.setImage(R.drawable.slant);
		mSlantButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int w = mSideBarLayout.getWidth();
				mSideBarLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
				mSlantAdjustStep++;

				mSlantLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = mSlantLayout.getLayoutParams();
				params.width = w;
				mSlantTextView.setText("Move red cross onto top left corner of a line. Press next button when done.");
				mSlantHeaderTextView.setText("Step 1");
				mSlantHeaderTextView.setBackgroundColor(Color.RED);		
				if (mSlantAdjustStep > 2) {
					mSlantAdjustStep = 0;
				}
				mRXView.slantAdjust(mSlantAdjustStep);
				mSlantButton1.setText("next");
			}
		});
		mSlantButton1 = (Button) findViewById(R.id.slantbutton1);
		// Advances the wizard: 1 becomes 2 and the instructions switch to the blue cross; 2
		// becomes 3, the sidebar returns, the step wraps to 0 and slantAdjust(0) ends the
		// adjustment.
		mSlantButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSlantAdjustStep++;
				switch (mSlantAdjustStep) {
				case 2:
					mSlantHeaderTextView.setText("Step 2");
					mSlantHeaderTextView.setBackgroundColor(Color.BLUE);		
					mSlantTextView.setText("Move blue cross onto bottom left corner of a line. Press finish button when done");
					mSlantButton1.setText("finish");
					break;		
				case 3:
					mSideBarLayout.setVisibility(View.VISIBLE);
					mSlantLayout.setVisibility(View.GONE);
					mStartLayout.setVisibility(View.GONE);
					break;
				}	
				if (mSlantAdjustStep > 2) {
					mSlantAdjustStep = 0;
				}
				mRXView.slantAdjust(mSlantAdjustStep);
			}
		});		
		mSlantCancelButton = (Button) findViewById(R.id.slantcancelbutton);
		// Leaves the wizard from any step, resets the step to 0 and lets the decoder drop the
		// adjustment with slantCancel.
		mSlantCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSideBarLayout.setVisibility(View.VISIBLE);
				mSlantLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
				mSlantAdjustStep = 0;
				mRXView.slantCancel();
			}
		});

		mResetButton = (Button) findViewById(R.id.button1);
		mResetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRXView.resetall();
			}
		});

		mStatusButton = (ImageButton) findViewById(R.id.statusbutton);
		// The status and settings buttons are checked for null, so a layout without them is
		// accepted; each button shows its panel and hides the other.
		if (mStatusButton != null) {
			mStatusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatusLayout.setVisibility(View.VISIBLE);
					mSettingsLayout.setVisibility(View.GONE);
				}
			});
		}

		mSettingsButton = (ImageButton) findViewById(R.id.settingsbutton);
		if (mSettingsButton != null) {
			mSettingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatusLayout.setVisibility(View.GONE);
					mSettingsLayout.setVisibility(View.VISIBLE);
				}	
			});
		}

		mAutoButton = (ToggleButton) findViewById(R.id.autostart);
		// Keeps the field and the decoder in step, so the saved AUTOSTART value and the status
		// text follow the toggle.
		mAutoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAutoButton.isChecked()) {
					mRXView.setAutoStart(true);
					mAutoStart = true;
				} else {
					mAutoStart = false;
					mRXView.setAutoStart(false);
				}
			}
		});
		Spinner spinner = (Spinner) findViewById(R.id.spinner2);
		List<String> list = new ArrayList<String>();
		list.add("1");
		list.add("2");
		list.add("3");
		list.add("4");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// Positions 0 to 3 select slots "1" to "4"; any other position keeps the previous name.
		// The file is rebuilt in every case, so later record or playback presses use the new path.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				switch (pos) {
				case 0:
					name = "1";
					break;
				case 1:
					name = "2";
					break;
				case 2:
					name = "3";
					break;
				case 3:
					name = "4";
					break;

				}
				file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/"+name+".txt");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Alarms exist only while the activity is gone: they are cleared here and registered again
		// in onDestroy.
		cancelAlarms();
		mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);


		mWaterFallView = (Waterfall) findViewById(R.id.waterfalldisplay);	
		updateFromPreferences(1);
		mRXView = (RXDisplay) findViewById(R.id.SSTVDisplay);
		mRXView.setListener(this);
		mRXView.setSlant(mSlant);
		// The UI thread sleeps one second before the receiver starts.
		SystemClock.sleep(1000);
		rxwindow();


	}

	@Override
	protected void onStop() {
		super.onStop();		
	}

	@Override
	protected void onPause() {
		// Drops the wake lock and the waterfall reference while in the background; setWaterfall
		// checks for null, so samples arriving now are dropped until onResume finds the view
		// again.
		super.onPause();
		cancelNotification();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		mWaterFallView = null;
		System.gc();
		mNotificationOK = true;
		// The notification is posted after two seconds, and only if mNotificationOK is still true
		// then. onResume and onDestroy clear it, so a quick return or exit posts nothing.
		handler.sendEmptyMessageDelayed(4, 2000);
	}

	/**
	 * Posts an ongoing notification under id 10001, the same id cancelNotification removes.
	 * Tapping it brings back this activity, with CLEAR_TOP and SINGLE_TOP so the running instance
	 * is reused rather than a new one stacked.
	 */
	private void addDefaultNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "Weather Fax";
		long when = System.currentTimeMillis();

		CharSequence contentTitle = "Weather Fax";
		CharSequence contentText = "Weather Fax running in background";

		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		notificationManager.notify(10001, notification);

	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		if (ns != null) {
			NotificationManager nMgr = (NotificationManager) getApplicationContext()
					.getSystemService(ns);
			nMgr.cancel(10001);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNotificationOK = false;
		cancelNotification();
		updatePreferences();
		mRXView.stop();
		mPowerManager = null;
		mRXView = null;
		mWaterFallView = null;
		System.gc();
		setAlarms();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNotificationOK = false;
		cancelNotification();	
		mWaterFallView = (Waterfall) findViewById(R.id.waterfalldisplay);
		mWaterFallView.setVisibility(View.VISIBLE);
		updateFromPreferences(2);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					mAudioManager.startBluetoothSco();
				mAudioManager.setSpeakerphoneOn(true);
				mAudioManager.setMode(AudioManager.MODE_CURRENT);	
				mAudioManager.setBluetoothScoOn(true);
			} else {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setBluetoothScoOn(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					mAudioManager.stopBluetoothSco();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// From the receive screen, Back finishes the activity; from the help view it switches back
		// to the receive layout.
		if (mReceiveLayout.getVisibility() == View.VISIBLE) {
			finish();
		}
		mReceiveLayout.setVisibility(View.VISIBLE);
		mOtherAppsLayout.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Settings and timer screens open with their request codes; onActivityResult passes the
		// result to the superclass.
		case R.id.einstellungen:
			final Intent intent = new Intent()
			.setClass(this, settings.class);
			startActivityForResult(intent, SHOW_PREFERENCES);
			break;
		
		case R.id.timer:
			final Intent myIntent = new Intent(this,
					Timer.class);
			startActivityForResult(myIntent, TIMER);
			break;
		case R.id.about:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("About");
			// The message set depends on mBeta; with any value outside 0 to 4 the dialog shows
			// only a title.
			if (mBeta == 0) {
				ab.setMessage(Html.fromHtml("HF WeatherFax<BR>Version "
						+ version + "<BR>(c) 2014 Example Software LLC<BR>"
						+ "For feedback or suggestions info@weatherfax.example"));
			}
			if (mBeta == 1) {
				ab.setMessage(Html.fromHtml("HF WeatherFax<BR>Beta Version "
						+ version + "<BR>(c) 2012 Example Software LLC<BR>"
						+ "For Alex Miller N0AAA only. Do not distribute !!"));
			}
			if (mBeta == 2) {
				ab.setMessage(Html.fromHtml("HF WeatherFax<BR>Beta Version "
						+ version + "<BR>(c) 2012 Example Software LLC<BR>"
						+ "For Sam Taylor only. Do not distribute !!"));
			}
			if (mBeta == 3) {
				ab.setMessage(Html.fromHtml("HF WeatherFax<BR>Beta Version "
						+ version + "<BR>(c) 2012 Example Software LLC<BR>"
						+ "For Chris, N0BBB only. Do not distribute !!"));
			}
			if (mBeta == 4) {
				ab.setMessage(Html.fromHtml("HF WeatherFax<BR>Beta Version "
						+ version + "<BR>(c) 2012 Example Software LLC<BR>"
						+ "For Pat Jones N0CCC only. Do not distribute !!"));
			}
			ab.setPositiveButton("ok", null);
			ab.show();
			break;
		// Help swaps the receive layout for the web view and loads the help page bundled in the
		// app's assets.
		case R.id.help:
			mOtherAppsLayout.setVisibility(View.VISIBLE);
			mReceiveLayout.setVisibility(View.GONE);
			mWebView.loadUrl("file:///android_asset/index.htm");

			break;

		// Full screen only hides or shows the sidebar; the decoder view stays.
		case R.id.fullscreen:
			if (mFullScreen == true) {
				mFullScreen = false;
				mFullScreenLayout.setVisibility(View.VISIBLE);
			} else {
				mFullScreen = true;
				mFullScreenLayout.setVisibility(View.GONE);
			}
			break;

		case R.id.exit:
			finish();
			break;
		default:
			// Returning false lets the menu system handle ids not listed here.
			return false;
		}
		return true;
	}

	
	/**
	 * Loads all settings into fields and applies the screen lock, history cleanup and waterfall
	 * style at once. The from argument is not read. Timer defaults are spaced four hours apart,
	 * and TIMER7's 24 hours yields the same hour and minute as TIMER1's 0.
	 */
	private void updateFromPreferences(int from) {
		Context context = getApplicationContext();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		mSlant = prefs.getFloat("SLANT", 1.000f);
		mAutoStart = prefs.getBoolean("AUTOSTART", false);
		// String-valued preferences are parsed with Integer.valueOf, so a stored non-numeric value
		// throws here.
		screenlock(Integer.valueOf(prefs.getString("SCREEN", "1")));
		deleteHistory(Integer.valueOf(prefs.getString("AUTODELETE", "4")));
		mWaterFallView.setStyle(Integer.valueOf(prefs.getString("WFSTYLE", "1")));


		mTimerTime1 = prefs.getLong("TIMER1", 0);
		mTimerTime2 = prefs.getLong("TIMER2", 1000 * 60 * 60 * 4);
		mTimerTime3 = prefs.getLong("TIMER3", 1000 * 60 * 60 * 8);
		mTimerTime4 = prefs.getLong("TIMER4", 1000 * 60 * 60 * 12);
		mTimerTime5 = prefs.getLong("TIMER5", 1000 * 60 * 60 * 16);
		mTimerTime6 = prefs.getLong("TIMER6", 1000 * 60 * 60 * 20);
		mTimerTime7 = prefs.getLong("TIMER7", 1000 * 60 * 60 * 24);

		mTimerDuration1 = prefs.getInt("DURATION1", 10);
		mTimerDuration2 = prefs.getInt("DURATION2", 10);
		mTimerDuration3 = prefs.getInt("DURATION3", 10);
		mTimerDuration4 = prefs.getInt("DURATION4", 10);
		mTimerDuration5 = prefs.getInt("DURATION5", 10);
		mTimerDuration6 = prefs.getInt("DURATION6", 10);
		mTimerDuration7 = prefs.getInt("DURATION7", 10);

		timeractive1 = prefs.getBoolean("TIMERACTIVE1", false);
		timeractive2 = prefs.getBoolean("TIMERACTIVE2", false);
		timeractive3 = prefs.getBoolean("TIMERACTIVE3", false);
		timeractive4 = prefs.getBoolean("TIMERACTIVE4", false);
		timeractive5 = prefs.getBoolean("TIMERACTIVE5", false);
		timeractive6 = prefs.getBoolean("TIMERACTIVE6", false);
		timeractive7 = prefs.getBoolean("TIMERACTIVE7", false);

		// An id that matches none of the seven timers leaves duration unchanged, 0 unless set
		// earlier.
		switch (id) {
		case ALARM1:
			duration = mTimerDuration1;
			break;
		case ALARM2:
			duration = mTimerDuration2;
			break;
		case ALARM3:
			duration = mTimerDuration3;
			break;
		case ALARM4:
			duration = mTimerDuration4;
			break;
		case ALARM5:
			duration = mTimerDuration5;
			break;
		case ALARM6:
			duration = mTimerDuration6;
			break;
		case ALARM7:
			duration = mTimerDuration7;
			break;
		}
		// For example, a timer launch of ALARM3 with the default DURATION3 of 10 finishes the
		// activity after 10 × 60,000 = 600,000 ms.
		if (duration> 0) {
			Handler mHandler = new Handler();
			mHandler.removeCallbacks(Finish);
			mHandler.postDelayed(Finish, duration * (1000 * 60));
		}

	}

	/**
	 * Writes only slant and auto-start; the timer and display settings are not written here. The
	 * commit is synchronous, so the values are stored before onDestroy goes on.
	 */
	private void updatePreferences() {
	
		
		Context context = getApplicationContext();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("SLANT", (float) mSlant);
		editor.putBoolean("AUTOSTART", mAutoStart);
		editor.commit();	
	
	}

	/**
	 * Each active timer gets a daily repeating RTC_WAKEUP alarm that sends its id to
	 * TimerBroadcastReceiver, first firing at the next occurrence of its hour and minute. The
	 * request code equals the id, which lets cancelAlarms find the same PendingIntent.
	 */
	private void setAlarms() {
		Intent myIntent1 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent1.putExtra("id", ALARM1);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM1, myIntent1, 0);
		Intent myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent2.putExtra("id", ALARM2);
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM2, myIntent2, 0);
		Intent myIntent3 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent3.putExtra("id", ALARM3);
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM3, myIntent3, 0);
		Intent myIntent4 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent4.putExtra("id", ALARM4);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM4, myIntent4, 0);
		Intent myIntent5 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent5.putExtra("id", ALARM5);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM5, myIntent5, 0);
		Intent myIntent6 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent6.putExtra("id", ALARM6);
		PendingIntent pendingIntent6 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM6, myIntent6, 0);
		Intent myIntent7 = new Intent(this, TimerBroadcastReceiver.class);
		myIntent7.putExtra("id", ALARM7);
		PendingIntent pendingIntent7 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM7, myIntent7, 0);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 24 hours is 86,400,000 ms, which still fits in an int.
		final int TIME_INTERVAL = 1000 * 60 * 60 * 24;
		if (timeractive1) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime1), TIME_INTERVAL,
					pendingIntent1);
		}
		if (timeractive2) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime2), TIME_INTERVAL,
					pendingIntent2);
		}
		if (timeractive3) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime3), TIME_INTERVAL,
					pendingIntent3);
		}
		if (timeractive4) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime4), TIME_INTERVAL,
					pendingIntent4);
		}
		if (timeractive5) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime5), TIME_INTERVAL,
					pendingIntent5);
		}
		if (timeractive6) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime6), TIME_INTERVAL,
					pendingIntent6);
		}
		if (timeractive7) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					getNextAlarmTime(mTimerTime7), TIME_INTERVAL,
					pendingIntent7);
		}

	}

	private final int SHOW_PREFERENCES = 100;
	/**
	 * Runs on the main thread. Message 1 opens a progress dialog; message 2 clears mProgress so
	 * that dialog's thread closes it, then shows a centered long toast; message 4 posts the
	 * background notification.
	 */
	private volatile Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ProgressThread((String) msg.obj);
				break;
			case 2:
				mProgress = false;
				final Toast msg1 = Toast.makeText(Main.this, (String) msg.obj,
						Toast.LENGTH_LONG);
				// Half of the default offsets moves the toast toward the middle of the screen.
				msg1.setGravity(Gravity.CENTER, msg1.getXOffset() / 2,
						msg1.getYOffset() / 2);
				msg1.show();
				break;

			case 4:
				if (mNotificationOK) {
					addDefaultNotification();
				}
			}
		}
	};

	/**
	 * PendingIntent matching ignores extras, so an intent without the id, given the same receiver
	 * and request code, finds each alarm's PendingIntent and cancels it.
	 */
	private void cancelAlarms() {
		Intent myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
				getApplicationContext(), ALARM1, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM2, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM3, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM4, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM5, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM6, myIntent2, 0);
		pendingIntent2.cancel();
		myIntent2 = new Intent(this, TimerBroadcastReceiver.class);
		pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),
				ALARM7, myIntent2, 0);
		pendingIntent2.cancel();
	}

	/**
	 * Returns the next wall-clock time of the stored value's hour and minute, read in the local
	 * time zone: today's date with seconds cleared, or tomorrow if that moment is not in the
	 * future. For example, the TIMER2 default of 14,400,000 ms reads as 04:00 in a UTC zone. At
	 * 05:10 that gives 04:00 of the next day; at 03:00 it gives 04:00 today.
	 */
	private long getNextAlarmTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (System.currentTimeMillis() < cal.getTimeInMillis()) {
			return cal.getTimeInMillis();
		} else {
			return cal.getTimeInMillis() + 1000 * 60 * 60 *24;
		}
	}

	/**
	 * 1 gives a bright screen, 2 a dimmed one and 3 keeps only the CPU awake; any other value
	 * leaves no wake lock.
	 */
	private void screenlock(int onoff) {
		// drop a lock still held from an earlier call so it is not leaked
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (onoff == 1) {
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		} else if (onoff == 2) {
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		} else if (onoff == 3) {
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		}
	}

	/**
	 * The decoder is initialised before auto-start is applied and before start; the toggle is set
	 * from the saved value so it matches the decoder.
	 */
	private void rxwindow() {
		System.gc();
		mRXView.setVisibility(View.VISIBLE);
		mRXView.init();
		mRXView.setAutoStart(mAutoStart);
		mAutoButton.setChecked(mAutoStart);
		mRXView.start();
	}

	/**
	 * Hands a string to the handler so listener callbacks can reach dialogs on the main thread.
	 */
	private void sendStringMessage(int what, String message) {
		final Message lmsg = new Message();
		lmsg.what = what;
		lmsg.obj = message;
		handler.sendMessage(lmsg);
	}

	/**
	 * Same as sendStringMessage but carries an int in arg1.
	 */
	private void sendIntMessage(int what, int message) {
		final Message lmsg = new Message();
		lmsg.what = what;
		lmsg.arg1 = message;
		handler.sendMessage(lmsg);
	}

	/**
	 * Shows the dialog on the main thread and leaves a background thread to poll mProgress every
	 * 500 ms and close the dialog when it turns false.
	 */
	private void ProgressThread(String msg) {

		final ProgressDialog pdia = new ProgressDialog(Main.this);
		pdia.setMessage(msg);
		pdia.show();
		Thread timer = new Thread() {
			@Override
			public void run() {
				while (mProgress) {
					SystemClock.sleep(500);
				}
				pdia.dismiss();
			}
		};
		timer.start();
	}

	@Override
	public void Status(final String status) {
		mStatusTextView.post(new Runnable() {
			public void run() {
				if (mAutoStart) {
					mStatusTextView.setText(status);
				} else {
					mStatusTextView.setText("");
				}
			}
		});
	}

	@Override
	public void setWaterfall(short[] data) {
		if (mWaterFallView != null) {
			mWaterFallView.setSample(data);
		}
	}

	@Override
	public void setToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void progressStart(String msg) {
		// Set before message 1 is queued, so the polling thread does not see false and close the
		// dialog at once.
		mProgress = true;
		sendStringMessage(1, msg);
	}

	@Override
	public void progressStop(String message) {
		sendStringMessage(2, message);
	}

	@Override
	public void slantChanged(Double slant) {
		// Each slant change from the decoder is saved at once, not only on destroy.
		mSlant = slant;
		updatePreferences();
	}

	@Override
	public void audioError() {
		// Uses close true, so confirming the dialog finishes the activity.
		errorDialog(true, "Audio Error", "Access to audio device denied. Is another app recording audio?");
	}

	/**
	 * Opens the history screen, as the history button does.
	 */
	public void showAlert() {
		final Intent intent = new Intent().setClass(Main.this, History.class);
		startActivityForResult(intent, RETURN_HISTORY);
	}

	/**
	 * Deletes saved .jpg images in the wefax folder whose date, read from the file name, is at
	 * least the chosen period old. Periods 1 to 4 mean 12 hours, 1 day, 7 days and 30 days. With
	 * period 2, an image from 30 hours ago gives 108,000,000 − 86,400,000 ≥ 0 and is deleted,
	 * while one from 20 hours ago is kept. An unknown period leaves timespan at 0, so every parsed
	 * image not dated in the future is deleted. A missing folder lists null, and nothing is done.
	 */
	private void deleteHistory(int period) {
		File f = new File(Environment.getExternalStorageDirectory() + "/wefax/");
		long timespan =0;
		File[] files = f.listFiles();
		switch (period) {
		case 1:
			timespan = 1000 * 60 * 60 * 12; // 0.5 d
			break;
		case 2:
			timespan = 1000 * 60 * 60 * 24; // 1d
			break;
		case 3:
			timespan = 1000 * 60 * 60 * 24 * 7; // 7 d
			break;
		case 4:
			// The long literal keeps 30 days, 2,592,000,000 ms, from overflowing int.
			timespan = 1000L * 60 * 60 * 24 * 30; // 30 d
			break;
		case 5:
			timespan = System.currentTimeMillis();
			break;
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String temp = files[i].toString();
				int pos = temp.lastIndexOf("/");
				temp = temp.substring(pos + 1, temp.length());
				// Math.max guards names shorter than four characters.
				String temp1 = temp.substring(Math.max(0, temp.length() - 4), temp.length());
				if (temp1.compareTo(".jpg") == 0 && temp.matches("\\d\\d.\\d\\d.\\d{4}.\\d{4}.*")) {
					// image names encode month, day, year, hour and minute of the recording
					String temp2 = temp.substring(0, temp.length() - 4);
					boolean res = false;
					Calendar c = Calendar.getInstance();
					// Only a .jpg whose name follows this layout is parsed; any other is kept.
					// Month is in characters 0-1, day in 3-4, year in 6-9, hour in 11-12 and
					// minute in 13-14; characters 2, 5 and 10 are skipped. Calendar months are
					// zero-based, hence the minus one.
					int month = Integer.valueOf((String) temp2.subSequence(0, 2)) - 1;
					int day = Integer.valueOf((String) temp2.subSequence(3, 5));
					int year = Integer.valueOf((String) temp2.subSequence(6, 10));
					int hour = Integer.valueOf((String) temp2.subSequence(11, 13));
					int minute = Integer.valueOf((String) temp2.subSequence(13, 15));
					c.set(year, month, day, hour, minute, 0);
					long time = c.getTimeInMillis();
					long current = System.currentTimeMillis();	
					long diff = current - time;	
					res = (diff - timespan) < 0 ? false : true;
					if (res) {
						new File(Environment.getExternalStorageDirectory() + "/wefax/" + temp).delete();
					} 
				}
			}

		}
	}

	@Override
	public void startadjustfinshed() {
		mSideBarLayout.setVisibility(View.VISIBLE);
		mSlantLayout.setVisibility(View.GONE);
		mStartLayout.setVisibility(View.GONE);

	} 

	private Dialog dmDialogError;
	private SDCard mSdCard = new SDCard();
	private File file;
	private CustomButton mSlantButton;
	/**
	 * Posted by updateFromPreferences to close the activity when a timer's duration runs out.
	 */
	private Runnable Finish = new Runnable(){
		public void run() {
			Main.this.finish();
		}
	};
	/**
	 * Builds and shows an error dialog with an OK button that cancels it. Finishing the activity
	 * as well is left to the close flag.
	 */
	private void errorDialog(final boolean close, String header, String message) {
		dmDialogError = new Dialog(this);
		dmDialogError.setContentView(R.layout.errordialog);
		TextView messagetxt = (TextView) dmDialogError.findViewById(R.id.textView1);
		messagetxt.setText(message);
		dmDialogError.setTitle(header);
		dmDialogError.setCancelable(true);
		dmDialogError.show();
		Button okbutton = (Button) dmDialogError.findViewById(R.id.searchButton);
		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dmDialogError.cancel();	
				if (close) {
					Main.this.finish();
				}	
			}
		});
	}

	@Override
	public void imageDecoding(final int decoding) {
		sendIntMessage(3, decoding);
	}

}
