/*
 * A start and end pair, each with a stat object and the parameters or return value.
 */
package aries.base.profile;

public interface IProfileOSB {
    void start(Object stat, Object parameter);
    void end(Object stat, Object returnValue);
}
