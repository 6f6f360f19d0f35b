/*
 * Wraps one profiled socket record for the profile view. profileText shows the BootClassDef name
 * for its xtype followed by the name, and the key is the bare name. Elapsed time and CPU always
 * read as 0, while start time and scpu come from the record.
 */
package com.aries.view.wrapper;

import aries.core.BootClassDef;

import com.aries.data.lang.profile.PiSocket;

public class PiSocketFormat implements PiDataFormat {
	private PiSocket data;

	public PiSocketFormat(PiSocket data) {
		this.data = data;
	}

	public String profileText() {
		return format(data);
	}

	public static String format(PiSocket profile) {
		return BootClassDef.names.getName(profile.xtype) + " " + profile.name;
	}

	public String getKeyValue() {
		return data.name;
	}

	public int getType() {
		return data.type;
	}

	public PiSocket getData() {
		return data;
	}

	public int getIdx() {
		return data.idx;
	}

	public int getPIdx() {
		return data.pidx;
	}

	public long getSTime() {
		return data.stime;
	}

	public long getTime() {
		return 0;
	}

	public long getCPU() {
		return 0;
	}

	public long getSCPU() {
		return data.scpu;
	}
}
