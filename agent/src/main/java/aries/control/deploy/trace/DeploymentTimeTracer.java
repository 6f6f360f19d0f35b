/*
 * Traces an archive deployment, skipping it when the server reports the same deployment time as
 * last seen for that resource. prepare picks up the File, the intercepted object and the resource
 * name, and looks up the object's getDeploymentTime(String) method. trace consults isUnchanged and
 * otherwise delegates to the inherited deployArchive.
 */
package aries.control.deploy.trace;

import aries.base.Parameter;
import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DeploymentTimeTracer extends ArchiveDeployer implements DeployTracer {
    private String resourceName;
    private File file;
    private Object target;
    private Method deploymentTimeMethod;

    /**
     * Static, so it is shared by all instances; it maps each resource name to its last deployment
     * time as an AtomicLong.
     */
    private static final Map lastDeploymentTimes = new ConcurrentHashMap();

    public boolean prepare(DeployContext context) {
        Parameter parameter = context.parameter;

        // If several File arguments are present, the last one wins.
        for (Object obj : parameter.getValues()) {
            if (obj instanceof File) {
                file = (File) obj;
            }
        }

        target = parameter.getThis();
        resourceName = parameter.getFirstString();

        findDeploymentTimeMethod(parameter);

        return file != null;
    }

    private void findDeploymentTimeMethod(Parameter parameter) {
        // Looked up once per instance; if the method does not exist, it stays null and every trace
        // proceeds.
        if (deploymentTimeMethod != null) {
            return;
        }

        try {
            deploymentTimeMethod =
                    parameter.getThis().getClass().getDeclaredMethod("getDeploymentTime", String.class);
        } catch (NoSuchMethodException e) {
            Logger.info("D010", e.getMessage());
            Logger.debug("D010", e);
        }
    }

    private boolean isUnchanged() {
        if (deploymentTimeMethod == null) {
            return false;
        }

        //getDeploymentTime을 이용하여 변경된 자원인지 판별해야 하는 경우
        try {
            // Example: the first call for resource r sees time 100, stores it and returns false. A
            // later call that sees 100 again returns true and the trace is skipped, while a time
            // of 120 replaces the stored value and the trace runs.
            long currentDeploymentTime = ((Long) deploymentTimeMethod.invoke(
                    target, resourceName)).longValue();

            if (lastDeploymentTimes.get(resourceName) != null
                    && currentDeploymentTime == ((AtomicLong) lastDeploymentTimes.get(
                    resourceName)).longValue()) {
                return true;
            }

            lastDeploymentTimes.put(resourceName, new AtomicLong(
                    currentDeploymentTime));
        } catch (IllegalAccessException e) {
            // A failed reflective call disables the time check for this instance and forgets the
            // stored times of every resource.
            resetTracking();
            Logger.debug("D010", e);
        } catch (InvocationTargetException e) {
            resetTracking();
            Logger.debug("D010", e);
        }

        return false;
    }

    private void resetTracking() {
        deploymentTimeMethod = null;
        lastDeploymentTimes.clear();
    }

    public boolean trace(DeployEvent event, FileVisitor fileVisitor, FileFilter2 ... filters) {
        if (isUnchanged()) {
            return false;
        }

        return deployArchive(event, file, fileVisitor, filters);
    }
}
