/*
 * Decodes the request body as a map and passes its stime, etime, directoryName and countLimit
 * entries to FileSearcher.search, returning that search result.
 */
package aries.control.handler;

import aries.control.util.FileSearcher;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.util.StrictMap;

public class TraceQueryParser {
    public static TMAP parseQuery(CommandRequest request) {
        TMAP map = (TMAP)TypeUtil.next(request.body, 0);
        return FileSearcher.search(StrictMap.getLong(map, "stime"),
            StrictMap.getLong(map, "etime"), StrictMap.getString(map, "directoryName"),
            StrictMap.getInt(map, "countLimit"));
    }
}
