/*
 * Tracer for deploy calls that pass a File argument. prepare keeps the last File among the
 * parameter values and fails if there is none. trace hands that file to the inherited
 * deployArchive with the visitor and filters.
 */
package aries.control.deploy.trace;

import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

import java.io.File;

public class FileTracer extends ArchiveDeployer implements DeployTracer {
    private File file;

    public FileTracer() {
    }

    public boolean prepare(DeployContext context) {
        Object[] paramValues = context.parameter.getValues();

        for (Object obj : paramValues) {
            if (obj instanceof File) {
                file = (File) obj;
            }
        }

        return file != null;
    }

    public boolean trace(DeployEvent event, FileVisitor fileVisitor, FileFilter2 ... filters) {
        return deployArchive(event, file, fileVisitor, filters);
    }
}
