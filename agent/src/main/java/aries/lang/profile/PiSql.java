package aries.lang.profile;

public class PiSql extends PiData {
	public int time;
	public int cpu;
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfo;
	public byte executeMethod;
	public int key;
	public int sherpaOracleSequence;
	public String sherpaOracleInstanceName;
	public InlineParameter[] inlineParameters = new InlineParameter[0];
	public BoundParameter[] boundParameters = new BoundParameter[0];
	public int errTextKey;
	public long dbSessionId = -1;
	public int dataSourceOrConnectionNameHashOrN1 = -1;
	public String guidOrNull;
	/** the MongoDB query text while it is being built */
	public String param1;

	public PiSql(int stime, int scpu, byte executeMethod) {
		super((byte) 48, stime, scpu);
		this.executeMethod = executeMethod;
	}
}
