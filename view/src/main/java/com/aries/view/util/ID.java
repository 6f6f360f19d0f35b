package com.aries.view.util;

/** Node ids of the view's target trees: "/domainId/1/oid" (oid 0 for the domain itself). */
public class ID {
	private final short sid;
	private final int oid;

	private ID(short sid, int oid) {
		this.sid = sid;
		this.oid = oid;
	}

	public short getSid() {
		return sid;
	}

	public int getOid() {
		return oid;
	}

	public static String domain(short sid) {
		return agent(sid, 0);
	}

	public static String agent(short sid, int oid) {
		return "/" + sid + "/1/" + oid;
	}

	public static boolean hasStringId(String id) {
		return id != null && id.matches("/-?\\d+/\\d+/-?\\d+");
	}

	public static ID parse(String id) {
		String[] parts = id.split("/");
		return new ID(Short.parseShort(parts[1]), Integer.parseInt(parts[3]));
	}
}
