/*
 * Accepts only names that start with service_dump_, then the configured agent_name with colons
 * turned into hyphens, then an underscore; the prefix is built once, when the filter is
 * constructed.
 */
package aries.runtime.worker;

import aries.base.config.ConfigCache;

import java.io.File;
import java.io.FilenameFilter;

public class ActiveServiceDumpFilenameFilter implements FilenameFilter {
	private String prefix;
	
	public ActiveServiceDumpFilenameFilter() {
		initialize();
	}
	
	private void initialize() {
		prefix = "service_dump_" + ConfigCache.getValue("agent_name").replaceAll(":", "-") + "_";
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.startsWith(prefix);
	}
}
