/*
 * Serves control requests that list, look up and change stack capture for traced sockets. Every
 * public method reads the enable_socket_wrapper_trace setting to pick its source: the SocketTrace
 * queue, walked with an iterator, or SOCKET_OLD_BUCKET, walked through each entry's next link.
 * Each walk stops after the size read before it began. Listing and lookup turn entries into TABLE
 * rows through addSocketRow and return the serialized bytes. The other methods change stack
 * capture on each stream through setNewStack and answer with OK or FAIL packets.
 */
package aries.control.handler.socket;

import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.vm.BucketManager;
import aries.base.vm.SocketInputStream;
import aries.base.vm.SocketOutputStream;
import aries.base.vm.SocketStream;
import aries.base.vm.SocketTrace;
import aries.base.vm.TraceInfoSocket;
import aries.control.handler.support.RowFilter;
import aries.core.field.SocketsFields;
import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.packet.ResponsePacket;
import aries.util.LongSet;

import java.net.Socket;
import java.util.Iterator;

public class SocketTraceHandler {
    /**
     * Kept for the handler's lifetime: it supplies the containsIdentity check that gates each new
     * row and the parser for enableNewStack's key set.
     */
    private final RowFilter keyFilter = new RowFilter();

    public SocketTraceHandler() {
    }

    /**
     * Fills one new row: key, time, remote address, remote port, local port, direction, byte
     * count, captured stack, new-stack flag, and in column 9 the socket's identity hash.
     */
    private void addSocketRow(TABLE result, TraceInfoSocket ti, Object socket) {
        // A row is added only when containsIdentity, given column 9, returns false. queryByKey
        // passes null here, and the identity hash of null is 0.
        if (!keyFilter.containsIdentity(result, socket, 9)) {
            Socket s = ti.getSocket();
            // An entry whose getSocket returns null produces no row.
            if (s != null) {
                int currentRow = result.addRow();
                result.set(currentRow, 0, new LONG(ti.key));
                result.set(currentRow, 1, new LONG(ti.time));
                result.set(currentRow, 2, TypeConverter.toSTRING(s.getInetAddress().getHostAddress()));
                result.set(currentRow, 3, new INT(s.getPort()));
                result.set(currentRow, 4, new INT(s.getLocalPort()));

                // When the stream is neither an input nor an output wrapper, columns 5 to 8 stay
                // unset.
                SocketStream ss = ti.getStream();
                if (ss instanceof SocketInputStream) {
                    SocketInputStream sis = (SocketInputStream) ss;
                    result.set(currentRow, 5, new TINY_STRING("IN"));
                    result.set(currentRow, 6, new LONG(sis.bytes));
                    // Columns 7 and 8 are written only when a stack is stored or newStack is on,
                    // so they are otherwise empty.
                    if (sis.stack != null) {
                        result.set(currentRow, 7, TypeConverter.toSTRING(ThreadStack.toString(sis.stack)));
                    }
                    if (sis.newStack) {
                        result.set(currentRow, 8, new BOOL(true));
                    }
                } else if (ss instanceof SocketOutputStream) {
                    SocketOutputStream sos = (SocketOutputStream) ss;
                    result.set(currentRow, 5, new TINY_STRING("OUT"));
                    result.set(currentRow, 6, new LONG(sos.bytes));
                    if (sos.stack != null) {
                        result.set(currentRow, 7, TypeConverter.toSTRING(ThreadStack.toString(sos.stack)));
                    }
                    if (sos.newStack) {
                        result.set(currentRow, 8, new BOOL(true));
                    }
                }

                result.set(currentRow, 9, new INT(System.identityHashCode(socket)));
            }
        }
    }

    /**
     * The total property counts every entry in the source, including those skipped below, so it
     * can exceed the number of rows.
     */
    public byte[] buildSocketTable() {
        TABLE tbl = TypeConverter.toTABLE(SocketsFields.names);
        tbl.putProperty("start", new INT(0));

        int size = 0;
        if (ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            size = SocketTrace.getLinkedBlockingQueue().size();
            tbl.putProperty("total", new INT(size));

            Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
            for (int i = 0; iter.hasNext() && i < size; i++) {
                TraceInfoSocket ti = iter.next();
                Object socket = ti.inner.get();
                // An entry whose inner reference returns null is skipped but still counted in
                // total.
                if (socket == null) {
                    continue;
                }
                addSocketRow(tbl, ti, socket);
            }
        } else {
            size = BucketManager.SOCKET_OLD_BUCKET.size();
            TraceInfoSocket ti = (TraceInfoSocket) BucketManager.SOCKET_OLD_BUCKET.getFirst();
            // The i < size bound also ends the walk if the next chain runs longer than the size
            // read at the start.
            for (int i = 0; ti != null && i < size; ti = (TraceInfoSocket) ti.next, i++) {
                Object socket = ti.inner.get();
                if (socket == null) {
                    continue;
                }
                addSocketRow(tbl, ti, socket);
            }
        }
        tbl.putProperty("total", new INT(size));
        return tbl.toBytes();
    }


