package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches all classes when an external call name return value profile is configured
 *
 */
public class ExternalCallNamingReturnFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    return isA(cw.getClassName());
  }

  public boolean isA(String className) {
    return ConfigCache.getValues("profile_externalcall_name_return").length > 0;
  }
}
