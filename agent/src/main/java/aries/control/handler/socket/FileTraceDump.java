/*
 * Dumps the old file bucket, a linked list of TraceInfoFile nodes, as a paged table. dumpFiles
 * skips the requested number of nodes and then walks the rest. For each live trace it calls
 * addFileRow, which drops duplicate objects through RowFilter and adds the current on-disk size.
 */
package aries.control.handler.socket;

import aries.base.vm.BucketManager;
import aries.base.vm.TraceInfoFile;
import aries.control.handler.support.RowFilter;
import aries.core.field.FileFields;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;

import java.io.File;

public class FileTraceDump {
    private final RowFilter rowFilter;
    public FileTraceDump() {
        rowFilter = new RowFilter();
    }
    /**
     * Column 7 holds the object identity used for duplicate checks. The size is 0 when the file
     * does not exist on disk, and the type column reads "NULL" when the trace holds no file
     * object.
     */
    private void addFileRow(TABLE table, TraceInfoFile fileTrace, Object object) {
        if (rowFilter.containsIdentity(table, object, 7)) {
            return;
        }
        int rowIndex = table.addRow();
        table.set(rowIndex, 0, new LONG(fileTrace.key));
        table.set(rowIndex, 1, new LONG(fileTrace.time));
        table.set(rowIndex, 2, TypeConverter.toSTRING(fileTrace.getName()));
        table.set(rowIndex, 3, new TINY_STRING(fileTrace.isRead ? "READ" : "WRITE"));
        File file = new File(fileTrace.getName());
        // The long length is cast to int, so files of 2 GiB or more do not fit.
        table.set(rowIndex, 4, new INT(file.exists() ? (int)file.length() : 0));
        Object fileObject = fileTrace.getFile();
        table.set(rowIndex, 5, TypeConverter.toSTRING( fileObject == null ? "NULL" : fileObject.getClass().getName()));
        table.set(rowIndex, 6, TypeConverter.toSTRING(fileTrace.getUsingApplicationName()));
        table.set(rowIndex, 7, new INT(System.identityHashCode(object)));
    }
    public byte[] dumpFiles(byte[] value) {
        TMAP request = (TMAP)TypeUtil.next(value, 0);
        int startPos = request.intValue("start");
        int totalSize = BucketManager.FILE_OLD_BUCKET.size();
        TABLE result = TypeConverter.toTABLE(FileFields.names);
        result.putProperty("total", new INT(totalSize));
        // Recorded before the skip loop below decrements startPos, so the property holds the
        // requested value.
        result.putProperty("start", new INT(startPos));
        TraceInfoFile sfit = (TraceInfoFile)BucketManager.FILE_OLD_BUCKET.getFirst();
        while (startPos > 0 && sfit != null) {
            sfit = (TraceInfoFile) sfit.next;
            startPos--;
        }
        int index = 0;
        // Walks at most the size read at the start, and traces whose inner reference yields null
        // add no row.
        while (sfit != null && totalSize > index) {
            Object file = sfit.inner.get();
            if (file != null) {
                addFileRow(result, sfit, file);
            }
            sfit = (TraceInfoFile) sfit.next;
            index++;
        }
        return result.toBytes();
    }
}
