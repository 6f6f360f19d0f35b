package com.aries.view.task;

import com.aries.view.smtp.EventSMTPData;
import com.aries.view.smtp.SMTPAdapter;
import com.aries.view.smtp.model.SMTPModel;
import com.aries.view.smtp.tpl.EventMailTemplate;

import java.util.Collections;
import java.util.Map;

/** Sends one mail for each event to each SMTP setting whose rule covers the event's domain. */
public class EventMailSenderOnSMTPTask implements Runnable {
	private final Map<String, SMTPModel> smtpModels;
	private final Map<String, Map<String, Object>> rules;
	private final EventSMTPData[] events;

	public EventMailSenderOnSMTPTask(Map<String, SMTPModel> smtpModels, Map<String, Map<String, Object>> rules, EventSMTPData[] events) {
		this.smtpModels = smtpModels;
		this.rules = rules == null ? Collections.<String, Map<String, Object>>emptyMap() : rules;
		this.events = events;
	}

	@Override
	public void run() {
		for (Map.Entry<String, SMTPModel> e : smtpModels.entrySet()) {
			Map<String, Object> rule = rules.get(e.getKey());
			if (rule == null) {
				rule = Collections.emptyMap();
			}
			short[] domainIds = (short[]) rule.get("accessibleDomainIds");
			boolean html = !"text".equals(rule.get("contentsType"));
			for (EventSMTPData event : events) {
				if (domainIds != null && !EventAdapterSenderTask.contains(domainIds, event.getDomainId())) {
					continue;
				}
				EventMailTemplate mail = new EventMailTemplate(event, (String) rule.get("subjectFormat"), (String) rule.get("contentsFormat"), html);
				SMTPAdapter.send(e.getValue(), mail.getSubject(), mail.getContents(), html);
			}
		}
	}
}
