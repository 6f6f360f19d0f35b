/* Stand-in for the data server, which is not in this repository: DB connection pools. */
package aries.stub.dataserver;

import aries.lang.BYTE;
import aries.lang.DOUBLES;
import aries.lang.LONG_BYTES;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.record.JMXJDBCConnectionRecord;
import aries.stub.dataserver.DataServerStub.Upload;
import aries.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The DB connection pools (724/*) of what the agents sent: the data sources read over JMX (722/1
 * JMXJDBCConnectionRecord: a STRINGS a pool, JNDI name, context, max, active, idle, available, allocated) and the
 * connections the agent counts itself (722/2 raw data type 13: a list of name, total, active), timed when received.
 * A pool's metrics over a time range are its average active, idle and configured (max, or the total counted)
 * connections and its maximum active ones.
 */
final class ConnectionPools {
	private static final short RECORD_JMX_DATA_SOURCES = 0x0132;
	private static final byte BY_JMX = 0;
	private static final byte BY_AGENT = 1;
	private static final byte DONE_IN_TIME = 0;
	private static final int METRICS = 4;

	private final DataServerStub stub;

	ConnectionPools(DataServerStub stub) {
		this.stub = stub;
	}

	/** A pool's counts at one time. */
	private static final class Sample {
		final String name;
		final byte by;
		final double active;
		final double idle;
		final double configured;

		Sample(String name, byte by, double active, double idle, double configured) {
			this.name = name;
			this.by = by;
			this.active = active;
			this.idle = idle;
			this.configured = configured;
		}
	}

	/** 724/1: the names of the pools the agent reported from stime to etime and how (0 by JMX, 1 counted by the agent). */
	TMAP alivePoolNames(TMAP request) {
		Map<String, Byte> pools = new TreeMap<String, Byte>();
		for (Sample sample : samples(request.intValue("oid"), request.longValue("stime"), request.longValue("etime"))) {
			pools.put(sample.name, sample.by);
		}
		byte[] byJmxs = new byte[pools.size()];
		int i = 0;
		for (byte by : pools.values()) {
			byJmxs[i++] = by;
		}
		TMAP answer = new TMAP();
		answer.put("timeLimitedCommandResultCode", new BYTE(DONE_IN_TIME));
		answer.put("names", new STRINGS(pools.keySet().toArray(new String[0])));
		answer.put("byJmxs", new LONG_BYTES(byJmxs));
		return answer;
	}

	/**
	 * 724/2: for each query (oids, stime, etime), for each oid (key: the oid) the metrics of each of its pools (key: the
	 * pool's name): DOUBLES of average active, idle, configured and maximum active.
	 */
	TMAP individualMetrics(TMAP request) {
		TLIST results = new TLIST();
		TLIST queries = (TLIST) request.get("queryList");
		for (int q = 0; q < queries.size(); q++) {
			TMAP query = (TMAP) queries.get(q);
			TMAP byOid = new TMAP();
			for (int oid : ViewQueries.ints(query, "oids")) {
				TMAP pools = new TMAP();
				for (Map.Entry<String, List<Sample>> pool : byPool(oid, query).entrySet()) {
					pools.put(pool.getKey(), new DOUBLES(metrics(pool.getValue())));
				}
				byOid.put(String.valueOf(oid), pools);
			}
			results.add(byOid);
		}
		return answer(results);
	}

	/** 724/3: for each query (oids, stime, etime) the metrics of all their pools added up (zeros where none). */
	TMAP mergedMetrics(TMAP request) {
		TLIST results = new TLIST();
		TLIST queries = (TLIST) request.get("queryList");
		for (int q = 0; q < queries.size(); q++) {
			TMAP query = (TMAP) queries.get(q);
			double[] merged = new double[METRICS];
			for (int oid : ViewQueries.ints(query, "oids")) {
				for (List<Sample> pool : byPool(oid, query).values()) {
					double[] metrics = metrics(pool);
					for (int m = 0; m < METRICS; m++) {
						merged[m] += metrics[m];
					}
				}
			}
			results.add(new DOUBLES(merged));
		}
		return answer(results);
	}

	private static TMAP answer(TLIST results) {
		TMAP answer = new TMAP();
		answer.put("timeLimitedCommandResultCode", new BYTE(DONE_IN_TIME));
		answer.put("queryResultList", results);
		return answer;
	}

	private static double[] metrics(List<Sample> samples) {
		double[] metrics = new double[METRICS];
		for (Sample sample : samples) {
			metrics[0] += sample.active / samples.size();
			metrics[1] += sample.idle / samples.size();
			metrics[2] += sample.configured / samples.size();
			metrics[3] = Math.max(metrics[3], sample.active);
		}
		return metrics;
	}

	/** The counts the agent sent from the query's stime to its etime, by pool. */
	private Map<String, List<Sample>> byPool(int oid, TMAP query) {
		Map<String, List<Sample>> byPool = new TreeMap<String, List<Sample>>();
		for (Sample sample : samples(oid, query.longValue("stime"), query.longValue("etime"))) {
			byPool.computeIfAbsent(sample.name, name -> new ArrayList<Sample>()).add(sample);
		}
		return byPool;
	}

	/** The pools' counts the agent sent from "from" to "to". */
	private List<Sample> samples(int oid, long from, long to) {
		List<Sample> samples = new ArrayList<Sample>();
		for (Upload upload : stub.getTimedUploads(oid)) {
			byte[] body = upload.request.body;
			if (upload.time < from || upload.time > to || body == null || body.length < 4) {
				continue;
			}
			if (upload.request.level2Key == 1 && ByteUtil.getshort(body, 0) == RECORD_JMX_DATA_SOURCES) {
				JMXJDBCConnectionRecord record = (JMXJDBCConnectionRecord) new JMXJDBCConnectionRecord().readFromStream(
						new ByteArrayInputStream(body, 2, body.length - 2), false);
				TLIST dataSources = record.getDataSources();
				for (int i = 0; i < dataSources.size(); i++) {
					String[] counts = ((STRINGS) dataSources.get(i)).value;
					samples.add(new Sample(counts[0], BY_JMX, Double.parseDouble(counts[3]), Double.parseDouble(counts[4]),
							Double.parseDouble(counts[2])));
				}
			} else if (RawData.rootType(upload) == RawData.DB_CONNECTION_COUNTS) {
				for (byte[] pool : RawData.list(RawData.content(upload))) {
					List<byte[]> fields = RawData.list(pool);
					double total = RawData.number(fields.get(1));
					double active = RawData.number(fields.get(2));
					samples.add(new Sample(RawData.string(fields.get(0)), BY_AGENT, active, total - active, total));
				}
			}
		}
		return samples;
	}
}
