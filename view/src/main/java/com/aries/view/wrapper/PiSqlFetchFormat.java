/*
 * Wraps a SQL fetch record that has no text of its own, so profileText and getKeyValue both return
 * empty strings. Elapsed time, start time, scpu and count come from the record, and CPU reads as
 * 0.
 */
package com.aries.view.wrapper;

import com.aries.data.lang.profile.PiSqlFetch;

public class PiSqlFetchFormat implements PiDataFormat {

	private PiSqlFetch fetch;

	public PiSqlFetchFormat(PiSqlFetch fetch) {
		this.fetch = fetch;
	}

	public String profileText() {
		return "";
	}

	public String getKeyValue() {
		return "";
	}

	public int getType() {
		return fetch.type;
	}

	public PiSqlFetch getData() {
		return fetch;
	}

	public int getIdx() {
		return fetch.idx;
	}

	public int getPIdx() {
		return fetch.pidx;
	}

	public long getSTime() {
		return fetch.stime;
	}

	public long getTime() {
		return fetch.time;
	}

	public long getCPU() {
		return 0;
	}

	public long getSCPU() {
		return fetch.scpu;
	}

	public int getCount() {
		return fetch.count;
	}
}
