package aries.lang.record;

/** One thread of a thread dump: name hash, id, cpu, state, and the running service when it is one. */
public class ThreadPerfStack {
	private int name;
	private long tid;
	private int cpu;
	private byte stat;
	private byte isService;
	private int service;
	private long txid;
	private int[] stack;

	public int getName() { return name; }
	public void setName(int name) { this.name = name; }
	public long getTid() { return tid; }
	public void setTid(long tid) { this.tid = tid; }
	public int getCpu() { return cpu; }
	public void setCpu(int cpu) { this.cpu = cpu; }
	public byte getStat() { return stat; }
	public void setStat(byte stat) { this.stat = stat; }
	public byte getIsService() { return isService; }
	public void setIsService(byte isService) { this.isService = isService; }
	public int getService() { return service; }
	public void setService(int service) { this.service = service; }
	public long getTxid() { return txid; }
	public void setTxid(long txid) { this.txid = txid; }
	public int[] getStack() { return stack; }
	public void setStack(int[] stack) { this.stack = stack; }
}
