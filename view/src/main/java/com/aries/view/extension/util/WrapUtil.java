package com.aries.view.extension.util;

import com.aries.view.smtp.EventSMTPData;
import com.aries.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Wraps the event rows of the event list (EventRuleService) for the external senders. */
public class WrapUtil {
	private static final byte OTYPE_INSTANCE = 1;
	private static final byte OTYPE_BUSINESS = 2;

	/** Events marked not to be sent outside (sendExternalNotification false) are left out. */
	public static EventSMTPData[] toEventSMTPDataArray(List<Map<String, Object>> events, Map<Short, Map<Integer, String>> businessNamesInAllDomain) {
		List<EventSMTPData> result = new ArrayList<>();
		for (Map<String, Object> e : events) {
			if (Boolean.FALSE.equals(e.get("sendExternalNotification"))) {
				continue;
			}
			short sid = ((Number) e.get("sid")).shortValue();
			int oid = e.get("oid") == null ? 0 : ((Number) e.get("oid")).intValue();
			byte otype = e.get("otype") == null ? 0 : ((Number) e.get("otype")).byteValue();
			String name = (String) e.get("name");
			List<String> businessNames = Collections.emptyList();
			if (otype == OTYPE_BUSINESS) {
				Map<Integer, String> names = businessNamesInAllDomain == null ? null : businessNamesInAllDomain.get(sid);
				String businessName = names != null && names.get(oid) != null ? names.get(oid) : name;
				businessNames = businessName == null ? Collections.<String>emptyList() : Collections.singletonList(businessName);
			}
			String subject = (String) e.get("subject");
			if (subject != null && subject.startsWith("ui.")) {
				subject = I18nManager.get(subject);
			}
			Object txid = e.get("relevantTxId");
			result.add(new EventSMTPData(sid, businessNames, (String) e.get("domainName"),
					((Number) e.get("time")).longValue(), otype == OTYPE_INSTANCE ? oid : 0,
					otype == OTYPE_INSTANCE && name != null ? name : "", (String) e.get("errorTypeName"),
					(String) e.get("mxidName"), (String) e.get("eventLevelName"), (String) e.get("message"),
					e.get("value") == null ? 0d : ((Number) e.get("value")).doubleValue(), (String) e.get("otypeName"),
					(String) e.get("detailMessage"), (String) e.get("serviceName"),
					txid == null || txid.toString().isEmpty() ? 0L : Long.parseLong(txid.toString()),
					(String) e.get("customMessage"), null,
					e.get("eventLevel") == null ? 0 : ((Number) e.get("eventLevel")).byteValue(), subject));
		}
		return result.toArray(new EventSMTPData[0]);
	}
}
