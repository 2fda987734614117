/*
 * Shows, in a WebView with no title bar, the page whose address is passed in the "URL" intent
 * extra.
 */
package com.drasavio.wefax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

public class help extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		prefs.getBoolean("NOTIFICATION", true);
		prefs.getBoolean("HEADER", true);

		// Must come before setContentView, which runs in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		Context context = getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(context);
		
		// The layout is set and the page loaded again on every resume.
		setContentView(R.layout.help);

		// The starting intent must carry extras with a "URL" string.
		String param1 = getIntent().getExtras().getString("URL");

		WebView wv;
		wv = (WebView) findViewById(R.id.help1);
		wv.getSettings();
		wv.loadUrl(param1);
		
	}
}
