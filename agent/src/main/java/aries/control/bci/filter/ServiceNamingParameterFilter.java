package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches all classes when a service name parameter profile is configured
 *
 */
public class ServiceNamingParameterFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    return isA(cw.getClassName());
  }

  /**
   * The name is not examined: every class matches once profile_service_name_param has any value.
   */
  public boolean isA(String className) {
    return ConfigCache.getValues("profile_service_name_param").length > 0;
  }
}
