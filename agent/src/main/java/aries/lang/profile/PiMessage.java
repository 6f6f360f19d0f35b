package aries.lang.profile;

public class PiMessage extends PiData {
	public int time;
	public String message;
	public int methodHash;

	public PiMessage() {
		super((byte) 80);
	}

	public PiMessage(int stime, int scpu, String message, int methodHash) {
		super((byte) 80, stime, scpu);
		this.message = message;
		this.methodHash = methodHash;
	}
}
