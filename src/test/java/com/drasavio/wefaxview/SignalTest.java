/*
 * Checks the decoder's pieces against audio built by Fax. lumFilter must turn the black and white
 * tones into low and high bytes, and each tone detector must fire only after its own tone. Sync
 * must report statuses 256, 257 and 258 in that order, and Waterfall must peak at the black tone.
 */
package com.drasavio.wefaxview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.drasavio.waterfall.Waterfall;
import com.drasavio.wefax.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignalTest {

	/**
	 * One filter runs over every sample in order, so its state carries from sample to sample.
	 */
	private static byte[] luminance(Fax fax) {
		short[] samples = fax.samples();
		byte[] lum = new byte[samples.length];
		lumFilter filter = new lumFilter(8000);
		for (int i = 0; i < samples.length; i++)
			lum[i] = filter.process(samples[i]);
		return lum;
	}

	@Test
	public void lumFilterTurnsBlackAndWhiteTonesIntoLowAndHighBytes() {
		byte[] black = luminance(new Fax().lines(1, 800, (x, y) -> 0));
		byte[] white = luminance(new Fax().lines(1, 800, (x, y) -> 255));
		// The last of the 800 samples is read, after the filter has had the whole line to settle.
		assertTrue((black[799] & 0xff) < 20);
		assertTrue((white[799] & 0xff) > 235);
	}

	/** Sample at which each detector first fires, or -1: {detect300, detect450}. */
	private static int[] fired(Fax fax) {
		detect300 d300 = new detect300();
		detect450 d450 = new detect450();
		int[] first = {-1, -1};
		byte[] lum = luminance(fax);
		for (int i = 0; i < lum.length; i++) {
			if (d300.test300(lum[i]) && first[0] < 0)
				first[0] = i;
			if (d450.test450(lum[i]) && first[1] < 0)
				first[1] = i;
		}
		return first;
	}

	@Test
	public void eachToneDetectorFiresAsItsToneEndsAndOnlyThen() {
		Fax.Picture grey = (x, y) -> 128;
		// Three seconds of tone is 24000 samples, so the detector must fire after the tone ends,
		// within 4096 samples of grey.
		int[] start = fired(new Fax().tone(300, 3).lines(2, 8000, grey));
		assertTrue(start[0] >= 24000 && start[0] < 24000 + 2 * 2048);
		assertEquals(-1, start[1]);
		int[] stop = fired(new Fax().tone(450, 3).lines(2, 8000, grey));
		assertEquals(-1, stop[0]);
		assertTrue(stop[1] >= 24000 && stop[1] < 24000 + 2 * 1024);
		assertArrayEquals(new int[] {-1, -1}, fired(new Fax().lines(5, 8000, grey)));
	}

	@Test
	public void syncFindsStartToneLineStartAndStopTone() {
		Fax fax = new Fax();
		fax.transmission(4000, 60, (x, y) -> x >= 1200 && x < 1400 ? 0 : 255);
		// The 5 s start tone is 40000 samples and the phasing is 60 lines of 4000, so the image
		// starts at sample 280000.
		int imageStart = 5 * 8000 + 60 * 4000;
		byte[] lum = luminance(fax);
		Sync sync = new Sync();
		sync.reset();
		List<Integer> events = new ArrayList<>();
		int toneEnd = 0;
		for (int i = 0; i < lum.length; i++) {
			int status = sync.setSample(lum[i]);
			if (status != 0)
				events.add(status);
			if (status == 256)
				toneEnd = i;
			if (status == 257)
				assertEquals((imageStart - toneEnd) % 4000, sync.getStartPixel(), 40);
		}
		assertEquals(List.of(256, 257, 258), events);
	}

	@Test
	public void waterfallPeaksAtTheToneBin() throws Exception {
		Waterfall waterfall = new Waterfall(RuntimeEnvironment.getApplication());
		waterfall.draw(new Canvas(Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888)));
		waterfall.setSample(new Fax().lines(1, 256, (x, y) -> 0).samples());
		double[] levels = (double[]) Harness.field(waterfall, Waterfall.class, "mBufferNormal");
		int peak = 0;
		for (int i = 0; i < levels.length; i++)
			if (levels[i] > levels[peak])
				peak = i;
		// 256 samples of 1500 Hz at 8000 a second hold 48 cycles.
		assertEquals(48, peak);
	}
}
