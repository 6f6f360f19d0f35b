/*
 * Traces a WebSphere application deploy. prepare keeps the deployed-application object that the
 * four-argument call returned, and trace then asks that object, by reflection, for its binaries
 * path. If the path passes the filters and is a directory, the event for the module directory is
 * filled in and sent, with one resource for each file and each .war directory directly under it.
 * After that, each .war directory gets its own new event followed by all of its files. Each walk
 * over a directory sleeps every tenth item.
 */
package aries.control.deploy.trace;

import aries.base.Parameter;
import aries.base.log.Logger;
import aries.control.dirmodification.AcceptingFileVisitor;
import aries.control.dirmodification.ResourceModificationChecker;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;
import aries.nio.ThreadUtil;
import aries.util.IdGen;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class WebSphereTracer implements DeployTracer {

	/**
	 * Set by prepare. If it is still null, readBinariesUrl fails, logs the error and returns null,
	 * and trace returns false.
	 */
	private Object deployedApp;

	@Override
	public boolean prepare(DeployContext ctx) {
		Parameter param = ctx.parameter;
		Object[] paramValues = param.getValues();
		Object retVal = ctx.getReturnValue();
		if (paramValues != null && paramValues.length == 4 && paramValues[0] instanceof String
				&& paramValues[1] instanceof String && paramValues[2] instanceof Boolean
				&& paramValues[3] instanceof Boolean) {
			if (retVal != null
					&& retVal.getClass().getName().equals("com.ibm.ws.runtime.component.DeployedApplicationImpl")) {
				deployedApp = retVal;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean trace(DeployEvent event, FileVisitor visitor, FileFilter2... filters) {
		String moduletPath = readBinariesUrl();
		if (moduletPath != null) {
			File file = new File(moduletPath);
			if (FileFilterUtil.passesFilters(file, filters)) {
				deployDirectory(event, file);
				return true;
			}
		}
		return false;
	}

	/**
	 * getDeclaredMethod only looks at methods declared on the object's own class. Any reflection
	 * failure, or a result that is not a String, is logged and gives null.
	 */
	private String readBinariesUrl() {
		String result = null;
		try {
			Method method = deployedApp.getClass().getDeclaredMethod("getBinariesURL");
			if (method != null) {
				method.setAccessible(true);
				result = (String) method.invoke(deployedApp);
			} else {
				Logger.debug("D010", "there is no method to get deploy module path.");
			}
		} catch (Exception e) {
			Logger.debug("D010", e);
		}
		return result;
	}

	private void deployDirectory(final DeployEvent event, final File deployDir) {
		if (deployDir == null || !deployDir.exists() || !deployDir.isDirectory()) {
			return;
		}
		traceModuleDirectory(event, deployDir);
		traceWarFiles(deployDir);
	}

	/**
	 * listFiles is used only for its callback: accept does all the work and always returns false.
	 * A single counter covers both the war directories and the files inside them, so the 100 ms
	 * pause comes every tenth item overall. Each war gets its own id and a type 3 event named like
	 * "app.war(in root)", and that event is sent before its files are scanned.
	 */
	private void traceWarFiles(final File root) {
		final AtomicInteger counter = new AtomicInteger(0);
		root.listFiles(new FileFilter() {
			@Override
			public boolean accept(File dir) {
				if (!dir.isDirectory() || !dir.getName().endsWith(".war")) {
					return false;
				}
				if (counter.getAndIncrement() % 10 == 0) {
					ThreadUtil.sleep(100L);
				}
				long time = System.currentTimeMillis();
				final DeployEvent event = new DeployEvent(IdGen.nextLong(), time, time,
						dir.getName() + "(in " + root.getName() + ")", dir.length(), dir.lastModified(),
						(byte) 3);
				DeployEventSender.getInstance().sendEvent(event);
				ResourceModificationChecker.scanFiles(dir, new FileVisitor() {
					@Override
					public void visit(File file) {
						if (counter.getAndIncrement() % 10 == 0) {
							ThreadUtil.sleep(100L);
						}
						traceFile(file, event);
					}
				}, AcceptingFileVisitor.getInstance(), Integer.MAX_VALUE);
				return false;
			}
		});
	}

	/**
	 * Changes the caller's event into a type 3 event named after the directory, then sends it.
	 * Plain files and .war directories directly under it are traced; other subdirectories are
	 * skipped.
	 */
	private void traceModuleDirectory(final DeployEvent event, final File deployDir) {
		fillEventFromFile(event, deployDir);
		DeployEventSender.getInstance().sendEvent(event);
		final AtomicInteger counter = new AtomicInteger(0);
		deployDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				if (counter.getAndIncrement() % 10 == 0) {
					ThreadUtil.sleep(100L);
				}

				// Equivalent to: not a directory, or a directory whose name ends in .war.
				if (!file.isDirectory() || file.isDirectory() && file.getName().endsWith(".war")) {
					traceFile(file, event);
				}
				return false;
			}
		});
	}

	/**
	 * A .war directory is recognised as a directory (6) before its extension is ever checked, so
	 * it is sent with empty text.
	 */
	private void traceFile(File file, DeployEvent event) {
		byte type = DeployTracer2.detectResourceType(file.getAbsolutePath());
		byte[] binRes = DeployTracer2.readFileBytes(file.getAbsolutePath(), type);
		DeployTracer2.emitResource(event, file.getAbsolutePath(), file.lastModified(), file.length(), type, binRes);
	}

	private void fillEventFromFile(DeployEvent event, File file) {
		event.fileName = file.getName();
		event.fileSize = file.length();
		event.fileLastModified = file.lastModified();
		event.deployEventType = 3;
	}
}
