/*
 * Carries one deployment from start to end. The event and the call parameters are fixed at
 * construction, while the return value is set afterward, once the deployment ends.
 */
package aries.control.deploy.trace;

import aries.base.Parameter;
import aries.lang.record.DeployEvent;

/**
 * 배포 이벤트와 파라미터 정보를 추적한다.
 */
public class DeployContext {
    public final DeployEvent deployEvent;
    public final Parameter parameter;
    /**
     * Stays null until deployWarEnd stores the deployment's return value.
     */
    private Object returnValue;

    public DeployContext(DeployEvent deployEvent, Parameter parameter) {
        this.deployEvent = deployEvent;
        this.parameter = parameter;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    public String toString() {
        return "DeployEventWithParameterAndReturn:"
                + "deployEvent=" + deployEvent
                + ", parameter=" + parameter
                + ", return=" + returnValue;
    }
}
