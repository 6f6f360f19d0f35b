package com.aries.data.def;

import aries.util.FieldNameMap;

/** Servers whose data sources the agent reads over JMX; names as the agent's datasource_jmx_server setting. */
public class JMXTypeDef {
	public static final byte tomcat6 = 1;
	public static final byte tomcat7 = 2;
	public static final byte tomcat8 = 3;
	public static final byte tomcat9 = 4;
	public static final byte jboss7 = 10;
	public static final byte wildfly8 = 11;
	public static final byte wildfly9 = 12;
	public static final byte wildfly10 = 13;
	public static final byte wildfly11 = 14;
	public static final byte wildfly12 = 15;
	public static final byte wildfly13 = 16;
	public static final byte wildfly14 = 17;
	public static final byte weblogic10 = 20;
	public static final byte weblogic11 = 21;
	public static final byte weblogic12 = 22;
	public static final byte jeus6 = 30;
	public static final byte jeus7 = 31;
	public static final byte jeus8 = 32;

	public static final FieldNameMap names = FieldNameMap.toMap(JMXTypeDef.class);
}
