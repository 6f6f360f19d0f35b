package aries.control.bci.filter;

import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * A simple abstract filter allowing the user to implement the ClassFilter interface without the need to implement all of its methods
 *
 */
public abstract class AbstractAllowFilter implements ClassFilter {

  /**
   * Do nothing
   */
  public void refresh() {
  }

  /**
   * Do not ignore any class
   */
  public boolean ignore(ClassWrapper cw) {
    // Subclasses such as the MongoDB filters override allow and keep these defaults: no class or
    // method is ignored.
    return false;
  }

  /**
   * Do not ignore any method
   */
  public boolean ignore(MethodWrapper mw) {
    return false;
  }

  /**
   * Do not match any class
   */
  public boolean isA(ClassWrapper cw) {
    // Both isA forms never match here, so the decision rests entirely on the subclass's allow.
    return false;
  }

  /**
   * Do not match any class
   */
  public boolean isA(ClassWrapper cw, byte[] originalBytes) {
    return false;
  }

  /**
   * Do not match any class name
   */
  public boolean isA(String className) {
    return false;
  }

  /**
   * Do not match any class name
   */
  public boolean isA(String className, byte[] originalBytes) {
    return false;
  }
}
