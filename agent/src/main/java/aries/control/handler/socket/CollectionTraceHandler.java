/*
 * Serves collection-tracking commands over the old collection bucket, a linked list of
 * TraceInfoCollection nodes. The dump methods walk that list into TABLE rows through
 * addCollectionRow, which drops duplicates and collections below the minimum size. Other methods
 * set or clear per-trace flags that request a fresh stack. The threshold methods either persist
 * values to the agent config file or change the live counters in PlatformObjectCounter; neither
 * does the other's job.
 */
package aries.control.handler.socket;

import aries.Product;
import aries.base.ProductConstants;
import aries.base.PlatformObjectCounter;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;
import aries.base.vm.BucketManager;
import aries.base.vm.TraceInfoCollection;
import aries.control.handler.support.RowFilter;
import aries.core.field.CollectionsFields;
import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.packet.ResponsePacket;
import aries.util.ConfigUtil;
import aries.util.ConfigureUtils;
import aries.util.LongSet;

import java.util.Collection;
import java.util.Map;

public class CollectionTraceHandler {
    private final RowFilter rowFilter;
    public CollectionTraceHandler() {
        rowFilter = new RowFilter();
    }
    /**
     * A row is skipped when the same object identity already sits in column 5, or when the object
     * holds fewer entries than collection_minimum_trace_count. Example: minimum 100 and a map of
     * 40 entries gives no row. Column 6 is set only when a stack exists, and column 7 only when
     * newStack is set.
     */
    private void addCollectionRow(TABLE table, TraceInfoCollection collectionTrace, Object object) {
        if (rowFilter.containsIdentity(table, object, 5)) {
            return;
        }
        int entrySize = countEntries(object);
        if (PlatformObjectCounter.collection_minimum_trace_count > entrySize) {
            return;
        }
        int index = table.addRow();
        table.set(index, 0, new LONG(collectionTrace.key));
        table.set(index, 1, new LONG(collectionTrace.time));
        table.set(index, 2, TypeConverter.toSTRING(object.getClass().getName()));
        table.set(index, 3, new INT(entrySize));
        table.set(index, 4, TypeConverter.toSTRING(collectionTrace.application));
        table.set(index, 5, new INT(System.identityHashCode(object)));
        if (collectionTrace.stack != null) {
            table.set(index, 6, TypeConverter.toSTRING(ThreadStack.toString(collectionTrace.stack)));
        }
        if (collectionTrace.newStack) {
            table.set(index, 7, new BOOL(true));
        }
        table.set(index, 8, new LONG_STRING(describeElementTypes(object)));
    }
    /**
     * Only Map and Collection instances report a size; any other object counts as 0, so it passes
     * the filter only when the minimum is 0 or less.
     */
    public int countEntries(Object object) {
        if (object instanceof Map) {
            return ((java.util.Map) object).size();
        }
        if (object instanceof Collection) {
            return ((Collection) object).size();
        }
        return 0;
    }
    /**
     * Pages through the bucket: skips "start" nodes, then adds rows for the rest. Example: start 3
     * begins at the fourth node. The total and the requested start are returned as table
     * properties, along with both current thresholds.
     */
    public byte[] dumpCollections(byte[] value) {
        TMAP input = (TMAP)TypeUtil.next(value, 0);
        int startPos = input.intValue("start");
        int requestedStart = startPos;
        int totalSize = BucketManager.COLLECTION_OLD_BUCKET.size();
        TraceInfoCollection trace = (TraceInfoCollection)BucketManager.COLLECTION_OLD_BUCKET.getFirst();
        while (startPos > 0 && trace != null) {
            trace = (TraceInfoCollection) trace.next;
            startPos--;
        }
        TABLE table = TypeConverter.toTABLE(CollectionsFields.names);
        table.putProperty("total", new INT(totalSize));
        table.putProperty("start", new INT(requestedStart));
        int index = 0;
        // The walk is capped at the size read earlier, so nodes added during the walk cannot
        // extend it past that count.
        while (trace != null && totalSize > index) {
            // A trace whose inner reference yields null produces no row.
            Object object = trace.inner.get();
            if (object != null) {
                addCollectionRow(table, trace, object);
            }
            trace = (TraceInfoCollection) trace.next;
            index++;
        }
        table.putProperty("collection_minimum_trace_count", new INT(PlatformObjectCounter.collection_minimum_trace_count));
        table.putProperty("collection_auto_stack_trace_count", new INT(PlatformObjectCounter.collection_auto_stack_trace_count));
        return table.toBytes();
    }
    /**
     * Returns at most one row: the first live trace whose key matches; if none matches, the table
     * is empty.
     */
    public byte[] dumpCollectionByKey(byte[] value) {
        TMAP request = (TMAP)TypeUtil.next(value, 0);
        long targetKey = request.longValue("key");
        TABLE result = TypeConverter.toTABLE(CollectionsFields.names);
        TraceInfoCollection trace = (TraceInfoCollection)BucketManager.COLLECTION_OLD_BUCKET.getFirst();
        int totalSize = BucketManager.COLLECTION_OLD_BUCKET.size();
        int index = 0;
        while (trace != null && totalSize > index) {
            Object collectionObject = trace.inner.get();
            if (collectionObject != null && targetKey == trace.key) {
                addCollectionRow(result, trace, collectionObject);
                break;
            }
            trace = (TraceInfoCollection) trace.next;
            index++;
        }
        return result.toBytes();
    }
    /**
     * An empty key set is answered with FAIL. Matching traces get newStack set and their stored
     * stack dropped.
     */
    public byte[] markNewStacks(byte[] value) {
        LongSet selectedKeys = rowFilter.parseKeySet(value);
        if (selectedKeys.isEmpty()) {
            return ResponsePacket.FAIL;
        }
        TraceInfoCollection trace = (TraceInfoCollection)BucketManager.COLLECTION_OLD_BUCKET.getFirst();
        int totalSize = BucketManager.COLLECTION_OLD_BUCKET.size();
        int index = 0;
        while (trace != null && totalSize > index) {
            if (selectedKeys.contains(trace.key)) {
                trace.newStack = true;
                trace.stack = null;
            }
            trace = (TraceInfoCollection) trace.next;
            index++;
        }
        return ResponsePacket.OK;
    }
    public byte[] enableNewStacks() {
        return setNewStackFlag(true);
    }
    public byte[] disableNewStacks() {
        return setNewStackFlag(false);
    }
    /**
     * Applies the flag to every trace in the bucket and drops every stored stack.
     */
    private byte[] setNewStackFlag(boolean flag) {
        TraceInfoCollection trace = (TraceInfoCollection)BucketManager.COLLECTION_OLD_BUCKET.getFirst();
        int totalSize = BucketManager.COLLECTION_OLD_BUCKET.size();
        int index = 0;
        while (trace != null && totalSize > index) {
            trace.newStack = flag;
            trace.stack = null;
            trace = (TraceInfoCollection) trace.next;
            index++;
        }
        return ResponsePacket.OK;
    }
    /**
     * Writes the given thresholds into the agent config text and stores it, without changing the
     * live counters. Only the keys present in the request are updated, and at least one must be
     * present.
     */
    public byte[] saveThresholds(byte[] value) {
        TMAP map = (TMAP)TypeUtil.next(value, 0);
        boolean hasMinimum = map.containsKey("collection_minimum_trace_count");
        boolean hasAutoStack = map.containsKey("collection_auto_stack_trace_count");
        if (!hasMinimum && !hasAutoStack) {
            return ResponsePacket.FAIL;
        }
        int minimum = map.intValue("collection_minimum_trace_count");
        int autoStack = map.intValue("collection_auto_stack_trace_count");
        ConfigUtil configUtil = new ConfigUtil(ConfigureUtils.loadConfigText(AgentProperty.agent_config,
            Product.NAME.toUpperCase() + "_CONFIG", ProductConstants.DEFAULT_CONFIG_FILE,
            ConfigCache.getValue("encoding")));
        if (hasMinimum) {
            configUtil.update("collection_minimum_trace_count", String.valueOf(minimum));
        }
        if (hasAutoStack) {
            configUtil.update("collection_auto_stack_trace_count", String.valueOf(autoStack));
        }
        ConfigureUtils.storeConfigText(AgentProperty.agent_config, Product.NAME.toUpperCase() + "_CONFIG",
            ProductConstants.DEFAULT_CONFIG_FILE, configUtil.getFullString(),
            ConfigCache.getValue("encoding"));
        return ResponsePacket.OK;
    }
    /**
     * Changes the live counters only, and only for values greater than 0. Example: a minimum of 0
     * leaves the counter unchanged but still returns OK.
     */
    public byte[] applyThresholds(byte[] value) {
        TMAP map = (TMAP)TypeUtil.next(value, 0);
        boolean hasMinimum = map.containsKey("collection_minimum_trace_count");
        boolean hasAutoStack = map.containsKey("collection_auto_stack_trace_count");
        if (!hasMinimum && !hasAutoStack) {
            return ResponsePacket.FAIL;
        }
        int minimum = map.intValue("collection_minimum_trace_count");
        int autoStack = map.intValue("collection_auto_stack_trace_count");
        if (hasMinimum && minimum > 0) {
            PlatformObjectCounter.collection_minimum_trace_count = minimum;
        }
        if (hasAutoStack && autoStack > 0) {
            PlatformObjectCounter.collection_auto_stack_trace_count = autoStack;
        }
        return ResponsePacket.OK;
    }
    /**
     * Uses the first element only. Example: a map whose first entry is a String key with an
     * Integer value gives "<java.lang.String, java.lang.Integer>". An empty container, a null key
     * or value, or a non-collection gives "".
     */
    String describeElementTypes(Object object) {
        String result = "";
        if (object instanceof Map) {
            java.util.Map map = (java.util.Map) object;
            java.util.Iterator it = map.entrySet().iterator();
            if (it.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    result = "<" + entry.getKey().getClass().getName() + ", "
                        + entry.getValue().getClass().getName() + ">";
                }
            }
        } else if (object instanceof Collection) {
            Collection col = (Collection) object;
            if (!col.isEmpty() && col.iterator().next() != null) {
                result = "<" + col.iterator().next().getClass().getName() + ">";
            }
        }
        return result;
    }
}
