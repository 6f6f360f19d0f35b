/*
 * When incomplete-request detection is enabled, a sendError with status 404 raises error type 1022
 * on the current active object, with the service name as the url in the message.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileHttpServletResponse;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;

public class ProfileHttpServletResponseImpl implements IProfileHttpServletResponse {

    public void sendError(int statusCode) {
        if (!ConfigCache.getBoolean("enable_detect_http_incomplete_request")) {
            return;
        }
        if (statusCode == 404) {
            ActiveObject activeObject = ActiveObjectMeter.getInstance().getOrNull();
            // Skipping an active object already at 1022 keeps repeated 404s in one request from
            // raising it again.
            if (activeObject != null && activeObject.errorTypeOrZero != 1022) {
                ActiveObjectErrorRaiser.raise((short) 1022,
                        "url=" + activeObject.serviceName, true);
            }
        }
    }
}
