package com.aries.data.viewdata;

import java.io.Serializable;

/** One agent's answer to a view request the data server passed on. */
public class ViewDataInputViewDataOutputAgentCallProcessorResult<T> implements Serializable {
	public final T serializableViewData;

	public ViewDataInputViewDataOutputAgentCallProcessorResult(T serializableViewData) {
		this.serializableViewData = serializableViewData;
	}
}
