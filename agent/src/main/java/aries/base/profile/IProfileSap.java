/*
 * Start and end hooks keyed by a program name, plus programName returning a String.
 */
package aries.base.profile;

public interface IProfileSap {
    void start(String programName);
    void end();
    String programName();
}
