package com.aries.view.web;

import aries.lang.TABLE;

import com.aries.view.domain.DataServer;
import com.aries.view.helper.ViewFormatHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessGroupTreeListApiHelper {

    /** @param target: output */
    public static void addNodeToResult(int domainIndex,
            short domainId,
            DataServer domain,
            TABLE domainResult,
            List<Map<String, Object>> target) {

        Map<String, Object> parent = new HashMap<>(); // parent tree node
        parent.put("sid", domainId); // parent sid
        parent.put("oid", -1); // parent oid
        parent.put("shortName", domain.getShortName()); // parent name
        parent.put("treeIndex", "" + domainIndex); // parent treeIndex
        parent.put("existData", true);
        target.add(parent);
        // insert all business group with ViewFormatHelper
        if (domainResult != null) {
            // transform data
            List<Map<String, Object>> list = new ViewFormatHelper().formatGroupListToList(domainResult);
            for (Map<String, Object> data : list) {
                String index = (String) data.get("treeIndex");
                data.put("sid", domainId); // put current domain id
                data.put("treeIndex", domainIndex + "." + index); // recalculate "treeIndex"
                target.add(data);
            }
        }
    }
}
