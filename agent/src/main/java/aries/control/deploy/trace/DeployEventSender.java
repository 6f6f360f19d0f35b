/*
 * Marshals deploy events and deployed resources and queues them as raw data at ESSENTIAL_LOW
 * priority, using type code 9 for events and 10 for resources. Only resource sending is gated by
 * configuration.
 */
package aries.control.deploy.trace;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.config.ConfigCache;
import aries.control.marshal.Marshallers;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;

/**
 * 배포 이벤트를 전송하는 유틸리티 클래스
 */
public class DeployEventSender {
    private static DeployEventSender instance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static DeployEventSender getInstance() {
        if (instance == null) {
            instance = new DeployEventSender();
        }

        return instance;
    }

    private DeployEventSender() {
    }

    /**
     * 배포 이벤트를 전송한다.
     *
     * @param event 배포 이벤트
     */
    public void sendEvent(final  DeployEvent event) {
        aries.util.ImmutableByteArray data = Marshallers.deployEventMarshaller.marshall(event);
        // The queueing result is dropped, so callers cannot tell whether the event was queued.
        RawDataSender.enqueSendingAndGetResult(AgentSendPriority.ESSENTIAL_LOW, 9, data);
    }

    /**
     * 배포된 자원을 전송한다.
     *
     * @param resource 배포 자원
     * @return 전송 큐에 들어갔는지의 여부
     */
    public boolean sendResource(final DeployResource resource) {
        if (!ConfigCache.getBoolean("enable_deploy_resource_trace")) {
            // With enable_deploy_resource_trace off, nothing is marshalled or queued.
            return false;
        }

        return RawDataSender.enqueSendingAndGetResult(AgentSendPriority.ESSENTIAL_LOW, 10, Marshallers.deployResourceMarshaller.marshall(resource));
    }
}
