package aries.nio;

import aries.net.CommandResponse;

public interface CommandResponseSendTarget {
	void enque(CommandResponse response);
}
