/*
 * Callback that receives the wheel's current entry and whether it is selected.
 */
package com.calletec.android;

public interface RotaryWheelViewListener {

	public void onMenuEntryChanged(RotaryWheelMenuEntry currEntry, boolean isSelected);
}
