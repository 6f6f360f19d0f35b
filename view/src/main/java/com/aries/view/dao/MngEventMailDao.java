/*
 * Saves and reads event mail settings: a test signal value, a server and a sender.
 */
package com.aries.view.dao;

import java.util.Map;

public interface MngEventMailDao {

    void set(long testSignal,String server,String from);

    Map<String,Object> get();
}
