package com.aries.view.domain;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;

/**
 * A bad-response rule of a domain (623/0x0b list, 0x0c save): the services (type 1), SQLs (2) or
 * external calls (3) whose name matches the pattern are slow from responseTime ms. A row of the
 * list holds rowid, type, pattern, responseTime in this order.
 */
public class ResponseRule {
	private long rowid;
	private byte type;
	private String pattern;
	private int responseTime;

	public ResponseRule() {
	}

	public ResponseRule(TYPE[] row) {
		this.rowid = TypeUtil.clong(row[0]);
		this.type = TypeUtil.cbyte(row[1]);
		this.pattern = TypeUtil.cstring(row[2]);
		this.responseTime = TypeUtil.cint(row[3]);
	}

	public long getRowid() { return rowid; }
	public void setRowid(long rowid) { this.rowid = rowid; }
	public byte getType() { return type; }
	public void setType(byte type) { this.type = type; }
	public String getPattern() { return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
	public int getResponseTime() { return responseTime; }
	public void setResponseTime(int responseTime) { this.responseTime = responseTime; }

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("rowid", new LONG(rowid));
		map.put("type", new BYTE(type));
		map.put("pattern", new STRING(pattern));
		map.put("responseTime", new INT(responseTime));
		return map;
	}
}
