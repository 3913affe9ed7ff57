package com.pribenor.userapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomizedEditText extends EditText {

	/**
	 * The two-argument constructor keeps the standard edit text style; the three-argument one
	 * passes the caller's defStyle on.
	 */
	public CustomizedEditText(Context context) {
		super(context);
	}

	public CustomizedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomizedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
