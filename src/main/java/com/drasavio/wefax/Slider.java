/*
 * A custom View that draws a strip of repeating vertical teeth inside a dark border and a black
 * frame, with a gradient overlay that fades to black toward the ends. Horizontal drags shift the
 * teeth by mMove so they appear to scroll, and they move mValue up or down by a step that depends
 * on drag speed, clamped to [mMin, mMax] and reported to the listener. mStep and the shader are
 * derived only in onSizeChanged, so a new teeth count takes effect at the next size change.
 */
package com.drasavio.wefax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Slider extends View {
	private static final String TAG = "MyActivity";

	public static final int TURNLEFT = 1;
	public static final int TURNRIGHT = 2;

	/**
	 * Defaults used until onSizeChanged reports the real size.
	 */
	int mWidth = 200, mHeight = 200;

	int mPadding = 20, mFrame = 10;
	/**
	 * mStep is the pixel width of one tooth, the width divided by mTeeth.
	 */
	int mTeeth = 15, mStep;

	Shader mShader;

	/**
	 * Opaque black at both ends and transparent in the middle, at the fractions in mPositions, so
	 * the overlay darkens the teeth toward the edges.
	 */
	private final int[] mColors = { Color.argb(255, 0, 0, 0),
			Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0), Color.argb(255, 0, 0, 0) };
	float[] mPositions = { 0.05f, 0.25f, 0.5f, 0.75f, 0.95f };

	Paint mPaint;
	Paint mPaint1;
	Paint mPaint2;
	Paint mPaint3;
	Paint mPaint4;

	/**
	 * Offset of the teeth in pixels, from 0 up to mStep - 1, taken from the finger position.
	 */
	int mMove;

	/**
	 * Time in ms of the previous move event.
	 */
	long time;

	/**
	 * Previous x position; 0 marks that there is no baseline after a pause longer than 500 ms.
	 */
	int mOldX;

	/**
	 * Right moves decrement and left moves increment it; it is reset whenever the value changes.
	 */
	int mCounter = 0;

	/**
	 * The counter must pass this, so with 2 the third move in one direction changes the value.
	 */
	int mSensitivity = 2;

	int mValue = 0;
	int mMin = 0;
	int mMax = 100;

	private OnChangedListener mListener = null;
	public interface OnChangedListener {
		void Changed(int value);
	};

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(false);

		mPaint1 = new Paint();
		mPaint1.setColor(Color.argb(255, 120, 180, 120));
		mPaint1.setAntiAlias(false);

		mPaint2 = new Paint();
		mPaint2.setColor(Color.argb(255, 0, 40, 0));
		mPaint2.setAntiAlias(false);

		mPaint3 = new Paint();
		mPaint3.setColor(Color.argb(255, 90, 128, 90));
		mPaint3.setAntiAlias(false);

		mPaint4 = new Paint();
		mPaint4.setColor(Color.argb(255, 255, 255, 0));
		mPaint4.setAntiAlias(false);
	}

	public void setOnChangedListener(OnChangedListener l) {
		mListener = l;
	}

	public void setFrame(int frame) {
		mFrame = frame;
	}

	public void setTeeth(int teeth) {
		mTeeth = teeth;
	}

	public void setPadding(int padding) {
		mPadding = padding;
	}

	public void setValue(int value) {
		mValue = value;
	}

	public void setLimits(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		// Integer division, e.g. a width of 200 with 15 teeth gives 13.
		mStep = mWidth / mTeeth;

		// The gradient runs diagonally across the inner area and repeats outside it.
		mShader = new LinearGradient(mPadding, mPadding, mWidth - mPadding,
				mHeight - mPadding, mColors, mPositions, Shader.TileMode.REPEAT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mWidth <= 0 || mHeight <= 0)
			return;

		// Starting one tooth left of the padding fills the left edge when the teeth are shifted.
		// Each tooth has four bands, light 10%, black 30%, mid 30%, black 30%; with mStep 13 the
		// cuts fall at 1, 5 and 9 pixels.
		for (int i = mPadding - mStep; i < mWidth - mPadding - mMove; i += mStep) {
			canvas.drawRect(mMove + i, 0 + mPadding, mMove + i + (int) (mStep * 0.1f),
					mHeight - mPadding, mPaint1);
			canvas.drawRect(mMove + i + (int) (mStep * 0.1f), 0 + mPadding,
					mMove + i + (int) (mStep * 0.4f), mHeight - mPadding, mPaint);
			canvas.drawRect(mMove + i + (int) (mStep * 0.4f), mPadding, mMove + i
					+ (int) (mStep * 0.7f), mHeight - mPadding, mPaint3);
			canvas.drawRect(mMove + i + (int) (mStep * 0.7f), mPadding, mMove + i
					+ mStep, mHeight - mPadding, mPaint);
		}

		// Drawn after the teeth so the border covers any band that spills into the padding.
		canvas.drawRect(0, 0, mWidth, mPadding, mPaint2);
		canvas.drawRect(0, 0, mPadding, mHeight, mPaint2);
		canvas.drawRect(mWidth - mPadding, 0, mWidth, mHeight, mPaint2);
		canvas.drawRect(0, mHeight - mPadding, mWidth, mHeight, mPaint2);

		// A black frame mFrame wide, drawn just outside the inner area.
		canvas.drawRect(mPadding - mFrame, mPadding - mFrame, mWidth - mPadding
				+ mFrame, mPadding, mPaint);
		canvas.drawRect(mPadding - mFrame, mPadding - mFrame, mPadding, mHeight
				- mPadding + mFrame, mPaint);
		canvas.drawRect(mPadding - mFrame, mHeight - mPadding, mWidth
				- mPadding, mHeight - mPadding + mFrame, mPaint);
		canvas.drawRect(mWidth - mPadding, mPadding - mFrame, mWidth - mPadding
				+ mFrame, mHeight - mPadding + mFrame, mPaint);

		mPaint4.setShader(mShader);

		Rect mBounds = new Rect(mPadding, mPadding, mWidth - mPadding, mHeight
				- mPadding);

		// The shader overlay is skipped in the layout editor.
		if (!isInEditMode())
			canvas.drawRect(mBounds, mPaint4);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:

			long timediff;
			timediff = (System.currentTimeMillis() - time);

			// A gap of 500 ms or more skips the update and clears the baseline in the else branch.
			if (timediff < 500) {

				float x = event.getX();

				// Float remainder, e.g. x = 100 with mStep 13 gives 9.
				mMove = (int) (x % mStep);

				// Speed in pixels per second.
				int speed = Math.abs((int)( (x-mOldX)/timediff*1000.0f));

				// Below 100 the step is 3; from 100 to 4999 it is (speed - 30) / 100 * 20 in
				// integer steps, e.g. 1000 gives 9 * 20 = 180; 5000 and above leave it 0.
				int step = 0;
				if (speed < 100)
					step = 3;
				else if (speed < 5000)
					step = (speed - 30) / 100 * 20;

				// Dragging right drives the counter negative, which raises the value below.
				if (x-mOldX > 0.0f) {
					mCounter--;
				} else if (x-mOldX < 0.0f) {
					mCounter++;
				}

				// mOldX != 0 skips the first move after a reset, when x - mOldX would be x itself.
				if (mCounter < 0-mSensitivity && mOldX != 0) {

					mValue += step;
					if (mValue > mMax) {
						mValue = mMax;
					}
					if (mListener != null) {
						mListener.Changed(mValue);
					}
					mCounter = 0;

				} else if (mCounter > mSensitivity && mOldX != 0) {

					mValue -= step;
					if (mValue < mMin) {
						mValue = mMin;
					}
					if (mListener != null) {
						mListener.Changed(mValue);
					}
					mCounter = 0;

				}

				mOldX = (int) x;

				invalidate();
			} else {
				mOldX = 0;
			}

			time = System.currentTimeMillis();
			break;

		}
		// Consuming every event, including the down, keeps move events coming to this view.
		return true;
	}
}
