package com.aries.view.cache.target;

/** A business of a domain, as the view's target trees show it. */
public class BusinessInfo {
	private int oid;
	private String shortName;
	private String longName;
	private String id;
	private String parent;

	public int getOid() { return oid; }
	public void setOid(int oid) { this.oid = oid; }
	public String getShortName() { return shortName; }
	public void setShortName(String shortName) { this.shortName = shortName; }
	public String getLongName() { return longName; }
	public void setLongName(String longName) { this.longName = longName; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
}
