/*
 * Thread hooks: two profile overloads for a new thread, end with an error, a constructor hook, and
 * an invokeStart and invokeEnd pair.
 */
package aries.base.profile;

public interface IProfileThread {
    void profile(Thread newThread, String threadNamePrefix);
    void profile(Thread current, Thread newThread);
    void end(Thread instance, Throwable error);
    void constructor(Object stat);
    Object invokeStart(Object instance);
    void invokeEnd(Object stat, Throwable throwable);
}
