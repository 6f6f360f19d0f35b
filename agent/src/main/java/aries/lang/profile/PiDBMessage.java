package aries.lang.profile;

public class PiDBMessage extends PiData {
	public int time;
	public int cpu;
	public byte xtype;
	public String message;
	public long txid;
	public long dbSessionId = -1;

	public PiDBMessage() {
		super((byte) 96);
	}

	public PiDBMessage(byte xtype, int stime) {
		this();
		this.xtype = xtype;
		this.stime = stime;
	}

	public PiDBMessage(byte xtype, int stime, int scpu) {
		this(xtype, stime);
		this.scpu = scpu;
	}

	public PiDBMessage(byte xtype, int stime, int scpu, String message) {
		this(xtype, stime, scpu);
		this.message = message;
	}

	public PiDBMessage(byte xtype, int stime, int scpu, long dbSessionId) {
		this(xtype, stime, scpu);
		this.dbSessionId = dbSessionId;
	}

	public PiDBMessage(byte xtype, int stime, int time, int scpu, int cpu, long txid, String message, long dbSessionId) {
		this(xtype, stime, scpu, message);
		this.time = time;
		this.cpu = cpu;
		this.txid = txid;
		this.dbSessionId = dbSessionId;
	}
}
