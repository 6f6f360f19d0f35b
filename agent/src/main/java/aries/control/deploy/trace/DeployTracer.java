/*
 * Tracer contract: prepare reads the deploy context and reports whether trace can run.
 */
package aries.control.deploy.trace;

import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

public interface DeployTracer {
    boolean prepare(DeployContext context);

    boolean trace(DeployEvent deployEvent, FileVisitor fileVisitor, FileFilter2 ... filters);
}
