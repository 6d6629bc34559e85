package com.calletec.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner for choosing a default directory on the splash screen. It is only created from the
 * layout and behaves as a plain Spinner.
 */
public class MyDefaultSpinner extends Spinner {

	/**
	 * Layout inflation calls this two-argument constructor; the class declares no other.
	 */
	public MyDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
