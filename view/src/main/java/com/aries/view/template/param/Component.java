/*
 * Parses the settings shared by every chart component from its JSON definition into immutable
 * public fields, which subclasses extend through the constructor chain.
 */
package com.aries.view.template.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component Base Class
 *
 */
public abstract class Component {

    public final boolean checkManualDomain, checkManualDay, isSample;

    public final int colorIndex, startHour, endHour;
    public final long startTime, endTime;

    public final String id, type, theme;

    protected Component(JSONObject o) throws JSONException {
        checkManualDomain = o.getBoolean("checkManualDomain");
        checkManualDay = o.getBoolean("checkManualDay");

        id = o.getString("id");
        type = o.getString("type");
        startTime = o.getLong("start");
        endTime = o.getLong("end");
        colorIndex = o.getInt("colorIndex");
        // Theme and sample flag are optional and default to empty and false; every other key read
        // here, including all three time strings, must be present or a JSONException is thrown.
        theme = o.has("theme") ? o.getString("theme") : "";
        isSample = o.has("isSample") ? o.getBoolean("isSample") : false;

        String buildTimeType = o.getString("buildTimeValue");
        String otime1 = o.getString("buildTime");
        String otime2 = o.getString("runTimeValue");

        // Hours come from the second and third comma fields, so "1,9,18" gives startHour 9 and
        // endHour 18; fewer fields or non-numeric ones throw.
        if(checkManualDay && buildTimeType.startsWith("1") && otime2.startsWith("1")){
            startHour = Integer.parseInt(otime2.split(",")[1]);
            endHour = Integer.parseInt(otime2.split(",")[2]);
        }else if (checkManualDay && !buildTimeType.startsWith("1")){
            startHour = 0;
            endHour = 24;
        }else {
            startHour = Integer.parseInt(otime1.split(",")[1]);
            endHour = Integer.parseInt(otime1.split(",")[2]);
        }
    }
}
