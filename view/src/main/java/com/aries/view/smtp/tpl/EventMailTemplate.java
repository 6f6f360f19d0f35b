package com.aries.view.smtp.tpl;

import com.aries.view.smtp.EventSMTPData;
import com.aries.view.util.I18nManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/** Subject and contents of an event mail, made from the rule's formats: each %name is replaced by the event's value. */
public class EventMailTemplate {
	public static final String DEFAULT_SUBJECT_FORMAT = "%productName EVENT [%eventLevel, %domainName, %targetName] %errorTypeName";
	private static final String[][] DEFAULT_CONTENTS = {{"Domain ID", "domainId"}, {"Domain Name", "domainName"},
			{"Instance ID", "instanceId"}, {"Instance Name", "instanceName"}, {"Business Name", "businessName"},
			{"Value", "value"}, {"Time", "time"}, {"Metrics Name", "metricsName"}, {"Error Type", "errorType"},
			{"Event Level", "eventLevel"}, {"OType", "otype"}, {"Service Name", "serviceName"}, {"Message", "message"},
			{"Detail Message", "detailMessage"}, {"Custom Message", "customMessage"}};
	private static final Pattern NAME = Pattern.compile("%(\\w+)");

	private final String subject;
	private final String contents;

	public EventMailTemplate(EventSMTPData data, String subjectFormatOrNull, String contentsFormatOrNull, boolean html) {
		Map<String, String> values = valuesOf(data);
		String subjectFormat = subjectFormatOrNull == null || subjectFormatOrNull.isEmpty() ? DEFAULT_SUBJECT_FORMAT : subjectFormatOrNull;
		this.subject = fill(subjectFormat, values, false);
		values.put("subject", subject);
		String contentsFormat = contentsFormatOrNull == null || contentsFormatOrNull.isEmpty() ? defaultContents(html) : contentsFormatOrNull;
		this.contents = fill(contentsFormat, values, html);
	}

	public String getSubject() {
		return subject;
	}

	public String getContents() {
		return contents;
	}

	private static String defaultContents(boolean html) {
		StringBuilder sb = new StringBuilder("%subject (%deliveryTime)").append(html ? "<br><br>" : "\n\n");
		for (String[] line : DEFAULT_CONTENTS) {
			sb.append(line[0]).append(" : %").append(line[1]).append(html ? "<br>" : "\n");
		}
		return sb.toString();
	}

	/** Unknown names stay as they are; in HTML the values are escaped. */
	static String fill(String format, Map<String, String> values, boolean html) {
		Matcher m = NAME.matcher(format);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = values.get(m.group(1));
			if (value == null) {
				value = m.group();
			} else if (html) {
				value = StringEscapeUtils.escapeHtml4(value);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static Map<String, String> valuesOf(EventSMTPData d) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String businessName = d.getBusinessNames() == null ? "" : String.join(", ", d.getBusinessNames());
		String instanceName = text(d.getInstanceName());
		Map<String, String> v = new HashMap<>();
		v.put("productName", I18nManager.get("ui.en.product"));
		v.put("deliveryTime", format.format(new Date()));
		v.put("subject", d.getSubjectOrNull() != null ? d.getSubjectOrNull() : text(d.getErrorType()));
		v.put("domainId", String.valueOf(d.getDomainId()));
		v.put("domainName", text(d.getDomainName()));
		v.put("instanceId", d.getInstanceIdOrNull() == null ? "" : String.valueOf(d.getInstanceIdOrNull()));
		v.put("instanceName", instanceName);
		v.put("businessName", businessName);
		v.put("targetName", !instanceName.isEmpty() ? instanceName : !businessName.isEmpty() ? businessName : text(d.getDomainName()));
		v.put("value", String.valueOf(d.getValue()));
		v.put("time", format.format(new Date(d.getTime())));
		v.put("metricsName", text(d.getMetricsName()));
		v.put("errorType", text(d.getErrorType()));
		v.put("errorTypeName", text(d.getErrorType()));
		v.put("eventLevel", text(d.getEventLevel()));
		v.put("otype", text(d.getOtype()));
		v.put("serviceName", text(d.getServiceName()));
		v.put("message", text(d.getMessage()));
		v.put("detailMessage", text(d.getDetailMessage()));
		v.put("customMessage", text(d.getCustomMessage()));
		v.put("txid", String.valueOf(d.getTxid()));
		return v;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
