/*
 * Matches classes for return-value profiling when profile_method_return has entries, and shares
 * the profile_method_ignore_* pointcuts with method profiling. The pointcut stored by
 * ignore(ClassWrapper) is what ignore(MethodWrapper) checks, so call them in that order.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Matches classes when "profile_method_return" is configured, ignoring classes
 * defined by the "profile_method_ignore_*" configuration keys
 *
 */
public class MethodReturnFilter extends AbstractFilter {

  private MethodPointCut2 returnPointCut = null;

  public MethodReturnFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("profile_method_ignore_class", "profile_method_ignore_super", "profile_method_ignore_interface", "profile_method_ignore_pattern");
  }

  @Override
  public boolean ignore(ClassWrapper cw) {
    if (!PointCutUtil.allowAnonymousClass(cw.getClassName())) return true;
    returnPointCut = this.matchWrapper(cw);
    return returnPointCut != null && returnPointCut.isEmpty();
  }

  @Override
  public boolean ignore(MethodWrapper mw) {
    return ProfileFilter.ignore(returnPointCut, mw);
  }
  /**
   * The inherited isA(ClassWrapper) routes here by class name, so the match depends only on
   * configuration.
   */
  public boolean isA(String className) {
    return ConfigCache.getValues("profile_method_return").length > 0;
  }
}
