/*
 * Robolectric tests of receiving: drawing lines with auto-start off, a full auto-started
 * transmission that saves itself, the save button and history, and recording then playing back a
 * slot. Signals come from Fax, and BAR gives every line a black bar at pixels 250 to 350.
 * assertBar checks one row of a screen or saved image for that bar.
 */
package com.drasavio.wefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavio.wefaxview.Fax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1160dp-h800dp")
public class ReceiveTest extends Harness {

	/** White lines with a black bar from sample 1000 to 1400, pixels 250 to 350 of 1000. */
	static final Fax.Picture BAR = (x, y) -> x >= 1000 && x < 1400 ? 0 : 255;

	/** The bar is dark at pixel 300 of line y and its sides are light. */
	static void assertBar(Bitmap image, int y) {
		// The bar's middle is dark and points 80 pixels to either side are light.
		assertTrue(lum(image, 300, y) < 50);
		assertTrue(lum(image, 220, y) > 200);
		assertTrue(lum(image, 380, y) > 200);
	}

	@Test
	public void drawsLinesAtOnceWithAutoStartOff() throws Exception {
		start();
		Fax.play(new Fax().lines(20, 4000, BAR).samples());
		assertBar(screen(), 10);
	}

	@Test
	public void autoStartSavesAWholeTransmissionWithItsLinesAtTheLeftEdge() throws Exception {
		start();
		click(R.id.autostart);
		TextView status = view(R.id.textView1);
		assertEquals("Waiting for start tone", status.getText().toString());
		short[] signal = new Fax().transmission(4000, 40, BAR).samples();
		// The cuts split the signal into three parts; after each one the status must read the
		// matching message. The second cut falls 35 seconds plus four 4000-sample lines in.
		int[] stages = {6 * 8000, 35 * 8000 + 4 * 4000, signal.length};
		String[] told = {"Phasing", "Receiving", "Image saved, waiting for start tone"};
		for (int i = 0; i < 3; i++) {
			Fax.play(Arrays.copyOfRange(signal, i == 0 ? 0 : stages[i - 1], stages[i]));
			assertEquals(told[i], status.getText().toString());
		}
		String[] saved = wefax("").list();
		// Exactly one image is saved, and the latest toast names it.
		assertEquals(1, saved.length);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0]));
		Bitmap image = BitmapFactory.decodeFile(wefax(saved[0]).getPath());
		assertEquals(1000, image.getWidth());
		// The saved image is 1000 pixels wide and holds at least the 40 lines sent.
		assertTrue(image.getHeight() >= 40);
		assertBar(image, 20);
	}

	@Test
	public void saveButtonWritesAJpegThatHistoryLists() throws Exception {
		start();
		Fax.play(new Fax().lines(5, 4000, BAR).samples());
		click(R.id.button4);
		String[] saved = wefax("").list();
		// The name follows the MM-dd-yyyy_HHmm.jpg pattern that saveImage uses.
		assertTrue(saved[0].matches("\\d\\d-\\d\\d-\\d{4}_\\d{4}\\.jpg"));
		History history = Robolectric.buildActivity(History.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void recordingInSlot1AndPlayingItBackDrawsTheSamePicture() throws Exception {
		start();
		// toggleButton1 starts recording into slot 1 before the signal and stops it after.
		click(R.id.toggleButton1);
		short[] signal = new Fax().lines(10, 4000, BAR).samples();
		Fax.play(signal);
		click(R.id.toggleButton1);
		Bitmap live = screen();
		click(R.id.button1);
		click(R.id.toggleButton2);
		// Silence is played for the length of the signal plus one 256-sample block, and the toast
		// saying that playback ended shows that the whole recording was played.
		Fax.play(new short[signal.length + 256]);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("microphone"));
		Bitmap played = screen();
		// Every tenth pixel of rows 1 to 9 must match the live image within 8 levels.
		for (int y = 1; y < 10; y++)
			for (int x = 0; x < 1000; x += 10)
				assertEquals(lum(live, x, y), lum(played, x, y), 8);
	}

	@Test
	public void playingAnEmptySlotGivesAToast() throws Exception {
		start();
		click(R.id.toggleButton2);
		// Playing slot 2 with nothing recorded only toasts.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No recording"));
	}
}
