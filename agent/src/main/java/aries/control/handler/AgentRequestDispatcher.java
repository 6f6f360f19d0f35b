/*
 * Routes each command to a handler chosen by its first-level key, and falls back to
 * RuntimeRequestDispatcher when no handler is registered for it. One eagerly created singleton
 * holds the key-to-handler table, which the private constructor fills. Every call is timed and
 * logged through AgentCmdDef in finally, which also runs follow-up actions for a few fixed key
 * combinations.
 */
package aries.control.handler;

import aries.base.IRequestDispatcher;
import aries.base.IRequestHandler;
import aries.base.RuntimeRequestDispatcher;
import aries.base.log.Logger;
import aries.control.state.AgentControlState;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;
import aries.nio.j5.AgentCmdDef;
import aries.util.IntKeyHashtable;

public class AgentRequestDispatcher implements IRequestDispatcher {
    private final static AgentRequestDispatcher INSTANCE = new AgentRequestDispatcher();

    private IntKeyHashtable handlers = new IntKeyHashtable();

    private AgentRequestDispatcher() {
        registerHandlers();
    }

    public static AgentRequestDispatcher getInstance() {
        return INSTANCE;
    }

    private void registerHandlers() {
        registerHandler(new MethodStackRequestHandler());
        registerHandler(new ThreadCommandHandler());
        registerHandler(new AgentConfig());
        registerHandler(new ClassCommandHandler());
        registerHandler(new AgentUpgradeHandler());
        registerHandler(new AgentInfoHandler());
        registerHandler(new AdvancedOptionsHandler());
        registerHandler(new ServletFilterScanner());
        registerHandler(new TextHashResetHandler());
        registerHandler(new ProfilableClassCommandHandler());
    }

    private void registerHandler(IRequestHandler handler) {
        try {
            // A handler whose registration throws is logged and left out; the others still
            // register.
            handlers.put(handler.getKey(), handler);
        } catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        long beginTS = System.nanoTime();

        IRequestHandler handler = (IRequestHandler) handlers.get(cmd.level1Key);
        try {
            if (handler != null)
                return handler.process(cmd);
            else
                return RuntimeRequestDispatcher.process(cmd);

        } catch (NotAvailableCommandException notAvailableCommandException) {
            // Unknown commands propagate to the caller; any other Throwable is logged and answered
            // with ResponsePacket.FAIL.
            throw notAvailableCommandException;
        } catch (Throwable e) {
            Logger.info("I001", e);
        } finally {
            // Runs after the handler has replied or failed. Sub-keys 102 and 107 are also passed
            // to RuntimeRequestDispatcher whatever the first-level key, and command 120/81
            // re-evaluates the pending-options state, discarding the result.
            if (cmd.level2Key == 102 || cmd.level2Key == 107)
                RuntimeRequestDispatcher.process(cmd);
            if (cmd.level1Key == 120 && cmd.level2Key == 81)
                AgentControlState.checkPendingOptions();

            AgentCmdDef.log(cmd, System.nanoTime() - beginTS);
        }
        return ResponsePacket.FAIL;
    }
}
