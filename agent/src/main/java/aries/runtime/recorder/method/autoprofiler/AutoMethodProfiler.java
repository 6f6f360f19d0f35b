/*
 * Turns the sampled stack of a slow transaction into method profiling targets and asks the control
 * module to redefine them. A caller first fills an ActiveObject's stackTrace from a ThreadInfo
 * with initActiveObjectStackTrace, then calls profile. profile picks frames whose "class method"
 * line is not yet in the auto_profile_method_class set and whose live time meets
 * auto_profile_method_elapsed_time. It writes the grown set back to the config cache, then
 * triggers redefinition. A cache of chosen lines bounds that set: once the cache reaches
 * auto_profile_method_class_max_count, entries taken from it are dropped from the set unless a
 * profile_method_class prefix covers them.
 */
package aries.runtime.recorder.method.autoprofiler;

import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.pointcut.PointCutUtil;
import aries.runtime.tracer.ActiveObject;
import aries.util.ObjectLinkedList;
import aries.util.StringSet;

import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class AutoMethodProfiler implements Runnable {

    public static final AutoMethodProfiler INSTANCE = new AutoMethodProfiler();
	
	/**
	 * Every line added to the profiled set is also pushed here, and its size is what the limit
	 * check compares against auto_profile_method_class_max_count.
	 */
	private final ObjectLinkedList<String> autoProfileMethodClassCache = new ObjectLinkedList<String>();

	/**
	 * Servlet and JSP base classes that mark the container boundary: a stack walk stops at the
	 * first frame from one of these, so only frames called above the service entry point are kept.
	 */
	private final List<String> reservedServiceClass = Arrays.asList(
			"javax.servlet.http.HttpServlet",
			"allaire.jrun.jsp.HttpJSPServlet",
			"jrun.jsp.runtime.HttpJSPServlet",
			"com.caucho.jsp.JavaPage",
			"weblogic.servlet.jsp.JspBase",			
			"com.evermind.server.http.JSPServlet",
			"org.apache.jasper.servlet.JspServlet");
	
	/**
	 * Rebuilds activeObject.stackTrace from the thread dump, top frame first, and credits each
	 * kept frame with parentElapsedTime. For example, a transaction that has run 5000 ms gives
	 * every kept frame a liveTimeMillis of 5000, which is later compared with
	 * auto_profile_method_elapsed_time.
	 */
	protected void initActiveObjectStackTrace(ActiveObject activeObject, ThreadInfo info, 
			long parentElapsedTime) {		
		activeObject.stackTrace = new LinkedList<MethodStackElement>();
		final StackTraceElement[] javaStackTrace = info.getStackTrace();
		for (StackTraceElement stackTraceElement : javaStackTrace) {
			if (reservedServiceClass.contains(stackTraceElement.getClassName()))
				break;
			MethodStackElement methodStackElement = new MethodStackElement(stackTraceElement.getClassName(), 
					stackTraceElement.getMethodName());
			methodStackElement.addLiveTimeMillis(parentElapsedTime);
			// Equality is class plus method only, so a method that appears several times, as in
			// recursion, is kept once at its topmost position.
			if (activeObject.stackTrace.contains(methodStackElement))
				continue;
			if (isIgnoreSampling(methodStackElement.toString()))
				continue;
			activeObject.stackTrace.add(methodStackElement);
		}
	}
	
	/**
	 * Checks the frame's "class method" line against auto_profile_ignore_package. An entry
	 * containing a space must equal the whole line. An entry without a space is a prefix, so
	 * "com.foo" ignores every line starting with it. If nothing matches, the point-cut ignore
	 * patterns decide.
	 */
	protected boolean isIgnoreSampling(String stackTraceElementLine) {
		StringSet ignore = ConfigCache.getStringSet("auto_profile_ignore_package");
		Enumeration<String> iterator = ignore.elements();
		while (iterator.hasMoreElements()) {
			String each = (String)iterator.nextElement();
			if (each.contains(" ")) {
				if (stackTraceElementLine.equals(each)) {
					return true;
				}
			} else {
				if (stackTraceElementLine.startsWith(each)) { 
					return true;
				}
			}
		}
		return PointCutUtil.ignorePattern(stackTraceElementLine, false);
	}
	
	/**
	 * Returns true only when at least one new target was chosen and redefinition was requested.
	 * The set is written back even when nothing new was chosen, because choosing may have removed
	 * entries to stay under the limit.
	 */
	protected boolean profile(ActiveObject activeObject) { 
		StringSet profileMethodTarget = ConfigCache.getStringSet("auto_profile_method_class");
		if (profileMethodTarget == null) {
			profileMethodTarget = new StringSet();
		}
		List<String> newProfileTarget = chooseProfileTargetExceptConfigured(activeObject, profileMethodTarget);
		
		// sync
		ConfigCache.put("auto_profile_method_class", profileMethodTarget.toStrings());
		if (!newProfileTarget.isEmpty()) {
			redefine(newProfileTarget);
			return true;
		} else {
			return false;
		}
	}
	
	private void redefine(List<String> newProfileTarget) {
		ModuleManager.redefine(ModuleManager.getControlModule(), newProfileTarget, 11);
	}
	
    /**
     * A frame becomes a new target when its line is not in alreadyProfiled and its live time
     * reaches the threshold. For example, with a threshold of 3000, a frame at 5000 ms qualifies
     * and one at 2000 ms does not. alreadyProfiled is updated in place, so profile can publish it
     * afterwards.
     */
    private List<String> chooseProfileTargetExceptConfigured(ActiveObject activeObject, StringSet alreadyProfiled) {
    	if (activeObject.stackTrace == null)
    		return new ArrayList<String>();
    	
    	final String[] profileMethodClasses = ConfigCache.getValues("profile_method_class");
    	final List<String> newProfileTarget = new ArrayList<String>();
    	for (MethodStackElement methodStackElement : activeObject.stackTrace) {
    		String methodStackElementLine = methodStackElement.toString();
    		// The boundary is checked again, so a stack list built without that cut-off is trimmed
    		// the same way.
    		if (reservedServiceClass.contains(methodStackElement.className))
    			break;
    		
   			if (isIgnoreSampling(methodStackElementLine))
    			continue;
    		    		
	    	if (!alreadyProfiled.contains(methodStackElementLine) && 
	    			methodStackElement.liveTimeMillis >= ConfigCache.getInt("auto_profile_method_elapsed_time")) {
	    		// Room is made before adding, so the set and cache stay near the configured
	    		// maximum.
	    		adjustAutoProfileMethodClassCountNotOverLimit(alreadyProfiled, profileMethodClasses);			
	    		newProfileTarget.add(methodStackElementLine);
	    		
	    		alreadyProfiled.put(methodStackElementLine);
	    		autoProfileMethodClassCache.addFirst(methodStackElementLine);
	    		
	    		Logger.debug("I031", "Choose method profile target=" + methodStackElement.toString(true));
    		}
    	}
    	return newProfileTarget;
    }
    
	/**
	 * Removes nothing until the cache size reaches the maximum. diff is the overshoot, raised to
	 * 10 when it is below 10 and the cache holds more than 20. Example: max 10000 and size 10003
	 * give diff 3, raised to 10. Max 15 and size 15 give diff 0, which is not raised, so nothing
	 * is removed. Removed lines that start with a profile_method_class entry stay in
	 * alreadyProfiled.
	 */
	private void adjustAutoProfileMethodClassCountNotOverLimit(StringSet alreadyProfiled, String[] profileMethodClasses) {
		int autoProfileMethodClassCount = autoProfileMethodClassCache.size();
		int autoProfileMethodClassMaxCount = 
				ConfigCache.getInt("auto_profile_method_class_max_count", 10000);
		if (autoProfileMethodClassCount >= autoProfileMethodClassMaxCount) {
			int diff = autoProfileMethodClassCount - autoProfileMethodClassMaxCount; // Never negative here
			if (diff < 10 && autoProfileMethodClassCount > 20) {
				diff = 10;
			}
				
			Logger.debug("I031", "Restore method profile due to over limited " +
					"auto_profile_method_class_max_count. max=" + autoProfileMethodClassMaxCount + 
					", current=" + autoProfileMethodClassCount);
			for (int i = 0; i < diff; i++) {
				String removedAutoProfileMethodClass = (String) autoProfileMethodClassCache.removeFirst();
				boolean configuredByDynamicMethodProfile = false;
				for (String profileMethodClass : profileMethodClasses) {
					if (removedAutoProfileMethodClass.startsWith(profileMethodClass)) {
						configuredByDynamicMethodProfile = true;
						break;
					}
				}
					
				if (!configuredByDynamicMethodProfile) {
					alreadyProfiled.remove(removedAutoProfileMethodClass);
					Logger.debug("I031", removedAutoProfileMethodClass); 
				}
			}
		}			
	}

	/**
	 * Unlike initActiveObjectStackTrace, this applies no boundary, duplicate or ignore checks, and
	 * every element gets the same elapsedTime.
	 */
	List<MethodStackElement> convertToJenniferNewStack(StackTraceElement[] newStackTrace, long elapsedTime) {
		final List<MethodStackElement> methodStackElements = new LinkedList<MethodStackElement>();
		for (StackTraceElement stackTraceElement : newStackTrace) {
			MethodStackElement methodStackElement = new MethodStackElement(
					stackTraceElement.getClassName(), stackTraceElement.getMethodName());
			methodStackElement.addLiveTimeMillis(elapsedTime);
			methodStackElements.add(methodStackElement);
		}
		return methodStackElements;
	}	

	@Override
	public void run() {
		if (!ConfigCache.getBoolean("enable_auto_profile")) 
			return;
	}

	
	boolean isReservedServiceClass(String className) {
		return reservedServiceClass.contains(className);
	}
}
