/*
 * Serves command group 150. Sub-key 10 passes the request body to a ClassBytesLookup, and sub-key
 * 20 returns an EnvironmentDump result that needs no input. Both helpers are created once in the
 * constructor and reused; other sub-keys raise NotAvailableCommandException.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.control.handler.socket.ClassBytesLookup;
import aries.control.handler.socket.EnvironmentDump;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public class ProfilableClassCommandHandler implements IRequestHandler {

    private final ClassBytesLookup pointCutEditCommands;

    private final EnvironmentDump pointCutStatusCommands;

    public ProfilableClassCommandHandler() {
        this.pointCutEditCommands = new ClassBytesLookup();
        this.pointCutStatusCommands = new EnvironmentDump();
    }

    public short getKey() {
        return 150;
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        switch (cmd.level2Key) {
            case 10:
                return pointCutEditCommands.lookupClassBytes(cmd.body);

            case 20:
                return pointCutStatusCommands.dumpEnvironment();

            default:
                throw new NotAvailableCommandException();
        }
    }
}
