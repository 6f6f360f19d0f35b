package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A key/value fact about an agent (e.g. "monitor"="false"); record type 0x0130. */
public class AgentInfoRecord extends AbstractRecord {
	private int agentId;
	private String key;
	private String value;

	public AgentInfoRecord() {
		recordType = 0x0130;
	}

	public AgentInfoRecord(int agentId, String key, String value) {
		this();
		this.agentId = agentId;
		this.key = key;
		this.value = value;
	}

	public int getAgentId() { return agentId; }
	public String getKey() { return key; }
	public String getValue() { return value; }

	protected void write(OutputStream out, boolean db) throws IOException {
		TcpUtil.setint(out, agentId);
		TcpUtil.setstring(out, key);
		TcpUtil.setlongstring(out, value);
	}

	protected IRecord read(InputStream in, boolean db) {
		agentId = TcpUtil.getint(in);
		key = TcpUtil.getstring(in);
		value = TcpUtil.getlongstring(in);
		return this;
	}

	public String toString() {
		return "AgentInfoRecord agent=" + agentId + " " + key + "=" + value;
	}
}
