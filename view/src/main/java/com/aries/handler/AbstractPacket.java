package com.aries.handler;

/** A packet of the older data server exchange: its body bytes, null or empty when it carries nothing. */
public abstract class AbstractPacket {
	public byte[] data;
}
