package aries.control.util;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringSet;

public class ClassNameSet extends StringSet
{
	public synchronized boolean containsClassName(ClassWrapper wrapper) {
		if(wrapper == null) return false;
		return super.contains(wrapper.getClassName());
	}

	public synchronized boolean containsSuperClassName(ClassWrapper wrapper){
		if(wrapper == null) return false;
		return super.contains(wrapper.getSuperClassName());
	}

	public synchronized String addClassName(ClassWrapper wrapper)
	{
		return super.put(wrapper.getClassName());
	}
}
