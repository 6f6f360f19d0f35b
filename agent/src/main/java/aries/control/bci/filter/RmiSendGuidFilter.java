/*
 * Matches non-interface classes that extend java.lang.reflect.Proxy, pass the RMI trace test and
 * lie outside names starting with java, sun.rmi, org.springframework or org.omg. During
 * instrumentation it skips constructors, static initializers, Object methods and the setGuid and
 * getTargetInterfaceName helpers.
 */
package aries.control.bci.filter;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Matches RMI proxy classes outside the JDK and framework packages
 *
 */
public class RmiSendGuidFilter extends AbstractRmiFilter {

  /**
   * The set is static and filled lazily on the first ignore call, so all instances share one set.
   */
  private static HashSet excludedMethodNames = null;
  
  private boolean isExcludedPackage(ClassWrapper cw) {
    return (cw.getClassName().startsWith("java")) || (cw.getClassName().startsWith("sun.rmi")) || (cw.getClassName().startsWith("org.springframework")) || (cw.getClassName().startsWith("org.omg"));
  }
  
  public boolean isA(ClassWrapper cw) {
    // The superclass and package checks run before isRmiTraced, so the interface scan happens only
    // for likely proxy classes.
    return !"java.rmi.server.RemoteStub".equals(cw.getSuperClassName()) && !isExcludedPackage(cw) && isRmiTraced(cw) && !cw.isInterface() && cw.getSuperClassName().equals("java.lang.reflect.Proxy");
  }

  public boolean isA(String className) {
    return false;
  }

  public boolean ignore(MethodWrapper mw) {
    MethodNode mn = mw.method;
    initExcludedMethods();
    
    return !ASMUtil.checkTargetAndStaticWithInner(mn) || mn.name.equals("<init>") || mn.name.equals("<clinit>") || excludedMethodNames.contains(mn.name);
  }

  private void initExcludedMethods() {

    if (excludedMethodNames != null)
      return;

    excludedMethodNames = new HashSet(30);

    excludedMethodNames.add("equals");
    excludedMethodNames.add("getClass");
    excludedMethodNames.add("hashCode");
    excludedMethodNames.add("finalize");
    excludedMethodNames.add("wait");
    excludedMethodNames.add("notify");
    excludedMethodNames.add("notifyAll");
    excludedMethodNames.add("toString");
    excludedMethodNames.add("setGuid");
    excludedMethodNames.add("getTargetInterfaceName");

    // Adding every public method name of Object covers any method not listed above; repeated names
    // collapse in the set.
    Method[] methods = Object.class.getMethods();
    for (Method m : methods) {
      excludedMethodNames.add(m.getName());
    }

  }

}
