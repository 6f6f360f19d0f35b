package aries.nio;

import aries.net.CommandResponse;

public interface CommandResponseReceiveHandler {
	void handle(CommandResponse response);
}
