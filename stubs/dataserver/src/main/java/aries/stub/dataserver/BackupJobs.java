/* Stand-in for the data server, which is not in this repository: backup and restore jobs. */
package aries.stub.dataserver;

import aries.core.DailyDataProcessingStatusDef;
import com.aries.data.mng.DatabaseJobStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the backup or restore job of each date (630/-14). The stand-in keeps what agents send in memory only
 * and refuses to back up or restore (630/-1 and 630/-4 answer false), so no date has a job: each asked date gets the
 * status NONE, no type, no progress.
 */
final class BackupJobs {
	private BackupJobs() {
	}

	static List<DatabaseJobStatus> statusOf(List<String> dates) {
		List<DatabaseJobStatus> statuses = new ArrayList<DatabaseJobStatus>();
		for (int i = 0; i < dates.size(); i++) {
			statuses.add(new DatabaseJobStatus((byte) 0, DailyDataProcessingStatusDef.NONE, 0));
		}
		return statuses;
	}
}
