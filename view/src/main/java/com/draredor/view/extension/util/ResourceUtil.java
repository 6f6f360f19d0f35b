package com.draredor.view.extension.util;

import com.aries.view.ExtensionLoader;
import com.aries.view.Logger;
import com.aries.view.classloader.JenniferClassLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sun.misc.Resource;

/**
 * ResourceUtil is the class to get the file object which is saved on zip file.
 */
public class ResourceUtil {
	
	public static byte[] getBytes(String id, String path){
		
		// fall back to the id itself as the jar path when the extension is not running
		String jarPath = id;
		if(ExtensionLoader.extensionMap.containsKey(id)){
			jarPath = ExtensionLoader.extensionMap.get(id).path;
		}
		
		// Null when id is null, or when the running extension's path is null.
		if(jarPath == null){
		    //id not found
		    return null;
		}
		JenniferClassLoader loaderObj = JenniferClassLoader.getInstance();
		Object loader = loaderObj.getLoader(jarPath);
		if(loader == null) return null;
		try {
			// getDeclaredMethod finds only methods declared on the loader's exact class, not
			// inherited ones. The method is not public, hence setAccessible.
			Method m = loader.getClass().getDeclaredMethod("getResource", String.class, boolean.class);
			m.setAccessible(true);
			Resource r = (Resource) m.invoke(loader, path, false);
			// A missing resource gives a null r. The NullPointerException thrown here is caught
			// below, so the method returns null.
			return r.getBytes();
		} catch (InvocationTargetException ex){
			Logger.error(ex);
		} catch (IllegalAccessException ex) {
			Logger.error(ex);
 		} catch (NoSuchMethodException ex) {
 		    Logger.error(ex);
		} catch (IOException ex){
		    Logger.error(ex);
		}catch (NullPointerException ex){
		    Logger.error(ex);
		}
		return null;
	}
}
