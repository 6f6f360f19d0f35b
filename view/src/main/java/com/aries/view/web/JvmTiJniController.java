/*
 * Spring MVC endpoints under /heap that ask an agent, through JvmTiJniService, for loaded-class
 * statistics, loaded-object lists and realtime heap dumps, each addressed by a server id and an
 * agent number. The class-list endpoint filters the agent's JSON array locally by wildcard
 * patterns. It then adds totals, per-class percentages and formatted strings. The dump endpoints
 * share the static lastDumpFileName, so a load request without a file name reads whatever dump
 * last succeeded.
 */
package com.aries.view.web;

import aries.util.StringCompare;
import aries.util.StringUtils;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.agent.JvmTiJniService;
import com.aries.view.util.ClassNameUtil;
import com.aries.view.util.FormatUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/heap")
public class JvmTiJniController extends BaseController {
	/**
	 * Static, so it is shared by every request and every instance of the controller; it is written
	 * only by a successful dumpRealtime and read by loadRealtimeDumpData.
	 */
	private static String lastDumpFileName;

	private final JvmTiJniService jvmTiJniService;

	@Autowired
	public JvmTiJniController(JvmTiJniService jvmTiJniService) {
		this.jvmTiJniService = jvmTiJniService;
	}

	@RequestMapping(value = "/topLoadedClass/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public String getTopLoadedClassList(@RequestParam short sid, @RequestParam int agent,
			@RequestParam(defaultValue = "", required = false) String includeClass,
			@RequestParam(defaultValue = "", required = false) String excludeClass,
			@RequestParam(defaultValue = "0") int topCount,
			@RequestParam(defaultValue = "false") boolean resetDelta) {
		try {
			int totalLoadedClassCount = 0;
			long totalLoadedClassSize = 0;
			long totalLoadedClassInstance = 0;

			JSONArray result = new JSONArray();
			// The include filter is sent as an empty string, so the agent applies only the exclude
			// filter and topCount; includeClass is matched below instead.
			String data =  jvmTiJniService.getLoadedClassList(sid, agent, "", excludeClass, topCount);

			// Any reply that is not a JSON array yields an empty JSON object instead of an error.
			if (!data.startsWith("[")) {
				return new JSONObject().toString();
			}

			JSONArray jsonData = new JSONArray(data);
			if (includeClass.length() > 0) {
				String[] selectedClassNames = includeClass.trim().split(",");

				for (int i = 0; i < jsonData.length(); i++) {
					JSONObject classInfo = jsonData.getJSONObject(i);

					for (int j = 0; j < selectedClassNames.length; j++) {
						// Each pattern is wrapped in stars so it matches anywhere in the class
						// name, e.g. "Map" becomes "*Map*". The array is changed in place, so the
						// checks keep later outer passes from adding more stars.
						if (!selectedClassNames[j].startsWith("*")) {
							selectedClassNames[j] = "*" + selectedClassNames[j];
                        }
						if (!selectedClassNames[j].endsWith("*")) {
							selectedClassNames[j] = selectedClassNames[j] + "*";
						}
						if (new StringCompare(selectedClassNames[j]).include(classInfo.getString("className"))) {
							result.put(classInfo);
                        }
                    }
                }
			} else {
				// With no include filter, every class the agent returned is kept.
				result = jsonData;
			}

			// Totals must be complete before the next loop, because each percentage divides by
			// them.
			for (int i = 0; i < result.length(); i++) {
				JSONObject classInfo = result.getJSONObject(i);
				// The raw numbers are also kept under separate keys, since formattedCount and
				// formattedSize below hold display strings.
				classInfo.put("instanceLong32Value", classInfo.getLong("count"));
				classInfo.put("sizeLong32Value", classInfo.getLong("size"));
				classInfo.put("adjustedClassName", ClassNameUtil.adjustClassName(classInfo.getString("className")));
				totalLoadedClassCount++;
				totalLoadedClassInstance = totalLoadedClassInstance + classInfo.getLong("count");
				totalLoadedClassSize = totalLoadedClassSize + classInfo.getLong("size");
			}

			for (int i = 0; i < result.length(); i++) {
				JSONObject classInfo = result.getJSONObject(i);
                // The zero check avoids dividing by zero on an empty or all-zero list. For
                // example, a count of 250 out of 1000 instances gives 25.0.
                double instancePercentage = (totalLoadedClassInstance == 0) ? 0.0 :
						((double) classInfo.getLong("count") * 100) / totalLoadedClassInstance;
				double sizePercentage = (totalLoadedClassSize == 0) ? 0.0 :
						((double) classInfo.getLong("size") * 100) / totalLoadedClassSize;
				classInfo.put("formattedCount",
                        FormatUtil.format(classInfo.getLong("count")) + "(" + FormatUtil.toPercentFormat(instancePercentage) + ")");
				classInfo.put("formattedSize",
                        FormatUtil.format(classInfo.getLong("size")) + "(" + FormatUtil.toPercentFormat(sizePercentage) + ")");
			}

			JSONObject resultWrapper = new JSONObject();
			resultWrapper.put("loadedClassList", result);
			resultWrapper.put("totalLoadedClassCount", FormatUtil.format(totalLoadedClassCount));
			resultWrapper.put("totalLoadedClassSize", FormatUtil.format(totalLoadedClassSize));
			resultWrapper.put("totalLoadedClassInstance", FormatUtil.format(totalLoadedClassInstance));
			// Raw totals are returned next to the formatted ones.
			resultWrapper.put("totalLoadedClassCountLong32Value", totalLoadedClassCount);
			resultWrapper.put("totalLoadedClassSizeLong32Value", totalLoadedClassSize);
			resultWrapper.put("totalLoadedClassInstanceLong32Value", totalLoadedClassInstance);

			return resultWrapper.toString();
		} catch (Throwable t) {
			// Any failure, including a malformed JSON reply or a missing key, is logged and the
			// response body is null.
			Logger.error(t);
			return null;
		}
	}

