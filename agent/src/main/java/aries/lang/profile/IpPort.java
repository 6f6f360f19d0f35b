package aries.lang.profile;

import java.io.Serializable;

public class IpPort implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String ipAddress;
	public final int port;

	public IpPort(String ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public int hashCode() {
		return (ipAddress == null ? 0 : ipAddress.hashCode()) * 31 + port;
	}

	public boolean equals(Object o) {
		if (!(o instanceof IpPort)) return false;
		IpPort p = (IpPort) o;
		return port == p.port && (ipAddress == null ? p.ipAddress == null : ipAddress.equals(p.ipAddress));
	}

	public String toString() {
		return ipAddress + ":" + port;
	}
}
