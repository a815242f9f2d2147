package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

/** Stand-in for Google+'s +1 button: a plain button; initialize logs the page it is for. */
public class PlusOneButton extends Button {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnnotation(int annotation) {
	}

	public void setSize(int size) {
	}

	public void initialize(String url, int activityRequestCode) {
		Log.i("Plus", "+1 button for " + url);
	}
}
