package aries.lang.profile;

public class PiMethodParameter extends PiData {
	public int key;
	public String param;

	public PiMethodParameter(int key, int stime, int scpu, String param) {
		super((byte) -48, stime, scpu);
		this.key = key;
		this.param = param;
	}
}
