/*
 * Carries one stack trace sample for a transaction: the transaction id, an application key, an
 * array of stack frame hashes, a thread name hash, a collection unit byte and the collection time,
 * all in public final fields.
 */
package aries.runtime.marshalldata;

import aries.util.VarargsToString;

import java.util.ArrayList;
import java.util.List;

public class StackTraceMarshallData {

    public final long transactionId;
    public final int applicationNameKeyOrZero;
    /**
     * The array is stored as passed, not copied, so later changes by the caller show through this
     * field.
     */
    public final Integer[] stackTraceHashs;
    public final int threadNameHashOrZero;
    public final byte collectionUnitOrZero;
    public final long collectTime;

    public StackTraceMarshallData(
            long transactionId,
            int applicationNameKeyOrZero,
            Integer[] stackTraceHashes,
            int threadNameHashOrZero,
            byte collectionUnitOrZero,
            long collectTime
    ) {
        this.transactionId = transactionId;
        this.applicationNameKeyOrZero = applicationNameKeyOrZero;
        this.stackTraceHashs = stackTraceHashes;
        this.threadNameHashOrZero = threadNameHashOrZero;
        this.collectionUnitOrZero = collectionUnitOrZero;
        this.collectTime = collectTime;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order with a hash count before the hashes. Two hashes
        // give eight entries: id, key, "stacktrace=#2", both hashes, thread hash, unit and time. A
        // null array or a null element throws NullPointerException.
        List<String> list = new ArrayList<String>();

        list.add(Long.toString(this.transactionId));
        list.add(Integer.toString(this.applicationNameKeyOrZero));
        list.add("stacktrace=#" + this.stackTraceHashs.length);
        for (Integer stackTraceHash : this.stackTraceHashs) {
            list.add(Integer.toString(stackTraceHash));
        }
        list.add(Integer.toString(this.threadNameHashOrZero));
        list.add(Byte.toString(this.collectionUnitOrZero));
        list.add(Long.toString(this.collectTime));

        return VarargsToString.toString(list.toArray());
    }
}
