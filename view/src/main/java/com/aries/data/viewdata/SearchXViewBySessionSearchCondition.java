package com.aries.data.viewdata;

import java.io.Serializable;

public class SearchXViewBySessionSearchCondition implements Serializable {
	public final long sessionKey;

	public SearchXViewBySessionSearchCondition(long sessionKey) {
		this.sessionKey = sessionKey;
	}
}
