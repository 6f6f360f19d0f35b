package aries.lang.record;

/** A record sent to the data server: its 2-byte record type, then its content. */
public interface IRecord {
	short getRecordType();

	byte[] toBytes();
}
