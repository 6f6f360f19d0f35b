/*
 * Exposes one JSON endpoint that asks AgentThreadService for an agent's thread list by sid and
 * agent number and returns a single map from it.
 */
package com.aries.view.web;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.agent.AgentThreadService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/thread")
public class ThreadController extends BaseController {
    private final AgentThreadService agentThreadService;

	@Autowired
    public ThreadController(AgentThreadService agentThreadService)
    {
        this.agentThreadService = agentThreadService;
    }

	/**
	 * This mapping matches only when the request carries format=json, and Spring converts sid and
	 * agent to short and int.
	 */
	@RequestMapping(value = "/list", method = RequestMethod.GET, params="format=json")
    @ResponseBody
	public Map<String, Object> list(@RequestParam short sid, @RequestParam int agent) throws DataServerException
	{
		List<Map<String, Object>> result = agentThreadService.getThreadList(sid, agent);

		// A one-element result is returned as the map itself, while an empty or multi-entry list
		// yields null.
		if(result.size() == 1) return result.get(0);
		else return null;
    }
}
