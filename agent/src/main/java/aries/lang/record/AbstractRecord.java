package aries.lang.record;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A record's bytes: its 2-byte recordType, then what write(out, false) writes; read(in, false)
 * reads that content back (after the type).
 */
public abstract class AbstractRecord implements IRecord, RecordContentWriter {
	protected short recordType;

	public short getRecordType() {
		return recordType;
	}

	public byte[] toBytes() {
		return RecordMarshaller.marshall(recordType, this);
	}

	public void writeToStream(OutputStream out, boolean db) throws IOException {
		write(out, db);
	}

	public IRecord readFromStream(InputStream in, boolean db) {
		return read(in, db);
	}

	protected abstract void write(OutputStream out, boolean db) throws IOException;

	protected abstract IRecord read(InputStream in, boolean db);
}
