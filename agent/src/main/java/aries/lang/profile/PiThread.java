package aries.lang.profile;

public class PiThread extends PiData {
	public long tid;
	public String name;
	public String message;

	public PiThread() {
		super((byte) -80);
	}
}
