package aries.lang.record;

public interface IObjectTimedRecord extends ITimedRecord {
	byte getOType();
}
