/*
 * Traces an application deployment from the parameters of an intercepted deploy call. prepare
 * finds the application description object by its class name, along with a Boolean flag. trace
 * calls that object's getApplicationPath reflectively, then records the archive's name, size and
 * time, traces its entries and visits it.
 */
package aries.control.deploy.trace;

import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;
import aries.util.FileUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

public class JeusDeployTracer implements DeployTracer {
    Object jeusApplication;
    Boolean isBoot;

    public JeusDeployTracer() {
    }

    public boolean prepare(DeployContext context) {
        Object[] values = context.parameter.getValues();

        // Compared by class name string, so the class is never referenced directly.
        for (Object value : values) {
            if (value != null
                    && value.getClass().getName().equals("jeus.deploy.deployer.description.ApplicationDeploymentDescription")) {
                jeusApplication = value;
            } else if (value instanceof Boolean) {
                isBoot = (Boolean) value;
            }
        }

        // Both values are required, because trace unboxes isBoot and calls into the description
        // object.
        return jeusApplication != null && isBoot != null;
    }

    public boolean trace(DeployEvent event, FileVisitor fileVisitor, FileFilter2... filters) {
        ZipFile zip = null;

        // The flag only changes logging.
        if (isBoot) {
            Logger.debug("I010", "Jeus application distribution when boot");
        }

        try {
            File file = getApplicationFile();

            if (file.isDirectory()
                    || !FileFilterUtil.passesFilters(file, filters)) {
                return false;
            }

            // The archive is opened only after the directory and filter checks pass, and the
            // finally block closes it on every path.
            zip = new ZipFile(file);

            // Only the bare file name is stored, not the absolute path.
            event.fileName = file.getName();
            event.fileSize = file.length();
            event.fileLastModified = file.lastModified();

            DeployTracer2.traceArchive(event, zip);

            fileVisitor.visit(file);
            return true;
        } catch (Exception e) {
            Logger.info("I010", event + " " + e.toString());
            Logger.debug("I010", e);
            return false;
        } finally {
            FileUtil.close(zip);
        }
    }

    private File getApplicationFile() throws Exception {
        Method method = jeusApplication.getClass().getDeclaredMethod("getApplicationPath");
        method.setAccessible(true);
        String path = (String) method.invoke(jeusApplication);
        return new File(path);
    }
}
