package com.aries.data.viewdata;

import java.io.Serializable;

/** One part of a result kept by a search session; progress goes from 0 to 1. */
public class PartialResponseBySession<T> implements Serializable {
	public final boolean hasNext;
	public final double progress;
	public final T partialData;

	public PartialResponseBySession(boolean hasNext, double progress, T partialData) {
		this.hasNext = hasNext;
		this.progress = progress;
		this.partialData = partialData;
	}

	@SuppressWarnings("unchecked")
	public <R> PartialResponseBySession<R> cast() {
		return (PartialResponseBySession<R>) (PartialResponseBySession<?>) this;
	}
}
