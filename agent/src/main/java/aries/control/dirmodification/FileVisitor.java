/*
 * Callback given each file found during a tree walk, together with a long value, returning whether
 * the file was accepted.
 */
package aries.control.dirmodification;

import java.io.File;

public interface FileVisitor {
    boolean visit(File f, long oldsize);
}
