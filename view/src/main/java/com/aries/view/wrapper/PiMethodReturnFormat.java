/*
 * Wraps one captured method return value for the profile view. profileText shows the value in
 * brackets after "RETURN", followed by the owning method's text. That text is resolved through
 * PiMethodFormat.formatMethod with root set to false, so the PHP transaction label never applies.
 * Time and CPU read as 0, while start time and scpu come from the record.
 */
package com.aries.view.wrapper;

import aries.lang.TYPE_MAP;

import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiMethodReturn;

public class PiMethodReturnFormat implements PiDataFormat {
	private final PiMethodReturn returnValue;
	private final TYPE_MAP methodTextMap;
	private final byte xtype;

	public PiMethodReturnFormat(PiMethodReturn p, TYPE_MAP methodTextMap, byte xtype) {
		this.returnValue = p;
		this.methodTextMap = methodTextMap;
		this.xtype = xtype;
	}

	@Override
	public String profileText() {
		// With ret "ok" and a resolved method text "String a.C.get()", the text is "RETURN [ok]
		// String a.C.get()". An unresolved key shows "NULL" in place of the method.
		return "RETURN [" + returnValue.ret + "] " + getKeyValue();
	}

	public String getKeyValue() {
		return PiMethodFormat.formatMethod(xtype, false, methodTextMap, returnValue.key);
	}

	public int getType() {
		return returnValue.type;
	}

	@Override
	public PiData getData() {
		return returnValue;
	}

	@Override
	public int getIdx() {
		return returnValue.idx;
	}

	@Override
	public int getPIdx() {
		return returnValue.pidx;
	}

	@Override
	public long getSTime() {
		return returnValue.stime;
	}

	@Override
	public long getTime() {
		return 0;
	}

	@Override
	public long getCPU() {
		return 0;
	}

	@Override
	public long getSCPU() {
		return returnValue.scpu;
	}
}
