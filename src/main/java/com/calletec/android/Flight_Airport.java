package com.calletec.android;

/**
 * An airport offered in the flight-status spinner: its display name and its code.
 */
public class Flight_Airport {
	private String _name;
	private String _fs_code;

	/**
	 * Neither argument is checked, so a null name or code is stored as given.
	 */
	public Flight_Airport(String name, String fs_code) {
		super();
		_name = name;
		_fs_code = fs_code;
	}
	public String getName() {
		return _name;
	}
	/**
	 * The airport code used in the flight-status requests.
	 */
	public String getFSCode() {
		return _fs_code;
	}
}
