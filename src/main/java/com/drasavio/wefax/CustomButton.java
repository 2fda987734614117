package com.drasavio.wefax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows an image above its text.
 */
public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(int drawable) {
		setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
	}
}
