/*
 * Decodes weather fax audio into a 1000-pixel-wide image and shows it. The thread started by
 * start() reads a block, swaps in a playback block or writes a recording under the view's lock,
 * and then calls decode. decode filters each sample to a luminance byte, feeds the auto-start
 * stages when they are on, appends the byte to mSamples and draws the new rows into mImage.
 * UI-thread setters, onDraw and onTouchEvent change the same offset, slant and scroll state under
 * the same lock, and a change of geometry or contrast redraws from the stored bytes. init() must
 * run before start(), drawing or any setter, since it creates the bitmap, the buffer, the filter
 * and the Sync.
 */
package com.drasavio.wefaxview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drasavio.wefax.SDCard1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Weather fax decoder and image view. A thread of its own reads the microphone (or a recording)
 * in blocks of 256 samples at 8000 Hz, turns each sample into a luminance byte with lumFilter and
 * lays the bytes out as lines of 4000 x slant samples. All bytes since the image began are kept,
 * so a new slant, line start or black/white setting redraws the whole image from them.
 */
public class RXDisplay extends View {

	/**
	 * Callbacks to the hosting screen. Status, setWaterfall and the progress calls can arrive on
	 * the decoding thread, and setWaterfall is called outside the lock.
	 */
	public interface OnImageReadyListener {
		void Status(String status);

		void setWaterfall(short[] data);

		void setToast(String text);

		void progressStart(String msg);

		void progressStop(String message);

		void slantChanged(Double slant);

		void audioError();

		void startadjustfinshed();

		void imageDecoding(int decoding);
	}

	private static final int SAMPLERATE = 8000;
	/**
	 * Samples read at once; a recording holds 2 bytes a sample, so setPlayBack counts 2 * BLOCK =
	 * 512 bytes a block.
	 */
	private static final int BLOCK = 256;
	/**
	 * Samples a line at slant 1: at 8000 Hz this is half a second, the 120 lines a minute that
	 * LINES assumes.
	 */
	private static final int LINE = 4000;
	/** Pixels a line. */
	private static final int WIDTH = 1000;
	/** Lines the image holds: more than 20 minutes at 120 lines a minute. */
	private static final int LINES = 2500;

	// auto-start stages
	private static final int FREE = 0, WAITING = 1, PHASING = 2, RECEIVING = 3;

	private OnImageReadyListener mListener;
	private AudioRecord mRecord;
	private Thread mThread;
	/**
	 * Volatile because stop() writes it on the UI thread while the reading loop tests it without
	 * the lock.
	 */
	private volatile boolean mRunning;
	private SDCard1 mRecorder;
	/**
	 * While non-null, each microphone block is replaced by a block from this player, and
	 * mPlayBlocks counts the whole blocks that are left.
	 */
	private SDCard1 mPlayer;
	private long mPlayBlocks;

	private lumFilter mFilter;
	private Sync mSync;
	/**
	 * In FREE every byte is stored; in the other stages only RECEIVING stores bytes.
	 */
	private int mStage = FREE;
	/**
	 * Samples since Sync last reported 256; autoStart uses it to turn the start pixel into an
	 * offset.
	 */
	private int mSinceStart;

	private Bitmap mImage;
	private int[] mRow = new int[WIDTH];
	/**
	 * LINES * LINE = 10,000,000 bytes at slant 1; once it is full, decode drops further bytes.
	 */
	private byte[] mSamples;
	private int mCount;
	private double mOffset;
	private double mSlant = 1;
	/** Lines that are drawn whole and need no drawing again. */
	private int mLinesDrawn;

	private boolean mBlackWhite;
	/**
	 * Percent of full luminance: 50 gives 50 * 255 / 100 = 127 in drawRows.
	 */
	private int mThreshold = 50;
	private boolean mAutoScroll = true;
	/**
	 * Image row shown at the top of the view, in image pixels.
	 */
	private float mTopRow;
	private float mLastY;
	private boolean mAdjustStart;
	/**
	 * 0 shows no cross, 1 the red one, 2 both.
	 */
	private int mSlantStep;
	/**
	 * Cross positions are in image coordinates: x in pixels 0 to 1000, y in image rows.
	 */
	private PointF mRed = new PointF();
	private PointF mBlue = new PointF();
	private Paint mPaint = new Paint();

