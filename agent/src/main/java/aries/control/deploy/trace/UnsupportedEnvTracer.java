/*
 * Fallback tracer: prepare only logs the receiver and parameters it cannot handle and returns
 * true, and trace does nothing yet reports true, so no file is recorded.
 */
package aries.control.deploy.trace;

import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

public class UnsupportedEnvTracer implements DeployTracer {
    public boolean prepare(DeployContext context) {
        Logger.info("D010", "Deploy tracer not support current environment(" + context.parameter.getThis() + context.parameter.toString() + ")");
        return true;
    }

    public boolean trace(DeployEvent e, FileVisitor c, FileFilter2... filters) {
        return true;
    }
}
