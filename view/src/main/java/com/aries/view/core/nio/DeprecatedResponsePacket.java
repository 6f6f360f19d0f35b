/*
 * Response packet with a public sequence field whose success check reads the first typed value
 * from its data bytes.
 */
package com.aries.view.core.nio;

import aries.lang.TYPE;
import aries.lang.TypeUtil;

import com.aries.handler.AbstractPacket;

@Deprecated
public class DeprecatedResponsePacket extends AbstractPacket{

    public int seq;

    public boolean isOK(){
        return isOK(data);
    }

    public static boolean isOK(byte[] data) {
        // Null data or data shorter than two bytes counts as failure. Otherwise a nonzero first
        // number means OK, so 1 gives true and 0 gives false.
        if (data == null || data.length < 2) {
            return false;
        }

        TYPE b = TypeUtil.next(data,0);
        return b!=null && b.getNumberValue() != 0;
    }
}
