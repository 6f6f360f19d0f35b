/*
 * Package-private holder of three public fields, read and written directly.
 */
package com.aries.view.util;

class SearchResult {

	public boolean isNext;
	public long lastEndTime;
	public int count;

	SearchResult() {
	}

}
