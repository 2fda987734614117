/*
 * Restarts Main as a fresh task, passing the broadcast's "id" extra, or 0 when it is missing.
 */
package com.drasavio.wefax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "MyActivity";
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", 0);

		Intent myIntent = new Intent(context, Main.class);
		myIntent.putExtra("id", id);
		
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK finishes
		// that task's old activities first.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(myIntent);
	}
}
