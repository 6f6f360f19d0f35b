package com.aries.view.task;

import com.aries.view.Logger;
import com.aries.view.extension.data.Model;
import com.aries.view.extension.handler.Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands the events to each event adapter, keeping to the adapter's rule (active, domains). */
public class EventAdapterSenderTask implements Runnable {
	private final Map<String, Object> adapters;
	private final Map<String, Map<String, Object>> rules;
	private final List<Map<String, Object>> events;

	public EventAdapterSenderTask(Map<String, Object> adapters, Map<String, Map<String, Object>> rules, List<Map<String, Object>> events) {
		this.adapters = adapters;
		this.rules = rules == null ? Collections.<String, Map<String, Object>>emptyMap() : rules;
		this.events = events;
	}

	@Override
	public void run() {
		for (Map.Entry<String, Object> e : adapters.entrySet()) {
			if (!(e.getValue() instanceof Adapter)) {
				continue;
			}
			Map<String, Object> rule = rules.get(e.getKey());
			if (rule != null && Boolean.FALSE.equals(rule.get("isActive"))) {
				continue;
			}
			Model[] models = modelsOf(events, rule == null ? null : (short[]) rule.get("accessibleDomainIds"));
			if (models.length == 0) {
				continue;
			}
			try {
				((Adapter) e.getValue()).on(models);
			} catch (RuntimeException ex) {
				Logger.error("event adapter failed. id=" + e.getKey() + ", reason=" + ex);
			}
		}
	}

	/**
	 * @param domainIdsOrNull the domains the adapter may receive events of; null for all.
	 * Events marked not to be sent outside (sendExternalNotification false) are left out.
	 */
	static Model[] modelsOf(List<Map<String, Object>> events, short[] domainIdsOrNull) {
		List<Model> models = new ArrayList<>();
		for (Map<String, Object> event : events) {
			if (Boolean.FALSE.equals(event.get("sendExternalNotification"))) {
				continue;
			}
			if (domainIdsOrNull == null || contains(domainIdsOrNull, ((Number) event.get("sid")).shortValue())) {
				final Map<String, Object> copy = new HashMap<>(event);
				models.add(() -> copy);
			}
		}
		return models.toArray(new Model[0]);
	}

	static boolean contains(short[] ids, short id) {
		for (short s : ids) {
			if (s == id) {
				return true;
			}
		}
		return false;
	}
}
