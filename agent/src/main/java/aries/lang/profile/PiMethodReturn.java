package aries.lang.profile;

public class PiMethodReturn extends PiData {
	public int key;
	public String ret;

	public PiMethodReturn(int key, int stime, int scpu, String ret) {
		super((byte) -32, stime, scpu);
		this.key = key;
		this.ret = ret;
	}
}
