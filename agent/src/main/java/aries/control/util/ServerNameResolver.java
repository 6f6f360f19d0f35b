package aries.control.util;

import aries.base.JavaAgent;
import aries.base.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

public class ServerNameResolver {
	private ServerNameResolver()
	{
	}

	public static String getServerName(){
		String serverName =  getWeblogicName();
		if(serverName==null){
			serverName = findServerName();
		}
		return serverName;
	}
	

	/**
	 * Returns the "weblogic.Name" system property, or else the first
	 * system property key starting with "[Server:".
	 */	
	private static String getWeblogicName()
	{
		String serverName = null;
		if ( (serverName =System.getProperty("weblogic.Name")) != null) {
			return serverName;
		}
		for(Enumeration e = System.getProperties().keys(); e.hasMoreElements();){
			String key = (String)e.nextElement();
			if(key.startsWith("[Server:")){
				return key;
			}
		}
		return serverName;
	}
	
	private static String findServerName()
	{
		for (Class clazz : JavaAgent.getAllLoadedClasses()) {
			if ("jeus.server.Bootstrapper".equals(clazz.getName())) {
				return readServerName(clazz);
			}
			if ("com.ibm.websphere.runtime.ServerName".equals(clazz.getName())) {
				return readDisplayName(clazz);
			}
		}
		return null;
	}

	private static String readPartialContainerName(Class clazz) {
		try {
			Field field = clazz.getDeclaredField("partialContainerName");
			if (field == null)	return null;

			field.setAccessible(true);
			return (String)field.get(null);
		} catch (Exception e) {
			Logger.debug("I001", e);
		}
		return null;
	}

	private static String readDisplayName(Class clazz)
	{
		try {
			Method method = clazz.getDeclaredMethod("getDisplayName");

			if (method == null)	return null;

			method.setAccessible(true);
			return (String)method.invoke(null);

		} catch (Exception e) {
			Logger.debug("I001", e);
		}
		return null;
	}

	private static String readServerName(Class clazz) {
		try {
			Field field = clazz.getDeclaredField("SERVER_NAME");
			if (field == null)	return null;
			field.setAccessible(true);
			return (String)field.get(null);
		} catch (Exception e) {
			Logger.debug("I001", e);
		}
		return null;
	}	 
}
