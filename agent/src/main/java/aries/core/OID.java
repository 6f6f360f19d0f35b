package aries.core;

/** The id of a monitored object (an instance or a business) within its domain. */
public class OID {
	private final int oid;

	public OID(int oid) {
		this.oid = oid;
	}

	public int getOid() {
		return oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OID && ((OID) o).oid == oid;
	}

	@Override
	public int hashCode() {
		return oid;
	}

	@Override
	public String toString() {
		return String.valueOf(oid);
	}
}
