/*
 * Manages report templates and builds HTML reports from them; each template's metadata goes
 * through TemplateDao, and its body text is stored separately through TemplateUtil. A build
 * rereads the template, finds every #jui…# placeholder in the body, computes each chart's time
 * window, sends the chart by type and id to a rendering component, and replaces the placeholder
 * with an image, a hidden metadata block or table markup. The finished body is saved as a report
 * through ReportService, and the template's build times and last report key are saved back.
 * Automatic builds can also mail a link to that report, using SMTP settings from
 * ServerInfoService. One TemplateServiceUtil, created in the constructor, carries the language and
 * resolves domain object ids for the components.
 */
package com.aries.view.service;

import com.aries.extension.util.LogUtil;
import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.TemplateDao;
import com.aries.view.dao.json.Collection;
import com.aries.view.dao.json.Model;
import com.aries.view.report.Document;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.service.perf.StatisticsAnalysisService;
import com.aries.view.service.perf.TextDataService;
import com.aries.view.smtp.SMTPAdapter;
import com.aries.view.smtp.def.SMTPProtocolTypeDef;
import com.aries.view.smtp.model.SMTPModel;
import com.aries.view.template.comp.chart.BarErrorComp;
import com.aries.view.template.comp.chart.BarEventComp;
import com.aries.view.template.comp.chart.BarMetricsComp;
import com.aries.view.template.comp.chart.LineMetricsComp;
import com.aries.view.template.comp.chart.LineMetricsComparisonComp;
import com.aries.view.template.comp.chart.LineMultiDomainComp;
import com.aries.view.template.comp.chart.PieErrorComp;
import com.aries.view.template.comp.chart.PieEventComp;
import com.aries.view.template.comp.chart.PieMetricsComp;
import com.aries.view.template.comp.table.SearchDiskUsageComp;
import com.aries.view.template.comp.table.SearchErrorComp;
import com.aries.view.template.comp.table.SearchErrorRateComp;
import com.aries.view.template.comp.table.SearchEventComp;
import com.aries.view.template.comp.table.SearchMetricsComp;
import com.aries.view.template.comp.table.SearchMetricsCompareComp;
import com.aries.view.template.comp.table.SummaryMetricsComp;
import com.aries.view.template.comp.table.SummaryMultiDomainComp;
import com.aries.view.template.comp.table.TopnErrorComp;
import com.aries.view.template.comp.table.TopnErrorPerApplicationComp;
import com.aries.view.template.comp.table.TopnEventComp;
import com.aries.view.template.comp.table.TopnMetricsComp;
import com.aries.view.template.comp.table.TopnServiceComp;
import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.chart.BarErrorParam;
import com.aries.view.template.param.chart.BarEventParam;
import com.aries.view.template.param.chart.BarMetricsParam;
import com.aries.view.template.param.chart.LineMetricsComparisonParam;
import com.aries.view.template.param.chart.LineMetricsParam;
import com.aries.view.template.param.chart.LineMultiDomainParam;
import com.aries.view.template.param.chart.PieErrorParam;
import com.aries.view.template.param.chart.PieEventParam;
import com.aries.view.template.param.chart.PieMetricsParam;
import com.aries.view.template.param.table.SearchDiskUsageParam;
import com.aries.view.template.param.table.SearchErrorParam;
import com.aries.view.template.param.table.SearchErrorRateParam;
import com.aries.view.template.param.table.SearchEventParam;
import com.aries.view.template.param.table.SearchMetricsCompareParam;
import com.aries.view.template.param.table.SearchMetricsParam;
import com.aries.view.template.param.table.SummaryMetricsParam;
import com.aries.view.template.param.table.SummaryMultiDomainParam;
import com.aries.view.template.param.table.TopnErrorParam;
import com.aries.view.template.param.table.TopnErrorPerApplicationParam;
import com.aries.view.template.param.table.TopnEventParam;
import com.aries.view.template.param.table.TopnMetricsParam;
import com.aries.view.template.param.table.TopnServiceParam;
import com.aries.view.template.util.TemplateMigrateUtil;
import com.aries.view.template.util.TemplateServiceUtil;
import com.aries.view.template.util.TemplateTimeUtil;
import com.aries.view.util.KeyGenerator;
import com.aries.view.util.TemplateUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemplateServiceImpl implements TemplateService {
	/**
	 * Group id that sees every template in list(String); it is also the group that list() passes.
	 */
	private static final String ADMIN = "admin";
	/**
	 * Copied from ConfigValue once, when the class loads; list() looks for built report files
	 * under this directory.
	 */
	private static String REPORT_PATH = ConfigValue.report_path;

	private static final String TABLE = "table";
	private static final String PIE = "pie";
	private static final String BAR = "bar";
	private static final String LINE = "line";

	private final TemplateDao templateDao;
	private final ReportService reportService;
	private final ServerInfoService serverInfoService;
	/**
	 * One shared helper for every build: its language is set before each chart renders, and
	 * createOidMap uses it to resolve domains.
	 */
	private TemplateServiceUtil serviceUtil;

	/**
	 * Line break written around each inserted fragment so the placeholder's replacement sits on
	 * its own lines.
	 */
	private static final String EOL = "\r\n";

	/**
	 * Most of the injected data services go only into the TemplateServiceUtil instance and are not
	 * kept as fields here.
	 */
	@Autowired
	public TemplateServiceImpl(TemplateDao templateDao, DBSearchService dbSearchService, AgentService agentListService,
							   BusinessService businessService, DomainService domainService, EventRuleService eventRuleService,
							   TextDataService textDataService, ReportService reportService,
							   StatisticsAnalysisService statisticsAnalysisService, ServerInfoService serverInfoService) {
		this.templateDao = templateDao;
		this.reportService = reportService;
		this.serverInfoService = serverInfoService;

		serviceUtil = new TemplateServiceUtil(dbSearchService, agentListService, businessService, domainService,
				textDataService, eventRuleService, statisticsAnalysisService);
	}

	@Override
	public Model readConfig() {
		return templateDao.readConfig();
	}

	/**
	 * Combines the stored model with its body text; if reading the body fails, the error is logged
	 * and the model comes back without "data".
	 */
	@Override
	public Model read(String key) {
		Model document = templateDao.read(key);
		try {
			document.set("data", TemplateUtil.read(key));
		} catch (IOException e) {
			Logger.warn(e.getMessage());
		}
		return document;
	}

	@Override
	public String save(Model document) {
		// An empty key marks a new template: it gets a generated key and zeroed or blank build,
		// mail and directory fields before its first save.
		if ("".equals(document.s("key"))) {
			document.set("key", KeyGenerator.generatorKey());
			document.set("updateTime", 0);
			document.set("lastBuildTime", 0);
			document.set("lastAutoBuildTime", 0);
			document.set("buildDist", "");
			document.set("checkSendMail", false);
			document.set("directoryKey", "*");
			document.set("mailReceiver", "");
			document.set("mailSender", "");
			document.set("mailSenderName", "");
		}

		// The body text is written under the key before the model is saved, so a new template
		// needs the key set above first.
		TemplateUtil.save(document.s("key"), document.s("data"));
		templateDao.saveModel(document);
		return document.s("key");
	}

	@Override
	public void delete(String key) {
		templateDao.deleteModel(key);
	}

	@Override
	public Collection list() {
		return list(ADMIN);
	}

	/**
	 * Templates in the ADMIN group see everything; others only see templates whose groupId matches
	 * exactly. A null groupId throws at the equals call.
	 */
	@Override
	public Collection list(String groupId) {
		Collection c = templateDao.list();
		Collection result = new Collection();
		int len = c.count();
		for (int i = 0; i < len; i++) {
			Model m = c.get(i);
			if (groupId.equals(ADMIN) || m.s("groupId").equals(groupId)) {
				String lastBuildDocumentKey = m.s("lastBuildDocumentKey");
				if (!"".equals(lastBuildDocumentKey)) {
					// A template counts as having a broken last build when no "<key>.htm" file
					// exists in the report directory, for example REPORT_PATH/abc.htm for key abc.
					String path = REPORT_PATH + "/" + lastBuildDocumentKey + ".htm";
					File f = new File(path);
					if (!(f).exists()) {
						m.set("lastBuildDocumentError", Boolean.TRUE);
					} else {
						m.set("lastBuildDocumentError", Boolean.FALSE);
					}
					c.set(i, m);
				}
				result.add(m);
			}
		}
		return result;
	}

	@Override
	public void setAutoBuildTime(String buildTime) {
		templateDao.setAutoBuildTime(buildTime);
	}

	/**
	 * Scheduled build: not manual, isAuto true, so the window is measured from now, the report
	 * date uses the build distance, and mail may be sent.
	 */
	@Override
	public void buildStart(String documentKey, String directoryKey) throws DataServerException, JSONException {
		Model obj = read(documentKey);
		obj.set("isManualBuild", false);
		buildDocument(obj, true, directoryKey);
	}

	/**
	 * manualBuildTime must hold at least two values: index 0 dates the report title and index 1 is
	 * the reference time for every chart window.
	 */
	@Override
	public void manualBuildStart(String documentKey, String directoryKey, long[] manualBuildTime, String language)
			throws DataServerException, JSONException {
		Model obj = read(documentKey);
		obj.set("lang", language);
		obj.set("isManualBuild", true);
		obj.set("manualBuildStartTime", manualBuildTime[0]);
		obj.set("manualBuildEndTime", manualBuildTime[1]);
		buildDocument(obj, false, directoryKey);
	}

	/**
	 * Collects placeholder keys in order of appearance, without the hashes; a body with "#jui3#
	 * text #jui12#" yields jui3 and jui12. A repeated placeholder yields the key twice.
	 */
	private String[] getChartKeys(String data) {
		ArrayList<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile("#jui[0-9]*#");
		Matcher m = p.matcher(data);
		while (m.find()) {
			list.add(m.group(0).replaceAll("#", ""));
		}
		return list.toArray(new String[0]);
	}

	/**
	 * target only supplies the build mode, language and manual times; the template itself is
	 * reread from storage, so unsaved changes in target are not built.
	 */
	@Override
	public void buildDocument(Model target, boolean isAuto, String directoryKey)
			throws DataServerException, JSONException {
		long start = System.currentTimeMillis();
		Model obj = new Model(read(target.s("key")).toJSONObject());

		// Without an explicit directory, the report goes to the template's own directoryKey, which
		// save() defaults to "*".
		if (directoryKey == null) {
			directoryKey = target.s("directoryKey");
		}

		JSONObject charts = obj.object("charts");
		if (charts == null) {
			charts = new JSONObject();
		}

		obj.set("prefixTitle", "");
		obj.set("postfixTitle", "");

		String data = obj.s("data");
		String[] chartKeys = getChartKeys(data);

		// The colour offset starts at a random value from 0 to 8 and moves forward per chart, so
		// neighbouring charts get different colours.
		int colorIndex = getRandom(9);
		for (String chartKey : chartKeys) {
			// Every placeholder needs a matching entry in "charts"; getJSONObject throws a
			// JSONException for a missing key and the whole build stops.
			JSONObject o = charts.getJSONObject(chartKey);
			String type = o.getString("type");
			String title = o.optString("title", "");
			String style = o.optString("style", "");

			o.put("colorIndex", colorIndex);
			o.put("isManualBuild", target.b("isManualBuild", false));
			// A manual build started through buildDocument with isAuto true still takes its window
			// from now; only a manual build with isAuto false uses manualBuildEndTime.
			if (target.b("isManualBuild", false)) {
				serviceUtil.setLanguage(target.s("lang", obj.s("lang", "en")));
				if (isAuto) {
					setTimeCheck(obj, o);
				} else {
					setTimeCheck(obj, o, target.l("manualBuildEndTime"));
				}
			} else {
				serviceUtil.setLanguage(obj.s("lang", "en"));
				setTimeCheck(obj, o);
			}

			// An unknown type leaves render null, so neither branch below runs and the placeholder
			// stays in the body as it was.
			Object render = null;
			if (LINE.equals(type)) {
				render = buildStartForLine(obj, o);
			} else if (BAR.equals(type)) {
				render = buildStartForBar(obj, o);
			} else if (PIE.equals(type)) {
				render = buildStartForPie(obj, o);
			} else if (TABLE.equals(type)) {
				render = buildStartForTable(obj, o);
			}

			if (render instanceof String) {
				data = convert(title, data, chartKey, type, (String) render, style, false, false);
			} else if (render != null) {
				JSONObject json = (JSONObject) render;
				// Tables are always embedded as hidden grid metadata holding the component's JSON
				// text.
				if (TABLE.equals(type)) {
					data = convert(title, data, chartKey, type, render.toString(), style, false, true);
				} else {
					// Without a prerendered "render" entry the chart is drawn on the client
					boolean isChartClientRender = !json.has("render");
					String renderStr = isChartClientRender ? json.toString() : json.optString("render", "");
					data = convert(title, data, chartKey, type, renderStr, style, isChartClientRender, false);
					// A chart uses as many colours as it reports (1 by default), plus the 2 added
					// below; starting at 4, a chart reporting 3 leaves the next chart at 9.
					colorIndex += json.optInt("colorIndex", 1);
				}
			}
			obj.set("lastBuildTime", System.currentTimeMillis());
			colorIndex += 2;
		}
		// Automatic builds pass -1 so the title date is derived from the build distance; manual
		// builds pass the chosen start time.
		createReport(data, obj, directoryKey, isAuto ? -1 : target.l("manualBuildStartTime"));
		// Whatever the per-chart updates stored, the saved lastBuildTime is the moment this build
		// began.
		obj.set("lastBuildTime", start);
		if (isAuto) {
			createNextBuildTime(obj, start);
		}
		templateDao.saveModel(obj);

		// Mail goes out only after the template, including the new lastBuildDocumentKey that the
		// link uses, has been saved.
		if (isAuto) {
			sendMail(data, obj);
		}
	}

	/**
	 * Does nothing unless the template has checkSendMail set; the mail body is only an HTML link
	 * to the built report.
	 */
	private void sendMail(String data, Model obj) {
		if (!obj.b("checkSendMail", false)) {
			return;
		}
		String ip = "localhost";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ex) {
			Logger.error(ex);
		}

		int port = ConfigValue.server_port;
		// A configured public URL takes precedence; otherwise the link uses this host's address
		// and the server port, with "localhost" kept if the address lookup fails.
		String shareViewserverUrl = (ConfigValue.public_viewserver_url != null) ?
				ConfigValue.public_viewserver_url:("http://" + ip + ":" + port);

		String reportLink = shareViewserverUrl + "/report/view/" + obj.s("lastBuildDocumentKey");
		String title = obj.s("prefixTitle", "") + obj.s("title") + obj.s("postfixTitle", "");
		String senderName = obj.s("mailSenderName");
		String content = "<a href='" + reportLink + "' target='_blank'>" + reportLink + "</a>";

		Logger.debug("send email : " + title);
		// The subject always uses -1, so any {pattern} in the title is filled from the current
		// time shifted by buildDist.
		SMTPAdapter.send(createSMTPModelOrNull(obj, senderName),
				getDateFormat(title, obj.s("buildDist"), -1), content, true);

		Logger.info("send email : " + title + " > sender : " + senderName + " -> receiver : " + obj.s("mailReceiver"));
	}

	/**
	 * The template's mailSender value is read as a long key that selects a stored SMTP
	 * configuration; null comes back when no configuration is found.
	 */
	private SMTPModel createSMTPModelOrNull(Model obj, String senderName) {
		long commonKey = obj.l("mailSender");
		// Receivers may be separated by commas or semicolons, so a value with two separators
		// yields three entries.
		String[] receivers = obj.s("mailReceiver").split("[\\,\\;]");
		SMTPModel model = null;
		Map<String, Object> smtpInfo = serverInfoService.getSmtpInfo(commonKey);
		if (smtpInfo != null) {
			model = new SMTPModel();
			model.setHost((String) smtpInfo.get("host"));
			model.setPort((Integer) smtpInfo.get("port"));
			model.setId((String) smtpInfo.get("id"));
			model.setPassword((String) smtpInfo.get("password"));
			model.setProtocol(SMTPProtocolTypeDef.valueOf((String) smtpInfo.get("protocol")));
			model.setDebug((Boolean) smtpInfo.get("debug"));
			model.setUseAuth((Boolean) smtpInfo.get("useAuth"));
			model.setAlias(senderName);
			model.setReceiver(receivers);
			model.setSender((String) smtpInfo.get("sender"));
		} 
		return model;
	}

	private int getRandom(int end) {
		Random generator = new Random();
		return generator.nextInt(end);
	}

	/**
	 * Compares component ids without regard to case, so "tablemetrics" selects the same component
	 * as "TableMetrics".
	 */
	private boolean checkChartName(String str1, String str2) {
		return str1.toUpperCase().equals(str2.toUpperCase());
	}

	private void createNextBuildTime(Model m, long start) {
		m.set("lastAutoBuildTime", start);
	}

	/**
	 * Builds the title with any date pattern filled in, stamps the report with the current time
	 * and the template's writer and group, and saves it.
	 */
	private void createReport(String data, Model obj, String directoryKey, long manualTime) {
		String title = obj.s("prefixTitle", "") + obj.s("title") + obj.s("postfixTitle", "");

		Document document = new Document();
		document.setTitle(getDateFormat(title, obj.s("buildDist"), manualTime));
		document.setWriterId(obj.s("writerId"));
		document.setGroupId(obj.s("groupId"));
		document.setTime(System.currentTimeMillis());
		// The key is left null before saving; the value read back afterwards is stored on the
		// template as lastBuildDocumentKey.
		document.setKey(null);
		document.setDirectoryKey(directoryKey);
		document.setData(data);

		try {
			reportService.save(document);
		} catch (IOException e) {
			Logger.warn(e);
		}
		obj.set("lastBuildDocumentKey", document.getKey());
	}

	/**
	 * Replaces the text between the first "{" and the first "}" with a date in that
	 * SimpleDateFormat pattern; "Daily {yyyyMMdd} report" keeps "Daily " and " report" around the
	 * formatted date.
	 */
	private String getDateFormat(String title, String distType, long manualTime) {
		int start = title.indexOf("{");
		int end = title.indexOf("}");

		// A title missing either brace is returned unchanged.
		if (start == -1 || end == -1) {
			return title;
		}

		String pre = title.substring(0, start);
		String post = title.substring(end + 1);

		String format = title.substring(start + 1, end);
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Calendar c = Calendar.getInstance();

			// -1 means derive the date: an empty or "1"-prefixed distance goes back one day, "2"
			// seven days, and "3" one month.
			if (manualTime == -1) {
				c.setTimeInMillis(System.currentTimeMillis());
				if (distType.equals("") || distType.startsWith("1")) {
					c.add(Calendar.DATE, -1);
				} else if (distType.startsWith("2")) {
					c.add(Calendar.DATE, -7);
				} else if (distType.startsWith("3")) {
					c.add(Calendar.MONTH, -1);
				} else {
					// Any other distance must be "x,n" and goes back n days; "4,3" subtracts three
					// days. A value without a numeric second field throws here.
					String[] str = distType.split(",");
					int day = Integer.parseInt(str[1], 10);
					c.add(Calendar.DATE, -day);
				}
			} else {
				c.setTimeInMillis(manualTime);
			}

			result = sdf.format(c.getTime());
		} catch (IllegalArgumentException e) {
			Logger.warn(e);
		}

		return pre + result + post;
	}

	/**
	 * Replaces every occurrence of "#key#" in the body with one of four fragments: hidden grid
	 * metadata, a styled table wrapper, hidden chart metadata, or an image tag.
	 */
	private String convert(String title, String data, String key, String type, String render, String style,
			boolean isChartClientRender, boolean isGridClientRender) {

		if (TABLE.equals(type)) {
			if (isGridClientRender) {
				return data.replace("#" + key + "#", new StringBuilder().append(EOL)
						.append("<div class=\"grid-metadata\" style=\"").append(escapeHtml(style))
						.append("\"><code style=\"display: none;\">")
						.append(escapeHtml(render)).append("</code></div>")
						.append(EOL).toString());
			}
			// Server-rendered tables insert the render text as markup, without escaping, inside a
			// div that takes the chart's style.
			return data.replace("#" + key + "#", Matcher.quoteReplacement(new StringBuilder().append(EOL)
					.append("<div style=\"").append(escapeHtml(style)).append("\">")
					.append(EOL).append(render).append(EOL)
					.append("</div>").append(EOL).toString()));
		}
		if (isChartClientRender) {
			return data.replace("#" + key + "#", new StringBuilder().append(EOL)
					.append("<div class=\"jui-metadata\" style=\"").append(escapeHtml(style))
					.append("\"><code style=\"display: none;\">").append(escapeHtml(render)).append("</code></div>")
					.append(EOL).toString());
		}
		// For a prerendered chart, the render string is used as the image source and the chart
		// title becomes the image's title attribute.
		return data.replace("#" + key + "#", new StringBuilder().append(EOL).append("<img src=\"").append(escapeHtml(render))
				.append("\" title=\"").append(escapeHtml(title)).append("\" />").append(EOL).toString());
	}

	/**
	 * Escapes the five HTML-special characters, ampersand first so that the entities added later
	 * are not escaped again; null becomes an empty string.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Picks the table component whose name matches the chart id; if the migration check rejects
	 * the chart or no id matches, an empty JSONObject is returned.
	 */
	private JSONObject buildStartForTable(Model obj, JSONObject o) throws JSONException, DataServerException {
		if (TemplateMigrateUtil.checkDomainGroupComp(o)) {
			OidMap oidMap = createOidMap(obj, o, serviceUtil);

			if (checkChartName("TableMetrics", o.getString("id"))) {
				return new SearchMetricsComp().render(obj, new SearchMetricsParam(o, oidMap));
			}
			if (checkChartName("TableMetricsComparePivot", o.getString("id"))) {
				return new SearchMetricsCompareComp().render(obj, new SearchMetricsCompareParam(o, oidMap));
			}
			if (checkChartName("TableMetricsTopn", o.getString("id"))) {
				return new TopnMetricsComp().render(obj, new TopnMetricsParam(o, oidMap));
			}
			if (checkChartName("TableMetricsSummary", o.getString("id"))) {
				return new SummaryMetricsComp().render(obj, new SummaryMetricsParam(o, oidMap));
			}
			if (checkChartName("TableMetricsSummaryMultidomain", o.getString("id"))) {
				return new SummaryMultiDomainComp().render(obj, new SummaryMultiDomainParam(o, oidMap));
			}
			if (checkChartName("TableError", o.getString("id"))) {
				return new SearchErrorComp().render(obj, new SearchErrorParam(o, oidMap));
			}
			if (checkChartName("TableEvent", o.getString("id"))) {
				return new SearchEventComp().render(obj, new SearchEventParam(o, oidMap));
			}
			if (checkChartName("TableErrorTopn", o.getString("id"))) {
				return new TopnErrorComp().render(obj, new TopnErrorParam(o, oidMap));
			}
			if (checkChartName("TableEventTopn", o.getString("id"))) {
				return new TopnEventComp().render(obj, new TopnEventParam(o, oidMap));
			}
			if (checkChartName("TableErrorCountRate", o.getString("id"))) {
				return new SearchErrorRateComp().render(obj, new SearchErrorRateParam(o, oidMap));
			}
			if (checkChartName("TableErrorApplicationTopn", o.getString("id"))) {
				return new TopnErrorPerApplicationComp().render(obj, new TopnErrorPerApplicationParam(o, oidMap));
			}
			if (checkChartName("TableServiceTopn", o.getString("id"))) {
				return new TopnServiceComp().render(obj, new TopnServiceParam(o, oidMap));
			}
			if (checkChartName("TableDiskUsage", o.getString("id"))) {
				return new SearchDiskUsageComp().render(obj, new SearchDiskUsageParam(o, oidMap));
			}
		}
		return new JSONObject();
	}

	private JSONObject buildStartForPie(Model obj, JSONObject o) throws JSONException, DataServerException {
		if (TemplateMigrateUtil.checkDomainGroupComp(o)) {
			OidMap oidMap = createOidMap(obj, o, serviceUtil);
			if (checkChartName("PieChartMetrics", o.getString("id"))) {
				return new PieMetricsComp().render(obj, new PieMetricsParam(o, oidMap));
			}
			if (checkChartName("PieChartError", o.getString("id"))) {
				return new PieErrorComp().render(obj, new PieErrorParam(o, oidMap));
			}
			if (checkChartName("PieChartEvent", o.getString("id"))) {
				return new PieEventComp().render(obj, new PieEventParam(o, oidMap));
			}

		}
		return new JSONObject();
	}

	private JSONObject buildStartForBar(Model obj, JSONObject o) throws JSONException, DataServerException {
		if (TemplateMigrateUtil.checkDomainGroupComp(o)) {
			OidMap oidMap = createOidMap(obj, o, serviceUtil);
			if (checkChartName("BarChartMetrics", o.getString("id"))) {
				return new BarMetricsComp().render(obj, new BarMetricsParam(o, oidMap));
			}
			if (checkChartName("BarChartEvent", o.getString("id"))) {
				return new BarEventComp().render(obj, new BarEventParam(o, oidMap));
			}
			if (checkChartName("BarChartError", o.getString("id"))) {
				return new BarErrorComp().render(obj, new BarErrorParam(o, oidMap));
			}
		}
		return new JSONObject();
	}

	/**
	 * Same dispatch for line charts; unlike the other types, an unmatched or rejected chart also
	 * logs a warning before returning an empty JSONObject.
	 */
	private JSONObject buildStartForLine(Model obj, JSONObject o) throws JSONException, DataServerException {
		if (TemplateMigrateUtil.checkDomainGroupComp(o)) {
			OidMap oidMap = createOidMap(obj, o, serviceUtil);

			if (checkChartName("LineChartMetrics", o.getString("id"))) {
				return new LineMetricsComp().render(obj, new LineMetricsParam(o, oidMap));
			}
			if (checkChartName("LineChartMetricsSummary", o.getString("id"))) {
				return new LineMultiDomainComp().render(obj, new LineMultiDomainParam(o, oidMap));
			}
			if (checkChartName("LineChartMetricsComparison", o.getString("id"))) {
				return new LineMetricsComparisonComp().render(obj, new LineMetricsComparisonParam(o, oidMap));
			}
		}
		LogUtil.warn("The template component for that '" + o.getString("id") + "' is not implemented.");
		return new JSONObject();
	}

	/**
	 * A chart with checkManualDay uses its own buildTimeValue; otherwise the template's buildDay
	 * wins. The chart's value is read in both cases, so it must exist.
	 */
	private String getBuildTimeValue(Model template, JSONObject chart) throws JSONException {
		return (chart.optBoolean("checkManualDay", false)) ? chart.getString("buildTimeValue")
				: template.s("buildDay", chart.getString("buildTimeValue"));
	}

	/**
	 * Reads the start and end that setTimeCheck stored on the chart, so the time check must run
	 * first. For charts with manually chosen domains it returns null, and the components receive a
	 * null map.
	 */
	private OidMap createOidMap(Model obj, JSONObject o, TemplateServiceUtil serviceUtil)
			throws JSONException, DataServerException {
		boolean isManual = o.getBoolean("checkManualDomain");
		long start = o.getLong("start");
		long end = o.getLong("end");
		if (!isManual) {
			return new OidMap(serviceUtil.createOidMapForAllTypes(obj.array("domains"), start, end));
		}
		return null;
	}

	/**
	 * Measures the chart window from the current time.
	 */
	private void setTimeCheck(Model obj, JSONObject o) throws JSONException {
		setTimeCheck(obj, o, System.currentTimeMillis());
	}

	/**
	 * Writes the chart's window into its "start" and "end", keyed by the first character of
	 * buildTimeValue; comma-separated values carry two integers at indexes 1 and 2.
	 */
	private void setTimeCheck(Model obj, JSONObject o, long current) throws JSONException {
		String buildTimeValue = getBuildTimeValue(obj, o);
		String runTimeValue = o.getString("runTimeValue");
		String rootBuildTime = obj.s("buildTime");
		// Also copies the template's buildTime onto the chart and resets hasRunTime to false
		// before any window is computed.
		o.put("buildTime", rootBuildTime);
		long[] list = new long[2];
		o.put("hasRunTime", false);
		// For "1", a runTimeValue such as "1,9,18" supplies 9 and 18; otherwise the template's
		// buildTime string is split the same way.
		if (buildTimeValue.startsWith("1")) {
			if (runTimeValue.startsWith("1")) {
				String[] t = runTimeValue.split(",");
				int s = Integer.parseInt(t[1], 10);
				int e = Integer.parseInt(t[2], 10);
				list = TemplateTimeUtil.getYesterDay(current, s, e);
			} else {
				String[] t = rootBuildTime.split(",");
				int s = Integer.parseInt(t[1], 10);
				int e = Integer.parseInt(t[2], 10);
				list = TemplateTimeUtil.getYesterDay(current, s, e);
			}
		} else if (buildTimeValue.startsWith("2")) {
			String[] time = buildTimeValue.split(",");
			int s = Integer.parseInt(time[1]);
			int e = Integer.parseInt(time[2]);
			list = TemplateTimeUtil.getWeek(current, s, e);
		} else if (buildTimeValue.startsWith("3")) {
			list = TemplateTimeUtil.getMonth(current);
		} else if (buildTimeValue.startsWith("4")) {
			String[] time = buildTimeValue.split(",");
			int s = Integer.parseInt(time[1]);
			int e = Integer.parseInt(time[2]);
			// A buildTimeValue starting with anything else leaves both start and end at 0.
			list = TemplateTimeUtil.getDDay(current, s, e);
		}
		o.put("start", list[0]);
		o.put("end", list[1]);
	}

	@Override
	public void setAutoBuildDist(Model m) {
		templateDao.setAutoBuildDist(m);
	}

	/**
	 * Renders a single chart preview from a request holding "template" and "chart" objects; the
	 * result is the prerendered string or the component JSON, and any failure gives an empty
	 * string.
	 */
	@Override
	public String makeSampleImage(JSONObject param, String language) {
		try {
			JSONObject templateJson = param.getJSONObject("template");
			templateJson.put("lang", language);
			Model obj = new Model();
			// The request's template JSON is used directly as the model; it is not read from
			// storage, so unsaved templates can be previewed.
			obj.set(templateJson);

			JSONObject o = param.getJSONObject("chart");
			String type = o.optString("type", "");
			setTimeCheck(obj, o);

			JSONObject render = null;

			serviceUtil.setLanguage(obj.s("lang", "en"));
			// The preview colour offset is random from 0 to 9, and the inline table, header and
			// cell styles are passed to the component along with the isSample flag.
			o.put("colorIndex", (int) Math.floor(Math.random() * 10));
			o.put("tableCss",
					"position: relative;  table-layout: fixed;  border-spacing: 0;   margin: 0;   border: 0;   width: 100%;   font-size: 12px;   border-bottom: 1px solid #dfdce3 !important;");
			o.put("thCss",
					"font-weight: 700; text-align: left; overflow: hidden; text-overflow: ellipsis; white-space: nowrap;  padding: 6px;   color: #000; background: #f5f5f5; border-top: 1px solid #dedede; border-bottom: 1px solid #dedede;word-break: break-all;");
			o.put("tdCss",
					"padding: 4px 5px;   height: 16px;   border-left-width: 1px; border-bottom: 1px solid #eee;   border-left: 1px solid #eee; word-break: break-all;");
			o.put("isSample", true);
			if (LINE.equals(type)) {
				render = buildStartForLine(obj, o);
			} else if (BAR.equals(type)) {
				render = buildStartForBar(obj, o);
			} else if (PIE.equals(type)) {
				render = buildStartForPie(obj, o);
			} else if (TABLE.equals(type)) {
				render = buildStartForTable(obj, o);
			}

			// Only an unknown type leaves render null; every builder returns at least an empty
			// JSONObject, which becomes "{}".
			if (render == null) {
				return "";
			}
			return (!render.has("render")) ? render.toString() : render.optString("render", "");
		} catch (JSONException | DataServerException e) {
			Logger.error(e);
		}
		return "";
	}
}
