/*
 * Detects the end of a 300 Hz tone by running Goertzel measurements at 300 and 450 Hz over blocks
 * of 2048 samples. Each block's result is pushed into a six-entry history.
 */
package com.drasavio.wefaxview;

class detect300 {

    private static final String TAG1 = "MyActivity1"; 
    
	int bin = 2048;

	Goerzel goertzel300 = new Goerzel(300f, bin);
	Goerzel goertzel450 = new Goerzel(450f, bin);

	byte samples[] = new byte[bin];
	int counter = 0;

	int threshold = 200;

	int last1 = 0;
	int last2 = 0;
	int last3 = 0;
	int last4 = 0;

	int last5 = 0;
	int last6 = 0;
	int last7 = 0;

	boolean status = false;

	public void reset() {

		last1 = 0;
		last2 = 0;
		last3 = 0;
		last4 = 0;

		last5 = 0;
		last6 = 0;
		last7 = 0;

	}

	/**
	 * True only on the call that completes a block; every other call returns false, even right
	 * after a detection.
	 */
	public boolean test300(byte lum) {

		samples[counter] = lum;
		counter++;
		status = false;

		if (counter == bin) {
			counter = 0;

			int strength300 = goertzel300.goerzelcalc(samples);
			int strength450 = goertzel450.goerzelcalc(samples);

			int tone = 0;

			// For example, 500 against 200 passes, since 500 exceeds both 400 and the threshold of
			// 200.
			if ((strength300 > 2 * strength450) && (strength300 > threshold))
				tone = 1;
			else
				tone = 0;

			// tone present for six blocks and now gone
			if ((last1 == 1) && (last2 == 1) && (last3 == 1) && (last4 == 1)
					&& (last5 == 1) && (last6 == 1) && (tone == 0))
				status = true;

			// Shifting drops the oldest block, so six consecutive tone blocks must be seen again
			// after reset() clears the history.
			last1 = last2;
			last2 = last3;
			last3 = last4;
			last4 = last5;
			last5 = last6;
			last6 = tone;

		}

		return status;

	}

}
