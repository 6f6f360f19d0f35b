/* Stand-in for the data server, which is not in this repository: the agents' raw data. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Upload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the raw data agents upload (722/2) as aries.base.RawDataSender and the aries.util marshallers write it:
 * the root type (Int32), then its content. A list (ByteArrayListMarshaller) is a varint count, then each element's
 * varint length and bytes; a number (Int16/32/64, ShrankInt32/64Marshaller) is big-endian two's complement in as
 * many bytes as it has (none for 0); a string is UTF-8.
 */
final class RawData {
	static final int ACTIVE_SERVICES = 5;
	static final int DB_CONNECTION_COUNTS = 13;
	static final int ERROR = 14;
	static final int STACK_TRACE = 20;

	private RawData() {
	}

	/** The raw data of the root type the agent uploaded, oldest first, with the time each was received. */
	static List<Upload> of(DataServerStub stub, int oid, int rootType) {
		return stub.getTimedUploads(oid, 2, rootType);
	}

	/** The root type of a raw data upload, -1 for a record (722/1). */
	static int rootType(Upload upload) {
		byte[] body = upload.request.body;
		return upload.request.level2Key == 2 && body != null && body.length >= 4 ? (int) number(Arrays.copyOf(body, 4)) : -1;
	}

	/** The content of a raw data upload (after its root type). */
	static byte[] content(Upload upload) {
		return Arrays.copyOfRange(upload.request.body, 4, upload.request.body.length);
	}

	static List<byte[]> list(byte[] bytes) {
		int[] position = { 0 };
		int count = varint(bytes, position);
		List<byte[]> elements = new ArrayList<byte[]>(count);
		for (int i = 0; i < count; i++) {
			int length = varint(bytes, position);
			elements.add(Arrays.copyOfRange(bytes, position[0], position[0] + length));
			position[0] += length;
		}
		return elements;
	}

	static long number(byte[] bytes) {
		long value = bytes.length > 0 && bytes[0] < 0 ? -1 : 0;
		for (byte b : bytes) {
			value = value << 8 | (b & 0xff);
		}
		return value;
	}

	static String string(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A string behind NullableMarshaller: no bytes for null, else a 1, then the string. */
	static String nullableString(byte[] nullable) {
		return nullable.length == 0 ? null : new String(nullable, 1, nullable.length - 1, StandardCharsets.UTF_8);
	}

	private static int varint(byte[] bytes, int[] position) {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			byte b = bytes[position[0]++];
			value |= (b & 0x7f) << shift;
			if (b >= 0) {
				return value;
			}
		}
	}
}
