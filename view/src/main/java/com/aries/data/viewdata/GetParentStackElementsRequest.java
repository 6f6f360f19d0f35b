package com.aries.data.viewdata;

import java.io.Serializable;

public class GetParentStackElementsRequest implements Serializable {
	public final GetTopStackElementsRequest topStackElements;
	public final int methodHash;

	public GetParentStackElementsRequest(GetTopStackElementsRequest topStackElements, int methodHash) {
		this.topStackElements = topStackElements;
		this.methodHash = methodHash;
	}
}
