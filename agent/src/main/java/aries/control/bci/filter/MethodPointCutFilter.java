/*
 * Chooses which methods to leave out of method profiling from the profile_method_ignore_*
 * pointcuts, while matching every class. ignore(ClassWrapper) stores the matched pointcut in a
 * field that ignore(MethodWrapper) reads later. Class-level calls must therefore come before
 * method-level ones for the same class.
 */
package aries.control.bci.filter;

import aries.control.ClassFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Ignores classes defined by configuration key "profile_method_ignore_class",
 * "profile_method_ignore_super", "profile_method_ignore_interface"
 * and "profile_method_ignore_pattern"
 *
 */
public class MethodPointCutFilter extends AbstractFilter implements ClassFilter {

  private MethodPointCut2 methodPointCut = null;

  public MethodPointCutFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("profile_method_ignore_class", "profile_method_ignore_super", "profile_method_ignore_interface", "profile_method_ignore_pattern");
  }

  @Override
  public boolean ignore(ClassWrapper cw) {
    if (!PointCutUtil.allowAnonymousClass(cw.getClassName())) return true;
    // Fast mode consults only the pattern and name tables; otherwise superclass and interface
    // pointcuts are tried after the name. A null result keeps the class, and an empty pointcut
    // drops it whole.
    methodPointCut = this.useFastPointCut ? this.matchName(cw.getClassName()) : this.matchClass(cw);
    return methodPointCut != null && methodPointCut.isEmpty();
  }

  @Override public boolean ignore(MethodWrapper mw) {
    return methodPointCut != null && !methodPointCut.isEmpty() && ASMPointCutUtil.isMethodOk(mw, methodPointCut);
  }

  public boolean isA(ClassWrapper cw) {
    return isA(cw.getClassName());
  }

  public boolean isA(String className) {
    return true;
  }

}
