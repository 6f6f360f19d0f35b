/* Stand-in for the data server, which is not in this repository: which instance called which. */
package aries.stub.dataserver;

import aries.lang.INT;
import aries.lang.SHORT;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.stub.dataserver.DataServerStub.Agent;
import com.aries.data.rawdata.IncomingRemoteCallInfoRawData;
import com.aries.data.viewdata.TransactionViewData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 710/30: the instances the stand-in knows, each with the instances it called ("instanceOutgoings": their domain "sid"
 * and "oid") in the last "time" ms: a transaction an agent sent with its caller (raw data 6's incoming call, the
 * caller's domain and oid that the caller's agent put in the X-DomainId and X-AgentId headers) is a call of that
 * instance to the transaction's. Calls to what is not an instance (databases, other servers) are not listed.
 */
final class Topology {
	private Topology() {
	}

	static TLIST links(DataServerStub stub, Transactions transactions, TMAP request) {
		Map<Integer, Agent> agents = new TreeMap<>();
		Map<Integer, TLIST> called = new HashMap<>();
		Set<Long> seen = new HashSet<>();
		for (Agent agent : stub.knownAgents()) {
			agents.put(agent.oid, agent);
			called.put(agent.oid, new TLIST());
		}
		long now = System.currentTimeMillis();
		for (TransactionViewData t : transactions.kept(now - request.longValue("time"), now)) {
			IncomingRemoteCallInfoRawData caller = t.incomingRemoteCallInfoOrNull;
			Agent callee = agents.get(t.instanceOid);
			if (caller != null && callee != null && agents.containsKey(caller.callerOid)
					&& agents.get(caller.callerOid).info.shortValue("domainId") == caller.callerDomainId
					&& seen.add((long) caller.callerOid << 32 | t.instanceOid)) {
				TMAP link = new TMAP();
				link.put("sid", new SHORT(callee.info.shortValue("domainId")));
				link.put("oid", new INT(t.instanceOid));
				called.get(caller.callerOid).add(link);
			}
		}
		TLIST instances = new TLIST();
		for (Agent agent : agents.values()) {
			TMAP instance = new TMAP();
			instance.put("instanceOid", new INT(agent.oid));
			instance.put("instanceOutgoings", called.get(agent.oid));
			instances.add(instance);
		}
		return instances;
	}
}
