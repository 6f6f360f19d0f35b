package aries.control.bci.filter;

import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches RMI interfaces when RMI trace is enabled
 *
 */
public class RmiAddAbstractSetGuidMethodFilter extends AbstractRmiFilter {

  public boolean isA(ClassWrapper cw) {
    // Interfaces only. RmiReceiveGuidFilter takes the implementing classes.
    return cw.isInterface() && isRmiTraced(cw);
  }

  public boolean isA(String className) {
    return false;
  }
}
