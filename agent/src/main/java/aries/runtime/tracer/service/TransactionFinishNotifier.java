/*
 * Creates Stopper objects and, at transaction end, calls request() on the Stopper attached to an
 * ActiveObject, ignoring a null object or a missing Stopper.
 */
package aries.runtime.tracer.service;

import aries.nio.Stopper;
import aries.runtime.tracer.ActiveObject;

public class TransactionFinishNotifier {
  public static Stopper create() {
    return new Stopper();
  }

  public static void notice(ActiveObject activeObject) {
    if (activeObject != null && activeObject.transactionFinishNotifier != null) {
      activeObject.transactionFinishNotifier.request();
    }
  }
}
