package aries.nio;

public class Stopper {
	private volatile boolean requested = false;

	public void request() {
		requested = true;
	}

	public boolean isRequested() {
		return requested;
	}
}
