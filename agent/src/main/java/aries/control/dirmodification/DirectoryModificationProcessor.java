/*
 * Periodically scans configured directories, sends a deploy event for each entry the tree check
 * accepts, and then uploads the files under it. run schedules a repeating task on
 * directoryModificationExecutor. Each tick checks the enable flags, rebuilds the watched and
 * skipped lists from config, loads or seeds the snapshot cache once, re-records snapshots after a
 * config change, walks each watched tree and persists the snapshots. Accepted entries go to
 * directoryModificationSenderExecutor, which sends the event first and then sends the entry's
 * contents under the event key.
 */
package aries.control.dirmodification;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.ArrayUtils;
import aries.control.DelayedExecutor;
import aries.control.ProcessorExecutors;
import aries.control.deploy.trace.DeployEventSender;
import aries.control.deploy.trace.DeployTracer2;
import aries.control.session.DataServerSessionManager;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.nio.ThreadUtil;
import aries.util.FileUtil;
import aries.util.IdGen;
import aries.util.Pair;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryModificationProcessor implements Runnable {
    public static final DirectoryModificationProcessor INSTANCE = new DirectoryModificationProcessor();
	/**
	 * Paths that passed every check in refreshDirectories; the scan, snapshot recording and the
	 * public getter all read this list.
	 */
	private final List modifiedDirectories;
	private final List skippedDirectories;
	/**
	 * Becomes true after the first tick that loads or seeds the snapshot cache; from then on,
	 * ticks proceed only while hot deploy is enabled.
	 */
	private boolean cacheLoaded = false;

	private DirectoryModificationProcessor() {
		this.modifiedDirectories = new CopyOnWriteArrayList();
		this.skippedDirectories = new CopyOnWriteArrayList();
	}

	public List getModifiedDirectories() {
		return modifiedDirectories;
	}

	public List getSkippedDirectories() {
		return skippedDirectories;
	}

	public void refreshDirectories() {
		// Both lists are cleared and rebuilt on every call, so a path removed from config drops
		// out on the next tick. A path is skipped when it is missing, is not a directory, is a
		// system path, or is listed as excluded.
		String[] values = ConfigCache.getValues("resource_modification_check_directory");
		modifiedDirectories.clear();
		skippedDirectories.clear();
		for (String value : values) {
			File f = new File(value);
			if (f.exists() == false || f.isDirectory() == false) {
				skippedDirectories.add(value);
				continue;
			}
			if (isCheckable(value) == false) {
				skippedDirectories.add(value);
				continue;
			}
			// check if directory excluded
			if (isExcludedDirectory(f)) {
				skippedDirectories.add(value);
				continue;
			}
			modifiedDirectories.add(value);
		}
	}

	private boolean isCheckable(String dirPath) {
		return ResourceModificationChecker.isSystemPath(dirPath) == false;
	}

	private boolean isExcludedDirectory(File dir) {
		// check if directory excluded
		String dirPath = ResourceModificationChecker.normalizeSeparators(dir.getAbsolutePath());
		String[] excludedDirs = ConfigCache.getValues("resource_modification_check_exclude_directory");
		for (String excludedDir : excludedDirs) {
			excludedDir = ResourceModificationChecker.normalizeSeparators(excludedDir);
			if (excludedDir.equals(dirPath)) {
				return true;
			}
		}
		return false;
	}

	private boolean fileExists(String fname) {
		// Separators are converted before the existence check, so a cache path written with
		// Windows separators is still found.
		return new File(FileUtil.replaceWindowsSeparator(fname)).exists();
	}

	private void loadDirectoryCache(String fname) {
		Map map = ResourceModificationChecker.loadSnapshots(fname);
		// An empty result leaves the current snapshots untouched. Otherwise they are replaced,
		// skipping not-stored paths, so the logged loaded count can be lower than the stored
		// count.
		if (map.isEmpty() == false) {
			ResourceModificationChecker.getSnapshots().clear();
			for (Iterator ite = map.entrySet().iterator(); ite.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry) ite.next();
				if (isNotStored(((File) e.getKey()).getAbsolutePath()) == false) {
					ResourceModificationChecker.recordSnapshot((File) e.getKey(), ((Long) e.getValue()).longValue());
				}
			}
			Logger.info("I027", "cache for directory modification is loaded (" + fname + "), stored="
					+ map.size() + " loaded=" + ResourceModificationChecker.getSnapshots().size());
		}
	}

	private void recordDirectories(final List directories) {
		for (Iterator i = directories.iterator(); i.hasNext();) {
			String s = (String) i.next();
			// Directories in the not-stored list get no initial snapshot; the scan later handles
			// them in init checking mode instead.
			if (isNotStored(s) == false) {
				ResourceModificationChecker.checkResourceModified(s, true);
			}
		}
	}

	private boolean isNotStored(String s) {
		return ArrayUtils.containsByEquals(ConfigCache.getValues("not_stored_modification_check_directory"), s);
	}
	
	public void run() {
		Logger.info("I027", Product.NAME + "-DirectoryModificationProcessor start");
		// The interval is read once here; changing it takes effect only when
		// DirectoryIntervalWatcher restarts the executor and this run is called again.
		DelayedExecutor.scheduleRepeating(0, ConfigCache.getLong("resource_modification_directory_check_interval"),
				ProcessorExecutors.directoryModificationExecutor, new Runnable() {
					public void run() {
						// With collection off, the tick does nothing at all, not even the first
						// cache load.
						if (!isCollectionEnabled())
							return;
						// The first tick always runs in full; later ticks end here unless hot
						// deploy is enabled.
						if (cacheLoaded && !isHotdeployEnabled())
							return;

						refreshDirectories();
						// load snapshots
						if (cacheLoaded == false) {
							// This runs after refreshDirectories, so seeding from an absent cache
							// file records the directories just read from config.
							initDirectoryCache(ConfigCache
									.getValue("resource_modification_check_directory_cache_file"));
							cacheLoaded = true;
						}
						// A config change re-records every storable watched directory before the
						// scan, so the scan starts from updated state.
						if (ConfigCache.isModified()) {
							Logger
									.info("Update directory last size caused modification of config cache.");
							recordDirectories(modifiedDirectories);
						}
						// check if modified
						collectModifications();
						// save snapshots as file
						saveDirectoryCache();
					}
				});

	}

	/**
	 * Snapshots are saved after every full tick, so the next start can load them instead of
	 * reseeding.
	 */
	private void saveDirectoryCache() {
		ResourceModificationChecker.persistSnapshots(ConfigCache
				.getValue("resource_modification_check_directory_cache_file"));
	}

	private boolean isHotdeployEnabled() {
		return ConfigCache.getBoolean("enable_resource_modification_directory_by_hotdeploy");
	}

	/**
	 * Returns true only when the unit-trace flag is on and a data server session exists. With the
	 * flag on and no session, it logs at debug level and returns false.
	 */
	private boolean isCollectionEnabled() {
		boolean isConstantEnabled = ConfigCache.getBoolean("enable_resource_modification_directory_unit_trace");
		if (isConstantEnabled == true) {
			if (DataServerSessionManager.currentSession.get() == null) {
				if (isConstantEnabled == true) {
					Logger.debug("I027","Do not collecting directory modification until connected to data server.", 60);
				}
				return false;
			}
		}
		return isConstantEnabled;
	}

	private void initDirectoryCache(final String cacheFile) {
		// An existing cache file wins; the current directories are recorded as the starting
		// snapshots only when the file is absent.
		if (fileExists(cacheFile)) {
			loadDirectoryCache(cacheFile);
		} else {
			// record initial directory information
			recordDirectories(modifiedDirectories);
		}
	}

	/**
	 * Returns whether any entry was visited and how many. The AtomicLong and AtomicBoolean act as
	 * mutable holders because the anonymous visitor can only capture effectively final locals.
	 */
	protected Pair collectModifications() {
		final AtomicLong count = new AtomicLong(0L);
		final AtomicBoolean changed = new AtomicBoolean(false);
		for (Iterator i = modifiedDirectories.iterator(); i.hasNext();) {
			String s = (String) i.next();
			final File f = new File(s);
			// Not-stored directories run the tree check in init checking mode, but only while
			// fileSizes has no entry for that directory.
			boolean isInitCheckingMode = isNotStored(s);
			// A fresh counter per directory keeps throttling local to that tree; the same counter
			// is passed on to the sender task.
			final AtomicInteger counter = new AtomicInteger(0);
			FileVisitor dirWalker = new FileVisitor() {
				public boolean visit(final File file, final long mtime) {
					throttle(counter, 100L);
					// An excluded entry returns false and is neither sent nor counted.
					if (isExcludedDirectory(file))
						return false;

					submitDeployEvent(file, counter, mtime);

					count.incrementAndGet();
					changed.set(true);
					return true;
				}
			};
			ResourceModificationChecker.checkFileTree(f, dirWalker, isInitCheckingMode
					&& ResourceModificationChecker.fileSizes.get(f) == null);
		}
		return Pair.create(changed.get() == true, count.get());
	}

	private void submitDeployEvent(final File file, final AtomicInteger counter, final long mtime) {
		final DeployEvent e = createDeployEvent(file, mtime);
		// The event is built on the scanning thread, but sending and content collection run on the
		// sender executor, so the scan does not wait for uploads.
		ProcessorExecutors.directoryModificationSenderExecutor.submit(new Runnable() {
			public void run() {
				DeployEventSender.getInstance().sendEvent(e);
				// Runs after sendEvent, so every resource is sent under a key whose event has
				// already gone out.
				collectDirectory(e.key, file, counter);
			}
		});
	}

	private DeployEvent createDeployEvent(final File file, final long mtime) {
		long now = System.currentTimeMillis();
		// Start and end times share one now. The event records both the value the walker passed
		// and the file's current lastModified.
		return new DeployEvent(IdGen.nextLong(), now, now, file.getAbsolutePath(), mtime,
				file.lastModified(), (byte) 2);
	}

	private void collectDirectory(long key, File file, AtomicInteger counter) {
		long t = System.currentTimeMillis();
		// listFiles returns null when the path is not a directory or cannot be read; the method
		// then returns without sending or logging anything.
		File[] fs = file.listFiles();
		if (fs == null)
			return;
		for (int i = 0; i < fs.length; i++) {
			File f = fs[i];

			// The filter accepts every directory, so direct subdirectories are sent as resources
			// as well as matching files.
			if (ResourceFilters.fileExtensionFilter.accept(f)) {
				collectFile(key, f);
			}

			// class files are throttled longer
			if (DeployTracer2.detectResourceType(f.getAbsolutePath()) == 1) {
				throttle(counter, 200L);
			} else {
				throttle(counter, 100L);
			}
		}
		Logger.info("I027", "finish collecting directory modification(" + file.getAbsolutePath() + ") "
				+ (System.currentTimeMillis() - t) + " ms");
	}

	private void throttle(AtomicInteger counter, long throttleInterval) {
		// getAndIncrement returns the old count, so counts 0, 10, 20 and so on sleep while 1
		// through 9 pass straight through.
		if (counter.getAndIncrement() % 10 == 0) {
			ThreadUtil.sleep(throttleInterval);
		}
	}

	private void collectFile(long key, File f) {
		byte type = DeployTracer2.detectResourceType(f.getAbsolutePath());
		byte[] binaryResourceTypeOfClassOrNull = DeployTracer2.readFileBytes(f.getAbsolutePath(), type);
		String text = DeployTracer2.toResourceText(type, binaryResourceTypeOfClassOrNull);
		// A null text means the file is skipped and nothing is sent.
		if (text != null) {
			sendResource(text, key, f, type, binaryResourceTypeOfClassOrNull);
		}
	}

	private void sendResource(String text, long key, File f, byte type, byte[] binaryResourceTypeOfClassOrNull) {
		long resourceSize = f.length();
		// For type 6, the reported size is the result of directorySize rather than File.length.
		if (type == 6) {
			resourceSize = ResourceModificationChecker.directorySize(f);
		}
		DeployResource r = new DeployResource(key, f.getAbsolutePath(), text,
				f.lastModified(), type, resourceSize);
		// Raw bytes are attached only for type 1; all other types send the text alone.
		if (type == 1) {
			r.binaryResourceTypeOfClassOrNull = binaryResourceTypeOfClassOrNull;
		}
		DeployEventSender.getInstance().sendResource(r);
	}

}
