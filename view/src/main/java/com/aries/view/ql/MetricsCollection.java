package com.aries.view.ql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The values of one search, in the order they were added. */
public class MetricsCollection {
	private final List<MetricsData> list = new ArrayList<>();

	public void add(MetricsData data) {
		list.add(data);
	}

	/** Appends all values of the other collection (the next part of a paged search). */
	public void merge(MetricsCollection other) {
		list.addAll(other.list);
	}

	public List<MetricsData> getList() {
		return Collections.unmodifiableList(list);
	}

	public int size() {
		return list.size();
	}
}
