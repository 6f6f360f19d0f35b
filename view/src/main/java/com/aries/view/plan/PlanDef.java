/*
 * Short codes 1 to 6 for database kinds, with a FieldNameMap built from this class kept in names.
 */
package com.aries.view.plan;

import aries.util.FieldNameMap;

public class PlanDef {
    public static final short ORACLE      = 1;
    public static final short MSSQL       = 2;
    public static final short DERBY       = 3;
    public static final short MYSQL       = 4;
    public static final short DB2         = 5;
    public static final short POSTGRESQL  = 6;

    public static FieldNameMap names = FieldNameMap.toMap(PlanDef.class);
}
