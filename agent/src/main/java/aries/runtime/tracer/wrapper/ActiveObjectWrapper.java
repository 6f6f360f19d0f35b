package aries.runtime.tracer.wrapper;

import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ConstraintOptions;

/**
 * The view of a running transaction that adapters get.
 */
public class ActiveObjectWrapper {
	private final ActiveObject activeObject;

	public ActiveObjectWrapper(ActiveObject activeObject) {
		this.activeObject = activeObject;
	}

	public long getTxid() {
		return activeObject.txid;
	}

	public long getStartTime() {
		return activeObject.startTime;
	}

	public void setGuid(String guid) {
		activeObject.guid = ConstraintOptions.guidMaxLength(guid);
	}

	public void setUserId(String userId) {
		activeObject.login = userId;
	}
}