	@RequestMapping(value = "/topLoadedObject/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<String> getTopLoadedObjectList(@RequestParam short sid, @RequestParam int agent,
			@RequestParam(defaultValue = "") String includeClass, @RequestParam(defaultValue = "") String excludeClass,
			@RequestParam(defaultValue = "20") int topCount) throws DataServerException {
		// Passed straight to the service; DataServerException propagates to Spring.
		return jvmTiJniService.getLoadedObjectList(sid, agent, includeClass, excludeClass, topCount);
	}

	@RequestMapping(value = "/topLoadedObject/limitList", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public String getTopLoadedObjectLimit(@RequestParam short sid, @RequestParam int agent,
			@RequestParam(defaultValue = "20000") int limit, @RequestParam(defaultValue = "0") int topCount,
			@RequestParam(defaultValue = "") String includeClass) throws DataServerException {
		return jvmTiJniService.getLoadedObjectLimit(sid, agent, limit, topCount, includeClass);
	}

	@RequestMapping(value = "/dump/realtime", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public String dumpRealtime(@RequestParam short sid, @RequestParam int agent,
			@RequestParam(required = false) String dumpFileName, @RequestParam(defaultValue = "0") int topCount,
			@RequestParam(defaultValue = "3") int depth, @RequestParam(defaultValue = "") String includeClass)
			throws DataServerException {
		// With no name given, the current time in milliseconds is used as a suffix so each dump
		// gets its own name.
		if (StringUtils.isNone(dumpFileName)) {
			dumpFileName = "jennifer-heap-dump." + Long.toString(System.currentTimeMillis());
		}
		boolean result = jvmTiJniService.dumpRealtime(sid, agent, dumpFileName, topCount, depth, includeClass);

		// The name is remembered only when the agent reports success, so a failed dump leaves the
		// previous name in place.
		if (result) {
			lastDumpFileName = dumpFileName;
		}
		return result ? dumpFileName : null;
	}

	@RequestMapping(value = "/load/dumpData", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public String loadRealtimeDumpData(@RequestParam short sid, @RequestParam int agent,
			@RequestParam(required = false) String dumpFileName)
			throws DataServerException, JSONException {
        // Without an explicit name, the one from the last successful dumpRealtime is used. That
        // call must therefore come first.
        if (StringUtils.isNone(dumpFileName)) {
			dumpFileName = lastDumpFileName;
        }
		// Null when no name was given and no dump has succeeded yet.
		if (StringUtils.isNone(dumpFileName)) {
			return null;
		}
		String result = jvmTiJniService.loadRealtimeDumpData(sid, agent, dumpFileName);
		// The service reply must be a JSON object with a "dump" string. If it is not,
		// JSONException is thrown to the caller.
		JSONObject jsonResult = new JSONObject(result);
		return jsonResult.getString("dump");
	}
}
