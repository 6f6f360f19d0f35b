/* Stand-in for the data server, which is not in this repository: the instances it knows. */
package aries.stub.dataserver;

import aries.stub.dataserver.DataServerStub.Agent;
import com.aries.data.viewdata.KnownAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** 110/31: every agent that has connected and was not removed, by instance id, with the address it connected from. */
final class Instances {
	private Instances() {
	}

	static List<KnownAgent> known(DataServerStub stub) {
		List<Agent> agents = stub.knownAgents();
		agents.sort(Comparator.comparingInt(agent -> agent.oid));
		List<KnownAgent> known = new ArrayList<KnownAgent>();
		for (Agent agent : agents) {
			known.add(new KnownAgent((short) agent.oid,
					agent.connection.getConnectionInfo().remoteAddress.getAddress().getHostAddress()));
		}
		return known;
	}
}
