/*
 * Declares an asynchronous lookup of service rates for a list of second ranges on one server id,
 * answered through a future rather than a direct value.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.SecondRange;
import com.aries.data.viewdata.ServiceRateBySecondRangeResponse;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

public interface ServiceRateService {


    /**
     * 根据指定agent上，getServiceRateBySecondRange方法
     * @param secondRange
     * @return
     */
     ViewDataResponseFuture<ServiceRateBySecondRangeResponse> getServiceRateBySecondsRange(short sid, List<SecondRange> secondRange) throws DataServerException;



}
