/*
 * Handles command group 105. Its only sub-command, 10, decodes a map from the request body and
 * clears the agent's pending-options state when the map's pendingAdvancedAgentOptionsOrEmpty list
 * is empty. It replies with a true BYTE either way, and any other sub-key raises
 * NotAvailableCommandException.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.control.state.AgentControlState;
import aries.lang.BYTE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public class AdvancedOptionsHandler implements IRequestHandler {

    public short getKey() {
        return 105;
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {

        switch (cmd.level2Key) {
            case 10:
                return handlePendingOptionsCheck(cmd.body);
            default:
        }
        throw new NotAvailableCommandException();
    }

    private byte[] handlePendingOptionsCheck(byte[] body) {
        TMAP values = (TMAP) TypeUtil.next(body, 0);

        TLIST pendingOptions = (TLIST) values.get("pendingAdvancedAgentOptionsOrEmpty");
        // A non-empty list leaves the pending state as it is.
        if (pendingOptions.isEmpty()) {
            AgentControlState.clearPendingOptions();
        }

        return new BYTE(true).toBytes();
    }
}
