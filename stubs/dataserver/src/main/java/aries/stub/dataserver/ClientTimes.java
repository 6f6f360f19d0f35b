/* Stand-in for the data server, which is not in this repository: the browsers' measures of the transactions' pages. */
package aries.stub.dataserver;

import aries.lang.INT;
import aries.lang.TMAP;
import aries.stub.dataserver.DataServerStub.Agent;
import aries.stub.dataserver.DataServerStub.Upload;

import java.util.List;

/**
 * 601/10: the client time of the transaction "txid", from the last front-end measure an agent sent for it (raw data
 * 23, FrontEndUtil: a request with the "aries-fem-enabled" header when enable_jennifer_front is on; txid, DOM,
 * render, request, response and DNS times): the DOM and render times, and the network time, DNS + request +
 * response. Agents send no Ajax calls of a page; an empty TMAP when no measure was sent.
 */
final class ClientTimes {
	private static final int FRONT_MEASURE = 23;

	private final DataServerStub stub;

	ClientTimes(DataServerStub stub) {
		this.stub = stub;
	}

	TMAP of(TMAP request) {
		TMAP answer = new TMAP();
		for (Agent agent : stub.knownAgents()) {
			for (Upload upload : RawData.of(stub, agent.oid, FRONT_MEASURE)) {
				List<byte[]> d = RawData.list(RawData.content(upload));
				if (RawData.number(d.get(0)) == request.longValue("txid")) {
					answer.put("domTime", new INT((int) RawData.number(d.get(1))));
					answer.put("renderTime", new INT((int) RawData.number(d.get(2))));
					answer.put("networkTime", new INT((int) (RawData.number(d.get(3)) + RawData.number(d.get(4))
							+ RawData.number(d.get(5)))));
				}
			}
		}
		return answer;
	}
}
