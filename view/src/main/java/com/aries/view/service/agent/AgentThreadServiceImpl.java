/*
 * Fetches thread information for one agent from the data server under command 632. getThreadDetail
 * sends sid, agent and thread id in a TMAP with subcode 20 and returns the reply TMAP unchanged.
 * getThreadList marshals the agent id with ViewDataSerializer under subcode 11. It waits up to
 * 60000 rather than the 30000 used elsewhere. It turns each processor result into a map of
 * counters plus a list of thread maps sorted by id.
 */
package com.aries.view.service.agent;

import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.AgentThread;
import com.aries.data.viewdata.GetAgentThreadsResponse;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Covers the raw List cast of the unmarshalled reply in getThreadList.
 */
@SuppressWarnings("unchecked")
@Service
public class AgentThreadServiceImpl implements AgentThreadService {

    @Override
    public TMAP getThreadDetail(short sid, int agentId, long threadId) throws DataServerException {
        TMAP param = new TMAP();
        // sid is placed in the request body as well as being used to pick the server in the call.
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("id", new LONG(threadId));

        CommandRequest req = new CommandRequest((short) 632, (byte) 20, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        return CommandResponseUtil.getDataAsTMAP(res);
    }

    @Override
    public List<Map<String, Object>> getThreadList(short sid, int agentId) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();

        CommandRequest req = new CommandRequest((short) 632, (byte) 11, ViewDataSerializer.marshall(agentId));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 60000);

        List<ViewDataInputViewDataOutputAgentCallProcessorResult<GetAgentThreadsResponse>> reponses = (List) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
        // Produces one output map per processor result, so several result sources give several
        // entries rather than one merged thread list.
        for(ViewDataInputViewDataOutputAgentCallProcessorResult<GetAgentThreadsResponse> row : reponses){
            GetAgentThreadsResponse response = (GetAgentThreadsResponse) row.serializableViewData;
            Map<String, Object> data = new HashMap<>();
            data.put("current", response.currentCount);
            data.put("deadlock", response.deadlockCount);
            data.put("started", response.startedCount);

            List<Map<String, Object>> threads = new ArrayList<>();
            for(AgentThread thread : response.threads){
                Map<String, Object> threadData = new HashMap<>();
                threadData.put("cpu", thread.cpuTime);
                threadData.put("id", thread.id);
                threadData.put("name", thread.name);
                threadData.put("stat", thread.status);
                // dcpu is always 0 in these rows; this method computes no CPU difference.
                threadData.put("dcpu", 0);
                threadData.put("stack", thread.stacktrace);
                threads.add(threadData);
            }

            // Sorts ascending by id, so ids 12, 3, 7 become 3, 7, 12; the (Long) cast throws
            // ClassCastException if a stored id is not a Long. An empty list skips the sort.
            if(threads.size() > 0) {
                threads.sort(Comparator.comparingLong(o -> (Long) o.get("id")));
            }
            data.put("list", threads);
            result.add(data);
        }

        return result;
    }

}
