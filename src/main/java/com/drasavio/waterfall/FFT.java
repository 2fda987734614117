package com.drasavio.waterfall;

/**
 * Radix-2 FFT over n samples (n a power of two).
 */
public class FFT {

	private int mN;
	private double[] mRe, mIm;

	public FFT(int n) {
		mN = n;
		mRe = new double[n];
		mIm = new double[n];
	}

	/**
	 * Writes bin k to out[2k] as its magnitude and to out[2k + 1] as its phase.
	 */
	public void calc(short[] sound, double[] out) {
		// bit-reversed copy of the input
		for (int i = 0, j = 0; i < mN; i++) {
			mRe[j] = sound[i];
			mIm[j] = 0;
			int bit = mN >> 1;
			while (bit > 0 && (j & bit) != 0) {
				j ^= bit;
				bit >>= 1;
			}
			j |= bit;
		}
		for (int len = 2; len <= mN; len <<= 1) {
			double angle = -2 * Math.PI / len;
			for (int start = 0; start < mN; start += len) {
				for (int k = 0; k < len / 2; k++) {
					double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
					int a = start + k, b = a + len / 2;
					double tr = mRe[b] * wr - mIm[b] * wi;
					double ti = mRe[b] * wi + mIm[b] * wr;
					mRe[b] = mRe[a] - tr;
					mIm[b] = mIm[a] - ti;
					mRe[a] += tr;
					mIm[a] += ti;
				}
			}
		}
		for (int k = 0; k < mN; k++) {
			out[2 * k] = Math.hypot(mRe[k], mIm[k]);
			out[2 * k + 1] = Math.atan2(mIm[k], mRe[k]);
		}
	}
}
