package com.aries.data.viewdata;

import java.io.Serializable;

public class DataServerLogContentsViewData implements Serializable {
	public final String name;
	public final String contents;

	public DataServerLogContentsViewData(String name, String contents) {
		this.name = name;
		this.contents = contents;
	}
}
