package com.aries.data.record;

import aries.lang.record.AbstractRecord;
import aries.lang.record.IRecord;
import aries.lang.record.RealtimeObjectRecord;
import aries.lang.record.TextRecord;
import aries.lang.record.ThreadDumpDataRecord;
import aries.lang.record.ThreadDumpListRecord;
import aries.util.TcpUtil;

import java.io.ByteArrayInputStream;

/** Reads a record from its bytes (2-byte record type, then its content); null for no bytes. */
public class RecordUtil {

	public static IRecord toObject(byte[] bytesOrNull) {
		if (bytesOrNull == null || bytesOrNull.length == 0) {
			return null;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(bytesOrNull);
		short recordType = TcpUtil.getshort(in);
		return create(recordType).readFromStream(in, false);
	}

	private static AbstractRecord create(short recordType) {
		switch (recordType) {
		case 0x67:
			return new RealtimeObjectRecord();
		case RealtimeMetricsRecord.RECORD_TYPE:
			return new RealtimeMetricsRecord();
		case 0x012E:
			return new TextRecord();
		case 0x0135:
			return new ThreadDumpListRecord();
		case 0x0136:
			return new ThreadDumpDataRecord();
		default:
			throw new IllegalArgumentException("unknown record type " + recordType);
		}
	}
}
