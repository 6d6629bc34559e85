package com.calletec.android;

import java.util.ArrayList;

/**
 * The home-screen shortcuts in display order.
 */
public class ShortcutItemList extends ArrayList<ShortcutItem> {
	/**
	 * Keep this value unchanged so that lists serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 663585476712379096L;

	public ShortcutItemList() {
		super();
	}
}
