/*
 * A serializable ArrayList of SearchHistory entries that adds nothing beyond its fixed serial
 * version id.
 */
package com.calletec.android;

import java.util.ArrayList;

/**
 * Saved searches, newest last.
 */
public class SearchHistoryList extends ArrayList<SearchHistory> {
	private static final long serialVersionUID = 663585476779870196L;

	public SearchHistoryList() {
		super();
	}
}