	public RXDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(3);
	}

	public void setListener(OnImageReadyListener listener) {
		mListener = listener;
	}

	/** Prepares an empty image. */
	public synchronized void init() {
		mImage = Bitmap.createBitmap(WIDTH, LINES, Bitmap.Config.ARGB_8888);
		mSamples = new byte[LINES * LINE];
		mFilter = new lumFilter(SAMPLERATE);
		mSync = new Sync();
		// clear() keeps mSlant and mStage, so a cleared image keeps the current slant and
		// auto-start setting.
		clear();
	}

	private void clear() {
		mCount = 0;
		mOffset = 0;
		mLinesDrawn = 0;
		mTopRow = 0;
		mImage.eraseColor(Color.BLACK);
		// postInvalidate because clear() also runs on the decoding thread, from autoStart.
		postInvalidate();
	}

	public synchronized void resetall() {
		clear();
		// In auto-start mode the stage goes back to WAITING, so no byte is stored until the next
		// phasing ends.
		if (mStage != FREE) {
			waitForStart("Waiting for start tone");
		}
	}

	public synchronized void setAutoStart(boolean on) {
		if (on) {
			waitForStart("Waiting for start tone");
		} else {
			// FREE stores every following byte at once, from wherever the signal happens to be.
			mStage = FREE;
		}
	}

	private void waitForStart(String status) {
		mStage = WAITING;
		// Sync is reset, so detection starts again from nothing.
		mSync.reset();
		mListener.Status(status);
	}

	public void start() {
		// The buffer is at least 8 blocks (2048 samples), or the platform minimum if that is
		// larger.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 8 * BLOCK);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (mRecord.getState() == AudioRecord.STATE_INITIALIZED)
			mRecord.startRecording();
		// This one check catches both a failed initialisation and a failed start. The thread is
		// then never made, so stop() finds mThread null.
		if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mRecord.release();
			mListener.audioError();
			return;
		}
		mRunning = true;
		mThread = new Thread() {
			@Override
			public void run() {
				short[] block = new short[BLOCK];
				while (mRunning) {
					// A read that gives fewer than BLOCK samples or an error code is dropped and
					// read again.
					if (mRecord.read(block, 0, BLOCK) != BLOCK)
						continue;
					// The microphone is still read during playback, so playback advances one block
					// for each block recorded.
					short[] data = block;
					synchronized (RXDisplay.this) {
						if (mPlayer != null) {
							data = mPlayer.read();
							// When the last block is played, setPlayBack(false) closes the player
							// and toasts; it runs inside this lock, which is reentrant.
							if (--mPlayBlocks == 0)
								setPlayBack(false, null);
						}
						// The recorder is given the decoded data, which is the playback block
						// while one is playing.
						if (mRecorder != null)
							mRecorder.write(data);
					}
					mListener.setWaterfall(data);
					// decode takes the lock itself; the waterfall call above it does not hold it.
					decode(data);
				}
			}
		};
		mThread.start();
	}

	public void stop() {
		mRunning = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mRecord.stop();
			mRecord.release();
			mThread = null;
		}
		setRecording(false, null);
	}

	private synchronized void decode(short[] data) {
		for (int i = 0; i < data.length; i++) {
			byte lum = mFilter.process(data[i]);
			// Sync sees samples only while auto-start is on.
			if (mStage != FREE)
				autoStart(mSync.setSample(lum));
			// FREE and RECEIVING store bytes; WAITING and PHASING only watch for tones.
			if ((mStage == FREE || mStage == RECEIVING) && mCount < mSamples.length)
				mSamples[mCount++] = lum;
		}
		// Drawing happens once a block of 256 samples, not once a sample.
		drawNewRows();
	}

	private void autoStart(int status) {
		// The counter is zeroed after this increment when the status is 256, so the sample that
		// reports 256 counts as 0.
		mSinceStart++;
		switch (status) {
		case 256:
			mStage = PHASING;
			mSinceStart = 0;
			mListener.Status("Phasing");
			break;
		case 257:
			if (mStage == PHASING) {
				// A 257 outside PHASING does nothing. In PHASING it clears the image, so the
				// phasing bytes are never stored.
				clear();
				// the next sample is the image's first; lines begin at the start pixel's phase
				mOffset = ((mSync.getStartPixel() - mSinceStart) % LINE + LINE) % LINE;
				mStage = RECEIVING;
				mListener.Status("Receiving");
			}
			break;
		case 258:
			// Only a stop tone during RECEIVING saves the image; in any stage the display then
			// waits for a start tone again.
			boolean receiving = mStage == RECEIVING;
			if (receiving) {
				mListener.Status("Stop tone");
				saveImage();
			}
			waitForStart(receiving ? "Image saved, waiting for start tone" : "Waiting for start tone");
			break;
		}
	}

	private double lineLength() {
		// For example, slant 1.0025 gives 4010 samples a line.
		return LINE * mSlant;
	}

	/** Lines that hold samples. */
	private int rows() {
		// Example: 10000 bytes, offset 200 and length 4000 give ceil(9800 / 4000) = 3 rows, the
		// last one partly filled; an offset beyond mCount gives 0.
		return Math.max(0, Math.min(LINES, (int) Math.ceil((mCount - mOffset) / lineLength())));
	}

	private void drawRows(int from, int to) {
		double length = lineLength();
		// The threshold is scaled from percent to 0 to 255, so 30 gives 76.
		int threshold = mThreshold * 255 / 100;
		for (int y = from; y < to; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// Each pixel takes one sample and averages none: at slant 1 that is every fourth
				// byte. Example: offset 0, y 2, x 250 gives 8000 + 1000 = 9000.
				int i = (int) Math.floor(mOffset + y * length + x * length / WIDTH);
				int v = 0;
				// Positions before the first byte or past the last stored one draw black.
				if (i >= 0 && i < mCount) {
					v = mSamples[i] & 0xff;
					if (mBlackWhite)
						v = v >= threshold ? 255 : 0;
				}
				mRow[x] = Color.rgb(v, v, v);
			}
			mImage.setPixels(mRow, 0, WIDTH, 0, y, WIDTH, 1);
		}
	}

	/** Draws the lines from the first one not drawn whole up to the newest. */
	private void drawNewRows() {
		drawRows(mLinesDrawn, rows());
		// The newest row may be partial, so it is not counted as drawn and the next block draws it
		// again. Three rows leave mLinesDrawn at 2.
		mLinesDrawn = Math.max(0, rows() - 1);
		postInvalidate();
	}

	private void redraw() {
		// Every row is drawn again from mSamples, up to 2500 rows, all on the calling thread.
		mImage.eraseColor(Color.BLACK);
		mLinesDrawn = 0;
		drawNewRows();
	}

	/** Saves the lines received so far as <external storage>/wefax/MM-dd-yyyy_HHmm.jpg. */
	public void saveImage() {
		// The progress message is sent before the lock is taken.
		mListener.progressStart("Saving image");
		String message;
		synchronized (this) {
			// If the wefax directory does not exist, FileOutputStream throws, and the catch
			// reports the message.
			File file = new File(Environment.getExternalStorageDirectory() + "/wefax/"
					+ new SimpleDateFormat("MM-dd-yyyy_HHmm", Locale.US).format(new Date()) + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Only rows holding samples are written, with at least one row so that
				// createBitmap gets a positive height.
				Bitmap.createBitmap(mImage, 0, 0, WIDTH, Math.max(1, rows()))
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				message = "Image saved to " + file;
			} catch (IOException e) {
				message = "Image not saved: " + e.getMessage();
			}
		}
		mListener.progressStop(message);
	}

	public synchronized void setRecording(boolean on, File file) {
		if (mRecorder != null)
			mRecorder.Close();
		// Any earlier recorder is closed first; with on false this only closes it.
		mRecorder = on ? new SDCard1(file.getParentFile().getName(), file.getName(), 1) : null;
	}

	public synchronized void setPlayBack(boolean on, File file) {
		// A file under 512 bytes holds no whole block, so it only gets a toast.
		if (on && file.length() < 2 * BLOCK) {
			toast("No recording in " + file);
		} else if (on) {
			mPlayer = new SDCard1(file.getParentFile().getName(), file.getName(), 2);
			// Whole blocks only: 81,920 bytes gives 160 blocks.
			mPlayBlocks = file.length() / (2 * BLOCK);
		} else if (mPlayer != null) {
			mPlayer.Close();
			mPlayer = null;
			toast("Playback ended, receiving from the microphone");
		}
	}

	private void toast(final String text) {
		// The toast is posted to the UI thread because setPlayBack also runs on the decoding
		// thread.
		post(new Runnable() {
			public void run() {
				mListener.setToast(text);
			}
		});
	}

	public synchronized void setSlant(double slant) {
		// Nothing is redrawn here: rows already drawn keep their layout, and the new length
		// applies to rows drawn from now on.
		mSlant = slant;
	}

	/**
	 * Step 1 shows the red cross, step 2 the blue one. Step 0 after step 2 takes the slant that
	 * makes the line from red to blue vertical, keeping the red cross's line where it is.
	 */
	public synchronized void slantAdjust(int step) {
		int redRow = (int) mRed.y;
		// The adjustment needs step 2 to have come before, and the crosses on different rows, or
		// the drift below would divide by zero.
		if (step == 0 && mSlantStep == 2 && (int) mBlue.y != redRow) {
			double length = lineLength();
			// Pixels the edge moves a line: red at (260, r) and blue at (360, r + 40) give 100 /
			// 40 = 2.5.
			double drift = (mBlue.x - mRed.x) / (mBlue.y - mRed.y);
			// An edge drifting right means lines are longer than assumed: 4000 * (1 + 2.5 / 1000)
			// = 4010, slant 1.0025.
			double newLength = length * (1 + drift / WIDTH);
			// Row r starts at mOffset + r * length, so this keeps the red row's start sample
			// fixed. For r = 10, going from 4000 to 4010 moves the offset back by 100.
			mOffset += redRow * (length - newLength);
			mSlant = newLength / LINE;
			mListener.slantChanged(mSlant);
			redraw();
		}
		if (step == 1 || step == 2) {
			PointF cross = step == 1 ? mRed : mBlue;
			// The cross starts at pixel 250, 10 rows (red) or 50 rows (blue) below the top row
			// shown.
			cross.set(WIDTH / 4, mTopRow + (step == 1 ? 10 : 50));
		}
		// The step is stored after the check above, so that check sees the previous step.
		mSlantStep = step;
		invalidate();
	}

	public synchronized void slantCancel() {
		// The crosses are hidden and the slant is left as it is.
		mSlantStep = 0;
		invalidate();
	}

	/** The next touch marks where a line starts. */
	public void adjustStart() {
		// Only sets the flag that the next ACTION_DOWN in onTouchEvent consumes.
		mAdjustStart = true;
	}

	public synchronized void setBlackWhite(boolean on) {
		mBlackWhite = on;
		redraw();
	}

	public synchronized void setThreshold(int threshold) {
		mThreshold = threshold;
		redraw();
	}

	public void setAutoScroll(boolean on) {
		mAutoScroll = on;
		invalidate();
	}

	private float scale() {
		// View pixels per image pixel; a view 1160 pixels wide gives 1.16.
		return (float) getWidth() / WIDTH;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float scale = scale();
		float visible = getHeight() / scale;
		if (mAutoScroll)
			mTopRow = Math.max(0, rows() - visible);
		canvas.save();
		canvas.scale(scale, scale);
		// After the scale, this translation is in image rows.
		canvas.translate(0, -mTopRow);
		canvas.drawBitmap(mImage, 0, 0, null);
		canvas.restore();
		// The crosses are drawn after restore, in view pixels, so drawCross converts their image
		// coordinates itself.
		if (mSlantStep == 1 || mSlantStep == 2) {
			drawCross(canvas, mRed, Color.RED);
		}
		if (mSlantStep == 2) {
			drawCross(canvas, mBlue, Color.BLUE);
		}
	}

	private void drawCross(Canvas canvas, PointF cross, int color) {
		float x = cross.x * scale(), y = (cross.y - mTopRow) * scale();
		mPaint.setColor(color);
		canvas.drawLine(x - 20, y, x + 20, y, mPaint);
		canvas.drawLine(x, y - 20, x, y + 20, mPaint);
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Touches become image coordinates, with the scroll added to y.
		float x = event.getX() / scale(), y = mTopRow + event.getY() / scale();
		if (mAdjustStart && event.getAction() == MotionEvent.ACTION_DOWN) {
			mAdjustStart = false;
			// The touched pixel's share of a line is added: x 250 at 4000 samples adds 1000, so
			// that column becomes pixel 0.
			mOffset += x * lineLength() / WIDTH;
			redraw();
			mListener.startadjustfinshed();
		} else if (mSlantStep == 1 || mSlantStep == 2) {
			(mSlantStep == 1 ? mRed : mBlue).set(x, y);
			invalidate();
		} else if (!mAutoScroll) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float top = mTopRow - (event.getY() - mLastY) / scale();
				// Dragging moves the image with the finger, and the top row stays between 0 and
				// the last row that still fills the view.
				mTopRow = Math.max(0, Math.min(LINES - getHeight() / scale(), top));
				invalidate();
			}
			// mLastY is kept on every event, including ACTION_DOWN, so each move is measured from
			// the one before.
			mLastY = event.getY();
		}
		// Every event is consumed, so move events keep coming after the down.
		return true;
	}
}
