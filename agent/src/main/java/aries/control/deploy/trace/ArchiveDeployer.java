/*
 * Deploys an archive only if it is non-null and passes the filters, recording its path, size and
 * modification time on the event, tracing the opened zip, then passing the file to the visitor.
 */
package aries.control.deploy.trace;

import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ArchiveDeployer {
	protected boolean deployArchive(DeployEvent evt, File file, FileVisitor v, FileFilter2... fs) {
		// A rejected file returns false and leaves the event untouched.
		if (!isAccepted(file, fs)) {
			return false;
		}
		evt.fileName = file.getAbsolutePath();
		evt.fileSize = file.length();
		evt.fileLastModified = file.lastModified();

		// The zip is closed before the visitor runs.
		try (ZipFile zip = new ZipFile(file)) {
			DeployTracer2.traceArchive(evt, zip);
		} catch (IOException ex) {
			Logger.debug("D010", ex.getMessage(), 10);
			// An unreadable archive is still traced, with null in place of the zip.
			DeployTracer2.traceArchive(evt, null);
		}
		v.visit(file);
		return true;
	}

	private boolean isAccepted(File file, FileFilter2... fs) {
		return file != null && FileFilterUtil.passesFilters(file, fs);
	}
}
