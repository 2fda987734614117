/*
 * Converts audio samples into luminance bytes. Each sample is multiplied by two SignalGenerator
 * outputs requested at 2000f, and each product is low-pass filtered by its own ChebFilter. The
 * phase change between the current and previous filtered pair is then mapped to a value from 0 to
 * 255.
 */
package com.drasavio.wefaxview;

public class lumFilter {
	
    private static final String TAG1 = "MyActivity1"; 
    
	private ChebFilter mLowPassI;
	private ChebFilter mLowPassQ;
	private SignalGenerator mSignalI;
	private SignalGenerator mSignalQ;

	private double mBufferI;
	private double mBufferQ;
	private double mBufferIF;
	private double mBufferQF;

	private double mLastBufferIF = 0;
	private double mLastBufferQF = 0;

	lumFilter(int samplerate) {
		mSignalI = new SignalGenerator(samplerate);
		mSignalQ = new SignalGenerator(samplerate);
		mLowPassI = new ChebFilter(600, 0, 3, samplerate);
		mLowPassQ = new ChebFilter(600, 0, 3, samplerate);
	}

	public byte process(short sample) {
		mBufferI = mSignalI.generateSampleI(2000f) * sample;
		mBufferQ = mSignalQ.generateSampleQ(2000f) * sample;

		mBufferI = mLowPassI.calcSingleFilter(mBufferI);
		mBufferQ = mLowPassQ.calcSingleFilter(mBufferQ);

		mBufferIF = mBufferI;
		mBufferQF = mBufferQ;

		// FM demodulation from the phase change between consecutive I/Q samples
		double d = ((mBufferQF * mLastBufferIF - mBufferIF * mLastBufferQF)
				/ ((mBufferIF * mBufferIF) + (mBufferQF * mBufferQF))) * 418 + 100;

		// Keeping this pair lets the next call measure its phase change against it.
		mLastBufferIF = mBufferIF;
		mLastBufferQF = mBufferQF;

		// No phase change gives d = 100 and luminance 156, and larger d gives darker output. If
		// both filtered values are zero, d is NaN, casts to 0 and ends as 255 after clamping.
		int tmpLum = 256 - (int) d;

		if (tmpLum < 0)
			tmpLum = 0;
		else if (tmpLum > 255)
			tmpLum = 255;

		return (byte) tmpLum;
	}

}
