package com.aries.protocol.fbs;

import java.nio.ByteBuffer;

public class TextBySessionSerializer {

	public static TextBySession unmarshall(byte[] bytes) {
		return TextBySession.getRootAsTextBySession(ByteBuffer.wrap(bytes));
	}
}
