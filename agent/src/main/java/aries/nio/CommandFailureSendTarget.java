package aries.nio;

public interface CommandFailureSendTarget {
	void enqueNotAvailableKey();

	void enqueInternalError();

	void enqueInvalidSessionStatus();
}
