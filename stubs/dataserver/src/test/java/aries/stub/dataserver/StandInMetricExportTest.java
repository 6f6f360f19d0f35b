/* Stand-in for the data server, which is not in this repository: the RDB exporter's metric columns through the view's exporter. */
package aries.stub.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aries.base.ErrorSender;
import aries.nio.CommandRequestSendTarget;
import aries.nio.FairPriority;
import aries.runtime.recorder.active.ActiveServiceReports;
import com.aries.view.export.DomainMetricExporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class StandInMetricExportTest {
	private static final short DOMAIN = 1025;

	/**
	 * The exporter asks for its columns by the metric ids of its own column list; the stand-in keeps the active services
	 * and errors the agents report under MxDef's active_service, max_active_service and error_count (an error is also an event).
	 */
	@Test
	void domainRowCarriesTheActiveServicesAndErrorsTheAgentsReported() throws Exception {
		Path file = Files.createTempFile("export", ".sqlite");
		try (StandInRun run = new StandInRun(); Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			run.connectView(DOMAIN);
			CommandRequestSendTarget<FairPriority> first = run.agent((short) 1);
			CommandRequestSendTarget<FairPriority> second = run.agent((short) 2);
			StandInRun.send(first, 5, ActiveServiceReports.of(new int[] { 500, 0, 0 }, new int[] { 4000, 1, 3500 }));
			StandInRun.send(second, 14, ErrorSender.marshallError((short) 1003, 0, 0L, 0));

			DomainMetricExporter.INSTANCE.export1DayUnit(db, LocalDate.now(), Collections.singleton(DOMAIN));

			try (ResultSet row = db.createStatement().executeQuery(
					"SELECT active_service, max_active_service, error_count, event_count FROM domain_metric_1day WHERE domain_id = " + DOMAIN)) {
				row.next();
				assertEquals(2.0, row.getDouble("active_service"));
				assertEquals(2.0, row.getDouble("max_active_service"));
				assertEquals(1, row.getLong("error_count"));
				assertEquals(1, row.getLong("event_count"));
			}
		} finally {
			Files.deleteIfExists(file);
		}
	}
}
