/*
 * Holds a file filter that accepts every directory and any file whose extension appears in
 * resource_modification_check_file_extension. The setting is read again on each call, and an empty
 * setting accepts every file that has a period in its name.
 */
package aries.control.dirmodification;

import aries.base.config.ConfigCache;
import aries.base.util.ArrayUtils;

import java.io.File;
import java.io.FileFilter;

public class ResourceFilters {

	private ResourceFilters() {
	}

	public static final FileFilter fileExtensionFilter = new FileFilter() {
		public boolean accept(File pathname) {
			String fileName = pathname.getName();
			// Files with no period are always rejected; for a.tar.gz, only the text after the last
			// period, gz, is compared.
			int indexOfLastPeriod = fileName.lastIndexOf(".");
			if (pathname.isDirectory()) {
				return true;
			} else if (indexOfLastPeriod > -1) {
				String ext = fileName.substring(indexOfLastPeriod + 1);
				String[] availableExt = ConfigCache.getValues("resource_modification_check_file_extension");
				if (availableExt.length == 0) {
					return true;
				} else if (ArrayUtils.containsByEquals(availableExt, ext)) {
					return true;
				}
			}
			return false;
		}
	};
}
