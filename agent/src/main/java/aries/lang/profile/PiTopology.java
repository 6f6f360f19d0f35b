package aries.lang.profile;

import aries.enums.IncomingOutgoing;

/** The socket ends a thread's incoming or outgoing call used; kind is the remote call type. */
public class PiTopology {
	public final IncomingOutgoing incomingOutgoing;
	public final byte kind;
	public String localAddress;
	public String remoteAddress;
	public int localPort;
	public int remotePort;

	public PiTopology(IncomingOutgoing incomingOutgoing, byte kind) {
		this.incomingOutgoing = incomingOutgoing;
		this.kind = kind;
	}
}
