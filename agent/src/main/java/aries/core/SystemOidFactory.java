package aries.core;

/** Makes the OIDs of the domain and of instances (see SystemOidUtil). */
public class SystemOidFactory {
	private static final int DOMAIN_OID = 0;

	private SystemOidFactory() {
	}

	public static int getDomainOid() {
		return DOMAIN_OID;
	}

	public static OID createInstanceOid(short instanceId) {
		return new OID(SystemOidUtil.toOid(instanceId));
	}

	/** @param oid an oid as text */
	public static OID create(String oid) {
		return new OID(Integer.parseInt(oid.trim()));
	}
}
