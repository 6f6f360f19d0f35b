/*
 * Declares the lookup of active-service counts over a list of second ranges for one server id and
 * object type, returning a future of the data server's response instead of the data itself.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse;
import com.aries.data.viewdata.SecondRange;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.ViewDataResponseFuture;

import java.util.List;

public interface ActiveServiceCountService {
    /**
     * 指定時間範囲のアクティブサービス数の時系列グラフ用データを取得する。
     *
     * @param sid
     * @param otype （参考：ObjectType）
     * @param requests
     * @return
     * @throws DataServerException
     */
    ViewDataResponseFuture<ActiveServiceCountBySecondRangeResponse> getActiveServiceCount(
            short sid, byte otype, List<SecondRange> requests) throws DataServerException;
}
