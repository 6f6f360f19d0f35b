package com.aries.data.viewdata;

import java.io.Serializable;

public class DataServerLogExcludeContentsViewData implements Serializable {
	public final String name;

	public DataServerLogExcludeContentsViewData(String name) {
		this.name = name;
	}
}
