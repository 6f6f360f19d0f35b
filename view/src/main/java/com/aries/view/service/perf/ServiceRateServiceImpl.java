/*
 * Spring service that carries out the service-rate lookup by wrapping the ranges in a request
 * object and sending it as one command.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.SecondRange;
import com.aries.data.viewdata.ServiceRateBySecondRangeRequest;
import com.aries.data.viewdata.ServiceRateBySecondRangeResponse;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataIOCommandCaller;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ServiceRateServiceImpl implements ServiceRateService {

    @Override
    public ViewDataResponseFuture<ServiceRateBySecondRangeResponse> getServiceRateBySecondsRange(short sid, List<SecondRange> secondRange) throws DataServerException {
        // Sends command 744 with sub-code 2 to the given sid under the fast timeout, and returns
        // the future from send directly, so the response is read through it.
        return ViewDataIOCommandCaller.send(sid, (short) 744, (byte) 2, new ServiceRateBySecondRangeRequest(secondRange), FastDataServerCallTimeOut.INSTANCE);
    }


}
