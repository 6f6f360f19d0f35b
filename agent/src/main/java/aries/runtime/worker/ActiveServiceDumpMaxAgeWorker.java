/*
 * Deletes each given file whose name does not start with the prefix, an underscore and one of the
 * kept dates. run builds the set of kept dates first and then scans the files. A SecurityException
 * is swallowed and any other exception is logged; either one ends the pass.
 */
package aries.runtime.worker;

import aries.base.log.Logger;
import aries.util.DateUtil;
import aries.util.DateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActiveServiceDumpMaxAgeWorker implements Runnable {
	/**
	 * Used only as a set of YYYYMMDD keys; every value is null.
	 */
	private Map<String, String> betweenDateMap = new HashMap<String, String>();
	private String prefix;
	private int maxAge;
	private File[] activeServiceDumpFiles;

	public ActiveServiceDumpMaxAgeWorker(String prefix, int maxAge, File[] activeServiceDumpFiles) {
		this.prefix = prefix;
		this.maxAge = maxAge;
		this.activeServiceDumpFiles = activeServiceDumpFiles;
	}

	public void run() {
		try {
			// 最大保存期間日数から対象とする日付のリストを作成する
			init();
			
			// 実際に削除する
			remove(activeServiceDumpFiles);
		} catch (SecurityException e) {
			;
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}
	
	private void init() {
		// 現在より適用日 maxAge 分の日付のリストを作成する
		betweenDateMap.put(DateUtil.getCurrentYYYYMMDD(), null);
		// Offsets 0 through maxAge-1 are passed to beforeDate, so maxAge 3 keeps today plus the
		// dates for offsets 0, 1 and 2; a date that repeats collapses into one key.
		for (int i = 0; i < maxAge; i++) {
			betweenDateMap.put(DateUtil.getYYYYMMDD(DateUtils.beforeDate(DateUtil.getCurrentYYYYMMDD(), i).getTime()),null);
		}
	}
	
	private void remove(File[] files) {
		for (File file : files) {
			if (!betweenDate(file.getName())) {
				// 期限外のためファイルを削除する
				file.delete();
			}
		}
	}
	
	private boolean betweenDate(String fileName) {
		for (String date : betweenDateMap.keySet()) {
			// Matches the name layout that ServiceDumpWorker writes: the agent prefix, then the
			// date right after an underscore.
			if (fileName.startsWith(prefix + "_" + date)) return true;
		}
		return false;
	}
}
