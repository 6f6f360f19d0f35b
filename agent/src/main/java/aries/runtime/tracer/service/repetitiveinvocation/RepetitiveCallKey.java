package aries.runtime.tracer.service.repetitiveinvocation;

import aries.base.config.ConfigCache;
import aries.util.HashUtil;
import aries.util.IpUtil;
import aries.util.LongKeyHashedBoundQueue;
import aries.util.ObjectToStringV2;

/**
 * Holds an IP key and a service-name hash, which are packed into one long for queue lookups.
 */
public class RepetitiveCallKey {
    final int ipAddressKey;
    final int applicationNameHash;

    /**
     * Constructor for creating a key for detection.
     *
     * @param serviceName URL of the request
     */
    public RepetitiveCallKey(String ipAddress, String serviceName) {
        ipAddressKey = IpUtil.toIntKey(ipAddress);
        applicationNameHash = HashUtil.hash(serviceName);
    }

    /**
     * Constructor for creating a key for the ip address cache.
     *
     * @param ipAddress a specific ip address of the request that violates the configuration
     */
    public RepetitiveCallKey(String ipAddress) {
        this(ipAddress, "");
    }

    /**
     * Constructor for creating a key to identify ip address and application name.
     */
    public RepetitiveCallKey(long key) {
        // Reverses longValue(true): the high 32 bits are the IP key and the low 32 bits are the
        // name hash.
        ipAddressKey = (int) (key >> 32);
        applicationNameHash = (int) key;
    }

    /**
     * @return 8bytes key, first 4bytes are ip address, last 4bytes are hash value.
     */
    public long longValue() {
        // Reads the config on every call, so changing it changes the key computed for existing
        // entries.
        return longValue(ConfigCache.getBoolean("repetitive_call_check_only_same_url_call"));
    }

    /**
     * @return 8bytes key, first 4bytes are ip address, last 4bytes are hash value or zero.
     */
    public long longValue(boolean checkOnlySameUrlCall) {
        long applicationNameExclusiveKey = ((long) ipAddressKey) << 32;
        if (checkOnlySameUrlCall) {
            // The mask stops a negative hash from sign-extending into the IP half. For example,
            // hash -1 contributes 0x00000000FFFFFFFF, not all ones.
            return applicationNameExclusiveKey | ((long) applicationNameHash & 0xffffffffL);
        } else {
            // The low half is zero, so every service name called from one IP maps to the same key.
            return applicationNameExclusiveKey;
        }
    }

    /**
     * Check the key is in the map
     *
     * @param q LongKeyHashedBoundQueue which has key
     * @return the key is in the map
     */
    public boolean present(LongKeyHashedBoundQueue q) {
        return present(q, ConfigCache.getBoolean("repetitive_call_check_only_same_url_call"));
    }

    /**
     * Scans the whole queue in a linear pass, recomputing the key for each entry.
     */
    public boolean present(LongKeyHashedBoundQueue q, boolean checkOnlySameUrlCall) {
        for (LongKeyHashedBoundQueue.Entry entry = q.getFirst(); entry != null; entry = entry.link_next) {
            if (entry.key == longValue(checkOnlySameUrlCall)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }

}
