package com.aries.data.lang.profile;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;

import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;

public class PiSql extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int time;
	public int cpu;
	public int key;
	public byte executeMethod;
	public long dbSessionIdOrN1 = -1;
	public int dbConnectionNameHashOrN1 = -1;
	public String dbConnectionNameOrNull;
	public String guidOrNull;
	public int sherpaOracleSequence;
	public String sherpaOracleInstanceName;
	public OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;
	public InlineParameter[] inlineParametersOrNull;
	public BoundParameter[] boundParametersOrNull;

	public PiSql() {
		super((byte) 48);
	}

	/** The literal values taken out of the statement text, or null when none were kept. */
	public InlineParameter[] getInlineParametersOrNull(String sql, byte languageType) {
		InlineParameter[] p = inlineParametersOrNull;
		if (p == null || p.length == 0) {
			return null;
		}
		for (InlineParameter i : p) {
			if (i.charIndexOrN1 > sql.length()) {
				return null;
			}
		}
		return p;
	}

	/** The values bound to the statement, or null when none were kept. */
	public BoundParameter[] getBoundParametersOrNull(String sql, byte languageType) {
		BoundParameter[] p = boundParametersOrNull;
		return p == null || p.length == 0 ? null : p;
	}
}
