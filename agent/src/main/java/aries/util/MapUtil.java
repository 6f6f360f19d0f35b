package aries.util;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class MapUtil {

    private MapUtil() {
    }

    /** The value of the key; when there is none, the one the factory makes for it is put and returned. */
    public static <K, V> V getExistOrInitial(Map<K, V> map, K key, Function<? super K, ? extends V> factory) {
        V v = map.get(key);
        if (v != null) {
            return v;
        }
        v = factory.get(key);
        if (map instanceof ConcurrentMap) {
            V raced = ((ConcurrentMap<K, V>) map).putIfAbsent(key, v);
            return raced != null ? raced : v;
        }
        map.put(key, v);
        return v;
    }
}
