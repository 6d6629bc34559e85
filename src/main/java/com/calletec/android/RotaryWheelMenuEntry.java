/*
 * Describes a wheel menu entry: its name, labels, icons, index, action code and activation
 * callback.
 */
package com.calletec.android;

public interface RotaryWheelMenuEntry {

	public void menuActiviated();
	public String getName();
	public int getIndex();
	public int getIcon();
	public int getWhiteIcon();
	public String getLabel();
	public String getSearchLabel();
	public int getAction();
}
