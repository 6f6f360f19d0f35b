package aries.runtime.tracer.wrapper;

import aries.runtime.tracer.service.TransactionMarshalData;

/**
 * The view of a finished transaction's X-View point that adapters get.
 */
public class XViewPointRecordWrapper {
	private final TransactionMarshalData record;

	public XViewPointRecordWrapper(TransactionMarshalData record) {
		this.record = record;
	}

	public long getTxid() {
		return record.txid;
	}

	public int getElapsedTime() {
		return record.elapsedTime;
	}

	public int getCpuTime() {
		return record.cpuTime;
	}

	public int getSqlCount() {
		return record.sqlCount;
	}

	public short getErrorType() {
		return record.errorTypeOrZero;
	}
}
