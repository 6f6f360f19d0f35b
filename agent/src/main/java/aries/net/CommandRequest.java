package aries.net;

/**
 * A command to the other side: command (level1Key), sub-command (level2Key) and its body,
 * usually one aries.lang value as bytes.
 */
public class CommandRequest {
	public final short level1Key;
	public final byte level2Key;
	public final byte[] body;

	public CommandRequest(short level1Key, byte level2Key, byte[] body) {
		this.level1Key = level1Key;
		this.level2Key = level2Key;
		this.body = body;
	}

	public String toString() {
		return "CommandRequest(" + level1Key + ":" + level2Key + ", " + (body == null ? 0 : body.length) + " bytes)";
	}
}
