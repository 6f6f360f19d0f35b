/*
 * Callbacks for a file being opened, with a stat and a parameter, and for a file being closed.
 */
package aries.base.profile;

public interface IProfileFile {
    void openFile(Object stat, Object parameter);
    void closeFile(Object instance);
}
