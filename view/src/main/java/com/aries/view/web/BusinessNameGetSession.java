package com.aries.view.web;

import aries.lang.INTS;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.perf.CommandCallTimeout;
import java.util.HashMap;
import java.util.Map;

class BusinessNameGetSession {
    private final BusinessService businessService;
    private final short domainId;
    private final Map<Integer, String> names = new HashMap<Integer, String>();

    BusinessNameGetSession(BusinessService businessService, short domainId) {
        this.businessService = businessService;
        this.domainId = domainId;
    }

    String get(int bizOid) throws DataServerException {
        if (!names.containsKey(bizOid)) {
            names.put(bizOid, businessService.getShortNames(domainId, new INTS(new int[]{bizOid}), new CommandCallTimeout()).get(bizOid));
        }
        return names.get(bizOid);
    }
}
