/*
 * Exposes a Function that builds the common remote-call map and then adds an xtype entry naming
 * the call type.
 */
package com.aries.view.service.perf;

import aries.core.RemoteCallTypeDef;
import aries.util.Function;

import com.aries.handler.perf.ExtendedRemoteCallStatistic;
import com.aries.view.service.GroupedStatistic;

import java.util.Map;

public class GroupedExternalCallStatisticToMap {
    public static final Function<GroupedStatistic<String, ExtendedRemoteCallStatistic>, Map<String, Object>> INSTANCE = ( given) -> toMap(given);

    private static Map toMap(GroupedStatistic<String, ExtendedRemoteCallStatistic> ext) {
        Map<String, Object> map = GroupedExtendedRemoteCallStatisticToMap.convert(ext);

        // xtype is the name RemoteCallTypeDef gives to the numeric remoteCallType. The SQL
        // converter reads the same field through SqlExDef instead.
        map.put("xtype", RemoteCallTypeDef.names.getName(ext.statistic.original.remoteCallType));

        return map;
    }

}
