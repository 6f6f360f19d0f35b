/*
 * Holds the shared database root path and a debug log that is rate-limited.
 */
package com.aries.view.db;

import com.aries.view.Logger;

public class DBConf {

    public static String db_path=null;
    final static String db_path_property="property";
    
    private static long lastLog=System.currentTimeMillis();
    public static void log(String msg) {
        long dt=System.currentTimeMillis();
        // Drops any message within ten seconds of the last logged one; lastLog starts at class
        // load, so messages in the first ten seconds are dropped too.
        if(dt<lastLog+10*1000) return;
        lastLog=dt;
        Logger.debug(msg);
    }
    
}
