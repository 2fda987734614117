/*
 * A settings screen built from R.xml.preferences, with constants naming the SharedPreferences keys
 * for the seven timers. Timer reads and writes the same key strings as literals, so changing a
 * constant here does not change the keys Timer uses.
 */
package com.drasavio.wefax;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class settings extends PreferenceActivity {
	public static final String TIMEZONE = "TIMEZONE";

	/**
	 * Keys of the timer times, stored as ms values.
	 */
	public static final String TIMER1 = "TIMER1";
	public static final String TIMER2 = "TIMER2";
	public static final String TIMER3 = "TIMER3";
	public static final String TIMER4 = "TIMER4";
	public static final String TIMER5 = "TIMER5";
	public static final String TIMER6 = "TIMER6";
	public static final String TIMER7 = "TIMER7";

	/**
	 * Keys of the durations in minutes.
	 */
	public static final String DURATION1 = "DURATION1";
	public static final String DURATION2 = "DURATION2";
	public static final String DURATION3 = "DURATION3";
	public static final String DURATION4 = "DURATION4";
	public static final String DURATION5 = "DURATION5";
	public static final String DURATION6 = "DURATION6";
	public static final String DURATION7 = "DURATION7";

	/**
	 * Keys of the active check box states.
	 */
	public static final String TIMERACTIVE1 = "TIMERACTIVE1";
	public static final String TIMERACTIVE2 = "TIMERACTIVE2";
	public static final String TIMERACTIVE3 = "TIMERACTIVE3";
	public static final String TIMERACTIVE4 = "TIMERACTIVE4";
	public static final String TIMERACTIVE5 = "TIMERACTIVE5";
	public static final String TIMERACTIVE6 = "TIMERACTIVE6";
	public static final String TIMERACTIVE7 = "TIMERACTIVE7";
	
	final String TAG = "MyActivity";
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Preferences declared in the XML are stored in the default SharedPreferences, the same
		// store Timer uses.
		addPreferencesFromResource(R.xml.preferences);
	}
}
