/*
 * Screens each request this Spring MVC interceptor sees, then fills the view model for pages that
 * render. preHandle answers 405 to HEAD, TRACE, OPTIONS and PATCH. It trace-logs the URL and
 * parameters, and writes an operation line for logged-in users on URLs that UserOperationLog maps.
 * Users who are not really logged in are sent to /login on URIs that LoginChecker flags.
 * postHandle turns 4xx statuses into error responses, then builds the model: domains and agents
 * the user's group may reach, permission codes, theme, user, logo, bookmark and layout attributes.
 * getParameterString serves both logging paths and masks password-like values.
 */
package com.aries.view.web.interceptor;

import aries.lang.TABLE;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.constant.URIMappingAgentFeatureCode;
import com.aries.view.core.Perspective;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.enums.UserOperationLog;
import com.aries.view.exception.AriesTimeoutException;
import com.aries.view.service.DomainService;
import com.aries.view.service.GroupService;
import com.aries.view.service.LogoService;
import com.aries.view.service.UserService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.perf.ActiveServiceService;
import com.aries.view.service.perf.FastDataServerCallTimeOut;
import com.aries.view.session.LoginChecker;
import com.aries.view.util.HTTPStatusManager;
import com.aries.view.util.HttpUtils;
import com.aries.view.util.I18nManager;
import com.aries.view.util.JSONUtil;
import com.aries.view.util.MetricsDataConvertor;
import com.aries.view.util.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Service

public class ViewInterceptor extends HandlerInterceptorAdapter {
	/**
	 * Matched case-insensitively by isNotAllowHTTPMethod; a match makes preHandle send 405 and
	 * stop before the session is read.
	 */
	private final String[] NOT_ALLOW_HTTP_METHOD_ARRAY = {"HEAD", "TRACE", "OPTIONS", "PATCH"};

	private final DomainService domainService;
	private final AgentService agentService;
	private final GroupService groupService;
	private final LogoService logoService;
	private final UserService userService;
	private final ActiveServiceService activeService;

