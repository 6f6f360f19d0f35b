package aries.lang.profile;

public class PiSqlFetch extends PiData {
	public int time;
	public int count;

	public PiSqlFetch() {
		super((byte) 64);
	}

	public PiSqlFetch(int stime, int scpu, int time, int count) {
		super((byte) 64, stime, scpu);
		this.time = time;
		this.count = count;
	}
}
