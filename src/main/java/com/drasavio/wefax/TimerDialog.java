/*
 * Wraps one Dialog that is reused for every timer. Each dialog() call reloads the layout, presets
 * the picker and the minutes field from the given time and duration, then shows it. OK builds
 * today's date at the picked hour and minute and reports it with the id through the listener. The
 * Calendar cal is shared by the setup and the OK handler.
 */
package com.drasavio.wefax;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class TimerDialog {
	private static final String TAG = "MyActivity";
	Dialog dialogalert;
	Context context;
	int width, heigth;
	/**
	 * Shared by every call; the zone is changed only when a call asks for GMT.
	 */
	Calendar cal;
	int duration;
	TextView header;

	public TimerDialog(Context context, int width, int height) {
		cal = Calendar.getInstance();
		dialogalert = new Dialog(context);
		this.context = context;
		this.width = width;
		this.heigth = height;
	}

	public interface OnTimeChangedListener {
		void timeChanged(int id, long time, int duration);
	}
	
	private OnTimeChangedListener mListener;

	public void setListener(OnTimeChangedListener l) {
		mListener = l;
	}

	public boolean dialog(float size, final int id, int color,
			String title, long c, int duration, String buttontext,
			boolean timezone) {

		cal.setTimeInMillis(c);

		// Reloading the layout on each call creates fresh views, so the OK handler below is bound
		// to this call's id.
		dialogalert.setContentView(R.layout.timerdialog);
		header = (TextView) dialogalert.findViewById(R.id.textView3);
			
		if(timezone) {
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			header.setText("Set Timers in UTC / GMT");
		} else {
			header.setText("Set Timers in local time");
		}
				
		final TimePicker tp = (TimePicker) dialogalert
				.findViewById(R.id.timePicker1);
		final EditText e = (EditText) dialogalert
				.findViewById(R.id.editText1);
		e.setText(String.valueOf(duration));

		tp.setIs24HourView(true);

		// Shows the stored time's hour and minute in cal's zone.
		tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(cal.get(Calendar.MINUTE));

		dialogalert.setTitle(title);
		dialogalert.setCancelable(true);
		dialogalert.show();

		Button okButton = (Button) dialogalert.findViewById(R.id.okButton);
		okButton.setText(buttontext);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Starting from now gives today's date at the picked time, even if that time has
				// passed, e.g. 04:30 gives today 04:30:00.000.
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
				cal.set(Calendar.MINUTE, tp.getCurrentMinute());
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				
				
				// setListener must have been called before OK is pressed. Empty, non-numeric or
				// too large minutes keep the dialog open.
				int minutes;
				try {
					minutes = Integer.valueOf(e.getText().toString());
				} catch (NumberFormatException ex) {
					e.setError("minutes");
					return;
				}
				mListener.timeChanged(id, cal.getTimeInMillis(), minutes);
				// Closes the dialog only after the listener has taken the new values.
				dialogalert.cancel();
			}
		});

		// Always returns true.
		return true;
	}
}
