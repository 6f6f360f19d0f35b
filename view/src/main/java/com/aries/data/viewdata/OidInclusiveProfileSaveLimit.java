package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class OidInclusiveProfileSaveLimit implements Serializable {
	public final ProfileSaveLimitSetting setting;
	public final List<Integer> oids;

	public OidInclusiveProfileSaveLimit(ProfileSaveLimitSetting setting, List<Integer> oids) {
		this.setting = setting;
		this.oids = oids;
	}
}
