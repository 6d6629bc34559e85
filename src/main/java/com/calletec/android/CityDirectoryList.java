package com.calletec.android;

import java.util.ArrayList;

/**
 * The directories found for the searched city; the first one is the main directory.
 */
public class CityDirectoryList extends ArrayList<CityDirectory> {
	/**
	 * ArrayList is Serializable; a fixed id keeps serialized lists readable across builds.
	 */
	private static final long serialVersionUID = 663585476779812396L;

	public CityDirectoryList() {
		super();
	}
}
