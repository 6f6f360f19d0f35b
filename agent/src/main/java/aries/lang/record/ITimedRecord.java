package aries.lang.record;

public interface ITimedRecord extends IRecord {
	long getTime();

	void setTime(long time);
}
