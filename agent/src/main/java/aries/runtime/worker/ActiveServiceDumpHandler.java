/*
 * Lists this agent's dump files in the configured service_dump_dir and hands them to a background
 * worker, which deletes the ones older than the maximum age.
 */
package aries.runtime.worker;

import aries.base.config.ConfigCache;
import aries.runtime.RuntimeModuleExecutors;

import java.io.File;

public class ActiveServiceDumpHandler {
	private File getActiveServiceDumpDir() {
		return new File(ConfigCache.getValue("service_dump_dir"));
	}
	
	public String getDumpDirAbsolutePath() {
		return getActiveServiceDumpDir().getAbsolutePath();	
	}
	
	public File[] getFiles() {
		try {
			File dir = getActiveServiceDumpDir();
			// A missing path, a non-directory, a null listing or a SecurityException all yield an
			// empty array, so callers never get null.
			if (dir.isDirectory() == false)
				return new File[0];
		
			File[] ret = dir.listFiles(new ActiveServiceDumpFilenameFilter());
			if (ret == null) return new File[0];
			else return ret;
		} catch (SecurityException e) {
			return new File[0];
		}
	}
	
	void handleMaxAge(String prefix, int maxAge) {
		// Ages outside 1 to 365, including 0, skip cleanup; the file list is taken here, before
		// the task runs on the executor.
		if (maxAge < 1 || maxAge > 365) return;
		// Max_ageを超えたFileの削除処理
		RuntimeModuleExecutors.ACTIVE_SERVICE_DUMP_PROCESSOR.execute(new ActiveServiceDumpMaxAgeWorker(prefix, maxAge, getFiles()));
	}
}
