/*
 * Provides one shared IProfileSocket that leaves sockets and their streams as they are.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

public class ProfileSocketDummy implements IProfileSocket {
	// Field
	private static ProfileSocketDummy instance = new ProfileSocketDummy();
	
	public static ProfileSocketDummy getInstance() { return instance; }
	
	// Interface
	@Override
	public Object before(Object socketOrChannel, SocketAddress socket) { return null; }	
	@Override
	public void after(Object stat, Throwable throwable) { }	
	@Override
	public void afterConnect(Object socketOrChannel, SocketAddress socket) { }	
	/**
	 * Returns the stream it was given, not a wrapper, so reads and writes go straight to the
	 * socket's own stream; the same holds for getOutSocket.
	 */
	@Override
	public InputStream getInSocket(InputStream is, Socket o) { return is; }	
	@Override
	public OutputStream getOutSocket(OutputStream os, Socket o) { return os; }	
	@Override
	public void close(Socket o) { }
}
