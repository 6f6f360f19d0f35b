package aries.lang;

/** A boolean sent as a BYTE (tag 1): 1 for true, 0 for false; it reads back as a BYTE. */
public class BOOL extends BYTE {
	public BOOL(boolean value) { super(value); }
}
