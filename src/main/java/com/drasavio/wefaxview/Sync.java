/*
 * Turns a stream of demodulated luminance bytes into status events and a line-start pixel. After
 * reset() arms it, each sample goes through setSample, which feeds detect300 and detect450. It
 * also thresholds samples into black and white rows of 4000 once the 300 Hz tone has ended. When a
 * 4000-sample block is mostly white, or 400000 samples have passed, it counts white samples per
 * column, takes the last falling edge as the line start, and getStartPixel() then returns it.
 */
package com.drasavio.wefaxview;

import java.util.Arrays;

public class Sync {

    detect300 detector300 = new detect300();
    detect450 detector450 = new detect450();

    private static final String TAG3 = "MyActivity3";
    private static final String TAG1 = "MyActivity1"; 
    
    
	/**
	 * Starts above 400000 so the analysis cannot run until a 300 Hz detection sets it to 0; after
	 * an analysis it is set to 401000 for the same reason.
	 */
	int counter = 400001;
	/**
	 * mSyncCounter counts samples in the current 4000-sample block; mSyncBuffer holds that block's
	 * white count minus its black count.
	 */
	int mSyncCounter = 0;
	int mSyncBuffer = 0;
	int linestart = 0;

	boolean start = false;

	/**
	 * Thresholded samples indexed by counter, read as rows of 4000, so 240000 bytes is 60 rows.
	 */
	byte[] buffer = new byte[240000];
	int[] buffer1 = new int[8000];

	int mStartingPixel = -1;
	boolean m300Detected = false;
	boolean mSyncFinshed = false;

	/**
	 * Returns 0, 256 when the 300 Hz tone ends, 257 when a start pixel is computed, or 258 when
	 * the 450 Hz tone ends; a later code in the same call replaces an earlier one.
	 */
	public int setSample(byte lum) {
	
		int status_return = 0;
		
		if (start) {

			counter++;

			if (detector300.test300(lum)) {

				status_return = 256;
				detector300.reset();
				counter = 0;
				m300Detected = true;

			} else if (m300Detected) {
				
				short tempVal = (short) (lum & 0xff);
				short level;
				
				if (tempVal > 128) {
					level = 255;
					mSyncBuffer++;
				} else {
					level = 0;
					mSyncBuffer--;
				}
				
				// every 4000 samples, check whether the block was mostly white
				if (mSyncCounter == 4000) {
					mSyncCounter = 0;
					// Each sample moves the sum by one, so above 3000 means at least 3501 of the
					// 4000 samples were white.
					if (mSyncBuffer > 3000) {
						mSyncFinshed = true;
						m300Detected = false;
					}
					mSyncBuffer = 0;
				}
				mSyncCounter++;

				if (counter < 240000)
					buffer[counter] = (byte) level;

			}

			if (counter == 400000 || mSyncFinshed) {

				mSyncFinshed = false;
				counter = 401000;

				// count white samples per pixel column over the collected lines
				int max = 0;
				int min = 4000;
				int pixel;
				for (pixel = 0; pixel < 4000; pixel++)

				{
					for (int row = 1; row < 59; row++) {
						// A level of 255 stored as a byte reads back as -1, so this counts white
						// samples; row 0 and rows 59 onward are skipped.
						if (buffer[row * 4000 + pixel] == -1)
							buffer1[pixel]++;
					}
					if (buffer1[pixel] > max)
						max = buffer1[pixel];
					if (buffer1[pixel] < min)
						min = buffer1[pixel];
				}
				// For example, column counts ranging from 10 to 50 give a threshold of 30.
				int thres = (max + min) / 2;
				int start = 0;

				// last falling edge across the threshold marks the line start
				for (pixel = 1; pixel < 4000; pixel++)

				{
					if (buffer1[pixel - 1] >= thres && buffer1[pixel] < thres)
						start = pixel;
				}

				System.arraycopy(buffer1, 0, buffer1, 4000,
						4000);
				int i = getMaxValue(buffer1, 4000) + 190;

				// If no falling edge is found, start stays 0 and this gives -30.
				mStartingPixel = (start % 4000) - 30;

				status_return = 257;
				
				Arrays.fill(buffer, (byte)0);

			}

			if (detector450.test450(lum)) {
				status_return = 258;
				detector450.reset();

			}

		}

		return status_return;

	}

	public int getStartPixel() {

		return mStartingPixel;

	}

	public void reset() {
		mSyncCounter = 0;

		mStartingPixel = -1;
		start = false;

		detector300.reset();

		start = true;
		Arrays.fill(buffer1, 0);
	}

	/**
	 * Returns the index of the first largest value among the first length entries, or 0 when
	 * numbers[0] is largest.
	 */
	private int getMaxValue(int[] numbers, int length) {
		int result = 0;
		int maxValue = numbers[0];
		for (int i = 1; i < length; i++) {
			if (numbers[i] > maxValue) {
				maxValue = numbers[i];
				result = i;
			}
		}
		return result;
	}

}
