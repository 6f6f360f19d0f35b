/*
 * Start and end hooks around a MongoDB operation, plus cursor open, close, hasNext and next hooks.
 */
package aries.base.profile;

public interface IProfileMongoDB {
    Object start(Object instance, String methodName, int methodUid, String methodDesc, Object parameter);
    void end(Object stat, Throwable t);

    void cursorOpen(Object instance, Object cstat);
    void cursorClose(Object cstat, Object instance);
    /**
     * Takes the cursor's own hasNext result together with both stat objects and returns a boolean.
     */
    boolean cursorHasNext(boolean isResultHasNext, Object stat, Object cstat);
    void cursorNext(Object stat, Object cstat);
}
