/*
 * Records, per thread id, a PiTopology for the thread's current call, and fills in its socket
 * endpoints the first time that thread reads or writes a socket. put registers a thread, the read
 * and write hooks copy local and remote address and port into the record the current thread owns,
 * and remove clears it. SQL outgoing records live in their own map, so one thread can hold a SQL
 * record and another record at once.
 */
package aries.runtime.tracer.impl;

import aries.base.profile.IProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.PiTopology;
import aries.util.HexDump;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileTopologyImpl implements IProfileTopology {

	/**
	 * Static, so it is shared by every instance and thread; keyed by Thread.getId, it holds
	 * records for every direction except SQLOUTGOING.
	 */
	private static final Map<Long, Object> threadIds = new ConcurrentHashMap<Long, Object>();
	private static final Map<Long, Object> sqls = new ConcurrentHashMap<Long, Object>();
	
	public void put(Thread t, IncomingOutgoing incomingOutgoing) {
		put(t, incomingOutgoing, (byte)0);
	}

	public void put(Thread t, IncomingOutgoing incomingOutgoing, byte lang) {
		if (t == null) {
			return;
		}

		if (incomingOutgoing == IncomingOutgoing.SQLOUTGOING) {
			// Only the first put per thread and map takes effect; later puts keep the existing
			// record until remove is called.
			if (sqls.get(t.getId()) == null) {
				sqls.put(t.getId(), new PiTopology(incomingOutgoing, lang));
			}
		} else {
			if (threadIds.get(t.getId()) == null) {
				threadIds.put(t.getId(), new PiTopology(incomingOutgoing, lang));
			}

		}
	}

	public Object get(long threadId, IncomingOutgoing incomingOutgoing) {
		if (incomingOutgoing == IncomingOutgoing.SQLOUTGOING) {
			return sqls.get(threadId);
		}

		return threadIds.get(threadId);
	}


	private PiTopology get(long threadId) {
		
		// The SQL record wins when both exist; the OUTGOING lookup reads the non-SQL map, whatever
		// direction was stored there.
		PiTopology t = (PiTopology) get(threadId, IncomingOutgoing.SQLOUTGOING);
		if (t == null) {
			t = (PiTopology) get(threadId, IncomingOutgoing.OUTGOING);
		}

		return t;
	}

	public void remove(long threadId, IncomingOutgoing incomingOutgoing) {
		if (incomingOutgoing == IncomingOutgoing.SQLOUTGOING) {
			sqls.remove(threadId);
		} else {
			threadIds.remove(threadId);
		}

	}

	public void read(Socket socket, int addBytes) {
		byte[] newBytes = HexDump.intToByteArray(addBytes);
		read(socket, newBytes, 0, newBytes.length);
	}

	public void read(Socket socket, byte[] bytes, int off, int read) {
		setTopology(socket);
	}

	public void write(Socket socket, int addBytes) {
		write(socket, null, 0, 0);
	}

	public void write(Socket socket, byte[] bytes, int off, int len) {
		setTopology(socket);
	}

	private void setTopology(Socket socket) {
		
		if (socket == null) {
			return;
		}
		
		PiTopology topology = get(Thread.currentThread().getId());
		if (topology == null) {
			return;
		}

		// Endpoints are captured once per record, so a later socket on the same thread leaves the
		// first addresses in place.
		if (topology.localAddress == null) {
			topology.localAddress = socket.getLocalAddress().getHostAddress();
			topology.remoteAddress = socket.getInetAddress().getHostAddress();
			topology.localPort = socket.getLocalPort();
			topology.remotePort = socket.getPort();
		}
	}

}
