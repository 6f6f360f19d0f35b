/*
 * Keeps a process-wide registry of TraceInfoMethodStack entries in a static ConcurrentHashMap
 * keyed by each entry's key, reached through the single instance. put resolves a target's class
 * name through JavaAgent.findClassList and adds one entry per loaded class, labelled with that
 * class's loader. The lookup, flag-setting and export methods all scan the whole map. Each scan
 * catches exceptions per entry and logs them at debug level, so one failing entry does not stop
 * the rest. toBytes turns the current contents into a TABLE for transfer.
 */
package aries.base.util;

import aries.base.JavaAgent;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.base.vm.TraceInfoMethodStack;
import aries.core.field.MethodStackFields;
import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.util.TypeConverter;
import aries.util.LongEnumeration;
import aries.util.LongSet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MethodStackCache {

    /**
     * Keys come from BucketManager's method-stack counter, which hands out a new value for every
     * TraceInfoMethodStack. Putting the same target twice therefore adds new entries instead of
     * replacing the old ones.
     */
    private final static Map<Long, TraceInfoMethodStack> CACHE = new ConcurrentHashMap<Long, TraceInfoMethodStack>();

    private static MethodStackCache instance = new MethodStackCache();

    public static MethodStackCache getInstance() {
        return instance;
    }

    private MethodStackCache() {
    }

    /**
     * Package-private, so only code in this package can reach the live map directly.
     */
    Map<Long, TraceInfoMethodStack> getCache() {
        return CACHE;
    }

    /**
     * True when any entry's name equals target exactly. Prefix or partial matches do not count.
     */
    public boolean contain(String target) {
        return findOrNull(target) != null;
    }

    public TraceInfoMethodStack get(long key) {
        return CACHE.get(key);
    }

    /**
     * Gathers every entry with this exact name, which is one per class that put found for it. The
     * returned list is new, so changing it does not touch the cache.
     */
    public List<TraceInfoMethodStack> findListForCache(String target) {
        List<TraceInfoMethodStack> result = new CopyOnWriteArrayList<>();

        for (Map.Entry<Long, TraceInfoMethodStack> entry : CACHE.entrySet()) {
            try {
                TraceInfoMethodStack info = entry.getValue();
                if (info != null && info.getName().equals(target)) {
                    result.add(info);
                }
            } catch (Exception e) {
                Logger.debug("I001", e);
            }
        }
        return result;
    }

    public void put(String target) {
        // Only the text before the first space is used as the class name. For example, "a.B run()"
        // looks up "a.B", but the full "a.B run()" is stored as the entry's name. If no class is
        // found, nothing is added.
        int index = target.indexOf(' ');
        String name = index > -1 ? target.substring(0, index) : target;
        for (Class<?> clazz : JavaAgent.findClassList(name)) {
            if (clazz == null) {
                continue;
            }
            TraceInfoMethodStack traceInfo = new TraceInfoMethodStack(target, target,
                    toStringFotClassLoader(clazz.getClassLoader()));
            CACHE.put(traceInfo.key, traceInfo);
        }
    }

    public void remove(long showKey) {
        CACHE.remove(showKey);
    }

    /**
     * For each key still present, removes the entry, drops its stack, turns off newStack and
     * clears its weak reference. Unknown keys are skipped. The try wraps the whole loop, so an
     * exception stops the keys that remain.
     */
    public void remove(final LongSet showKeys) {
        try {
            LongEnumeration showKeyEnumeration = showKeys.elements();
            while (showKeyEnumeration.hasMoreLong()) {
                TraceInfoMethodStack traceInfo = CACHE.get(showKeyEnumeration.nextLong());
                if (traceInfo != null) {
                    remove(traceInfo.key);
                    traceInfo.newStack = false;
                    traceInfo.stack = null;
                    traceInfo.clear();
                }
            }
        } catch (Exception e) {
            Logger.debug("I001", e);
        }
    }

    public int size() {
        return CACHE.size();
    }

    public void clear() {
        CACHE.clear();
    }

    public byte[] toBytes() {
        return createTABLE().toBytes();
    }

    /**
     * Values are set by position 0 to 5: key, time, name, class loader, stack text, newStack.
     * Reordering these lines moves values into other columns.
     */
    private TABLE createTABLE() {
        TABLE targetTABLE = TypeConverter.toTABLE(MethodStackFields.names);
        // The total is read before the loop, so it can differ from the number of rows if the map
        // changes during the scan or a row fails.
        targetTABLE.putProperty("total", new INT(CACHE.size()));
        for (Map.Entry<Long, TraceInfoMethodStack> entry : CACHE.entrySet()) {
            try {
                TraceInfoMethodStack info = entry.getValue();
                if (info == null) {
                    continue;
                }
                int rowIndex = targetTABLE.addRow();
                int columnIndex = 0;
                targetTABLE.set(rowIndex, columnIndex++, new LONG(info.key));
                targetTABLE.set(rowIndex, columnIndex++, new LONG(info.time));
                targetTABLE.set(rowIndex, columnIndex++, TypeConverter.toSTRING(info.getName()));
                targetTABLE.set(rowIndex, columnIndex++, TypeConverter.toSTRING(info.getClassLoader()));
                targetTABLE.set(rowIndex, columnIndex++, TypeConverter
                        .toSTRING(info.stack != null ? ThreadStack.toString(info.stack) : ""));
                targetTABLE.set(rowIndex, columnIndex, new BOOL(info.newStack));
            } catch (Exception e) {
                Logger.debug("I001", e);
            }
        }
        return targetTABLE;
    }

    public void newStack(final LongSet showKeys) {
        setStack(showKeys, true);
    }

    public void removeStack(final LongSet showKeys) {
        setStack(showKeys, false);
    }

    private String toStringFotClassLoader(ClassLoader classLoader) {
        StringBuilder sb = new StringBuilder();
        if (classLoader != null) {
            return sb.append(classLoader.getClass().getName()).append("@")
                    .append(Integer.toHexString(classLoader.hashCode())).toString();
        }

        return sb.append("BootstrapClassLoader").toString();
    }

    /**
     * Picks the entries whose key is in showKeys. The name argument is not used.
     */
    private void setStack(final LongSet showKeys, boolean bool) {
        set(new Predicate<TraceInfoMethodStack>() {

            @Override
            public boolean test(TraceInfoMethodStack traceInfo, String name) {
                return traceInfo != null && showKeys.contains(traceInfo.key);
            }
        }, bool);
    }

    public void removeAllStack() {
        set(new Predicate<TraceInfoMethodStack>() {

            @Override
            public boolean test(TraceInfoMethodStack traceInfo, String name) {
                return traceInfo != null;
            }
        }, false);
    }

    /**
     * Every matching entry gets newStack set to bool and loses any stack it holds, whether the
     * flag is being turned on or off.
     */
    private void set(MethodStackCache.Predicate<TraceInfoMethodStack> predicate, boolean bool) {
        for (Map.Entry<Long, TraceInfoMethodStack> entry : CACHE.entrySet()) {
            try {
                TraceInfoMethodStack info = entry.getValue();
                if (predicate.test(info, null)) {
                    info.newStack = bool;
                    info.stack = null;
                }
            } catch (Exception e) {
                Logger.debug("I001", e);
            }
        }
    }

    /**
     * Returns the first match in map iteration order, which ConcurrentHashMap does not define.
     * When several loaders share a name, which entry comes back is not fixed.
     */
    private TraceInfoMethodStack findOrNull(String target) {
        return findOrNull(target, new Predicate<TraceInfoMethodStack>() {

            @Override
            public boolean test(TraceInfoMethodStack traceInfo, String target) {
                return traceInfo != null && traceInfo.getName().equals(target);
            }
        });
    }

    private TraceInfoMethodStack findOrNull(String target,
                                            MethodStackCache.Predicate<TraceInfoMethodStack> predicate) {
        for (Map.Entry<Long, TraceInfoMethodStack> entry : CACHE.entrySet()) {
            try {
                TraceInfoMethodStack info = entry.getValue();
                if (info == null) {
                    continue;
                }
                if (predicate.test(info, target)) {
                    return info;
                }
            } catch (Exception e) {
                Logger.debug("I001", e);
            }
        }
        return null;
    }

    /**
     * The second argument carries the name to compare. Callers that only filter by key pass null
     * and ignore it.
     */
    interface Predicate<T> {

        boolean test(T traceInfo, String target);
    }
}
