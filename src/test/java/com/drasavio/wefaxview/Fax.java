package com.drasavio.wefaxview;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test signals: weather fax audio at 8000 samples a second (1500 Hz black to 2300 Hz white), and
 * the radio that plays it to the app's microphone through ShadowAudioRecord.
 */
public class Fax {

	public interface Picture {
		/** Luminance at sample x of a line. */
		int lum(int x, int line);
	}

	private short[] mOut = new short[8000];
	private int mCount;
	private double mPhase;

	public Fax sample(int lum) {
		if (mCount == mOut.length)
			mOut = Arrays.copyOf(mOut, mCount * 2);
		mPhase += 2 * Math.PI * (1500 + 800 * lum / 255.0) / 8000;
		mOut[mCount++] = (short) (8000 * Math.cos(mPhase));
		return this;
	}

	/** Black and white alternating hz times a second. */
	public Fax tone(int hz, double seconds) {
		for (int i = 0; i < seconds * 8000; i++)
			sample(i * 2 * hz / 8000 % 2 == 0 ? 255 : 0);
		return this;
	}

	public Fax lines(int count, int length, Picture picture) {
		for (int y = 0; y < count; y++)
			for (int x = 0; x < length; x++)
				sample(picture.lum(x, y));
		return this;
	}

	/** Start tone, phasing, the image lines, stop tone and black. */
	public Fax transmission(int length, int count, Picture image) {
		final int pulse = length - 100;
		return tone(300, 5).lines(60, length, new Picture() {
			public int lum(int x, int line) {
				return x >= pulse ? 255 : 0;
			}
		}).lines(count, length, image).tone(450, 5).lines(4, length, new Picture() {
			public int lum(int x, int line) {
				return 0;
			}
		});
	}

	public int size() {
		return mCount;
	}

	public short[] samples() {
		return Arrays.copyOf(mOut, mCount);
	}

	/** What the microphone hears from now on: the samples, then nothing. */
	public static CountDownLatch tune(final short[] samples) {
		final CountDownLatch used = new CountDownLatch(1);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position = 0;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				if (position >= samples.length) {
					used.countDown();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return 0;
				}
				int n = Math.min(size, samples.length - position);
				System.arraycopy(samples, position, data, offset, n);
				Arrays.fill(data, offset + n, offset + size, (short) 0);
				position += n;
				return size;
			}
		});
		return used;
	}

	/** Plays the samples to the running app and returns once it has decoded them all. */
	public static void play(short[] samples) throws InterruptedException {
		if (!tune(samples).await(120, TimeUnit.SECONDS))
			throw new AssertionError("the app stopped reading the microphone");
		ShadowLooper.idleMainLooper();
	}
}
