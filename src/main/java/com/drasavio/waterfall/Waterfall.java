package com.drasavio.waterfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.drasavio.wefax.R;

/**
 * Spectrum display for blocks of 256 samples. setSample computes an FFT and peak-hold levels.
 * onDraw plots the bins from line0 to line3200, as bars for style 1 and as lines for any other
 * style.
 */
public class Waterfall extends View 
{
	 private static final String TAG1 = "MyActivity1";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int mWidth = 1;
	private int mBinSize = 256;
	private int mHeight = 30;
	private int mCanvasHeight = 0;
	private int mStyle = 2;
	private int mOverFlow = 0;
	FFT mFFT;

	private double mBufferNormal[] = new double [mBinSize];
	private double mBufferDelayed[] = new double [mBinSize];
	private double mBufferOut[] = new double[mBinSize*2];
	
	private float line0 = 0;
	private float line1500= 0;
	private float line1900=0;
	private float line2300=0;
	private float line3200=0;
	
	public Waterfall(Context context) 
	{
		super(context);
		init();
	}

	public Waterfall(Context context,  AttributeSet attrs) 
	{
		super(context, attrs);
		init();	
	}

	private  void init()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2); 
		paint.setAntiAlias(false);
		paint.setTextSize(30);
		paint.setTypeface(Typeface.MONOSPACE);
		
		mFFT = new FFT(mBinSize);
		
		// map frequencies to FFT bin indices (4000 Hz spread over mBinSize/2 bins)
		line1500 = 1500.0F/(4000.0F/(mBinSize/2));
		line1900 = 1900.0F/(4000.0F/(mBinSize/2));
		line2300 = 2300.0F/(4000.0F/(mBinSize/2));
		// At 31.25 Hz per bin, line1500 = 48, line1900 = 60.8, line2300 = 73.6, and this value is
		// 102.4. line0, the first bin shown, stays 0.
		line3200  = 3200.0F/(4000.0F/(mBinSize/2));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(canvas==null){return;}
	
		canvas.drawColor(getResources().getColor(R.color.color8));
		
		// step is the pixel width of one bin, so a 512 px wide view gives 512 / 102.4 = 5 px.
		// Every x position is shifted right by one step.
		float step =  mWidth/(line3200-line0);
		// mCanvasHeight is set only here, so setSample scales every level to 0 until the first
		// draw.
		mCanvasHeight = mHeight;
		
		paint.setColor(getResources().getColor(R.color.color9));
		canvas.drawRect((line1500-line0)*step+step,0,(line2300-line0)*step+step,mHeight,paint);

		paint.setColor(getResources().getColor(R.color.color6));
		
		
		if(mStyle==1){
			for(int i=0;i<line3200-line0;i++){
				paint.setColor(getResources().getColor(R.color.color7));
				 canvas.drawRect((i+1)*step,mCanvasHeight-(int)mBufferDelayed[(int)(i+line0)],(i+1)*step+step,mCanvasHeight,paint);
				paint.setColor(getResources().getColor(R.color.color4));
				 canvas.drawRect((i+1)*step,mCanvasHeight-(int)mBufferNormal[(int)(i+line0)],(i+1)*step+step,mCanvasHeight,paint);
				
			}
		}else{		
			// Each segment joins bin i to bin i+1, so the highest index read is 103, inside the
			// 256-entry buffers.
			for(int i=0;i<line3200-line0;i++){
				paint.setColor(getResources().getColor(R.color.color7));
				canvas.drawLine((i+1)*step,mCanvasHeight-(int)mBufferDelayed[(int)(i+line0)],(i+1)*step+step,mCanvasHeight-(int)mBufferDelayed[(int)(i+line0+1)],paint);
				paint.setColor(getResources().getColor(R.color.color4));
				canvas.drawLine((i+1)*step,mCanvasHeight-(int)mBufferNormal[(int)(i+line0)],(i+1)*step+step,mCanvasHeight-(int)mBufferNormal[(int)(i+line0+1)],paint);
			}
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine((line1500-line0)*step+step,0,(line1500-line0)*step+step,canvas.getHeight(),paint);
		canvas.drawLine((line2300-line0)*step+step,0,(line2300-line0)*step+step,canvas.getHeight(),paint);
		paint.setTextSize(mWidth/10);
		
	}
	
	/**
	 * sound must hold at least mBinSize (256) samples.
	 */
	public void setSample(short[] sound)
	{
		int max1 = 0;
		
		for (int i = 0; i < mBinSize; i++) {
    		if(Math.abs(sound[i])>max1){
    			max1=Math.abs(sound[i]);
    		}
    	}
		
			// mOverFlow becomes 1 above 30000, 2 below 500, and 0 otherwise.
			if(max1>30000){
				mOverFlow = 1;
			}
			else if(max1<500){
					mOverFlow = 2;
				}else{
					mOverFlow = 0;
				}
				
		mFFT.calc(sound,mBufferOut);		
		// The FFT output holds two values per bin, and the even entries are packed into the first
		// half in place. Going upward is safe because i*2 is never below i, so no entry is read
		// after it has been overwritten.
		for (int i = 0; i <mBinSize; i++) {
    		mBufferOut[i]= mBufferOut[i*2];    		
    	}	
		
		double max = 0;
		// Only the bins from line0 to line3200, and the next one that the line style reaches,
		// are squared and set the scale, so the strongest of them reaches the full canvas height.
		for (int i = (int)(line0); i < line3200 + 1; i++) {
    		mBufferOut[i] = mBufferOut[i]*mBufferOut[i];

    		if(mBufferOut[i]>max){
    			max = mBufferOut[i];
    		}
    	}
		
		// scale to the canvas height; the peak buffers decay slowly towards the new values
		for (int i = 0; i <mBinSize/2; i++) {
			
			mBufferOut[i] = (mBufferOut[i]*mCanvasHeight)/max;
    		// Peak hold: mBufferNormal falls 6 px per block and mBufferDelayed falls 1 px. Each
    		// jumps up at once to a higher new value.
    		mBufferNormal[i]=mBufferNormal[i]-6;
    		if(mBufferNormal[i]<mBufferOut[i]){
    			mBufferNormal[i]=mBufferOut[i];
    		}    		
    		mBufferDelayed[i]=mBufferDelayed[i]-1;
    		if(mBufferDelayed[i]<mBufferOut[i]){
    			mBufferDelayed[i]=mBufferOut[i];
    		}	
    	}
		handler.sendEmptyMessage(1);
	
	}
/** Handler to redraw the view on the UI thread. */
private volatile Handler handler = new Handler()
{
 @Override
 public void handleMessage(Message msg)
 {
  super.handleMessage(msg);
  
  // invalidate runs on the thread that created the view, even when setSample is called from
  // elsewhere.
  switch(msg.what)
  {
   case 1:
	   invalidate();
   break;
   
   default:
   break;
   
  }
  
 }
}; 

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
{
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	// The sizes are taken from the specs whatever their mode.
	mWidth = MeasureSpec.getSize(widthMeasureSpec);
	mHeight = MeasureSpec.getSize(heightMeasureSpec);
	this.setMeasuredDimension( mWidth , mHeight );
}
public void setStyle(int style){
	mStyle = style;
}

}
