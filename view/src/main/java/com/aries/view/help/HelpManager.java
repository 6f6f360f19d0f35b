/*
 * Loads help files into a static table, keyed first by the top-level directory name under the help
 * root and then by relative path plus the file name without ".help". The static initializer runs
 * the first load. Later calls to load(true) clear the table and rebuild it, while load(false)
 * returns early once any entry exists.
 */
package com.aries.view.help;

import aries.util.StringUtils;

import java.io.File;
import java.util.Objects;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HelpManager is help manager
 * 
 * 
 */
public class HelpManager {

	private static Logger logger = LoggerFactory.getLogger(HelpManager.class);

	/**
	 * hoTable is help contents table
	 */
	public static TreeMap<String, TreeMap<String, HelpVO>> hoTable = new TreeMap<>();

	static {
		load(false);
	}
	
	/**
	 * load is load help contents
	 * 
	 * @param reload
	 */
	public static synchronized void load(boolean reload) {
		// reload=true empties the table before reading; reload=false does nothing if any top-level
		// entry is already present.
		if (reload) {
			hoTable.clear();
		} else if (hoTable.size() > 0) {
			return;
		}

		try {
			long now = System.currentTimeMillis();
			
			loadDir(new File(HelpConf.getHelpRoot()));
			
			long end = System.currentTimeMillis();
			logger.info( "LOAD HELP " + (end-now) + " ms, support language = " + hoTable.keySet() );

		} catch (Throwable thr) {
			// Any error is logged only at debug level. This includes a help root that listFiles
			// cannot read, which makes requireNonNull throw. Entries read before the error stay in
			// the table.
			logger.debug(StringUtils.getStackTrace(thr));
		}

	}


	/**
	 * loadDir is directory load
	 * 
	 * @param docRoot
	 */
	private static void loadDir(File docRoot) {
		File[] files = docRoot.listFiles();
		for (File file: Objects.requireNonNull(files)) {
			String nm = file.getName();
			if (file.isDirectory() && !nm.startsWith(".")) {
				TreeMap<String, HelpVO> table = hoTable.computeIfAbsent(nm, k -> new TreeMap<>());

				load(table, "/", file);				
			}
		}
	}

	
	/**
	 * load is contents load
	 * 
	 * @param table
	 * @param path
	 * @param docRoot
	 */
	private static void load(TreeMap<String, HelpVO> table, String path, File docRoot) {
		File[] files = docRoot.listFiles();
		for( File file : Objects.requireNonNull(files) ) {
			String nm = file.getName();
			if (file.isDirectory()) {
				if( nm.startsWith(".") ) {
					continue;
				}
				load( table, path+nm+"/", file );
			} else {
				if( nm.endsWith(".help") ) {
					// Example: "guide/intro.help" inside a language directory gives path
					// "/guide/", name "intro" and key "/guide/intro".
					HelpVO h = new HelpVO(path, nm.substring(0,nm.length()-".help".length()), file);
					if( h.isValid() ) {
						// A later file with the same key replaces the earlier entry.
						table.put(h.getKey(), h);
					}
				}
			}
		}
	}

}
