/*
 * Robolectric tests of the image adjustments: slant from two crosses, line start from a touch,
 * black and white against a threshold, and reset. Each test plays made-up fax lines through
 * Fax.play and checks pixels from screen() or a stored preference. The screen is fixed at 1160 by
 * 800 dp, and the touch and pixel coordinates in the tests depend on it.
 */
package com.drasavio.wefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.drasavio.wefaxview.Fax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1160dp-h800dp")
public class AdjustTest extends Harness {

	@Test
	public void crossesOnADriftingEdgeStoreTheSlantThatStraightensIt() throws Exception {
		start();
		// sent at 4010 samples a line: the bar's edge drifts 2.5 pixels a line to the right
		Fax fax = new Fax().lines(60, 4010, ReceiveTest.BAR);
		Fax.play(fax.samples());
		click(R.id.button2);
		// The two touches are 100 apart across and 40 apart down, the 2.5 a line the fax drifts.
		touch(260, 4);
		click(R.id.slantbutton1);
		touch(360, 44);
		click(R.id.slantbutton1);
		// The slant is stored as "SLANT" and must be within 0.0002 of 4010 / 4000 = 1.0025.
		assertEquals(4010 / 4000.0, prefs().getFloat("SLANT", 0), 0.0002);
		Fax.play(fax.lines(20, 4010, ReceiveTest.BAR).samples());
		Bitmap screen = screen();
		// With the stored slant, the bar's left edge stays between pixels 245 and 275 on every one
		// of the 80 rows, so it is straight.
		for (int y = 0; y < 80; y++) {
			assertTrue(lum(screen, 245, y) > 200);
			assertTrue(lum(screen, 275, y) < 50);
		}
	}

	@Test
	public void startButtonAndATouchBringTheBarToTheLeftEdge() throws Exception {
		start();
		Fax fax = new Fax().lines(10, 4000, ReceiveTest.BAR);
		Fax.play(fax.samples());
		// The start panel shows after button3 and hides once the touch at pixel 250 marks the line
		// start.
		click(R.id.button3);
		assertEquals(View.VISIBLE, view(R.id.start).getVisibility());
		touch(250, 5);
		assertEquals(View.GONE, view(R.id.start).getVisibility());
		Fax.play(fax.lines(5, 4000, ReceiveTest.BAR).samples());
		Bitmap screen = screen();
		// The bar at samples 1000 to 1400 now lies at pixels 0 to 100, so pixel 50 is dark and
		// pixel 150 is light.
		for (int y = 1; y < 14; y++) {
			assertTrue(lum(screen, 50, y) < 50);
			assertTrue(lum(screen, 150, y) > 200);
		}
	}

	@Test
	public void blackAndWhiteTurnsGreyIntoBlackOrWhiteAgainstTheThreshold() throws Exception {
		start();
		Fax.play(new Fax().lines(5, 4000, (x, y) -> x < 2000 ? 100 : 160).samples());
		assertEquals(100, lum(screen(), 250, 2), 10);
		click(R.id.bwToggleButton);
		// With a 50 percent threshold of 127, grey 100 turns black and grey 160 turns white.
		assertEquals(0, lum(screen(), 250, 2));
		assertEquals(255, lum(screen(), 750, 2));
		SeekBar seekBar = view(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onProgressChanged(seekBar, 30, true);
		listener.onStopTrackingTouch(seekBar);
		// At 30 percent the threshold is 76, so grey 100 turns white.
		assertEquals(255, lum(screen(), 250, 2));
	}

	@Test
	public void resetClearsTheImage() throws Exception {
		start();
		Fax.play(new Fax().lines(5, 4000, ReceiveTest.BAR).samples());
		assertEquals(255, lum(screen(), 600, 2), 10);
		// button1 is the reset button.
		click(R.id.button1);
		assertEquals(0, lum(screen(), 600, 2));
	}
}
