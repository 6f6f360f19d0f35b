package aries.control.util;

import aries.base.log.Logger;
import aries.lang.BOOL;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.util.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HookRegistry
{
	private final static Map hooks = new ConcurrentHashMap();

	private static HookRegistry INSTANCE = new HookRegistry();
	public static HookRegistry getInstance()
	{
		return INSTANCE;
	}

	private String buildKey(String className, ClassLoader loader)
	{
		StringBuilder result = new StringBuilder();
		result.append(className).append(" ");
		if(loader!=null){
			result.append(loader.getClass().getName()).append("@").append(Integer.toHexString(loader.hashCode()));
		} else {
			result.append("BootstrapClassLoader");
		}
		return result.toString();	
	}


	public boolean isHooked(String className, ClassLoader loader){
		return hooks.containsKey(buildKey(className, loader));
	}


	public void setHooked(String className, ClassLoader loader, boolean isHooked){
		hooks.put(buildKey(className, loader), isHooked);
	}

	public void remove(String key){
		hooks.remove(key);
	}

	public void clear()
	{
		hooks.clear();
	}

	public byte[] toBytes2()
	{
		TLIST table = buildTable();
		return table.toBytes();
	}

	private TLIST buildTable()
	{
		if(hooks.isEmpty()) return new TLIST();

		TLIST table = new TLIST();
		for(Iterator it = hooks.keySet().iterator(); it.hasNext();)
		{
			try
			{
				String key = (String)it.next();
				String[] elements = StringUtils.token(key, " ");
				TMAP row = new TMAP();
				row.put("clazz",  TypeConverter.toSTRING(elements[0]));
				row.put("loader", TypeConverter.toSTRING(elements[1]));
				row.put("isHook", new BOOL(((Boolean)hooks.get(key)).booleanValue()));
				table.add(row);
			} catch(Exception e)
			{
				Logger.info("I001", e);
			}
		}
		return table;
	}	
}
