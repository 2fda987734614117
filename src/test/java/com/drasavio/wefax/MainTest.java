/*
 * Checks that Main, once set up, finds each view id it uses, with Fax tuned to an empty sample
 * array before the test.
 */
package com.drasavio.wefax;

import static org.junit.Assert.assertNotNull;

import com.drasavio.wefaxview.Fax;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void radio() {
		Fax.tune(new short[0]);
	}

	@Test
	public void startsWithEveryViewItLooksUp() {
		// A plain build and setup, without the launcher intent Harness adds.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int[] ids = {R.id.help1, R.id.textView1, R.id.slanttext, R.id.slantheadertext, R.id.seekBar1,
				R.id.sidebar, R.id.receive, R.id.otherapps, R.id.manual, R.id.slant, R.id.start,
				R.id.sdlayout, R.id.status, R.id.settings, R.id.toggleButton1, R.id.toggleButton2,
				R.id.history, R.id.button3, R.id.startcancelbutton, R.id.button4, R.id.bwToggleButton,
				R.id.asToggleButton, R.id.button2, R.id.slantbutton1, R.id.slantcancelbutton,
				R.id.button1, R.id.statusbutton, R.id.settingsbutton, R.id.autostart, R.id.spinner2,
				R.id.waterfalldisplay, R.id.SSTVDisplay};
		// Any missing id fails the test with a null.
		for (int id : ids)
			assertNotNull(main.findViewById(id));
	}
}
