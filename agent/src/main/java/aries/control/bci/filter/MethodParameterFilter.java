package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches all classes when a method parameter profile is configured
 *
 */
public class MethodParameterFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    return ConfigCache.getValues("profile_method_param").length > 0;
  }

  /**
   * The name is not examined: every class matches once profile_method_param has any value.
   */
  public boolean isA(String className) {
    return ConfigCache.getValues("profile_method_param").length > 0;
  }
}
