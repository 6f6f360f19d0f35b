/*
 * Wraps one captured method parameter for the profile view. profileText shows the captured value
 * in brackets after "PARAM", followed by the owning method's text. That text is resolved through
 * PiMethodFormat.formatMethod with root set to false, so the PHP transaction label never applies.
 * Time and CPU read as 0, while start time and scpu come from the record.
 */
package com.aries.view.wrapper;

import aries.lang.TYPE_MAP;

import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiMethodParameter;

public class PiMethodParameterFormat implements PiDataFormat {
	private final PiMethodParameter parameter;
	private final TYPE_MAP methodTextMap;
	private final byte xtype;

	public PiMethodParameterFormat(PiMethodParameter p, TYPE_MAP methodTextMap, byte xtype) {
		this.parameter = p;
		this.methodTextMap = methodTextMap;
		this.xtype = xtype;
	}

	@Override
	public String profileText() {
		// With param "42" and a resolved method text "void a.C.run()", the text is "PARAM [42]
		// void a.C.run()". An unresolved key shows "NULL" in place of the method.
		return "PARAM [" + parameter.param + "] " + getKeyValue();
	}

	public String getKeyValue() {
		return PiMethodFormat.formatMethod(xtype, false, methodTextMap, parameter.key);
	}

	public int getType() {
		return parameter.type;
	}

	@Override
	public PiData getData() {
		return parameter;
	}

	@Override
	public int getIdx() {
		return parameter.idx;
	}

	@Override
	public int getPIdx() {
		return parameter.pidx;
	}

	@Override
	public long getSTime() {
		return parameter.stime;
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
		return parameter.scpu;
	}
}
