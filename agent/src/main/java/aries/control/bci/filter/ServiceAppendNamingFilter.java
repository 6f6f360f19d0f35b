package aries.control.bci.filter;

import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Ignores classes defined by custom configuration key "service_append_naming_ignore_class",
 * custom configuration key "service_append_naming_ignore_super",
 * custom configuration key "service_append_naming_ignore_interface",
 * and custom configuration key "service_append_naming_ignore_pattern"
 *
 */
public class ServiceAppendNamingFilter extends AbstractFilter {
  private MethodPointCut2 appendNamingPointCut = null;

  public ServiceAppendNamingFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("service_append_naming_ignore_class", "service_append_naming_ignore_super", "service_append_naming_ignore_interface",
        "service_append_naming_ignore_pattern");
  }

  /**
   * Ignore anonymous classes and classes matched by an empty pointcut
   */
  @Override
  public boolean ignore(ClassWrapper cw) {
    if (!PointCutUtil.allowAnonymousClass(cw.getClassName())) return true;
    // Stored for the following ignore(MethodWrapper) calls, so the class-level ignore must run
    // first.
    appendNamingPointCut = this.matchWrapper(cw);
    return appendNamingPointCut != null && appendNamingPointCut.isEmpty();
  }

  @Override
  public boolean ignore(MethodWrapper mw) {
    // With a non-empty pointcut, only the methods matching it are ignored.
    return ProfileFilter.ignore(appendNamingPointCut, mw);
  }
}
