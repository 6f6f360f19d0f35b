package aries.nio;

import java.net.InetSocketAddress;

public class ConnectionInfo {
	public final InetSocketAddress localAddress;
	public final InetSocketAddress remoteAddress;

	public ConnectionInfo(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
		this.localAddress = localAddress;
		this.remoteAddress = remoteAddress;
	}

	public String toString() {
		return localAddress + "->" + remoteAddress;
	}
}
