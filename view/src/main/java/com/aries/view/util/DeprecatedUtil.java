package com.aries.view.util;

import aries.core.OID;

/**
 * Helpers of the older host/instance oid model. Oids are now instance ids (SystemOidUtil): every
 * object is an instance, and an instance stands for its own host.
 */
public class DeprecatedUtil {

	public static OID toOID(int oid) {
		return new OID(oid);
	}

	public static OID getHostOid(int oid) {
		return new OID(oid);
	}

	public static boolean isInstanceOid(OID oid) {
		return oid != null && oid.getOid() > 0;
	}

	public static boolean isHostOid(OID oid) {
		return false;
	}
}
