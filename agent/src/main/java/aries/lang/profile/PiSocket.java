package aries.lang.profile;

public class PiSocket extends PiData {
	public byte xtype;
	public String name;

	public PiSocket(byte xtype, String name, int stime) {
		super((byte) -112);
		this.xtype = xtype;
		this.name = name;
		this.stime = stime;
	}
}
