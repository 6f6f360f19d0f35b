/*
 * Holds a batch-job flag for each domain. DomainStateWorker writes it through the package-private
 * setter, and any caller reads it through the lazily created, synchronized singleton.
 */
package com.aries.view.cache;

import java.util.HashMap;
import java.util.Map;

public class DomainStateManager {

    private static final Map<Short, Boolean> isBatchJobDomains = new HashMap<>();
    private static DomainStateManager instance;

    private DomainStateManager() {
    }

    public static DomainStateManager get() {
        synchronized (DomainStateManager.class) {
            if (instance == null) {
                instance = new DomainStateManager();
            }
            return instance;
        }
    }

    /**
     * Domains that have not been reported yet read as false.
     */
    public boolean isBatchJobDomain(short domainId) {
        if (isBatchJobDomains.containsKey(domainId)) {
            return isBatchJobDomains.get(domainId);
        }
        return false;
    }

    void putIsBatchJobDomain(short domainId, boolean state) {
        isBatchJobDomains.put(domainId, state);
    }
}
