package com.aries.protocol.fbs;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/** The front-end monitoring setting of a data server as a JenniferFrontConfig table. */
public class JenniferFrontConfigSerializer {

	public static byte[] marshall(boolean enableResponse, String responseUrl, String hostingUrl, boolean enableHosting) {
		FlatBufferBuilder builder = new FlatBufferBuilder(128);
		int responseUrlOffset = builder.createString(responseUrl);
		int hostingUrlOffset = builder.createString(hostingUrl);
		int root = JenniferFrontConfig.createJenniferFrontConfig(builder, enableResponse, responseUrlOffset, enableHosting, hostingUrlOffset);
		JenniferFrontConfig.finishJenniferFrontConfigBuffer(builder, root);
		return builder.sizedByteArray();
	}

	public static JenniferFrontConfig unmarshall(byte[] bytes) {
		return JenniferFrontConfig.getRootAsJenniferFrontConfig(ByteBuffer.wrap(bytes));
	}
}
