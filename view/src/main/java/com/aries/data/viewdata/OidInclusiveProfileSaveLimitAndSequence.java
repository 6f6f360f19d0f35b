package com.aries.data.viewdata;

import java.io.Serializable;

public class OidInclusiveProfileSaveLimitAndSequence implements Serializable {
	public final int sequence;
	public final OidInclusiveProfileSaveLimit oidInclusiveSetting;

	public OidInclusiveProfileSaveLimitAndSequence(int sequence, OidInclusiveProfileSaveLimit oidInclusiveSetting) {
		this.sequence = sequence;
		this.oidInclusiveSetting = oidInclusiveSetting;
	}
}
