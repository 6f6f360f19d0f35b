/*
 * Tests class or plain names against a pointcut's package with a plain startsWith; a null name or
 * a null package never matches.
 */
package aries.control;

import aries.org.objectweb.asm.extend.ClassWrapper;

public class PointCutMatcher {
	public static boolean matchesClass(final ClassWrapper wrapper,
			IPointCut pointCut){
		return startsWithPackage(wrapper.getClassName(), pointCut.getPackageOrNull());
	}
	
	public static boolean matchesName(final String name,
			IPointCut pointCut){
		return startsWithPackage(name, pointCut.getPackageOrNull());
	}
	
	public static boolean startsWithPackage(final String name, String pack){
		return name != null && pack != null && name.startsWith(pack); 
	}
}
