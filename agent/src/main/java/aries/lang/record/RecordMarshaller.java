/*
 * Serializes a record to a byte array by writing the short record type and then the writer's
 * content in non-db form; any IOException is logged and null is returned.
 */
package aries.lang.record;

import aries.logger.CommonLogger;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecordMarshaller {
	public static byte[] marshall(short recordType, RecordContentWriter contentWriter) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setshort(out, recordType);
			contentWriter.writeToStream(out, false);

			return out.toByteArray();
		} catch (IOException e) {
			CommonLogger.error(e);
			return null;
		}
	}
}
