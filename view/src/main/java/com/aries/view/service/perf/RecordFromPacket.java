/*
 * Turns a packet's data bytes into a record through RecordUtil, and gives null for an empty packet
 * or when the conversion throws.
 */
package com.aries.view.service.perf;

import aries.lang.record.IRecord;

import com.aries.data.record.RecordUtil;
import com.aries.handler.AbstractPacket;
import com.aries.handler.PacketUtil;

public class RecordFromPacket {


    @Deprecated
    public static IRecord get(AbstractPacket packet) {

        if (PacketUtil.isEmpty(packet)) {
            return null;
        }
        // Any Throwable, Errors included, is caught and printed, so callers see only a null
        // result.
        try {
             return RecordUtil.toObject(packet.data);
        }catch(Throwable t){
            t.printStackTrace();
        }
        return null;
    }

}
