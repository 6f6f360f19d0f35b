package aries.control.util;

import java.util.List;
import java.util.Map;

public class EmptyUtil
{
	public static boolean isEmpty(List list)
	{
		return (list == null) || (list.size() == 0);
	}

	public static boolean isEmpty(Object[] array)
	{
		return (array == null) || (array.length == 0);
	}

	public static boolean isEmpty(Map map)
	{
		return (map == null) || (map.size() == 0);
	}

	public static boolean isNotEmpty(Object[] array)
	{
		return (array != null) && (array.length > 0);
	}
}
