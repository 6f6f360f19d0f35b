package aries.core;

/**
 * Instance ids and instance oids: an instance's oid is its instance id (1 to 32767); oid 0 is the domain itself.
 */
public class SystemOidUtil {
	private SystemOidUtil() {
	}

	public static int toOid(short instanceId) {
		return instanceId;
	}

	public static short getInstanceIdV2(int oid) {
		return (short) oid;
	}

	public static short getInstanceId(OID oid) {
		return getInstanceIdV2(oid.getOid());
	}

	public static String toString(OID oid) {
		return oid.getOid() == SystemOidFactory.getDomainOid() ? "domain" : "instance " + getInstanceId(oid);
	}
}
