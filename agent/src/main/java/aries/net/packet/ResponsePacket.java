package aries.net.packet;

import aries.lang.BYTE;

public class ResponsePacket {
	public static final byte[] OK = BYTE.toBytes((byte) 1);
	public static final byte[] FAIL = BYTE.toBytes((byte) 0);
}
