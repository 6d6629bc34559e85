/*
 * A list of FavoriteItem entries that adds nothing to ArrayList except a fixed serialVersionUID.
 */
package com.calletec.android;

import java.util.ArrayList;

/**
 * The signed-in user's saved favorites.
 */
public class FavoritesList extends ArrayList<FavoriteItem> {
	private static final long serialVersionUID = 663585476779879196L;

	public FavoritesList() {
		super();
	}
}
