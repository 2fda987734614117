package com.drasavio.wefaxview;

/**
 * Goertzel detector for one frequency over blocks of n luminance bytes at 8000 samples a second.
 */
public class Goerzel {

	private double mCoeff;
	private int mN;

	public Goerzel(float hz, int n) {
		mN = n;
		mCoeff = 2 * Math.cos(2 * Math.PI * hz / 8000);
	}

	/**
	 * Strength of the frequency in the block: the magnitude of its component in units of full
	 * luminance (255). It grows with the block, so a full black/white alternation gives about 240
	 * for every 1000 samples; steady grey gives almost 0.
	 */
	public int goerzelcalc(byte[] samples) {
		double s1 = 0, s2 = 0;
		for (int i = 0; i < mN; i++) {
			double s = (samples[i] & 0xff) + mCoeff * s1 - s2;
			s2 = s1;
			s1 = s;
		}
		double power = s1 * s1 + s2 * s2 - mCoeff * s1 * s2;
		return (int) (Math.sqrt(power) / 255);
	}
}
