package aries.lang.profile;

public class PiMethod extends PiData {
	public int key;
	public int time;
	public int cpu;
	public int errTextKey;
	public boolean auto;

	public PiMethod() {
		super((byte) 16);
	}

	public PiMethod(int key, int stime, int scpu) {
		super((byte) 16, stime, scpu);
		this.key = key;
	}

	public PiMethod(int key, int stime, int scpu, boolean auto) {
		this(key, stime, scpu);
		this.auto = auto;
	}
}
