package com.pribenor.userapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import movebee.userapp.R;

public class CustomizedEditText extends EditText {

	/**
	 * The two- and three-argument constructors pass the same third argument; the caller's defStyle
	 * is ignored.
	 */
	public CustomizedEditText(Context context) {
		super(context);
	}

	public CustomizedEditText(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.custom_edit_text_layout);
	}

	public CustomizedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, R.layout.custom_edit_text_layout);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
