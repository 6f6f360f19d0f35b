/*
 * Records a deployed application's root archive into a deploy event. prepare takes the target from
 * the context and must run before trace, which reads the target's application context by
 * reflection to find the root file. A file that passes the filters has its path, size and
 * timestamp copied into the event, its archive traced, then handed to the visitor.
 */
package aries.control.deploy.trace;

import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipFile;

public class ApplicationRootFileTracer implements DeployTracer {
    private Object target;

    public boolean prepare(DeployContext context) {
        target = context.parameter.getThis();

        return target != null;
    }

    public boolean trace(DeployEvent event, FileVisitor c, FileFilter2 ... filters) {
        File file = getApplicationRootFile();
        // A missing file, a directory or a filter rejection returns false and leaves the event
        // unchanged.
        if (file == null || file.isDirectory()
                || !FileFilterUtil.passesFilters(file, filters)) {
            return false;
        }

        event.fileName = file.getAbsolutePath();
        event.fileSize = file.length();
        event.fileLastModified = file.lastModified();

        Object entries = null;
        try (ZipFile zip = new ZipFile(file)) {
            DeployTracer2.traceArchive(event, zip);
        } catch (IOException e) {
            Logger.debug(e);
            // If the zip cannot be opened, the archive trace still runs with null.
            DeployTracer2.traceArchive(event, null);
        }
        c.visit(file);
        return true;
    }

    private File getApplicationRootFile() {
        String targetName = target.toString();
        // An empty toString result is taken as meaning there is no root file.
        if (targetName == null || targetName.length() <= 0) {
            return null;
        }

        try {
            Object applicationContext = target.getClass().getMethod("getApplicationContext").invoke(target);
            // getDeclaredField searches only the runtime class and not its superclasses, and any
            // reflection failure yields null.
            Field applicationRootFileField = applicationContext.getClass().getDeclaredField("applicationRootFile");
            applicationRootFileField.setAccessible(true);
            return (File) applicationRootFileField.get(applicationContext);
        } catch (Exception e) {
            Logger.debug(e);
            return null;
        }
    }
}
