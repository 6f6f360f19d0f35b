/*
 * Contract that turns a command request into a byte-array reply or throws when it is unavailable.
 */
package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public interface IRequestDispatcher {

	public byte[] process(CommandRequest commandRequest) throws NotAvailableCommandException;
}
