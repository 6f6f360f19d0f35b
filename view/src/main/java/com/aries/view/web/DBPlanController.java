/*
 * Endpoints under /dbplan for database execution plans and for stored database connection
 * settings. For a recorded SQL text, found by server id, time range and key, SqlParser fills in
 * JSON-supplied parameters and bind values. The resolved query is then run through a
 * driver-specific ExecutePlan built from a saved PlanInfo, or both parsed forms are returned for
 * comparison. Connection settings are saved only after PlanFactory reports a working connection,
 * and they can also be listed and removed by name.
 */
package com.aries.view.web;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.plan.PlanFactory;
import com.aries.view.plan.PlanInfo;
import com.aries.view.plan.db.ExecutePlan;
import com.aries.view.plan.db.MssqlExecutePlan;
import com.aries.view.plan.db.MysqlExecutePlan;
import com.aries.view.plan.db.OracleExecutePlan;
import com.aries.view.plan.db.PostgreExecutePlan;
import com.aries.view.plan.parser.SqlParser;
import com.aries.view.service.ExecutePlanService;
import com.aries.view.service.perf.TextDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/***
 * DB 실행계획을 조회/분석 하기 위한 DBPlanController
 */
@Controller
@RequestMapping("/dbplan")
public class DBPlanController extends BaseController {


	private final ExecutePlanService planService;
	private final TextDataService textDataService;
	
	@Autowired
	public DBPlanController(
			ExecutePlanService planService, 
			TextDataService textDataService) {
		this.planService = planService;
		this.textDataService = textDataService;
	}

	@RequestMapping(value = "/exec", method = RequestMethod.POST)
	@ResponseBody
	public String execV2(
			@RequestParam String dbName,
			@RequestParam short sid,
			@RequestParam int key,
			@RequestParam long stime,
			@RequestParam long etime,
			@RequestParam(required = false) String params,
			@RequestParam(required = false) String bindParams) throws DataServerException {

		// The stored SQL text is fetched with type code 2, then resolved with both parameter lists
		// before the plan runs.
		SqlParser parser = new SqlParser(textDataService.getTextV2(sid, stime, etime, key, (byte)2));
		String query = parser.run(getParamMap(params), getBindParamMap(bindParams));
		PlanInfo data = planService.get(dbName);
		// The factory receives a new parser over the already-resolved query, together with the
		// ExecutePlan chosen from the saved driver code.
		PlanFactory factory = new PlanFactory(getExecutePlan(data), new SqlParser(query));
		try {
			ExecutePlan plan = factory.getExecutePlan(data.getUrl(), data.getId(), data.getPassword());
			plan.run();
			return plan.getText();
		} catch (Throwable t) {
			return "Cannot execute the plan.\n\nSQL: " + query + "\nException: " + t.getClass().getName() + "\nMessage: " + t.getMessage(); 
		}
	}

	@RequestMapping(value = "/build", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,String> build(
			@RequestParam short sid,
			@RequestParam int key,
			@RequestParam long stime,
			@RequestParam long etime,
			@RequestParam(required = false) String params,
			@RequestParam(required = false) String bindParams) throws DataServerException {

		Map<String,String> result = new HashMap<>();
		String query = textDataService.getTextV2(sid, stime, etime, key, (byte)2);
		// Each run gets its own parser over the same text. "origin" applies only the parameters,
		// while "result" also applies the bind parameters.
		SqlParser parser1 = new SqlParser(query);
		SqlParser parser2 = new SqlParser(query);
		result.put("origin", parser1.run(getParamMap(params), null));
		result.put("result", parser2.run(getParamMap(params), getBindParamMap(bindParams)));
		return result;
	}

	private List<Map<String,Object>> getParamMap(String json) {
		List<Map<String,Object>> list = new ArrayList<>();
		// A null or malformed JSON string gives an empty or partial list, because a parse error is
		// logged and the entries built so far are kept.
		if (json == null) {
			return list;
		}
		JSONArray params;
		try {
			params = new JSONArray(json);
			for (int i=0; i<params.length(); i++) {
				JSONObject obj = params.getJSONObject(i);
				Map<String,Object> map = new HashMap<>();
				map.put("value", obj.get("value"));
				// The client key charIndexOrN1 is stored as charIndex, which is the name SqlParser
				// receives.
				map.put("charIndex", obj.get("charIndexOrN1"));
				list.add(map);
			}
		} catch (JSONException e) {
			Logger.error(e);
		}

		return list;
	}

	private List<Map<String,Object>> getBindParamMap(String json) {
		List<Map<String,Object>> list = new ArrayList<>();
		if (json == null) {
			return list;
		}
		JSONArray params;
		try {
			params = new JSONArray(json);
			for (int i=0; i<params.length(); i++) {
				JSONObject obj = params.getJSONObject(i);
				Map<String,Object> map = new HashMap<>();
				map.put("type", obj.get("type"));
				map.put("value", obj.get("value"));
				// The start and end keys are renamed to charIndex and endCharIndex; the value of a
				// missing key throws JSONException, which ends the loop.
				map.put("charIndex", obj.get("startCharIndexOrN1"));
				map.put("endCharIndex", obj.get("endCharIndexOrN1"));

				list.add(map);
			}
		} catch (JSONException e) {
			Logger.error(e);
		}

		return list;
	}

	@RequestMapping(value = "/info/save")
	@ResponseBody
	public short savePlanInfo(@ModelAttribute PlanInfo data) {
		// No parser is given because this factory is used only to test the connection.
		PlanFactory factory = new PlanFactory(getExecutePlan(data), null);
		byte res = -1;
		try {
			res = factory.isConnection(data.getUrl(), data.getId(), data.getPassword());
			// Only a result of 1 stores the settings. Any other code from isConnection is returned
			// to the client as is, without saving.
			if (res == (byte)1) {
				planService.save(data);
				return 1;
			}
		} catch (UnsupportedClassVersionError e) {
			return -3; // 잘못된 자바 버젼
		}

		return (short)res;
	}

	private ExecutePlan getExecutePlan(PlanInfo data) {
		// Driver codes 2, 4 and 6 select MS-SQL, MySQL and PostgreSQL plans; every other code,
		// unknown ones included, keeps the Oracle plan.
		ExecutePlan executePlan = new OracleExecutePlan();
		switch(data.getDriver()) {
		case 2: //MS-SQL
			executePlan = new MssqlExecutePlan();
			break; 
		case 4: //MySQL
			executePlan = new MysqlExecutePlan();
			break; 
		case 6: //Postgre
			executePlan = new PostgreExecutePlan();
			break; 
		default : //Oracle
			break;
		}
		return executePlan;
	}

	@RequestMapping(value = "/info/remove")
	@ResponseBody
	public boolean removePlanInfo(@RequestParam String name) {
		planService.remove(name);
		// The response is true whatever remove did, unless it threw.
		return true;
	}

	@RequestMapping(value = "/info/list")
	@ResponseBody
	public List<PlanInfo> listPlanInfo(@ModelAttribute PlanInfo data) {
		// The bound PlanInfo is not read, and every stored entry is returned.
		return planService.list();
	}
}
