/*
 * Provides one shared IProfileTopology that tracks no threads and watches no socket traffic.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileTopology;
import aries.enums.IncomingOutgoing;

import java.net.Socket;

public class ProfileTopologyDummy implements IProfileTopology {
	// Field
	private static ProfileTopologyDummy instance = new ProfileTopologyDummy();
	
	public static ProfileTopologyDummy getInstance() { return instance; }

	// Interface
	@Override
	public void put(Thread thread, IncomingOutgoing type) { }
	@Override
	public void put(Thread thread, IncomingOutgoing type, byte kind) { }
	/**
	 * Returns null for any key and direction, since put stores nothing; remove has nothing to
	 * remove.
	 */
	@Override
	public Object get(long key, IncomingOutgoing type) { return null; }
	@Override
	public void remove(long key, IncomingOutgoing type) { }
	@Override
	public void read(Socket socket, int b) { }
	/**
	 * Read and write hooks neither copy nor check the byte or buffer slice.
	 */
	@Override
	public void read(Socket socket, byte b[], int offset, int length) {;}
	@Override
	public void write(Socket socket, int b) { }
	@Override
	public void write(Socket socket, byte b[], int offset, int length) { }
}
