/*
 * Serves command group 632 with thread information from ThreadMon. Sub-key 10 lists threads, and
 * sub-key 20 returns details for the thread whose long id is stored under "id" in the request's
 * TMAP body.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.self.ThreadMon;
import aries.util.StrictMap;

public class ThreadCommandHandler implements IRequestHandler {

    public short getKey() {
        return 632;
    }

    public byte[] process(CommandRequest cmd) throws NotAvailableCommandException {
        switch (cmd.level2Key) {
            case 10:
                return getThreadList();
            case 20:
                return getThreadDetail(cmd.body);
            default:
                throw new NotAvailableCommandException();
        }
    }

    private byte[] getThreadDetail(byte[] body) {
        return ThreadMon.getThreadDetail(StrictMap.getLong((TMAP) TypeUtil.next(body, 0), "id")).toBytes();
    }

    private byte[] getThreadList() {
        // The _exclude_agent_thread set, or AgentConfigValueDef's default for it when unset, is
        // passed to ThreadMon with the list request.
        return ThreadMon.getThreadList(ConfigCache.getStringSet("_exclude_agent_thread", AgentConfigValueDef._exclude_agent_thread)).toBytes();
    }


}
