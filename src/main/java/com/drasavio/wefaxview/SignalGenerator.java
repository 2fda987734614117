package com.drasavio.wefaxview;

/**
 * Local oscillator for the I/Q mixer. Each call advances this instance's phase by one sample.
 */
public class SignalGenerator {

	private double mPhase = 0;
	private double mSampleRate;

	public SignalGenerator(int samplerate) {
		mSampleRate = samplerate;
	}

	/** Next sample of a cosine of the given frequency. */
	public double generateSampleI(float hz) {
		double value = Math.cos(mPhase);
		step(hz);
		return value;
	}

	/** Next sample of a sine of the given frequency. */
	public double generateSampleQ(float hz) {
		double value = Math.sin(mPhase);
		step(hz);
		return value;
	}

	private void step(float hz) {
		mPhase += 2 * Math.PI * hz / mSampleRate;
		if (mPhase > 2 * Math.PI)
			mPhase -= 2 * Math.PI;
	}
}
