package aries.control.bci.filter;

import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Ignores classes defined by configuration key "profile_service_ignore_class",
 * "profile_service_ignore_super", "profile_service_ignore_interface"
 * and "profile_service_ignore_pattern"
 *
 */
public class ServicePointCutFilter extends AbstractFilter {

  private MethodPointCut2 ignorePointCut = null;

  public ServicePointCutFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("profile_service_ignore_class", "profile_service_ignore_super", "profile_service_ignore_interface",
        "profile_service_ignore_pattern");
  }

  /**
   * Ignore anonymous classes and classes matched by an empty pointcut
   */
  @Override
  public boolean ignore(ClassWrapper cw) {
    if (!PointCutUtil.allowAnonymousClass(cw.getClassName())) return true;
    ignorePointCut = this.matchWrapper(cw);
    return ignorePointCut != null && ignorePointCut.isEmpty();
  }

  @Override
  public boolean ignore(MethodWrapper mw) {
    return ProfileFilter.ignore(ignorePointCut, mw);
  }
}
