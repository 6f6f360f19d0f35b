/*
 * Wraps one profiled file record for the profile view. profileText shows the BootClassDef name for
 * its xtype followed by the name, and the key is the bare name. Elapsed time and CPU always read
 * as 0, while start time and scpu come from the record.
 */
package com.aries.view.wrapper;

import aries.core.BootClassDef;

import com.aries.data.lang.profile.PiFile;

public class PiFileFormat implements PiDataFormat {

	private PiFile profile;

	public PiFileFormat(PiFile method) {
		this.profile = method;
	}

	public String profileText() {
		return format(profile);
	}

	public static String format(PiFile profile) {
		return BootClassDef.names.getName(profile.xtype) + " " + profile.name;
	}

	public String getKeyValue() {
		return profile.name;
	}

	public int getType() {
		return profile.type;
	}

	public PiFile getData() {
		return profile;
	}

	public int getIdx() {
		return profile.idx;
	}

	public int getPIdx() {
		return profile.pidx;
	}

	public long getSTime() {
		return profile.stime;
	}

	public long getTime() {
		return 0;
	}

	public long getCPU() {
		return 0;
	}

	public long getSCPU() {
		return profile.scpu;
	}
}
