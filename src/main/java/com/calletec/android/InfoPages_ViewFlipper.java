package com.calletec.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used by the banner, news and movie flippers and the list/map flipper. It is only
 * created from layouts and behaves as a plain ViewFlipper.
 */
public class InfoPages_ViewFlipper extends ViewFlipper {

	/**
	 * Layout inflation calls this two-argument constructor; without it, inflating the view from
	 * XML fails.
	 */
	public InfoPages_ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
