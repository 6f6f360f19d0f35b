/*
 * Profiling calls for a Throwable, alone or together with a stat object.
 */
package aries.base.profile;

/**
 * Profiler 용 인터페이스
 */
public interface IProfileException {
    void profile(Throwable t);
    void profile(Object stat, Throwable throwable);
}
