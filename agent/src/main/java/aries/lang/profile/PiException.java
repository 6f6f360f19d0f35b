package aries.lang.profile;

public class PiException extends PiData {
	public String name;
	public String message;
	public int[] stacks;

	public PiException() {
		super((byte) -96);
	}
}
