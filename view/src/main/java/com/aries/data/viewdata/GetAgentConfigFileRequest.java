package com.aries.data.viewdata;

import java.io.Serializable;

public class GetAgentConfigFileRequest implements Serializable {
	public final int instanceOid;
	public final String fileName;

	public GetAgentConfigFileRequest(int instanceOid, String fileName) {
		this.instanceOid = instanceOid;
		this.fileName = fileName;
	}
}
