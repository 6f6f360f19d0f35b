/*
 * Declares the lookup of active-SQL counts for a list of second ranges on one server id. Unlike
 * the service-count lookup it takes no object type, and the result comes back as a future.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

public interface ActiveSqlCountService {
    /**
     * 指定時間範囲のアクティブSQL数の時系列グラフ用データを取得する。
     *
     * @param sid
     * @param requests
     * @return
     * @throws DataServerException
     */
    ViewDataResponseFuture<ActiveSqlCountBySecondRangeResponse> getActiveSqlCount(short sid,
                                                                                  List<SecondRange> requests)
            throws DataServerException;
}
