/*
 * Contract for packet handlers: init, then per-packet handle, then destroy.
 */
package com.aries.view.handler;

import aries.net.IPacket;

public interface Handler {

	public void init();
	
	public void handle( IPacket request, String otype, int oid, short ptype ) throws  Exception;
	
	public void destroy();
	
}
