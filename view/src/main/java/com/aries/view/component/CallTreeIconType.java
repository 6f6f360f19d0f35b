/*
 * String constants that name the icon kinds a call-tree node can show; CallTreeConstructor passes
 * the NOT_PROFILED value as a literal for its filler nodes. The DBCONNECTION value is mixed case,
 * unlike the others.
 */
package com.aries.view.component;

public class CallTreeIconType {
    public static final String NOT_PROFILED = "NOT_PROFILED";
    public static final String MESSAGE = "MESSAGE";
    public static final String THREAD = "THREAD";
    public static final String FILE = "FILE";
    public static final String SOCKET = "SOCKET";
    public static final String TX_CALL = "TX_CALL";
    public static final String METHOD = "METHOD";
    public static final String DBCONNECTION = "DBConnection";
    public static final String SQL = "SQL";
    public static final String FETCH = "FETCH";
    public static final String DB = "DB";
    public static final String ERROR = "ERROR";
    public static final String ASYNC_CALL = "ASYNC_CALL";
    public static final String BATCH = "BATCH";

    private CallTreeIconType() {
    }

}
