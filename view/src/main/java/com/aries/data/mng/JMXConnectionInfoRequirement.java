package com.aries.data.mng;

import com.aries.data.def.JMXTypeDef;

/**
 * What the agent needs to reach the JMX server of each JMXTypeDef type: Tomcat is read in the same JVM;
 * JBoss, WildFly and WebLogic over a remote connector (host, port, account); JEUS also by server name.
 */
public class JMXConnectionInfoRequirement {

	private static boolean isRemote(byte jmxType) {
		return jmxType >= JMXTypeDef.jboss7;
	}

	public static boolean isRequireHost(byte jmxType) {
		return isRemote(jmxType);
	}

	public static boolean isRequirePort(byte jmxType) {
		return isRemote(jmxType);
	}

	public static boolean isRequireIdPassword(byte jmxType) {
		return isRemote(jmxType);
	}

	public static boolean isSupportJmxServerName(byte jmxType) {
		return jmxType >= JMXTypeDef.jeus6;
	}
}