    /**
     * Reads a TMAP from offset 0 of the request. The returned table holds at most the first entry
     * whose key matches, and has no rows when none does.
     */
    public byte[] queryByKey(byte[] bytes) {
        TMAP inf = (TMAP) TypeUtil.next(bytes, 0);
        long key = inf.longValue("key");
        TABLE table = TypeConverter.toTABLE(SocketsFields.names);

        if (ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
            int size = SocketTrace.getLinkedBlockingQueue().size();
            for (int i = 0; iter.hasNext() && i < size; i++) {
                TraceInfoSocket ti = iter.next();
                if (key == ti.key) {
                    // The entry's inner reference is not consulted, so a match is listed even when
                    // that reference returns null.
                    addSocketRow(table, ti, null);
                    break;
                }
            }
        } else {
            TraceInfoSocket ti = (TraceInfoSocket) BucketManager.SOCKET_OLD_BUCKET.getFirst();
            int size = BucketManager.SOCKET_OLD_BUCKET.size();
            for (int i = 0; ti != null && i < size; ti = (TraceInfoSocket) ti.next, i++) {
                if (key == ti.key) {
                    addSocketRow(table, ti, null);
                    break;
                }
            }
        }
        return table.toBytes();
    }

    /**
     * Turns stack capture on for entries whose keys are in the parsed set. An empty set returns
     * FAIL before any entry is touched, and keys that match no entry are ignored.
     */
    public byte[] enableNewStack(byte[] bytes) {
        LongSet keySet = keyFilter.parseKeySet(bytes);
        if (keySet.isEmpty()) {
            return ResponsePacket.FAIL;
        }

        if (ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
            int size = SocketTrace.getLinkedBlockingQueue().size();
            for (int i = 0; iter.hasNext() && i < size; i++) {
                TraceInfoSocket ti = iter.next();
                if (keySet.contains(ti.key)) {
                    setNewStack(ti, true);
                }
            }
        } else {
            TraceInfoSocket ti = (TraceInfoSocket) BucketManager.SOCKET_OLD_BUCKET.getFirst();
            int size = BucketManager.SOCKET_OLD_BUCKET.size();
            for (int i = 0; ti != null && i < size; ti = (TraceInfoSocket) ti.next, ++i) {
                if (keySet.contains(ti.key)) {
                    setNewStack(ti, true);
                }
            }
        }
        return ResponsePacket.OK;
    }

    /**
     * Setting the flag either way also drops any stored stack, so column 7 of a later listing
     * stays empty until a new stack is stored. Streams of neither type are left unchanged.
     */
    private void setNewStack(TraceInfoSocket ti, boolean enable) {
        SocketStream ss = ti.getStream();
        if (ss instanceof SocketInputStream) {
            ((SocketInputStream) ss).newStack = enable;
            ((SocketInputStream) ss).stack = null;
        } else if (ss instanceof SocketOutputStream) {
            ((SocketOutputStream) ss).newStack = enable;
            ((SocketOutputStream) ss).stack = null;
        }
    }

    public byte[] startStackTrace() {
        return applyStackTrace(true);
    }

    public byte[] stopStackTrace() {
        return applyStackTrace(false);
    }

    /**
     * Applies the flag to every entry of the active source with no key filter. Stopping also
     * discards every stored stack.
     */
    private byte[] applyStackTrace(boolean enable) {
        if (ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
            Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
            int size = SocketTrace.getLinkedBlockingQueue().size();
            for (int i = 0; iter.hasNext() && i < size; i++) {
                TraceInfoSocket ti = iter.next();
                setNewStack(ti, enable);
            }
        } else {
            TraceInfoSocket ti = (TraceInfoSocket) BucketManager.SOCKET_OLD_BUCKET.getFirst();
            int size = BucketManager.SOCKET_OLD_BUCKET.size();
            for (int i = 0; ti != null && i < size; ti = (TraceInfoSocket) ti.next, ++i) {
                setNewStack(ti, enable);
            }
        }
        return ResponsePacket.OK;
    }
}
