package aries.control.bci;

public interface IBuilder {
	Patch build();
}
