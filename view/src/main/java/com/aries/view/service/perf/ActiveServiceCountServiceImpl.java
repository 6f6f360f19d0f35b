/*
 * Spring bean that forwards active-service-count requests to the data server through
 * ViewDataIOCommandCaller.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.ActiveServiceCountBySecondRangeRequest;
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataIOCommandCaller;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActiveServiceCountServiceImpl implements ActiveServiceCountService {
    @Override
    public ViewDataResponseFuture<ActiveServiceCountBySecondRangeResponse> getActiveServiceCount(short sid, byte otype, List<SecondRange> requests) throws DataServerException {
        // Command kind 735 with id 3 selects the handler on the data server. The object type and
        // the ranges are wrapped together in one request object, and the shared
        // FastDataServerCallTimeOut instance bounds the wait. The future is returned without
        // waiting for the reply.
        return ViewDataIOCommandCaller.send(
                sid,
                (short) 735,
                (byte) 3,
                new ActiveServiceCountBySecondRangeRequest(otype, requests),
                FastDataServerCallTimeOut.INSTANCE
        );
    }
}
