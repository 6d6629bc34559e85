package com.calletec.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame put around the map view by CustomMapFragment. When a finger that dragged the map is lifted,
 * it tells the activity, which must implement UpdateMapAfterUserInterection, so that the
 * activity can search the new map area. Taps do not count as drags. Touches are passed on to the
 * map unchanged.
 */
public class TouchableWrapper extends FrameLayout {

	private float mDownX;
	private float mDownY;
	private boolean mIsDragging = false;
	private int mTouchSlop;

	/**
	 * Implemented by the activity that hosts the map.
	 */
	public interface UpdateMapAfterUserInterection {
		public void onUpdateMapAfterUserInterection();
	}

	public TouchableWrapper(Context context) {
		super(context);
		// The slop is in pixels scaled for this screen. It is the distance the platform uses to
		// tell a tap from a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Every gesture starts out as a tap, so a drag in an earlier gesture cannot carry
			// over.
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts as a drag once the finger leaves the touch slop around where it
			// went down.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// getContext must be the activity that implements the interface, or the cast throws
			// ClassCastException.
			if (mIsDragging) {
				mIsDragging = false;
				((UpdateMapAfterUserInterection) getContext()).onUpdateMapAfterUserInterection();
			}
			break;
		}
		// Always passed on, so the map still pans and zooms. This view only watches.
		return super.dispatchTouchEvent(ev);
	}
}
