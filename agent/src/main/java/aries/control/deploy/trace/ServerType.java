/*
 * Server families that the deploy tracer can tell apart; NOT_SUPPORTED covers every other receiver
 * class.
 */
package aries.control.deploy.trace;

public enum ServerType {
	TOMCAT56, TOMCAT78, JEUS, WEBLOGIC, WEBSPHERE85, NOT_SUPPORTED;

	public static ServerType[] copyValues() {
		return (ServerType[]) values().clone();
	}
}
