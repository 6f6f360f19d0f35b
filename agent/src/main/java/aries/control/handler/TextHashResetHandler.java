/*
 * Serves command group 721. Its sub-key 1 asks the runtime module to reset under the
 * RESET_TEXT_HASH key and replies true; other sub-keys throw.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.lang.BOOL;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public class TextHashResetHandler implements IRequestHandler {

    private static final String moduleResetKey = "RESET_TEXT_HASH";

    public short getKey() {
        return 721; // textHash reset
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        switch (cmd.level2Key) {
            case 1:
                resetTextHash();
                return new BOOL(true).toBytes();
            default:
                throw new NotAvailableCommandException();
        }
    }

    /**
     * Public and static, so the same reset can run without a handler instance or a request.
     */
    public static void resetTextHash() {
        ModuleManager.getRuntimeModule().reset(moduleResetKey);
    }
}
