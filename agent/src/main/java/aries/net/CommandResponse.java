package aries.net;

public class CommandResponse {
	public final byte[] nullableBody;

	public CommandResponse(byte[] nullableBody) {
		this.nullableBody = nullableBody;
	}

	public String toString() {
		return "CommandResponse(" + (nullableBody == null ? "null" : nullableBody.length + " bytes") + ")";
	}
}
