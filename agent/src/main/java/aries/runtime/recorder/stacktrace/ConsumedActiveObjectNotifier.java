/*
 * Supplies a shared consumer that receives an active object after each scheduled stack trace send
 * and does nothing with it.
 */
package aries.runtime.recorder.stacktrace;

import aries.runtime.tracer.ActiveObject;
import aries.util.Consumer;

public class ConsumedActiveObjectNotifier {
    public static final Consumer<ActiveObject> INSTANCE = new Consumer<ActiveObject>() {
        @Override
        public void consume(ActiveObject activeObject) {
            // do nothing
        }
    };
}
