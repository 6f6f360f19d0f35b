package com.aries.data.viewdata;

import java.io.Serializable;

public class ProfileSaveLimitSetting implements Serializable {
	public final long timeLimit;
	public final int lineLimit;

	public ProfileSaveLimitSetting(long timeLimit, int lineLimit) {
		this.timeLimit = timeLimit;
		this.lineLimit = lineLimit;
	}
}
