package aries.nio;

/**
 * The other side answered a request with a failure instead of a response.
 */
public interface CommandFailureReceiveHandler {
	void handleNotAvailableKey();

	void handleInternalError();

	/**
	 * The other side cannot take the request in the session's present state.
	 */
	default void handleInvalidSessionStatus() {
		handleInternalError();
	}
}