	@Autowired
	public ViewInterceptor(DomainService domainService, AgentService agentService, GroupService groupService,
						   LogoService logoService, UserService userService, ActiveServiceService activeService) {
		this.domainService = domainService;
		this.agentService = agentService;
		this.groupService = groupService;
		this.logoService = logoService;
		this.userService = userService;
		this.activeService = activeService;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		if (isNotAllowHTTPMethod(request.getMethod())) {
			HTTPStatusManager.sendErrorResponse(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return false;
		}

		// A null attribute means nobody is logged in; it drives both the operation log and the
		// redirect check below.
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
		if (Logger.getLoggerFactory().isTraceEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("URL = {").append(request.getRequestURL().toString()).append("}");
			// getParameterString returns null when the request has no parameters, so the Param
			// part is then left out of the trace line.
			String paramStr = getParameterString(request);
			if (paramStr != null) {
				sb.append(", Param = {");
				sb.append(getParameterString(request));
				sb.append("}");
			}
			Logger.trace(sb.toString());
		}

		/******************************************
		/* Log message when logged user access uri
		/******************************************/
		String url = request.getRequestURL().toString();
		// A null log means the URL is not one that UserOperationLog maps, and no operation line is
		// written.
		String log = UserOperationLog.getLog(url);
		if (loginUser != null && log != null) {
			// Falls back to "Not Login" for a missing id, and to the request's remote address when
			// the session holds no client IP.
			String id = (loginUser.getId() == null) ? "Not Login" : loginUser.getId();
			String ip = (loginUser.getClientIp() == null) ? RequestUtils.getRemoteAddr(request) : loginUser.getClientIp();
			String paramStr = getParameterString(request);
			String output = id + "(" + ip + "), " + log + " => " + paramStr;
			// The line reads "id(ip), log => params". The logger name depends on
			// ConfigValue.enable_oem, so the logging configuration must match that name to see it.
			LoggerFactory.getLogger("com." + (ConfigValue.enable_oem ? "aries" : "draredor") + ".view.web.interceptor.ViewInterceptor").info(output);
		}

		// Users who are absent or not really logged in are redirected only for URIs that
		// LoginChecker flags; any other URI proceeds. The method returns false even if
		// sendRedirect throws, so the handler never runs for them.
		if (loginUser == null || !loginUser.isRealLogIn()) {
			if (LoginChecker.isLoginedCheckURI(request.getRequestURI())) {
				try {
					response.sendRedirect("/login" + HttpUtils.getRedirectParam(request, true));
				} catch (IOException e) {
					Logger.warn(e);
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
						   ModelAndView modelAndView) {
		// A redirect code of -1 turns this off. Otherwise any 4xx status set by the handler is
		// replaced by an error response, and the model is left untouched.
		if ((ConfigValue.http_status_code_4xx_redirect_code != -1) && (HTTPStatusManager.checkHTTPStatusCodeIn4XX(response.getStatus()))) {
			HTTPStatusManager.sendErrorResponse(response, response.getStatus());
			return;
		}

		// Nothing below runs when there is no ModelAndView.
		if (modelAndView == null) {
			return;
		}
		LoginUser loginUser = HttpUtils.getUser(request);
		DataServer[] connectedList = domainService.connectedList();

		// The group is fetched again through groupService by id, so domains and permissions come
		// from what the service returns now, not from the group stored on the session user.
		if (isRealLoginUser(loginUser)) {
			Group recentGroup = groupService.find(loginUser.getGroup().getId());
			// The feature code mapped from the request URI is passed down to the JSON converters.
			// If the JSON step fails, the keys it was to add are absent, and the view gets null
			// for them.
			Map<String, Object> domainInfo = getAccessibleDataServerJSON(connectedList, recentGroup, URIMappingAgentFeatureCode.get(request.getRequestURI()));
			modelAndView.addObject("domain", domainInfo.get("domainList"));
			modelAndView.addObject("domainJson", domainInfo.get("domainJson"));
			modelAndView.addObject("domainListJson", domainInfo.get("domainListJson"));
			modelAndView.addObject("domainGroupListJson", domainInfo.get("domainGroupListJson"));
			modelAndView.addObject("isDomainGroupUsage", domainInfo.get("isDomainGroupUsage"));
			modelAndView.addObject("permission", getPermissionCode(recentGroup.getFunctionalAuthority()));
			modelAndView.addObject("permissionMenu", getPermissionMenuCode(recentGroup));
		} else {
			// Empty placeholders keep every model key present, so the view receives the same
			// attributes whether or not the user is logged in.
			modelAndView.addObject("domain", Collections.EMPTY_LIST);
			modelAndView.addObject("domainJson", "{\"domainList\": {}}");
			modelAndView.addObject("domainListJson", "{\"domainList\": {}}");
			modelAndView.addObject("domainGroupListJson", "{\"domainGroupList\": {}}");
			modelAndView.addObject("isDomainGroupUsage", "false");
			modelAndView.addObject("permission", null);
			modelAndView.addObject("permissionMenu", null);
		}

		// Counts all connected data servers, not only those the user's group can access.
		modelAndView.addObject("domainCount", connectedList.length);
		modelAndView.addObject("domainWithCacheLimit", getDomainWithCacheLimit());
		modelAndView.addObject("platform", Perspective.currentPlatform);
		modelAndView.addObject(
				"activeServiceRange",
				MetricsDataConvertor.getLegendForActiveServiceRange(this.activeService.getRange()));
		modelAndView.addObject("themeName", (loginUser != null && loginUser.getThemeName() != null) ? loginUser.getThemeName() : "classic");
		modelAndView.addObject("userId", (loginUser != null) ? loginUser.getId() : "");
		modelAndView.addObject("userName", (loginUser != null) ? loginUser.getName() : "");
		modelAndView.addObject("isAdmin", (loginUser != null && loginUser.isAdmin()));
		modelAndView.addObject("logoUrl", logoService.getLogoPath());
		modelAndView.addObject("enableOEM", ConfigValue.enable_oem);
		// "prevent" when there is no user or the user has a unique access URL. Otherwise it is
		// "active" if userService reports a bookmark for this URI and these parameters, else an
		// empty string.
		modelAndView.addObject("bookmarkStatus", loginUser != null && loginUser.getUniqueAccessUrl() == null
				? userService.isActiveBookmark(loginUser.getId(), request.getRequestURI(), request.getParameterMap()) ? "active" : ""
				: "prevent");
		modelAndView.addObject("uniqueAccessUrl", loginUser != null ? loginUser.getUniqueAccessUrl() : "");
		// Uses the configured browser title unless it is null or empty, then the localized product
		// name.
		modelAndView.addObject("titleOnBrowser", logoService.getTitleOnBrowser() != null && !logoService.getTitleOnBrowser().equals("") ? logoService.getTitleOnBrowser() : I18nManager.get("ui.en.product"));
		setLayoutClass(modelAndView, request.getRequestURI());
	}

	/**
	 * Returns null when the cache-limit list can't be parsed, so domainWithCacheLimit may be null
	 * in the model.
	 */
	private JSONArray getDomainWithCacheLimit() {
		JSONArray result = null;
		try {
			result = new JSONArray(this.domainService.listCacheLimit());
		} catch (JSONException e) {
			Logger.warn(e);
		}
		return result;
	}

	/**
	 * Reads the group's target as a JSON object keyed by sid text, each key holding an array of
	 * agent ids. Only sids that are in the connected list are kept. For example, target
	 * {"3":[10,11],"7":[5]} with only sid 3 connected gives domainList [server 3] and agentList
	 * {3:[10,11]}. A JSONException stops the scan, and whatever was collected so far is still
	 * sorted and returned.
	 */
	private Map<String, Object> getAccessibleDataServer(DataServer[] domainList, Group group) {
		Map<String, Object> result = new HashMap<>();
		List<DataServer> accessibleDataServer = new ArrayList<>();
		Map<Short, List<Integer>> accessibleAgents = new HashMap<>();
		Map<Short, DataServer> domainMap = new HashMap<>();

		if (domainList != null) {
			for (DataServer domain : domainList) {
				domainMap.put(domain.getSid(), domain);
			}
		}

		try {
			JSONObject jsonObj = new JSONObject(group.getTarget());
			Iterator keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				DataServer dataServer = domainMap.get(Short.parseShort(key));
				// Keeps the same server from being added twice.
				if (!accessibleDataServer.contains(dataServer)) {
					short sid = Short.parseShort(key);
					if (domainMap.get(sid) != null) {
						accessibleDataServer.add(domainMap.get(Short.parseShort(key)));
						accessibleAgents.put(sid, JSONUtil.toList(jsonObj.getJSONArray(key)));
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
		}

		// Sorts ascending by the server's order value, and the JSON built later starts from this
		// order.
		accessibleDataServer.sort(Comparator.comparingInt(DataServer::getOrder));
		result.put("domainList", accessibleDataServer);
		result.put("agentList", accessibleAgents);
		return result;
	}

	/**
	 * Adds domainJson, domainListJson, domainGroupListJson and isDomainGroupUsage to the map from
	 * getAccessibleDataServer. A JSON, data-server or timeout failure is only logged. The map is
	 * then returned without the keys not yet added, while domainList and agentList stay.
	 */
	private Map<String, Object> getAccessibleDataServerJSON(DataServer[] domainList, Group group, short featureCode) {
		Map<String, Object> result = getAccessibleDataServer(domainList, group);
		try {
			Map<Short, Map<Integer, Short>> orderInfo = new HashMap<>();
			DataServer[] accessibleDomainList = ((List<DataServer>) result.get("domainList")).toArray(new DataServer[0]);
			short[] sids = new short[accessibleDomainList.length];
			for (int i = 0, max = accessibleDomainList.length; i < max; i++) {
				sids[i] = accessibleDomainList[i].getSid();
				orderInfo.put(sids[i], domainService.getInstanceOrders(sids[i]));
			}

			// Uses the fast-call timeout. The loop below pairs tables with sids by index, so it
			// relies on getWorkList returning one table per sid in the same order.
			TABLE[] agentWorkingTable = agentService.getWorkList(sids, FastDataServerCallTimeOut.INSTANCE);
			// Key each work table by the sid it was requested for
			Map<Short, TABLE> agentWorkingMap = new HashMap<>();
			for (int i = 0; i < sids.length; i++) {
				agentWorkingMap.put(sids[i], agentWorkingTable[i]);
			}

			boolean isDomainGroupUsage = domainService.isDomainGroupUsage();
			result.put("isDomainGroupUsage", isDomainGroupUsage);
			result.put("domainJson", MetricsDataConvertor.getDomainIncludeAgent("domainList", getOrderedDataServers(accessibleDomainList, isDomainGroupUsage), agentWorkingMap, (Map) result.get("agentList"), featureCode, orderInfo));
			result.put("domainListJson", MetricsDataConvertor.getDomainInstanceList("domainList", getOrderedDataServers(accessibleDomainList, isDomainGroupUsage), agentWorkingMap, (Map) result.get("agentList"), featureCode, orderInfo));
			// Group usage chooses between the domain groups with an uncategorized entry and the
			// unknown domain groups for these sids.
			if (isDomainGroupUsage) {
				result.put("domainGroupListJson", MetricsDataConvertor.getDomainGroupList("domainGroupList", domainService.getDomainGroupsWithUncategory(sids)));
			} else {
				result.put("domainGroupListJson", MetricsDataConvertor.getDomainGroupList("domainGroupList", domainService.getUnknownDomainGroups(sids)));
			}
		} catch (JSONException | DataServerException | AriesTimeoutException e) {
			Logger.warn(e);
		}
		return result;
	}

	/**
	 * With group usage on, servers are listed first in the order of domainService.getDomainGroups,
	 * then the remaining ones in key-set order. For example, sids [1,2,3] with groups ordered
	 * [3,1] give [3,1,2]. Each sid is removed from the map when added, so a sid listed under
	 * several groups appears once. The ConcurrentHashMap lets the last loop remove keys while
	 * iterating its key set without a ConcurrentModificationException.
	 */
	private DataServer[] getOrderedDataServers(DataServer[] dataServers, boolean isDomainGroupUsage) {
		if (isDomainGroupUsage) {
			List<DataServer> reOrderedDataServers = new CopyOnWriteArrayList<>();
			Map<Short, DataServer> dataServerMap = new ConcurrentHashMap<>();
			for (DataServer ds : dataServers) {
				dataServerMap.put(ds.getSid(), ds);
			}

			List<Map<String, Object>> domainGroups = domainService.getDomainGroups();
			for (Map<String, Object> group : domainGroups) {
				short sid = (Short) group.get("sid");
				if (dataServerMap.containsKey(sid)) {
					reOrderedDataServers.add(dataServerMap.remove(sid));
				}
			}
			for (Short aShort : dataServerMap.keySet()) {
				reOrderedDataServers.add(dataServerMap.remove(aShort));
			}

			return reOrderedDataServers.toArray(new DataServer[0]);
		} else {
			return dataServers;
		}
	}

	/**
	 * "/report/board" splits into "", "report" and "board", giving mainClass "report" and subClass
	 * "board". Any "?" suffix is cut from the second segment. "/" splits into no parts, so no
	 * class is added.
	 */
	private void setLayoutClass(ModelAndView model, String uri) {
		String[] types = uri.split("/");
		if (types.length >= 2) {
			model.addObject("mainClass", types[1]);
			if (types.length >= 3) {
				String[] subTypes = types[2].split("\\?");
				model.addObject("subClass", subTypes[0]);
			}
		}
	}

	/**
	 * True only for a real login whose group exists and has a non-empty id. postHandle uses this
	 * to decide whether group-based data can be loaded.
	 */
	public static boolean isRealLoginUser(LoginUser loginUser) {
		if (loginUser == null) {
			return false;
		}

		if (!loginUser.isRealLogIn()) {
			return false;
		}

		if (loginUser.getGroup() == null) {
			return false;
		}

		return !loginUser.getGroup().getId().equals("");
	}

	/**
	 * Lists, comma-separated and in the map's iteration order, the keys whose value is true. For
	 * example, {1:true, 2:true} gives "1,2". A null map gives an empty string.
	 */
	private String getPermissionCode(Map<Short, Object> functionalAuthority) {
		if (functionalAuthority == null) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		Iterator<Short> keys = functionalAuthority.keySet().iterator();
		int i = 0;
		while (keys.hasNext()) {
			Short key = keys.next();
			if ((Boolean) functionalAuthority.get(key)) {
				result.append(key);
				if (i < functionalAuthority.size() - 1) {
					result.append(",");
				}
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * "report" is true when the group has any report path. "template", "document" and "board" each
	 * need their exact "/report/..." path among them, and "management" needs a non-empty
	 * management array.
	 */
	private Map<String, Boolean> getPermissionMenuCode(Group group) {
		Map<String, Boolean> result = new HashMap<>();
		result.put("userdefine", group.getUserDefine());
		result.put("management", group.getManagement().length != 0);
		String[] report = group.getReport();
		result.put("report", report != null && group.getReport().length > 0);
		result.put("template", report != null && Arrays.stream(report).anyMatch(path -> "/report/template".equals(path)));
		result.put("document", report != null && Arrays.stream(report).anyMatch(path -> "/report/document".equals(path)));
		result.put("board", report != null && Arrays.stream(report).anyMatch(path -> "/report/board".equals(path)));
		return result;
	}

	private boolean isNotAllowHTTPMethod(String httpMethod) {
		for (String method : NOT_ALLOW_HTTP_METHOD_ARRAY) {
			if (method.equalsIgnoreCase(httpMethod)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when there are no parameters. Multiple values for one name are joined by commas
	 * and entries by ", ". For example, page=1 and tags=a&b give "page={1}, tags={a,b}", and a
	 * parameter named userPassword gives "userPassword={****}".
	 */
	private String getParameterString(HttpServletRequest request) {
		List<String> requestParameterNames = Collections.list(request.getParameterNames());
		int keyCount = requestParameterNames.size();
		if (keyCount > 0) {
			String[] parameterStrings = new String[keyCount];
			for (int i = 0; i < keyCount; i++) {
				String key = requestParameterNames.get(i);
				String[] values = request.getParameterValues(key);
				// Values of keys containing "password" or "confirm" are masked
				if (!key.toLowerCase().contains("password") && !key.toLowerCase().contains("confirm")) {
					parameterStrings[i] = key + "={" + StringUtils.join(values, ",") + "}";
				} else {
					parameterStrings[i] = key + "={****}";
				}
			}
			return StringUtils.join(parameterStrings, ", ");
		}
		return null;
	}
}
