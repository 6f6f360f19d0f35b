package aries.lang.profile;

public class PiFile extends PiData {
	public byte xtype;
	public String name;
	public int count;

	public PiFile(String name) {
		super((byte) -128);
		this.name = name;
	}
}
