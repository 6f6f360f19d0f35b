package com.aries.handler;

public class PacketUtil {

	public static boolean isEmpty(AbstractPacket packet) {
		return packet == null || packet.data == null || packet.data.length == 0;
	}
}
