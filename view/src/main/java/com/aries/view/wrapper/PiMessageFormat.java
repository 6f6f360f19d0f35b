/*
 * Wraps one profiled message record. The key is the message text escaped by XssPreventer so it can
 * be placed in HTML output, and profileText appends the elapsed time when there is one.
 */
package com.aries.view.wrapper;

import com.aries.data.lang.profile.PiMessage;
import com.nhncorp.lucy.security.xss.XssPreventer;

public class PiMessageFormat implements PiDataFormat {
	private PiMessage message;

	public PiMessageFormat(PiMessage message) {
		this.message = message;
	}

	public String profileText() {
		StringBuilder format = new StringBuilder();

		// A time of zero or less adds nothing. A time of 1234 adds " [1,234 ms]", with the
		// grouping separator taken from the default locale.
		if(message.time > 0) {
			format.append(String.format(" [%,d ms]", message.time));
		}

		return String.format("%1$s%2$s", getKeyValue(), format);
	}

	public String getKeyValue() {
		//XSS
		return XssPreventer.escape(message.message);
	}

	public int getType() {
		return message.type;
	}

	public PiMessage getData() {
		return message;
	}

	public int getIdx() {
		return message.idx;
	}

	public int getPIdx() {
		return message.pidx;
	}

	public long getSTime() {
		return message.stime;
	}

	public long getTime() {
		return message.time;
	}

	public long getCPU() {
		return message.scpu;
	}

	public long getSCPU() {
		return message.scpu;
	}
}
