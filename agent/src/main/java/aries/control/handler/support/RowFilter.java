/*
 * Provides helpers for the socket handlers: a duplicate check by object identity against one table
 * column, and parsing of a "keys" entry into a LongSet.
 */
package aries.control.handler.support;

import aries.lang.INT;
import aries.lang.NUMBER;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.util.LongSet;

public class RowFilter {
    /**
     * Linear scan over every row; each row must hold an INT in columnIndex, and a null object
     * never counts as present.
     */
    public boolean containsIdentity(TABLE table, Object object, int columnIndex) {
        if (object == null) {
            return false;
        }
        int identity = System.identityHashCode(object);
        int tableSize = table.size();
        for(int i = 0; i < tableSize; i++) {
            if (identity == ((INT)table.get(i, columnIndex)).intValue()) {
                return true;
            }
        }
        return false;
    }
    /**
     * One NUMBER gives one key and a NUMBERA gives one per element; any other value yields an
     * empty set.
     */
    public LongSet parseKeySet(byte [] buffer) {
        LongSet result = new LongSet(100, 1);
        TYPE v = ((TMAP)TypeUtil.next(buffer, 0)).get("keys");
        if (v instanceof NUMBER) {
            result.put(((NUMBER)v).longValue());
        } else if (v instanceof NUMBERA) {
            NUMBERA numbers = (NUMBERA)v;
            for(int inx = 0; inx < numbers.length(); inx++) {
                result.put(numbers.longValue(inx));
            }
        }
        return result;
    }
}
