/*
 * Allows every class according to enable_mongodb_trace, read with true as the second argument; the
 * wrapper form defers to the name form.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Allows classes when MongoDB trace is enabled
 *
 */
public class MongoDBFilter extends AbstractAllowFilter {

  public boolean allow(ClassWrapper cw) {
    return allow(cw.getClassName());
  }

  public boolean allow(String className) {
    return ConfigCache.getBoolean("enable_mongodb_trace", true);
  }
}
