/*
 * Declares numbered permission codes as short constants and builds a name map of these fields when
 * the class loads.
 */
package com.aries.view.domain;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class PermissionDef {

    /**
     * Values do not follow declaration order and 6 is not among them, so code must match by value,
     * not position.
     */
    public final static short THREAD_CONTROL=1;
    public final static short GC=2;
    public final static short ACTIVE_SERVICE_DUMP=3;
    public final static short DISASSEMBLE_CODE=4;
    public final static short DECOMPILE_CODE=7;
    public final static short SQL_VARIABLE=14;
    public final static short SQL_BIND_VARIABLE=5;
    public final static short VIEW_ALL_USERDEFINE_DASHBOARD = 8;
    public final static short PRODUCT_LABS=9;
    public final static short MUST_GET=10;
    public final static short SHOW_DEPLOY_IN_XVIEW=11;
    public final static short SHOW_PROFILE_IN_XVIEW=12;
    public final static short ACTIVE_MEMORY_DUMP=17;
    public final static short NOTICE_SYSTEM_EVENT_SCREEN=13;
    public final static short SQL_EXECUTION_PLAN=15;
    public final static short SQL_BUILDER=16;

    /**
     * Static and built once from this class's fields by FieldNameMap.toMap.
     */
    public static FieldNameMap names = FieldNameMap.toMap(PermissionDef.class);

}
