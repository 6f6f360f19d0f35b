package aries.control.bci.filter;

import aries.control.bci.ASMPointCutUtil;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Ignores methods matched by a non-empty method pointcut
 *
 */
public class ProfileFilter {

  /**
   * A null or empty pointcut ignores no method. Empty pointcuts exclude whole classes elsewhere.
   */
  public static boolean ignore(MethodPointCut2 mpc, MethodWrapper mw) {
    return mpc != null && !mpc.isEmpty() && ASMPointCutUtil.isMethodOk(mw, mpc);
  }
}
