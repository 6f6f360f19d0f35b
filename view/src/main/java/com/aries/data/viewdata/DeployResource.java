package com.aries.data.viewdata;

import java.io.Serializable;

public class DeployResource implements Serializable {
	public final DeployResourceExcludingContentsAndBinaryResource partExcludingContentsAndBinaryResource;
	public final String contentsExceptTypeOfClass;
	public final byte[] binaryResourceTypeOfClassOrNull;

	public DeployResource(DeployResourceExcludingContentsAndBinaryResource partExcludingContentsAndBinaryResource,
			String contentsExceptTypeOfClass, byte[] binaryResourceTypeOfClassOrNull) {
		this.partExcludingContentsAndBinaryResource = partExcludingContentsAndBinaryResource;
		this.contentsExceptTypeOfClass = contentsExceptTypeOfClass;
		this.binaryResourceTypeOfClassOrNull = binaryResourceTypeOfClassOrNull;
	}
}
