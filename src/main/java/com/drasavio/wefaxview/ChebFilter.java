package com.drasavio.wefaxview;

/**
 * Chebyshev type I low-pass (0.5 dB ripple), made by the bilinear transform as a chain of
 * second-order sections, with one first-order section for an odd order. Type 0 is low-pass, the
 * only kind this app uses. The gain at 0 Hz is 1.
 */
public class ChebFilter {

	private static final double RIPPLE_DB = 0.5;

	private int mSections;
	private double[] b1, b2, a1, a2, gain;
	private double[] x1, x2, y1, y2;

	public ChebFilter(double frequency, int type, int order, int samplerate) {
		mSections = (order + 1) / 2;
		b1 = new double[mSections];
		b2 = new double[mSections];
		a1 = new double[mSections];
		a2 = new double[mSections];
		gain = new double[mSections];
		x1 = new double[mSections];
		x2 = new double[mSections];
		y1 = new double[mSections];
		y2 = new double[mSections];

		double epsilon = Math.sqrt(Math.pow(10, RIPPLE_DB / 10) - 1);
		double v = asinh(1 / epsilon) / order;
		// analog corner, pre-warped for the bilinear transform
		double wc = 2 * samplerate * Math.tan(Math.PI * frequency / samplerate);
		double fs2 = 2.0 * samplerate;

		for (int k = 0; k < mSections; k++) {
			double theta = Math.PI * (2 * k + 1) / (2 * order);
			double re = -Math.sinh(v) * Math.sin(theta) * wc;
			double im = Math.cosh(v) * Math.cos(theta) * wc;
			// z = (fs2 + p) / (fs2 - p)
			double dr = fs2 - re, di = -im;
			double nr = fs2 + re, ni = im;
			double den = dr * dr + di * di;
			double zr = (nr * dr + ni * di) / den;
			double zi = (ni * dr - nr * di) / den;
			if (2 * k + 1 == order) {
				// real pole: (1 + z^-1) / (1 - zr z^-1)
				b1[k] = 1;
				a1[k] = -zr;
				gain[k] = (1 - zr) / 2;
			} else {
				// conjugate pair: (1 + z^-1)^2 / (1 - 2 zr z^-1 + |z|^2 z^-2)
				b1[k] = 2;
				b2[k] = 1;
				a1[k] = -2 * zr;
				a2[k] = zr * zr + zi * zi;
				gain[k] = (1 + a1[k] + a2[k]) / 4;
			}
		}
	}

	private static double asinh(double x) {
		return Math.log(x + Math.sqrt(x * x + 1));
	}

	public double calcSingleFilter(double sample) {
		for (int k = 0; k < mSections; k++) {
			double out = gain[k] * (sample + b1[k] * x1[k] + b2[k] * x2[k]) - a1[k] * y1[k] - a2[k] * y2[k];
			x2[k] = x1[k];
			x1[k] = sample;
			y2[k] = y1[k];
			y1[k] = out;
			sample = out;
		}
		return sample;
	}
}
