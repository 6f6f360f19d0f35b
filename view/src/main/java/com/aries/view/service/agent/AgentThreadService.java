/*
 * Declares two thread lookups for one agent, a single-thread detail by id and a thread list, both
 * addressed by sid.
 */
package com.aries.view.service.agent;

import aries.lang.TMAP;

import com.aries.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface AgentThreadService {

    TMAP getThreadDetail(short sid, int agentId, long threadId) throws DataServerException;
    List<Map<String, Object>> getThreadList(short sid, int agentId) throws DataServerException;

}
