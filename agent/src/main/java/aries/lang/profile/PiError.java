package aries.lang.profile;

public class PiError extends PiData {
	public short errorType;
	public int messageTextKeyOrZero;

	public PiError(int stime, int scpu, short errorType, int messageTextKeyOrZero) {
		super((byte) 1, stime, scpu);
		this.errorType = errorType;
		this.messageTextKeyOrZero = messageTextKeyOrZero;
	}
}
