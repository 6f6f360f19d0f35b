/*
 * Spring bean that sends active-SQL-count requests to the data server and hands back the pending
 * response.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.ActiveSqlCountBySecondRangeRequest;
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataIOCommandCaller;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActiveSqlCountServiceImpl implements ActiveSqlCountService {
    @Override
    public ViewDataResponseFuture<ActiveSqlCountBySecondRangeResponse> getActiveSqlCount(short sid,
                                                                                         List<SecondRange> requests)
            throws DataServerException {
        // Uses command kind 736 with id 2 and wraps only the ranges, because this request carries
        // no object type. FastDataServerCallTimeOut.INSTANCE sets the wait limit, and the send
        // returns a future rather than the data.
        return ViewDataIOCommandCaller.send(
                sid,
                (short) 736,
                (byte) 2,
                new ActiveSqlCountBySecondRangeRequest(requests),
                FastDataServerCallTimeOut.INSTANCE
        );
    }
}
