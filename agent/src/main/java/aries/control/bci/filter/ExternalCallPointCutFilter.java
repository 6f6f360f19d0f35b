/*
 * Chooses methods to skip for external-call tracing from the profile_externalcall_ignore_*
 * pointcuts. ignore(ClassWrapper) looks up the class's pointcut and stores it in a field, and
 * ignore(MethodWrapper) then tests each method against that stored value. It must therefore be
 * called for a class before its methods.
 */
package aries.control.bci.filter;

import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Ignores classes defined by custom configuration key "profile_externalcall_ignore_class",
 * custom configuration key "profile_externalcall_ignore_super",
 * custom configuration key "profile_externalcall_ignore_interface",
 * and custom configuration key "profile_externalcall_ignore_pattern"
 *
 */
public class ExternalCallPointCutFilter extends AbstractFilter {

  private MethodPointCut2 externalCallPointCut = null;

  public ExternalCallPointCutFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("profile_externalcall_ignore_class", "profile_externalcall_ignore_super", "profile_externalcall_ignore_interface",
        "profile_externalcall_ignore_pattern");
  }

  @Override
  public boolean ignore(ClassWrapper cw) {
    if (!PointCutUtil.allowAnonymousClass(cw.getClassName())) return true;
    // A null match keeps the class, and an empty matched pointcut drops the whole class. A
    // non-empty one leaves the per-method decision to ProfileFilter.
    externalCallPointCut = this.matchWrapper(cw);
    return externalCallPointCut != null && externalCallPointCut.isEmpty();
  }

  @Override
  public boolean ignore(MethodWrapper mw) {
    return ProfileFilter.ignore(externalCallPointCut, mw);
  }
}
