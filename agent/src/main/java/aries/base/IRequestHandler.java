/*
 * Handler for command requests, identified by the short key from getKey.
 */
package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public interface IRequestHandler {
	public short getKey();

	byte[] process(CommandRequest commandRequest) throws NotAvailableCommandException;
}
