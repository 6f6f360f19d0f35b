/*
 * Spring MVC endpoints under /manager that save and read lists of business ids per server id
 * (sid), handing all storage and lookups to the injected BusinessService. The /business paths keep
 * one shared list per sid, while the /realtime/business paths key each list by the logged-in
 * user's id, read from the session attribute "ariesuser". Endpoints that take several sids answer
 * with a map keyed by sid. Lookups that reach the data server pass a new CommandCallTimeout on
 * each call and may throw DataServerException.
 */
package com.aries.view.web;

import aries.lang.TableHelper;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/manager")
public class RealtimeManagerController extends BaseController {
	private final BusinessService businessService;
	@Autowired
	public RealtimeManagerController(BusinessService businessService) {
		this.businessService = businessService;
	}
	
	@RequestMapping(value = "/business/save", method = RequestMethod.POST)
	public @ResponseBody
	void save(@RequestParam short sid, @RequestParam int[] oids) {
		businessService.saveForRealtimeManager(sid, oids);
	}
	
	@RequestMapping(value = "/business/list", method = RequestMethod.GET, params = "format=json")
	public @ResponseBody
	int[] getRealtimeManagerBizList(@RequestParam short sid) throws DataServerException {
		int[] oids = businessService.listForRealtimeManager(sid);
		// Nothing saved yet: fall back to the server's level-1 business ids
		if(oids==null){
			oids = businessService.getLevel1Oids(sid, new CommandCallTimeout()).value;
		}
		return oids;
	}
	
	@RequestMapping(value = "/business/listForMultiSid", method = RequestMethod.GET, params = "format=json")
	public @ResponseBody
	Map<Short, List<Integer>> getRealtimeManagerBizListForSids(@RequestParam short[] sids) throws DataServerException {
		Map<Short, List<Integer>> result = new HashMap<Short, List<Integer>>();
		// Duplicate sids collapse to one map entry, because a later put replaces the earlier list.
		for(short sid : sids) {
			List<Integer> list = new ArrayList<Integer>();
			
			TableHelper helper = new TableHelper(businessService.groupTreeList(sid, new CommandCallTimeout()));
			// Each row of the group tree adds its "bizId" column to the list, in row order.
			for(int j=0;j<helper.size();j++){
				list.add(helper.intValue(j, "bizId"));
			}
			
			result.put(sid, list);
		}
		
		return result;
	}
	
	
	
	@RequestMapping(value = "/realtime/business/save", method = RequestMethod.POST)
	public @ResponseBody
	void save(@RequestParam short sid, @RequestParam int[] oids, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		businessService.saveForRealtimeBusiness(user.getId(), sid, oids);
	}
	
	@RequestMapping(value = "/realtime/business//list", method = RequestMethod.GET, params = "format=json")
	public @ResponseBody
	Map<Short, int[]> list(@RequestParam short[] sids, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		Map<Short, int[]> result = new HashMap<Short, int[]>();
		for(short sid : sids) {
			// There is no fallback here, unlike the single-sid list, so each sid maps to whatever
			// the service returns.
			int[] oids = businessService.listForRealtimeBusiness(user.getId(), sid);
			result.put(sid, oids);
		}
		
		return result;
	}
	
}
