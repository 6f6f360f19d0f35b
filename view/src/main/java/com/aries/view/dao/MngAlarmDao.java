/*
 * Holds alarm settings that are written in one call with flags, five range values and sound and
 * message options, and read back as a map. It also keeps notices keyed by config time and named
 * sound data, each listable as maps.
 */
package com.aries.view.dao;

import java.util.List;
import java.util.Map;

public interface MngAlarmDao {

    void save(boolean alarmAggr,boolean alarmMail,boolean alarmOutbound,int range1,int range2,int range3,int range4,int range5,boolean soundAutoClear,boolean soundRepeat,int soundInterval,int soundDuration,int messageMaxCount,boolean messageAutoClear);

    Map<String,Object> get();

    void writeNotice(long configTime, long timestamp, boolean mandatory, String content);

    void removeNotice(long configTime);

    List<Map<String,Object>> listNotice();

    void writeSound(String name, byte[] data);

    void removeSound(long configTime);

    List<Map<String,Object>> listSound();
}
