package com.aries.data.viewdata;

import java.io.Serializable;

public class AliveEventCountByLevelViewData implements Serializable {
	public final int normal;
	public final int warning;
	public final int fatal;

	public AliveEventCountByLevelViewData(int normal, int warning, int fatal) {
		this.normal = normal;
		this.warning = warning;
		this.fatal = fatal;
	}
}
