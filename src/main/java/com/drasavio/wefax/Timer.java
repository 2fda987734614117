/*
 * An Activity that edits seven timers, each a time of day, a duration in minutes and an active
 * check box. onCreate and onResume load all of them from the default SharedPreferences and show
 * them through setTime. Each button opens the one shared TimerDialog, whose OK calls timeChanged,
 * which stores the slot and saves at once. onPause saves again, and the check box states are read
 * only when saving.
 */
package com.drasavio.wefax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class Timer extends Activity implements
		TimerDialog.OnTimeChangedListener {
	private static final String TAG = "MyActivity";
	Button b1, b2, b3, b4, b5, b6, b7;
	CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7;
	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	TimerDialog dialogalert;
	Context context;
	/**
	 * Times in ms since the epoch; only the hour and minute are shown and edited.
	 */
	long time1, time2, time3, time4, time5, time6, time7;

	boolean active1, active2, active3, active4, active5, active6, active7;

	/**
	 * When true, times are formatted and edited in GMT instead of the device zone.
	 */
	boolean timezone = false;

	/**
	 * Durations in minutes.
	 */
	int duration1, duration2, duration3, duration4, duration5, duration6,
			duration7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);

		Display display = getWindowManager().getDefaultDisplay();

		// One dialog serves all seven buttons; the id passed to dialog() tells the callback which
		// slot to update.
		dialogalert = new TimerDialog(this, display.getWidth(),
				display.getHeight());

		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		
		cb1 = (CheckBox) findViewById(R.id.timer1);
		cb2 = (CheckBox) findViewById(R.id.timer2);
		cb3 = (CheckBox) findViewById(R.id.timer3);
		cb4 = (CheckBox) findViewById(R.id.timer4);
		cb5 = (CheckBox) findViewById(R.id.timer5);
		cb6 = (CheckBox) findViewById(R.id.timer6);
		cb7 = (CheckBox) findViewById(R.id.timer7);

		// Must run after the text views and check boxes are found, because it writes to them.
		updateFromPreferences();

		b1 = (Button) findViewById(R.id.button1);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 1, Color.BLACK, "Set Timer 1", time1,
						duration1, "ok", timezone);

				// Registers this activity as the callback; it must be set before OK is pressed.
				dialogalert.setListener(Timer.this);
			}
		});

		b2 = (Button) findViewById(R.id.button2);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 2, Color.BLACK, "Set Timer 2", time2,
						duration2, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});

		b3 = (Button) findViewById(R.id.button3);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 3, Color.BLACK, "Set Timer 3", time3,
						duration3, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});

		b4 = (Button) findViewById(R.id.button4);
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 4, Color.BLACK, "Set Timer 4", time4,
						duration4, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});

		b5 = (Button) findViewById(R.id.button5);
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 5, Color.BLACK, "Set Timer 5", time5,
						duration5, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});

		b6 = (Button) findViewById(R.id.button6);
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 6, Color.BLACK, "Set Timer 6", time6,
						duration6, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});

		b7 = (Button) findViewById(R.id.button7);
		b7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogalert.dialog(23f, 7, Color.BLACK, "Set Timer 7", time7,
						duration7, "ok", timezone);

				dialogalert.setListener(Timer.this);
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Reloads so values stored while paused are shown.
		updateFromPreferences();

	}

	public void onPause() {
		super.onPause();
		// Saves everything on leaving, which is the other place the check box states are saved.
		updatePreferences();
	}

	/**
	 * Called by TimerDialog on OK; updates memory and the label, then saves all seven timers.
	 */
	public void timeChanged(int id, long time, int duration) {
		setTime (id, time, duration);

		updatePreferences();
	}

	void setTime (int id, long time, int duration) {
		Calendar cal = Calendar.getInstance();
		
		// Otherwise the Calendar uses the device's default zone.
		if(timezone)cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		cal.setTimeInMillis(time);
		
		// E.g. 14400000 ms in GMT with 10 minutes gives "04:00 (10min)".
		String temp = ""+pad(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ pad(cal.get(Calendar.MINUTE)) + " ("+duration+"min)";
		// Ids outside 1 to 7 change nothing.
		switch(id) {
		//Saving to Preferences is done in updatePreferences()
		
		case 1: time1=time;
			tv1.setText(temp);
			duration1=duration;
			break;
		case 2: time2=time;
			tv2.setText(temp);
			duration2=duration;
			break;
		case 3: time3=time;
			tv3.setText(temp);
			duration3=duration;
			break;
		case 4: time4=time;
			tv4.setText(temp);
			duration4=duration;
			break;
		case 5: time5=time;
			tv5.setText(temp);
			duration5=duration;
			break;
		case 6: time6=time;
			tv6.setText(temp);
			duration6=duration;
			break;
		case 7: time7=time;
			tv7.setText(temp);
			duration7=duration;
			break;
		}
		
	}
	
	/**
	 * Pads to two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private void updateFromPreferences() {
		// Load preferences into memory

		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Default times are 4 hours apart (14400000 ms) from the epoch; the last, 86400000, is a
		// full day, which shows as 00:00 in GMT.
		time1 = prefs.getLong("TIMER1", 0);
		time2 = prefs.getLong("TIMER2", 14400000);
		time3 = prefs.getLong("TIMER3", 28800000);
		time4 = prefs.getLong("TIMER4", 43200000);
		time5 = prefs.getLong("TIMER5", 57600000);
		time6 = prefs.getLong("TIMER6", 72000000);
		time7 = prefs.getLong("TIMER7", 86400000);
		
		// Every duration defaults to 10 minutes.
		duration1 = prefs.getInt("DURATION1", 10);
		duration2 = prefs.getInt("DURATION2", 10);
		duration3 = prefs.getInt("DURATION3", 10);
		duration4 = prefs.getInt("DURATION4", 10);
		duration5 = prefs.getInt("DURATION5", 10);
		duration6 = prefs.getInt("DURATION6", 10);
		duration7 = prefs.getInt("DURATION7", 10);

		// Writes the loaded values back through setTime so each label is refreshed.
		setTime(1, time1, duration1);
		setTime(2, time2, duration2);
		setTime(3, time3, duration3);
		setTime(4, time4, duration4);
		setTime(5, time5, duration5);
		setTime(6, time6, duration6);
		setTime(7, time7, duration7);
		
		// Active flags default to off.
		cb1.setChecked(prefs.getBoolean("TIMERACTIVE1", false));
		cb2.setChecked(prefs.getBoolean("TIMERACTIVE2", false));
		cb3.setChecked(prefs.getBoolean("TIMERACTIVE3", false));
		cb4.setChecked(prefs.getBoolean("TIMERACTIVE4", false));
		cb5.setChecked(prefs.getBoolean("TIMERACTIVE5", false));
		cb6.setChecked(prefs.getBoolean("TIMERACTIVE6", false));
		cb7.setChecked(prefs.getBoolean("TIMERACTIVE7", false));
		
	}

	private void updatePreferences() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		        
        editor.putLong("TIMER1", time1);
        editor.putLong("TIMER2", time2);
        editor.putLong("TIMER3", time3);
        editor.putLong("TIMER4", time4);
        editor.putLong("TIMER5", time5);
        editor.putLong("TIMER6", time6);
        editor.putLong("TIMER7", time7);
        
        editor.putInt("DURATION1", duration1);
        editor.putInt("DURATION2", duration2);
        editor.putInt("DURATION3", duration3);
        editor.putInt("DURATION4", duration4);
        editor.putInt("DURATION5", duration5);
        editor.putInt("DURATION6", duration6);
        editor.putInt("DURATION7", duration7);


        
        editor.putBoolean("TIMERACTIVE1", cb1.isChecked());
        editor.putBoolean("TIMERACTIVE2", cb2.isChecked());
        editor.putBoolean("TIMERACTIVE3", cb3.isChecked());
        editor.putBoolean("TIMERACTIVE4", cb4.isChecked());
        editor.putBoolean("TIMERACTIVE5", cb5.isChecked());
        editor.putBoolean("TIMERACTIVE6", cb6.isChecked());
        editor.putBoolean("TIMERACTIVE7", cb7.isChecked());

		// commit writes synchronously and returns whether it succeeded.
		editor.commit();
	}
}
