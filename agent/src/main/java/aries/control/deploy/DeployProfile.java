/*
 * Hooks the start and end of a deployment. deployWarStart creates a DeployContext with a fresh id
 * and start time and returns it. deployWarEnd expects that object back as its context, fills in
 * the end time and return value and, when enabled, traces the deployment in the background.
 */
package aries.control.deploy;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileDeploy;
import aries.control.ProcessorExecutors;
import aries.control.deploy.trace.ChangeDetectionFilter;
import aries.control.deploy.trace.DeployContext;
import aries.control.deploy.trace.DeployTracer2;
import aries.control.deploy.trace.SnapshotRecorder;
import aries.lang.record.DeployEvent;
import aries.util.DateUtil;
import aries.util.IdGen;

public class DeployProfile implements IProfileDeploy {
    public void deployDirectory(Object thiz, Object context) {
    }

    public Object deployWarStart(Parameter parameter) {
        Logger.debug("I018", "start deploy at " + DateUtil.getTimestampString(System.currentTimeMillis()));

        return new DeployContext(new DeployEvent(IdGen.nextLong(),
                System.currentTimeMillis()), parameter);
    }

    public void deployWarEnd(Object ret, Object context, Throwable exception) {
        // Any other context object, including null, is ignored.
        if (!(context instanceof DeployContext))
            return;

        final DeployContext deployContext = (DeployContext) context;

        deployContext.deployEvent.endTime = System.currentTimeMillis();
        deployContext.setReturnValue(ret);

        // The trace runs on extractDeployExecutor, off the thread that ends the deployment.
        // SnapshotRecorder records the files the tracer visits, and ChangeDetectionFilter filters
        // out files whose snapshot is unchanged.
        if (ConfigCache.getBoolean("enable_deploy_event_trace")) {
            ProcessorExecutors.extractDeployExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    DeployTracer2.createTracer(deployContext).trace(
                            deployContext.deployEvent,
                            SnapshotRecorder.recorder,
                            ChangeDetectionFilter.changeFilter
                    );
                }
            });
        }
    }
}
