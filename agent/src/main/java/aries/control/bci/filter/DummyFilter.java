/*
 * Matches every class by wrapper or name; the inherited allow still drops anonymous classes.
 */
package aries.control.bci.filter;

import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class DummyFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    return true;
  }

  public boolean isA(String className) {
    return true;
  }

}
